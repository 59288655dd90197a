/*
 * Tests the dictionary and shortcut screens: adding through the action view, deleting through
 * trash icons in delete mode or by swiping a row, and undoing through the undo bar. Dictionary
 * edits reach UserWordDictionary at once, while the broadcast to other components only arrives
 * once the screen is paused. One test then types on the keyboard to show a restored word reaches
 * suggestions. Helpers force a layout so list rows exist as children, open the action view, and
 * copy out adapter items.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.Shortcut;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.KeyboardTest;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.utils.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class DictionaryShortcutsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Rows exist as list children only after a layout pass, and the trash tests read rows by index
	 * through getChildAt.
	 */
	private static <T extends Activity> T laidOut(T activity) {
		RunHost.layoutWindow(activity);
		return activity;
	}

	/**
	 * Tapping the list button must show the action view; the returned list is the one new entries
	 * are added to.
	 */
	private static ListView openActionView(Activity activity) {
		activity.findViewById(R.id.list_button).performClick();
		assertTrue(activity.findViewById(R.id.on_action_view).isShown());
		return (ListView) activity.findViewById(R.id.list_layout);
	}

	/**
	 * Copies the adapter's items in order, so indexOf gives a row position and contains reflects
	 * the data rather than the visible rows.
	 */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void wordAddedInTheActionViewReachesTheDictionaryBroadcast() {
		List<Intent> received = new ArrayList<>();
		// The receiver is registered before the activity is built so no broadcast is missed.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("update_dictionary_broadcast"));
		ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
		DictionaryActivity activity = controller.get();
		ListView list = openActionView(activity);
		// Add stays disabled while the word field is empty and becomes enabled once text is typed.
		assertFalse(activity.findViewById(R.id.action_button_add).isEnabled());
		((EditText) activity.findViewById(R.id.action_new_word)).setText("zorblat");
		assertTrue(activity.findViewById(R.id.action_button_add).isEnabled());
		activity.findViewById(R.id.action_button_add).performClick();
		// A newly added word appears at position 0.
		assertEquals("zorblat", list.getAdapter().getItem(0));
		assertTrue(UserWordDictionary.getInstance(app).getUserWords().contains("zorblat"));
		// The broadcast goes out only on pause; idling the looper delivers it, and exactly one
		// must carry the added word.
		controller.pause();
		idleMainLooper();
		assertEquals(1, received.size());
		assertEquals(Collections.singletonList("zorblat"), received.get(0).getStringArrayListExtra("added_words_key"));
	}

	@Test
	public void trashDeletesAWordAndUndoRestoresIt() throws Exception {
		// The keyboard is started first so typing can be checked at the end.
		KeyboardTest.start();
		UserWordDictionary.getInstance(app).addUserWord("quillet");
		ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
		DictionaryActivity activity = laidOut(controller.get());
		ListView list = (ListView) activity.findViewById(R.id.list_layout);
		int row = items(list).indexOf("quillet");
		// Each trash icon is tagged with its word; it stays invisible until delete mode is on.
		View trash = list.getChildAt(row).findViewWithTag("quillet");
		assertEquals(View.INVISIBLE, trash.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		// A second layout makes the rows rebind so the icons show the new delete-mode visibility.
		laidOut(activity);
		trash = list.getChildAt(row).findViewWithTag("quillet");
		assertEquals(View.VISIBLE, trash.getVisibility());
		trash.performClick();
		assertFalse(items(list).contains("quillet"));
		assertFalse(UserWordDictionary.getInstance(app).getUserWords().contains("quillet"));
		activity.findViewById(R.id.undobar_button).performClick();
		assertTrue(items(list).contains("quillet"));
		assertTrue(UserWordDictionary.getInstance(app).getUserWords().contains("quillet"));
		// After pausing, typing "quil" must offer "Quillet", so the word restored by undo reached
		// the keyboard's suggestions.
		controller.pause();
		idleMainLooper();
		KeyboardTest.type("quil");
		assertTrue(KeyboardTest.candies().toString(), KeyboardTest.candies().contains("Quillet"));
	}

	@Test
	public void aWordDeletedWhileTheUndoBarFadesOutCanBeUndone() {
		UserWordDictionary.getInstance(app).addUserWord("quillet");
		UserWordDictionary.getInstance(app).addUserWord("quorvex");
		DictionaryActivity activity = RunHost.open(DictionaryActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list_layout);
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		laidOut(activity);
		// The second word is deleted right after the first undo, while the bar is still fading
		// out; its undo must still restore it.
		list.findViewWithTag("quillet").performClick();
		activity.findViewById(R.id.undobar_button).performClick();
		list.findViewWithTag("quorvex").performClick();
		activity.findViewById(R.id.undobar_button).performClick();
		assertTrue(UserWordDictionary.getInstance(app).getUserWords().contains("quorvex"));
	}

	@Test
	public void shortcutAddedInTheActionViewReachesTheShortcutManagerOnce() {
		ShortcutsActivity activity = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
		ListView list = openActionView(activity);
		int before = list.getAdapter().getCount();
		assertFalse(activity.findViewById(R.id.action_button_add).isEnabled());
		// The same shortcut is added twice; the second attempt must be refused, leaving one new
		// row and a same-shortcut toast.
		for (int i = 0; i < 2; i++) {
			((EditText) activity.findViewById(R.id.action_short)).setText("brb");
			((EditText) activity.findViewById(R.id.action_long)).setText("be right back");
			activity.findViewById(R.id.action_button_add).performClick();
		}
		assertTrue(ShortcutManager.getInstance(app).hasShortcut("brb"));
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.same_shortcut_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void existingKeyKeepsTheTypedTextAndIsNotAddedFromTheKeyboardEither() {
		ShortcutManager.getInstance(app).addShortcut("omw", "on my way");
		ShortcutsActivity activity = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
		ListView list = openActionView(activity);
		int before = list.getAdapter().getCount();
		EditText shortEdit = (EditText) activity.findViewById(R.id.action_short);
		EditText longEdit = (EditText) activity.findViewById(R.id.action_long);
		shortEdit.setText("omw");
		longEdit.setText("on my way home");
		activity.findViewById(R.id.action_button_add).performClick();
		// When the key already exists the typed expansion is left in its field instead of being
		// cleared.
		assertEquals("on my way home", longEdit.getText().toString());
		// Pressing Done on the short field is a second route that must also refuse the duplicate.
		shortEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(before, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.same_shortcut_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeDeletesAShortcutAndUndoRestoresIt() {
		ShortcutManager.getInstance(app).addShortcut("ttyl", "talk to you later");
		ShortcutsActivity activity = RunHost.open(ShortcutsActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list_layout);
		// Finds the row for "ttyl" by comparing shortcut keys; position stays -1 if none matches.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Shortcut) list.getAdapter().getItem(i)).getKey().equals("ttyl")) position = i;
		}
		View row = list.getChildAt(position);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// The swipe runs across the row's vertical middle, taken from its on-screen location.
		float y = at[1] + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A horizontal drag from x 40 to 380 over 300 ms acts as a swipe on the row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 380, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 380, y, 0));
		// One second of looper time lets the swipe finish and the deletion commit before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShortcutManager.getInstance(app).hasShortcut("ttyl"));
		activity.findViewById(R.id.undobar_button).performClick();
		assertTrue(ShortcutManager.getInstance(app).hasShortcut("ttyl"));
	}
}
