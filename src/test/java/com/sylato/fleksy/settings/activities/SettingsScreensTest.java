/*
 * Opens each settings screen through `RunHost.open` and works its rows, which sit inside the
 * R.id.sections container and are found by their title text. Each test then checks the default
 * shared preferences, through `prefs`, or checks which activity was started. Rows are matched
 * against literal English titles, so these tests depend on the default-locale strings. Screens are
 * opened again after a change to check that they read the stored value back.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.UserWordDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class SettingsScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Scans only the direct children of the sections container and returns the first one whose
	 * android.R.id.title text equals the title. Children without that view are skipped. If no
	 * child matches, it throws an AssertionError that names the title.
	 */
	static View row(Activity activity, String title) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.sections);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
			if (label != null && label.getText().toString().equals(title)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Clicks the row and returns the class of the next started activity; it throws a
	 * NullPointerException if nothing started or the intent has no component.
	 */
	private String opens(Activity activity, String title) {
		row(activity, title).performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsAndAdvancedLinkToTheirScreens() {
		SettingsActivity settings = RunHost.open(SettingsActivity.class);
		assertEquals(SoundVibrationActivity.class.getName(), opens(settings, "Sound & Vibration"));
		assertEquals(AdvancedActivity.class.getName(), opens(settings, "Advanced"));
		assertEquals(RadioEmoComSetsActivity.class.getName(), opens(RunHost.open(AdvancedActivity.class), "Magic Button"));
	}

	@Test
	public void autocorrectRowAndBoxWriteThePreference() {
		SettingsActivity settings = RunHost.open(SettingsActivity.class);
		String key = app.getString(R.string.autocorrect_key);
		View row = row(settings, "Autocorrect Errors");
		// A click on the row itself flips the stored value. It reads false even with a default of
		// true, so false really was written.
		row.performClick();
		assertFalse(prefs.getBoolean(key, true));
		// Clicking the checkbox inside the row flips the value back to true, and a newly opened
		// screen must show the box checked.
		row.findViewById(android.R.id.checkbox).performClick();
		assertTrue(prefs.getBoolean(key, false));
		assertTrue(((CheckBox) row(RunHost.open(SettingsActivity.class), "Autocorrect Errors").findViewById(android.R.id.checkbox)).isChecked());
	}

	@Test
	public void soundSliderRowsCanBeSwitchedOff() {
		// On a slider row, the checkbox alone turns the feature off.
		row(RunHost.open(SoundVibrationActivity.class), "Typing Sounds").findViewById(android.R.id.checkbox).performClick();
		assertFalse(prefs.getBoolean(app.getString(R.string.soundBox_key), true));
	}

	@Test
	public void turningOffImportContactsClearsTheStoredContacts() {
		UserWordDictionary dictionary = UserWordDictionary.getInstance(app);
		// Seeds one stored contact so the test can check that turning the row off empties the
		// dictionary's contact preferences.
		dictionary.contactPrefs.edit().putBoolean("Zelda", true).commit();
		row(RunHost.open(SettingsActivity.class), "Import Contacts").performClick();
		assertFalse(prefs.getBoolean(app.getString(R.string.importContacts_key), true));
		assertTrue(dictionary.contactPrefs.getAll().isEmpty());
	}

	@Test
	public void advancedSliderStoresAValueInRangeThatReadsBack() {
		SeekBar slider = (SeekBar) row(RunHost.open(AdvancedActivity.class), "Tap & hold delay").findViewById(android.R.id.progress);
		// Aims a quarter of the way along the track, inside the padding. For example, width 200
		// with 10 px of padding on each side gives 10 + 180/4 = 55.
		float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 4f;
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
		int position = slider.getProgress();
		// The position must land strictly inside the bar, the stored delay must fall in 0..200,
		// and a reopened screen must map that stored value back to the same position.
		assertTrue(position > 0 && position < 100);
		int stored = prefs.getInt(app.getString(R.string.heldTapDelay), -1);
		assertTrue("stored " + stored, stored >= 0 && stored <= 200);
		SeekBar again = (SeekBar) row(RunHost.open(AdvancedActivity.class), "Tap & hold delay").findViewById(android.R.id.progress);
		assertEquals(position, again.getProgress());
	}

	@Test
	public void legacyLayoutSwapsTheMagicButtonForTheLegacyRows() {
		AdvancedActivity advanced = RunHost.open(AdvancedActivity.class);
		// Turning on the legacy layout is expected to hide the Magic Button row and show the swap
		// row, with both the row and its checkbox enabled.
		row(advanced, "Legacy layout").performClick();
		assertTrue(prefs.getBoolean(app.getString(R.string.legacy_layout_key), false));
		assertEquals(View.GONE, row(advanced, "Magic Button").getVisibility());
		View swap = row(advanced, "Swap Enter/Delete Buttons");
		assertEquals(View.VISIBLE, swap.getVisibility());
		assertTrue(swap.isEnabled() && swap.findViewById(android.R.id.checkbox).isEnabled());
	}

	@Test
	public void radioListChecksTheStoredSetAndStoresTheTappedOne() {
		String[] values = app.getResources().getStringArray(R.array.emoCommaSets_vals);
		// Stores the second value before opening, so the screen must check button 1. The group
		// holds one button per value, in array order.
		prefs.edit().putString(app.getString(R.string.emoCommaSets_key), values[1]).commit();
		RadioGroup radios = RunHost.find(RunHost.open(RadioEmoComSetsActivity.class).getWindow().getDecorView(), RadioGroup.class);
		assertEquals(values.length, radios.getChildCount());
		assertTrue(((RadioButton) radios.getChildAt(1)).isChecked());
		// Tapping button 2 must store values[2].
		radios.getChildAt(2).performClick();
		assertEquals(values[2], prefs.getString(app.getString(R.string.emoCommaSets_key), null));
	}
}
