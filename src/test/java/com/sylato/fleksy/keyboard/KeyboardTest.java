/*
 * Drives the keyboard service inside a Robolectric host and checks the text that reaches an
 * EditText. start sets up a host field, launches the keyboard against it and stores the service
 * and its view in static fields. Every other helper reads those fields, so a test must call start,
 * or set input the same way, before tapping anything. Letters are tapped at a key's centre in the
 * shown tile layout. Space, period and the other buttons are looked up first in the bottom row and
 * then among the tiles. Each test then checks the field's text, its composing span, labels,
 * vibration or behaviour driven by preferences.
 */
package com.sylato.fleksy.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.api.EngineLoader;
import com.sylato.fleksy.api.LoadCallback;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gifs.CandyPager;
import com.sylato.fleksy.gifs.TileLayout;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboardlayout.KeyboardLayout;
import com.sylato.fleksy.utils.KeyType;
import com.sylato.fleksy.utils.ShortcutManager;
import com.sylato.fleksy.utils.UserStatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class KeyboardTest {
	/**
	 * Overwritten by each start call, so after a second start in one test it holds the newest
	 * keyboard.
	 */
	public static Fleksy service;
	/**
	 * Second child of the host field's parent, set by start; buttonAt, keyboard() and candies()
	 * all search under it, and its first child is the bottom-row KeyboardLayout.
	 */
	public static View input;

	/** Starts the keyboard under a field of this type and action. */
	public static EditText start(int inputType, int imeOptions) throws Exception {
		EditText field = RunHost.hostField();
		// Type and IME options go on the field before startKeyboard, so the keyboard starts
		// against a field that already carries them.
		field.setInputType(inputType);
		field.setImeOptions(imeOptions);
		ViewGroup layout = (ViewGroup) field.getParent();
		service = RunHost.startKeyboard(field, layout);
		input = layout.getChildAt(1);
		return field;
	}

	/**
	 * Multi-line text with no IME action; enterAddsALineInAMultiLineField relies on this default
	 * to get a newline from ENTER.
	 */
	public static EditText start() throws Exception {
		return start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
	}

	/** The centre of the key with this label on the showing layout, in the keyboard view's coordinates. */
	public static float[] keyAt(String label) {
		TileLayout tiles = RunHost.shownTiles(keyboard());
		KeyImpl key = tiles.getData().getKey(label);
		// If no key has the label as given, the upper-case form is tried; if neither exists, key
		// is null and the next line throws NullPointerException.
		if (key == null) key = tiles.getData().getKey(label.toUpperCase());
		// Key y is relative to the tile layout, so the layout's top is added: a key at y 40 in
		// tiles whose top is 120 is tapped at y 160.
		return new float[] {key.x, key.y + tiles.getTop()};
	}

	public static void key(String label) {
		float[] at = keyAt(label);
		RunHost.tap(keyboard(), at[0], at[1]);
	}

	public static void type(String text) {
		// Space and period are tapped as buttons, every other character as a letter key; "hi."
		// becomes key h, key i, then the TEXT_PERIOD button.
		for (char c : text.toCharArray()) {
			if (c == ' ') button(KeyType.SPACE);
			else if (c == '.') button(KeyType.TEXT_PERIOD);
			else key(String.valueOf(c));
		}
	}

	public static void button(KeyType type) {
		float[] at = buttonAt(type);
		RunHost.tap(keyboard(), at[0], at[1]);
	}

	/** The centre of the button of this type: in the bottom row, or beside the letters. */
	public static float[] buttonAt(KeyType type) {
		// Bottom-row button bounds are used unshifted, unlike the tile bounds below.
		for (KeyDisplay button : ((KeyboardLayout) ((ViewGroup) input).getChildAt(0)).getButtons()) {
			if (button.state.type == type) return new float[] {button.bounds.exactCenterX(), button.bounds.exactCenterY()};
		}
		TileLayout tiles = RunHost.shownTiles(keyboard());
		// Tile button bounds, like key positions, are shifted down by the tile layout's top.
		for (int i = 0; i < tiles.getButtons().length; i++) {
			if (tiles.getButtons()[i].type == type) return new float[] {tiles.getBounds()[i].centerX(), tiles.getBounds()[i].centerY() + tiles.getTop()};
		}
		// fail throws, so the null return is never reached.
		fail("no button " + type);
		return null;
	}

	public static KeyboardContainer keyboard() {
		return RunHost.find(input, KeyboardContainer.class);
	}

	@SuppressWarnings("unchecked")
	public static List<String> candies() throws Exception {
		// The shown suggestions sit in a private field of CandyPager, read by reflection from the
		// pager found under input.
		Field candies = CandyPager.class.getDeclaredField("candies");
		candies.setAccessible(true);
		return (List<String>) candies.get(RunHost.find(input, CandyPager.class));
	}

	@Test
	public void typingReachesTheField() throws Exception {
		// RunHost.keyboard types the text itself, and the sentence-start capital turns "hello"
		// into "Hello".
		EditText field = RunHost.keyboard("hello world");
		assertEquals("Hello world", field.getText().toString());
	}

	@Test
	public void theEngineLoaderIsLoadedOnlyOnceItsResourcesAre() {
		EngineLoader loader = new EngineLoader();
		boolean[] loadedWhenTold = new boolean[1];
		loader.setListener(new LoadCallback() {
			@Override
			public void onLoaded() {
				// Records isLoaded at the moment of the callback, so the assertion below proves
				// the loader already counted as loaded when it told the listener.
				loadedWhenTold[0] = loader.isLoaded();
			}
		});
		assertFalse(loader.isLoaded());
		loader.loadResourceFile("resourceArchive-en-US.jet", "resourceArchive-en-US.jet");
		// Passes only if onLoaded ran before loadResourceFile returned, since loadedWhenTold stays
		// false otherwise.
		assertTrue(loadedWhenTold[0] && loader.isLoaded());
	}

	@Test
	public void suggestionsFillTheBar() throws Exception {
		EditText field = RunHost.keyboard("he");
		// RunHost.keyboard does not go through start, so input is set here the way start does it,
		// for candies() to find the pager.
		input = ((ViewGroup) field.getParent()).getChildAt(1);
		List<String> shown = candies();
		assertEquals("He", shown.get(0));
		assertTrue(shown.toString(), shown.containsAll(List.of("Hello", "Help", "Her", "Here")));
	}

	@Test
	public void spaceCommitsAndBackspaceDeletes() throws Exception {
		EditText field = start();
		type("hi");
		// While "hi" is still being composed, its composing span starts at offset 0.
		assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
		type(" ");
		assertEquals("Hi ", field.getText().toString());
		// -1 means no composing span is left: the space committed the word.
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
		button(KeyType.DELETE);
		button(KeyType.DELETE);
		// The first DELETE removes the space and the second removes the "i", leaving "Hi " as "H".
		assertEquals("H", field.getText().toString());
	}

	@Test
	public void shiftCapitalisesOneLetter() throws Exception {
		EditText field = start();
		type("hi ");
		// One SHIFT capitalises only the next letter, so "yo" becomes "Yo".
		button(KeyType.SHIFT);
		type("yo");
		assertEquals("Hi Yo", field.getText().toString());
	}

	@Test
	public void aMarkFromTheBottomRowUsesUpTheSentenceCapital() throws Exception {
		EditText field = start();
		// The "@" uses up the sentence-start capital, so "ab" stays lower case.
		button(KeyType.TEXT_AT);
		type("ab");
		assertEquals("@ab", field.getText().toString());
	}

	@Test
	public void textFromTheAppIsNoSentenceStart() throws Exception {
		EditText field = start();
		field.setText("Hello world ");
		field.setSelection(12);
		// Idling the main looper delivers the text and selection changes to the keyboard before
		// typing starts; the cursor sits at 12, the end of "Hello world ".
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type("xyz");
		assertEquals("Hello world xyz", field.getText().toString());
	}

	@Test
	public void shiftTwiceLocksAndTheShiftKeyShowsIt() throws Exception {
		EditText field = start();
		type("hi ");
		button(KeyType.SHIFT);
		// Two SHIFT taps in a row lock capitals: the shift tile's label reads "SHIFT" and both
		// letters of "ok" come out upper case.
		button(KeyType.SHIFT);
		TileLayout tiles = RunHost.shownTiles(keyboard());
		for (int i = 0; i < tiles.getButtons().length; i++) {
			if (tiles.getButtons()[i].type == KeyType.SHIFT) assertEquals("SHIFT", RunHost.label(tiles.getButtons()[i]));
		}
		type("ok");
		assertEquals("Hi OK", field.getText().toString());
	}

	@Test
	public void caseSensitiveLayoutDecidesTheLettersCase() throws Exception {
		EditText field = start();
		type("hi ");
		// With default settings the letter tiles show capitals even after "Hi ".
		assertEquals("A", RunHost.shownTiles(keyboard()).getData().getKey("a").label);
		assertEquals("Hi ", field.getText().toString());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autoCaseBox_key", true).commit();
		// A new keyboard is started after the preference change, and its tiles are expected to
		// show lower case.
		start();
		type("hi ");
		assertEquals("a", RunHost.shownTiles(keyboard()).getData().getKey("a").label);
	}

	/** The label of the bottom-row button of this type. */
	static String buttonLabel(KeyType type) throws Exception {
		for (KeyDisplay button : ((KeyboardLayout) ((ViewGroup) input).getChildAt(0)).getButtons()) {
			if (button.state.type == type) return RunHost.label(button.state);
		}
		// Null when the bottom row has no button of this type.
		return null;
	}

	@Test
	public void magicButtonAndLegacyLayoutShapeTheBottomRow() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A comma as this setting makes the TEMP_LAYOUT button type a comma.
		prefs.edit().putString("emoCommaSets_key", ",").commit();
		EditText field = start();
		type("hi");
		button(KeyType.TEMP_LAYOUT);
		assertEquals("Hi,", field.getText().toString());
		prefs.edit().putBoolean("legacy_layout_key", true).commit();
		start();
		List<KeyType> row = new ArrayList<>();
		for (KeyDisplay button : ((KeyboardLayout) ((ViewGroup) input).getChildAt(0)).getButtons()) row.add(button.state.type);
		// With the legacy layout on, the bottom row holds exactly these five buttons in this
		// order.
		assertEquals(List.of(KeyType.SHIFT, KeyType.TOGGLE, KeyType.SPACE, KeyType.DELETE, KeyType.ENTER), row);
	}

	@Test
	public void voiceInputMagicButtonShowsAndTogglesTheMic() throws Exception {
		// micEnabled is static, so it is cleared before the test and reset at the end to keep
		// other tests from seeing it set.
		Fleksy.micEnabled = false;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("emoCommaSets_key", "Mic").commit();
		start();
		// "Mic-" is the label while the mic is off; after one tap it becomes "Mic".
		assertEquals("Mic-", buttonLabel(KeyType.TEMP_LAYOUT));
		button(KeyType.TEMP_LAYOUT);
		assertTrue(Fleksy.micEnabled);
		assertEquals("Mic", buttonLabel(KeyType.TEMP_LAYOUT));
		Fleksy.micEnabled = false;
	}

	@Test
	public void typingSettingsReachTheEngine() throws Exception {
		// On by default: a capital at each sentence start, and smart spacing moves a space after a mark.
		EditText field = start();
		type("hi there. ok .");
		// The space typed before the last "." ends up after it, and both sentence starts get a
		// capital.
		assertEquals("Hi there. Ok. ", field.getText().toString());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autoCapsBox_key", false).putBoolean("smartPunct_key", false).commit();
		field = start();
		type("hi there. ok .");
		// With auto caps and smart punctuation off, the text is kept exactly as typed.
		assertEquals("hi there. ok .", field.getText().toString());
	}

	@Test
	public void keysAndButtonsVibrateAsSetAndSwipesCountInTheStats() throws Exception {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putInt("vibrateKeysInt_key", 30).putInt("vibrateBtnsInt_key", 12).commit();
		start();
		int swipes = UserStatsManager.getInstance(service).getStat("totalNumberOfSwipes");
		Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
		key("g");
		// A letter key vibrates for the key duration (30 ms); space is a button, so the next
		// reading is the button duration (12 ms).
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		type("o ");
		assertEquals(12, shadowOf(vibrator).getMilliseconds());
		preferences.edit().putBoolean("vibrateKeysBox_key", false).commit();
		key("g");
		// No new key vibration after key vibration is switched off, so the last reading is still
		// the 12 ms from the space; no restart is done before this check.
		assertEquals(12, shadowOf(vibrator).getMilliseconds());
		// The swipe count is expected to rise by exactly one over the taps above.
		assertEquals(swipes + 1, UserStatsManager.getInstance(service).getStat("totalNumberOfSwipes"));
	}

	@Test
	public void enterAddsALineInAMultiLineField() throws Exception {
		EditText field = start();
		type("hi");
		button(KeyType.ENTER);
		type("yo");
		assertEquals("Hi\nyo", field.getText().toString());
	}

	@Test
	public void enterSendsTheActionOfASingleLineField() throws Exception {
		EditText field = start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
		// Starts at -1 so the check below can tell whether the listener ran at all.
		int[] action = {-1};
		field.setOnEditorActionListener((view, id, event) -> {
			action[0] = id;
			return true;
		});
		type("hi");
		button(KeyType.ENTER);
		assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
		// In a single-line field ENTER sends the action and leaves the text with no newline.
		assertEquals("Hi", field.getText().toString());
	}

	@Test
	public void numberLayoutTypesADigitAndReturns() throws Exception {
		EditText field = start();
		// TOGGLE switches to the number layout and TOGGLE_LEFT returns to letters; the "a" after
		// the digit stays lower case.
		button(KeyType.TOGGLE);
		key("7");
		button(KeyType.TOGGLE_LEFT);
		key("a");
		assertEquals("7a", field.getText().toString());
	}

	@Test
	public void shortcutExpandsOnSpace() throws Exception {
		EditText field = start();
		// Registering the shortcut after start still makes it expand on the next space, with the
		// sentence capital applied to "Be".
		ShortcutManager.getInstance(service).addShortcut("brb", "be right back");
		type("brb ");
		assertEquals("Be right back ", field.getText().toString());
	}
}
