/*
 * Robolectric tests for the emoji, extension and GIF panels and for theme selection, driving the
 * keyboard through its controller and synthetic taps. Helpers reach private fields by reflection,
 * search the view tree for shown views, and tap with a down and an up separated by looper idles.
 * GIF tests start a local server whose results arrive on other threads, so they poll with real
 * sleeps for up to 5 s. The server field lets the @After method stop whatever server a test
 * started.
 */
package com.sylato.fleksy.candy;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.drawing.KeyboardDrawable;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gifs.EmojiKey;
import com.sylato.fleksy.gifs.EmojiPager;
import com.sylato.fleksy.gifs.ExtensionPager;
import com.sylato.fleksy.gifs.GifItemView;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.keyboard.KeyboardTest;
import com.sylato.fleksy.keyboardlayout.KeyboardLayout;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.utils.ExtensionManager;
import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.billing.BillingTest;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class PanelsTest {
	/**
	 * This field is set only by tests that start a server, so stopServer has nothing to do for the
	 * other tests.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	static UIController controller() throws Exception {
		// Reads the running service's private controller, so tests can call performAction directly
		// instead of finding and tapping the button.
		Field controller = Fleksy.class.getDeclaredField("controller");
		controller.setAccessible(true);
		return (UIController) controller.get(KeyboardTest.service);
	}

	static void tapView(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the looper between down and up lets handlers posted by the down run before the up
		// arrives, as they would on a device.
		idleMainLooper();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0));
		idleMainLooper();
	}

	static <T extends View> T findShown(View view, Class<T> type) {
		// Only the view's own visibility counts. A visible child inside a hidden group is still
		// found, because the search goes on into the group's children.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findShown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** An emoji key of the page in view. */
	static EmojiKey shownKey(View view) {
		int[] at = new int[2];
		// The window x decides which pager page the key belongs to: pages beside the current one
		// lie left of 0 or at or beyond the root width. Keys without a tag are skipped, because
		// the tag holds the emoji that a tap types.
		view.getLocationInWindow(at);
		if (view instanceof EmojiKey && view.getTag() != null && at[0] >= 0 && at[0] < view.getRootView().getWidth()) return (EmojiKey) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EmojiKey found = shownKey(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void emojiTapReachesTheFieldAndRecents() throws Exception {
		EditText field = KeyboardTest.start();
		controller().performAction(KeyAction.TOGGLE_EMOJI, -1);
		RunHost.layoutWindow((Activity) field.getContext());
		EmojiPager pages = findShown(KeyboardTest.input, EmojiPager.class);
		// Jumps straight to the middle page without animation. The window is then laid out again,
		// so that page's keys have positions before shownKey runs.
		pages.setCurrentItem(pages.getAdapter().getCount() / 2, false);
		RunHost.layoutWindow((Activity) field.getContext());
		EmojiKey key = shownKey(pages);
		tapView(key, 5, 5);
		String emoji = key.getTag().toString();
		assertEquals(emoji, field.getText().toString());
		// Recent emoji are kept in the emojiFavs_key preference, so the tapped emoji must appear
		// in it.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(field.getContext()).getString("emojiFavs_key", "").contains(emoji));
	}

	/** Makes the named extension the only active one, in a fresh extension manager. */
	private static void activateExtension(String name) throws Exception {
		Field instance = ExtensionManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes getInstance build a new manager, so extensions saved
		// by earlier tests do not carry over.
		instance.set(null, null);
		ExtensionManager.getInstance(RuntimeEnvironment.getApplication()).saveActiveExtensions(new String[] {name});
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp")
	public void numbersExtensionSendsADigitAndNothingPastTheLastColumn() throws Exception {
		// The extension has to be saved before start so the keyboard created by start sees it.
		activateExtension("numbers");
		EditText field = KeyboardTest.start();
		controller().performAction(KeyAction.SHOW_EXT, -1);
		RunHost.layoutWindow((Activity) field.getContext());
		ExtensionPager pager = findShown(KeyboardTest.input, ExtensionPager.class);
		View page = pager.getChildAt(0);
		// A 411 dp display does not divide into ten columns, so the right edge has no key.
		tapView(page, page.getWidth() - 0.5f, page.getHeight() / 2f);
		// Empty text confirms that the tap past the last column typed nothing.
		assertEquals("", field.getText().toString());
		// 5% of the width falls inside the first of ten columns, whose key is expected to send
		// "1".
		tapView(page, page.getWidth() * 0.05f, page.getHeight() / 2f);
		assertEquals("1", field.getText().toString());
	}

	@Test
	public void extensionBarShowsAtTheStartWhileExtensionsAreActive() throws Exception {
		// The preference is set before start, so the bar should already show when the keyboard
		// first appears.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("extState_key", true).commit();
		KeyboardTest.start();
		assertNotNull(findShown(KeyboardTest.input, ExtensionPager.class));
	}

	@Test
	public void unownedThemeFallsBackToTheFreeDefault() throws Exception {
		EditText field = KeyboardTest.start();
		PreferenceManager.getDefaultSharedPreferences(field.getContext()).edit().putString("themes_key", "Gold Member").commit();
		// Choosing a theme that is not owned is expected to fall back to "Jet Black", both in the
		// live theme and in the stored preference.
		assertEquals("Jet Black", ThemeManager.getInstance(field.getContext()).getCurrentTheme().themeId);
		assertEquals("Jet Black", PreferenceManager.getDefaultSharedPreferences(field.getContext()).getString("themes_key", ""));
	}

	/** Opens the GIF panel, loads the HAPPY results from the local server and gives the first. */
	private GifItemView happyGif() throws Exception {
		server = RunHost.startServer();
		activateExtension("gif");
		EditText field = KeyboardTest.start();
		controller().performAction(KeyAction.TOGGLE_EMOJI, -1);
		RunHost.layoutWindow((Activity) field.getContext());
		// The strip's second tab (after ABC) is the GIF tab.
		CategoryStrip tabs = findShown(KeyboardTest.input, CategoryStrip.class);
		// x = 1.5/9 of the width is the centre of the second of nine equal tabs. For example, with
		// a width of 900 px, x is 150, the middle of 100 to 200.
		tapView(tabs, tabs.getWidth() * 1.5f / 9, tabs.getHeight() / 2f);
		RunHost.layoutWindow((Activity) field.getContext());
		GridView grid = findShown(KeyboardTest.input, GridView.class);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			GifItemView tile = (GifItemView) grid.getAdapter().getItem(i);
			// Every tile in the HAPPY category is tapped, which requests that category's results
			// from the server.
			if ("HAPPY".equals(tile.getCategory())) tapView(tile, 5, 5);
		}
		GifItemView gif = (GifItemView) grid.getAdapter().getItem(0);
		// Polls up to 100 times with 50 ms sleeps, 5 s in all, until the first tile has a display
		// URL and no loading indicator. Real sleeps are used because the server answers on other
		// threads.
		for (int i = 0; i < 100 && (gif.getGifView().getDisplayUrl() == null || gif.isLoadingVisible()); i++) {
			Thread.sleep(50);
			idleMainLooper();
			RunHost.layoutWindow((Activity) field.getContext());
			// The results replace the placeholders, so the tile to tap is the grid's first item now.
			gif = (GifItemView) grid.getAdapter().getItem(0);
		}
		return gif;
	}

	/** The chooser that a tap on the tile starts, or null when none starts within 5 s. */
	private Intent chooserAfterTapping(GifItemView gif) throws Exception {
		tapView(gif, 5, 5);
		Intent chooser = null;
		// Like the load loop, this waits up to 5 s, since the share starts only after the GIF is
		// fetched.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(50);
			idleMainLooper();
			chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return chooser;
	}

	@Test
	public void aChosenGifIsSharedToTheFieldsApp() throws Exception {
		GifItemView gif = happyGif();
		Intent share = chooserAfterTapping(gif).getParcelableExtra(Intent.EXTRA_INTENT);
		// The send intent inside the chooser is expected to target this app's own package, the
		// package the tapped view's context belongs to.
		assertEquals(gif.getContext().getPackageName(), share.getPackage());
		assertEquals("image/gif", share.getType());
	}

	@Test
	public void aGifThatCannotBeFetchedIsNotShared() throws Exception {
		GifItemView gif = happyGif();
		// The share URL is present before the server stops, so a missing chooser can only come
		// from the failed fetch.
		assertNotNull(gif.getGifView().getShareUrl());
		// The network goes away before the tap, so the GIF to share cannot be fetched.
		server.stop();
		assertEquals(null, chooserAfterTapping(gif));
	}

	@Test
	public void earnedThemeStaysOnTheKeyboard() throws Exception {
		BillingTest.resetSingletons();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText field = (EditText) main.findViewById(R.id.input_text);
		field.requestFocus();
		RunHost.showKeyboard(main);
		// Typing the look hint into MainActivity's field and pressing Done is expected to earn and
		// apply the Classical theme.
		field.setText(main.getString(R.string.look_hint));
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Classical", ThemeManager.getInstance(main).getCurrentTheme().themeId);
		assertEquals("Classical", PreferenceManager.getDefaultSharedPreferences(main).getString("themes_key", ""));
	}

	@Test
	public void themeChosenWhileUpRecoloursBandAndButtons() throws Exception {
		// The achievement is notified before start so that the Classical theme is usable when it
		// is picked while the keyboard is up.
		AchievementNotifier.notifyAchievement(RuntimeEnvironment.getApplication(), Achievement.TASTE_THE_RAINBOW, 1, false);
		BillingTest.resetSingletons();
		EditText field = KeyboardTest.start();
		PreferenceManager.getDefaultSharedPreferences(field.getContext()).edit().putString("themes_key", "Classical").commit();
		// The first child of the input view is the KeyboardLayout, whose private swipeRenderer
		// holds the band colour that is checked.
		KeyboardLayout backdrop = (KeyboardLayout) ((ViewGroup) KeyboardTest.input).getChildAt(0);
		Field renderer = KeyboardLayout.class.getDeclaredField("swipeRenderer");
		renderer.setAccessible(true);
		Field band = KeyboardDrawable.class.getDeclaredField("backgroundColor");
		band.setAccessible(true);
		assertEquals(0xFFD7CCC8, band.getInt(renderer.get(backdrop)));
		for (KeyDisplay button : backdrop.getButtons()) {
			// Masking with 0xFFFFFF compares RGB only and ignores alpha: for example, 0x803E2723 &
			// 0xFFFFFF is 0x3E2723.
			if (button.hasIcon()) assertEquals(0x3E2723, button.state.icon.getPaint().getColor() & 0xFFFFFF);
		}
	}

	@Test
	public void gifSearchShowsTilesFromTheServer() throws Exception {
		server = RunHost.startServer();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout parent = new LinearLayout(host);
		host.setContentView(parent);
		// The panel is hosted in a bare activity with no keyboard service, so only the GIF panel
		// and the server take part.
		GifPanel panel = new GifPanel(host, parent);
		panel.resize(600);
		panel.show();
		RunHost.layoutWindow(host);
		GridView grid = RunHost.find(parent, GridView.class);
		GifItemView happy = null;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			GifItemView tile = (GifItemView) grid.getAdapter().getItem(i);
			if ("HAPPY".equals(tile.getCategory())) happy = tile;
		}
		tapView(happy, 5, 5);
		// Waits up to 5 s until the grid holds exactly one item and that item has a display URL,
		// meaning the results have replaced the category tiles.
		for (int i = 0; i < 100 && (grid.getAdapter().getCount() != 1 || ((GifItemView) grid.getAdapter().getItem(0)).getGifView().getDisplayUrl() == null); i++) {
			Thread.sleep(50);
			idleMainLooper();
		}
		assertEquals(1, grid.getAdapter().getCount());
		String url = ((GifItemView) grid.getAdapter().getItem(0)).getGifView().getDisplayUrl();
		// The URL must come from the local server and name the happy-dance GIF that startServer
		// writes.
		assertTrue(url, url.startsWith(server.baseUrl()) && url.contains("happy-dance"));
	}
}
