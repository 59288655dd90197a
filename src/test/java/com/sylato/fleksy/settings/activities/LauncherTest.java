/*
 * Drives the launcher activity under Robolectric in three keyboard states: not enabled, enabled,
 * and enabled and selected as default. The states are faked through the input method manager
 * shadow and the secure default-input-method setting. Each test then builds a fresh launcher with
 * `launcher()`, finds views by their shown text, taps them with synthetic touches, and reads what
 * the app started from the shadow application's queue. The state helpers must run before
 * `launcher()`, because the title is checked straight after setup.
 */
package com.sylato.fleksy.settings.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.tutorial.activities.TutorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LauncherTest {

	@Implements(InputMethodManager.class)
	public static class PickerShadow extends ShadowInputMethodManager {
		/**
		 * Static, so the count carries over between instances and tests; a test must zero it
		 * before the tap it measures.
		 */
		static int shown;

		@Implementation
		protected void showInputMethodPicker() {
			shown++;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private void enable() {
		// Registers one enabled input method for this package's keyboard service class; the label
		// is never checked.
		InputMethodInfo info = new InputMethodInfo(app.getPackageName(), Fleksy.class.getName(), "kb", null);
		shadowOf((InputMethodManager) app.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(info));
	}

	private void makeDefault() {
		enable();
		// Uses the "package/class" component form for the same service `enable()` registers, so
		// the launcher sees it as both enabled and selected.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				app.getPackageName() + "/" + Fleksy.class.getName());
	}

	private static FLLauncherActivity launcher() {
		return Robolectric.buildActivity(FLLauncherActivity.class).setup().get();
	}

	/**
	 * Depends on the layout being content root, then a ScrollView, then the tappable background as
	 * that ScrollView's first child; another arrangement fails with a cast error or a null.
	 */
	private static View background(Activity activity) {
		return ((ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A DOWN at (1,1) and an UP 50 ms later, sent straight to the view so its own touch
		// handling runs without window hit-testing.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String startedClass() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns the class name for an explicit intent, the action for an implicit one, and null
		// when nothing was started. Each call consumes the queued intent, so a second call sees
		// the next one.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	@Test
	public void notEnabledTitleAndTapOpenInputSettings() {
		FLLauncherActivity activity = launcher();
		// The expected title is the two strings joined by a single space.
		assertTrue(RunHost.withText(activity.getWindow().getDecorView(), app.getString(R.string.ACT) + " " + app.getString(R.string.app_name)) != null);
		tap(background(activity));
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, startedClass());
	}

	@Test
	@Config(shadows = PickerShadow.class)
	public void enabledTitleAndTapOpensPicker() {
		enable();
		FLLauncherActivity activity = launcher();
		assertTrue(RunHost.withText(activity.getWindow().getDecorView(), app.getString(R.string.ENA) + " " + app.getString(R.string.app_name)) != null);
		// Zeroed after setup so only the tap below is counted.
		PickerShadow.shown = 0;
		tap(background(activity));
		assertEquals(1, PickerShadow.shown);
		// When enabled, the tap shows the picker and starts no activity.
		assertEquals(null, startedClass());
	}

	@Test
	public void defaultTitleAndSignInStoresTheEmail() {
		makeDefault();
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		FLLauncherActivity activity = launcher();
		View root = activity.getWindow().getDecorView();
		assertTrue(RunHost.withText(root, app.getString(R.string.MYF)) != null);
		tap(RunHost.withText(root, app.getString(R.string.personBtn)));
		// Sign-in starts an activity for result; the test returns that same intent with RESULT_OK
		// and the chosen account name, as a chooser would.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
		assertEquals("ann@example.com", CloudUtils.getEmail(app));
		// After the result, the launcher is expected to store the email, open PersonalizeActivity
		// with the email under "email_bundle_key", and finish.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonalizeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ann@example.com", next.getStringExtra("email_bundle_key"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notNowOpensTheTutorialOnFirstRun() {
		FLLauncherActivity activity = launcher();
		tap(RunHost.withText(activity.getWindow().getDecorView(), app.getString(R.string.notNowBtn)));
		assertEquals(TutorActivity.class.getName(), startedClass());
		// "Not now" also records the ranLauncher flag, which StartTest sets by hand to make
		// MainActivity skip the launcher.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.ranLauncher), false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notNowOpensMainOnceTheTutorialWasShownAndNothingLater() {
		// Presetting this key makes "Not now" open MainActivity rather than the tutorial.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.showedTutorial_key), true).commit();
		tap(RunHost.withText(launcher().getWindow().getDecorView(), app.getString(R.string.notNowBtn)));
		assertEquals(MainActivity.class.getName(), startedClass());
		// This second launcher is built after the first one wrote its preferences; it is expected
		// to start nothing and only finish.
		FLLauncherActivity again = launcher();
		tap(RunHost.withText(again.getWindow().getDecorView(), app.getString(R.string.notNowBtn)));
		assertEquals(null, startedClass());
		assertTrue(again.isFinishing());
	}
}
