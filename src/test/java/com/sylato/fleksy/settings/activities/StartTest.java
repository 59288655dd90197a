/*
 * Checks MainActivity's first-run routing through the ranLauncher preference, and checks that
 * main's input field accepts text from the shared keyboard helpers in KeyboardTest. Without the
 * flag, main starts the launcher; with it, main stays on screen and its ViewPager holds three
 * pages. The typing test points KeyboardTest's static `service` and `input` at main before calling
 * `type` and `button`.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.KeyboardTest;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.utils.KeyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensTheLauncher() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FLLauncherActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void afterTheLauncherMainShowsTheStoreTabs() {
		Application app = RuntimeEnvironment.getApplication();
		// This is the same flag that the launcher's "Not now" writes.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ranLauncher), true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		ViewPager pager = RunHost.find(main.getWindow().getDecorView(), ViewPager.class);
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void aWordTypedAfterDoneClearedTheFieldStandsAlone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ranLauncher), true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText field = (EditText) main.findViewById(R.id.input_text);
		field.requestFocus();
		// KeyboardTest's static fields are shared state that `type` and `button` read, so both
		// must be set before any typing.
		KeyboardTest.service = RunHost.showKeyboard(main);
		// Takes the second child of the content root's first child as the keyboard's view; this
		// depends on main's layout.
		KeyboardTest.input = ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		KeyboardTest.type("hello");
		KeyboardTest.button(KeyType.ENTER);
		// Enter is expected to empty the field, and the next word comes out capitalised, as if
		// typed at the start of a fresh text.
		assertEquals("", field.getText().toString());
		KeyboardTest.type("hi");
		assertEquals("Hi", field.getText().toString());
	}
}
