package com.sylato.fleksy.keyboard;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gifs.CandyPager;
import com.sylato.fleksy.gifs.TileLayout;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboardlayout.KeyboardLayout;
import com.sylato.fleksy.utils.KeyType;
import com.sylato.fleksy.utils.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class KeyboardTest {
	public static Fleksy service;
	public static View input;

	/** Starts the keyboard under a field of this type and action. */
	public static EditText start(int inputType, int imeOptions) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(host);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText field = new EditText(host);
		field.setInputType(inputType);
		field.setImeOptions(imeOptions);
		layout.addView(field);
		host.setContentView(layout);
		service = RunHost.startKeyboard(field, layout);
		input = layout.getChildAt(1);
		return field;
	}

	public static EditText start() throws Exception {
		return start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
	}

	/** The centre of the key with this label on the showing layout, in the keyboard view's coordinates. */
	public static float[] keyAt(String label) {
		KeyboardContainer keys = keyboard();
		TileLayout tiles = null;
		for (int i = 0; i < keys.getChildCount(); i++) {
			if (keys.getChildAt(i) instanceof TileLayout && keys.getChildAt(i).getVisibility() == View.VISIBLE) tiles = (TileLayout) keys.getChildAt(i);
		}
		KeyImpl key = tiles.getData().getKey(label);
		if (key == null) key = tiles.getData().getKey(label.toUpperCase());
		return new float[] {key.x, key.y + tiles.getTop()};
	}

	public static void key(String label) {
		float[] at = keyAt(label);
		RunHost.tap(keyboard(), at[0], at[1]);
	}

	public static void type(String text) {
		for (char c : text.toCharArray()) {
			if (c == ' ') button(KeyType.SPACE);
			else key(String.valueOf(c));
		}
	}

	public static void button(KeyType type) {
		for (KeyDisplay button : ((KeyboardLayout) ((ViewGroup) input).getChildAt(0)).getButtons()) {
			if (button.state.type == type) {
				RunHost.tap(keyboard(), button.bounds.exactCenterX(), button.bounds.exactCenterY());
				return;
			}
		}
		fail("no button " + type);
	}

	public static KeyboardContainer keyboard() {
		return RunHost.find(input, KeyboardContainer.class);
	}

	@SuppressWarnings("unchecked")
	public static List<String> candies() throws Exception {
		Field candies = CandyPager.class.getDeclaredField("candies");
		candies.setAccessible(true);
		return (List<String>) candies.get(RunHost.find(input, CandyPager.class));
	}

	@Test
	public void typingReachesTheField() throws Exception {
		EditText field = RunHost.keyboard("hello world");
		assertEquals("hello world", field.getText().toString());
	}

	@Test
	public void suggestionsFillTheBar() throws Exception {
		EditText field = RunHost.keyboard("he");
		input = ((ViewGroup) field.getParent()).getChildAt(1);
		List<String> shown = candies();
		assertEquals("he", shown.get(0));
		assertTrue(shown.toString(), shown.containsAll(List.of("hello", "help", "her", "here")));
	}

	@Test
	public void spaceCommitsAndBackspaceDeletes() throws Exception {
		EditText field = start();
		type("hi");
		assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
		type(" ");
		assertEquals("hi ", field.getText().toString());
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
		button(KeyType.DELETE);
		button(KeyType.DELETE);
		assertEquals("h", field.getText().toString());
	}

	@Test
	public void shiftCapitalisesOneLetter() throws Exception {
		EditText field = start();
		button(KeyType.SHIFT);
		type("hi");
		assertEquals("Hi", field.getText().toString());
	}

	@Test
	public void enterAddsALineInAMultiLineField() throws Exception {
		EditText field = start();
		type("hi");
		button(KeyType.ENTER);
		type("yo");
		assertEquals("hi\nyo", field.getText().toString());
	}

	@Test
	public void enterSendsTheActionOfASingleLineField() throws Exception {
		EditText field = start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
		int[] action = {-1};
		field.setOnEditorActionListener((view, id, event) -> {
			action[0] = id;
			return true;
		});
		type("hi");
		button(KeyType.ENTER);
		assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
		assertEquals("hi", field.getText().toString());
	}

	@Test
	public void numberLayoutTypesADigitAndReturns() throws Exception {
		EditText field = start();
		button(KeyType.TOGGLE);
		key("7");
		button(KeyType.TOGGLE_LEFT);
		key("a");
		assertEquals("7a", field.getText().toString());
	}

	@Test
	public void shortcutExpandsOnSpace() throws Exception {
		EditText field = start();
		ShortcutManager.getInstance(service).addShortcut("brb", "be right back");
		type("brb ");
		assertEquals("be right back ", field.getText().toString());
	}
}
