/*
 * Drives TutorActivity page by page with swipes and taps on the keyboard view. It advances
 * simulated time with `RunHost.settle`, then checks the ViewPager's page and the input field's
 * text. `start` sets up the activity, shows the keyboard and finds the pager, the EditText and the
 * KeyboardContainer by type; `stop` pauses, stops and destroys the activity after each test. Page
 * changes are not immediate, so `untilPage` polls and then settles further before it asserts.
 */
package com.sylato.fleksy.tutorial;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.TutorialManager;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.KeyboardContainer;
import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class TutorialTest {
	ActivityController<TutorActivity> controller;
	TutorActivity tutor;
	ViewPager pager;
	EditText input;
	KeyboardContainer keys;

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(TutorActivity.class).setup();
		tutor = controller.get();
		assertNotNull(RunHost.showKeyboard(tutor));
		pager = RunHost.find(tutor.getWindow().getDecorView(), ViewPager.class);
		input = RunHost.find(tutor.getWindow().getDecorView(), EditText.class);
		keys = RunHost.find(tutor.getWindow().getDecorView(), KeyboardContainer.class);
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	@Test
	public void firstPageShowsWithTheKeyboardServingItsInput() {
		// Opening the tutorial makes it TutorialManager's host and sets the showedTutorial key
		// that the launcher test presets by hand.
		assertSame(tutor, TutorialManager.host);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(tutor).getBoolean(tutor.getString(R.string.showedTutorial_key), false));
		// The first page is expected to type its own text into the field within about 1.2 s.
		RunHost.settle(tutor, Duration.ofMillis(1200));
		assertTrue(input.getText().toString(), input.getText().toString().startsWith("Hel"));
	}

	@Test
	public void theExpectedActionOnTheKeyboardAdvancesAndOthersAreDropped() {
		untilPage(1);
		String text = input.getText().toString();
		// A left swipe on page 1 is expected to change nothing. A centre tap adds exactly one
		// character and stays on page 1, and only the right swipe moves on to page 2.
		swipe(-1, 0);
		assertEquals(text, input.getText().toString());
		RunHost.tap(keys, keys.getWidth() / 2f, keys.getHeight() / 2f);
		RunHost.settle(tutor, Duration.ofMillis(300));
		assertEquals(text.length() + 1, input.getText().length());
		assertEquals(1, pager.getCurrentItem());
		swipe(1, 0);
		untilPage(2);
	}

	@Test
	public void aLayoutSwipeOverBlankTextPutsTheLayoutsWord() {
		untilPage(1);
		swipe(1, 0);
		untilPage(2);
		// Over blank text, the downward stroke must leave a single word followed by one space.
		input.setText(" ");
		swipe(0, 1);
		assertTrue(input.getText().toString(), input.getText().toString().matches("\\S+ "));
	}

	@Test
	public void aRunThroughReachesTheFinishPage() {
		untilPage(1);
		swipe(1, 0);
		untilPage(2);
		swipe(0, 1);
		untilPage(3);
		swipe(1, 0);
		untilPage(4);
		assertEquals("Hello would. ", input.getText().toString());
		// Swipes left up to 10 times, 200 ms apart, and stops as soon as the page changes; if the
		// page never changes, the test fails at `untilPage(5)` rather than looping.
		for (int i = 0; i < 10 && pager.getCurrentItem() == 4; i++) {
			swipe(-1, 0);
			RunHost.settle(tutor, Duration.ofMillis(200));
		}
		untilPage(5);
		// After 5 s the page is expected to have replaced the text with "selfish " and left the
		// cursor at the end.
		RunHost.settle(tutor, Duration.ofSeconds(5));
		assertEquals("selfish ", input.getText().toString());
		assertEquals(input.length(), input.getSelectionStart());
		// Swipes up at most four times, 700 ms apart, until the pager leaves page 5.
		for (int i = 0; i < 4 && pager.getCurrentItem() == 5; i++) {
			swipe(0, -1);
			RunHost.settle(tutor, Duration.ofMillis(700));
		}
		untilPage(6);
		assertTrue(tutor.isOnLastPage());
		assertTrue(AchievementNotifier.isUnlocked(tutor, Achievement.FLEKSY_EXPERT));
		// The finish page's OK, tapped where it shows on the screen, leaves the tutorial.
		View ok = null;
		// The pager can hold several page views at once; the visible ExitButton is chosen, and
		// when more than one is visible the last one found wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewWithTag("ExitButton");
			if (button != null && button.getVisibility() == View.VISIBLE) ok = button;
		}
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		// The button's centre, in window coordinates, goes through the decor view so normal
		// hit-testing delivers the tap.
		RunHost.tap(tutor.getWindow().getDecorView(), at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f);
		assertTrue(tutor.isFinishing());
	}

	void untilPage(int page) {
		// Polls at most 40 × 250 ms, which is 10 s of simulated time. It then settles another 1.5
		// s so the page finishes moving before the assert.
		for (int i = 0; i < 40 && pager.getCurrentItem() != page; i++) RunHost.settle(tutor, Duration.ofMillis(250));
		RunHost.settle(tutor, Duration.ofMillis(1500));
		assertEquals(page, pager.getCurrentItem());
	}

	/** A stroke across the middle of the letters in the given direction. */
	void swipe(int dx, int dy) {
		// The step is 1/20 of the keyboard width, and five moves 10 ms apart end 5 steps away. For
		// example, width 400 gives a 20 px step and a stroke 100 px long. Vertical strokes also
		// use the width-based step.
		float x = keys.getWidth() / 2f, y = keys.getHeight() / 2f, step = keys.getWidth() / 20f;
		long down = SystemClock.uptimeMillis();
		keys.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			keys.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * step * i, y + dy * step * i, 0));
		}
		keys.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx * step * 5, y + dy * step * 5, 0));
		// Runs the work the stroke posted before the further time-based settle.
		idleMainLooper();
		RunHost.settle(tutor, Duration.ofMillis(300));
	}
}
