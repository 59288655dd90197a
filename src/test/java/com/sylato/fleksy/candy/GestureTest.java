/*
 * Robolectric tests that drive the keyboard view with synthetic touch strokes and then check the
 * text field and the suggestion bar. stroke builds a down, an optional hold, evenly spaced moves
 * and an up on the shadow clock, idling the main looper between steps so timed callbacks run.
 * swipe places such a stroke over the letter rows. Each test begins with KeyboardTest.start, which
 * returns the field being typed into, and some tests first write preferences so the keyboard
 * starts with them.
 */
package com.sylato.fleksy.candy;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sylato.fleksy.gifs.CandyPager;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.KeyboardTest;
import com.sylato.fleksy.utils.KeyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class GestureTest {

	/** A stroke on the keyboard view: down at (x0,y0), held for holdMs, moved to (x1,y1) in five steps, up. */
	static void stroke(float x0, float y0, long holdMs, float x1, float y1) {
		stroke(x0, y0, holdMs, x1, y1, 5);
	}

	/** The same stroke in the given number of moves; with none, the up alone lands on (x1,y1). */
	static void stroke(float x0, float y0, long holdMs, float x1, float y1, int moves) {
		View input = KeyboardTest.input;
		// The 300 ms gap before the down keeps this stroke well apart in time from the previous
		// one.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		long down = SystemClock.uptimeMillis();
		input.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The hold runs in 20 ms ticks with the looper idled each time, so delayed hold callbacks
		// can fire. For example, holdMs 80 gives four ticks, and holdMs 0 gives none.
		for (long t = 0; t < holdMs; t += 20) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			idleMainLooper();
		}
		// Positions are interpolated linearly: with 5 moves and dx 200, step 1 is at x0+40 and
		// step 5 at x1. With 0 moves the loop body never runs, so the division by moves is never
		// reached.
		for (int step = 1; step <= moves; step++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(15));
			idleMainLooper();
			input.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * step / moves, y0 + (y1 - y0) * step / moves, 0));
		}
		input.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		idleMainLooper();
		// The trailing 300 ms and idle let any work posted after the up finish before the test
		// asserts.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		idleMainLooper();
	}

	/** A swipe across the letters, from the middle row (downwards: the top row). */
	static void swipe(float dx, float dy) {
		// x centres the stroke: on a 1080 px wide view with dx 200 it runs from 440 to 640.
		// Downward strokes start on the row of "t" so they have room below; all others start on
		// the row of "g".
		float x = KeyboardTest.input.getWidth() * 0.5f - dx / 2, y = KeyboardTest.keyAt(dy > 0 ? "t" : "g")[1];
		stroke(x, y, 0, x + dx, y + dy);
	}

	static int shownSuggestion() {
		// The index of the page CandyPager shows is taken as the position of the suggestion in
		// use.
		return RunHost.find(KeyboardTest.input, CandyPager.class).getCurrentItem();
	}

	@Test
	public void swipeRightCommitsTheWord() throws Exception {
		EditText field = KeyboardTest.start();
		KeyboardTest.type("hi");
		swipe(200, 0);
		KeyboardTest.type("yo");
		// The right swipe commits "hi" with a sentence capital and a trailing space, so the next
		// word follows after one space.
		assertEquals("Hi yo", field.getText().toString());
	}

	@Test
	public void swipeLeftDeletesAWordWhereTheDeleteKeyDeletesALetter() throws Exception {
		EditText field = KeyboardTest.start();
		KeyboardTest.type("a hello wor");
		swipe(-200, 0);
		// The first left swipe removes only the unfinished word "wor", and the second removes
		// "hello ". A tap on the delete key then removes a single letter.
		assertEquals("A hello ", field.getText().toString());
		swipe(-200, 0);
		assertEquals("A ", field.getText().toString());
		KeyboardTest.type("hey");
		KeyboardTest.button(KeyType.DELETE);
		assertEquals("A he", field.getText().toString());
	}

	@Test
	public void swipesDownAndUpCycleSuggestionsAndTheBarFollows() throws Exception {
		EditText field = KeyboardTest.start();
		KeyboardTest.type("he");
		// Each down swipe replaces the typed word with the next suggestion, and the bar's page
		// index follows: 1 for "Hello", 2 for "Help". An up swipe steps back.
		swipe(0, 80);
		assertEquals("Hello", field.getText().toString());
		assertEquals(1, shownSuggestion());
		swipe(0, 80);
		assertEquals("Help", field.getText().toString());
		assertEquals(2, shownSuggestion());
		swipe(0, -80);
		assertEquals("Hello", field.getText().toString());
		assertEquals(1, shownSuggestion());
	}

	@Test
	public void upPastTheTypedWordLearnsItWithoutTheSentenceCapital() throws Exception {
		KeyboardTest.start();
		KeyboardTest.type("zorblax");
		// An up swipe from the typed word itself is expected to add it to the dictionary in lower
		// case, so the later prefix "zor" suggests "zorblax".
		swipe(0, -80);
		KeyboardTest.type(" zor");
		assertTrue(KeyboardTest.candies().toString(), KeyboardTest.candies().contains("zorblax"));
	}

	@Test
	public void aStrokeWithoutMovesIsTakenAsTapsNotAsASwipe() throws Exception {
		EditText field = KeyboardTest.start();
		KeyboardTest.type("hi");
		float[] g = KeyboardTest.keyAt("g");
		// With no move events, the down on g and the up 200 px to the right count as two taps,
		// typing the keys under both points ("gl").
		stroke(g[0], g[1], 80, g[0] + 200, g[1], 0);
		assertEquals("Higl", field.getText().toString());
	}

	@Test
	public void aSecondSwipeRightPutsAPeriodAndDownPicksAnotherMark() throws Exception {
		EditText field = KeyboardTest.start();
		KeyboardTest.type("would");
		swipe(200, 0);
		swipe(200, 0);
		// A right swipe right after a committed word turns the space into ". ", and a down swipe
		// then swaps in the next mark, ",", with the bar at index 1.
		assertEquals("Would. ", field.getText().toString());
		swipe(0, 80);
		assertEquals("Would, ", field.getText().toString());
		assertEquals(1, shownSuggestion());
	}

	@Test
	public void advancedSettingsChangeSwipesAndHolds() throws Exception {
		// These preferences are written before start so the keyboard reads them when it is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("alwaysDelete_key", false).putBoolean("invertUpDwn_key", true).putInt("heldTapDelay", 100).commit();
		EditText field = KeyboardTest.start();
		KeyboardTest.type("he");
		// With these settings an up swipe chooses "Hello". A right swipe commits it, and a left
		// swipe then removes only the trailing space.
		swipe(0, -80);
		swipe(200, 0);
		assertEquals("Hello ", field.getText().toString());
		swipe(-200, 0);
		assertEquals("Hello", field.getText().toString());
		float[] e = KeyboardTest.keyAt("e");
		// A 500 ms hold on e, beyond the 100 ms set above, is expected to type an accented e as
		// the sixth character.
		stroke(e[0], e[1], 500, e[0] + 40, e[1]);
		assertTrue(field.getText().toString(), field.getText().length() == 6 && "èéêë".contains(field.getText().subSequence(5, 6)));
	}

	@Test
	public void withTheSpacebarOffAStrokeOnAButtonStillPressesIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("keyState_key", 4).commit();
		EditText field = KeyboardTest.start();
		KeyboardTest.type("hi");
		float[] at = KeyboardTest.buttonAt(KeyType.TEXT_AT);
		// The stroke starts on the @ button and moves 60 px up, yet it still types "@".
		stroke(at[0], at[1], 0, at[0], at[1] - 60);
		assertEquals("Hi@", field.getText().toString());
	}

	@Test
	public void longPressTypesAnAlternate() throws Exception {
		EditText field = KeyboardTest.start();
		float[] e = KeyboardTest.keyAt("e");
		stroke(e[0], e[1], 1200, e[0] + 40, e[1]);
		String typed = field.getText().toString();
		// The letter is lower-cased before the check because it may be typed with a sentence
		// capital.
		assertTrue(typed, typed.length() == 1 && "èéêë".contains(typed.toLowerCase()));
	}
}
