/*
 * Tests MainActivity's navigation drawer: which screen each row opens, how the Debug and
 * Personalize rows follow preferences and the signed-in email, and the user panel that swaps in
 * alternate rows and signs out. Every test runs with the launcher marked as already run.
 * openDrawer opens the drawer without animation and idles the looper. row finds a row by title,
 * and opened clicks a row in the sections list and reports the next started activity's class name,
 * or for an intent with no component its data string, or null when nothing started.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.tutorial.activities.TutorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class DrawerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void ranLauncher() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ranLauncher), true).commit();
	}

	private static MainActivity openDrawer(MainActivity main) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.drawer), false);
		idleMainLooper();
		return main;
	}

	/**
	 * Matches the first child whose tag is a SettingsItem with a title starting with the given
	 * text, so a row whose title has extra text after it still matches; fails the test when none
	 * does.
	 */
	private static View row(MainActivity main, int listId, String title) {
		ViewGroup list = (ViewGroup) main.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof SettingsItem && ((SettingsItem) tag).getTitle().startsWith(title)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	private String opened(MainActivity main, String title) {
		row(main, R.id.sections, title).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void eachDrawerRowOpensItsScreen() {
		MainActivity main = openDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The Debug row is hidden unless its preference is set.
		assertEquals(View.GONE, row(main, R.id.sections, "Debug").getVisibility());
		// With no email stored, Personalize opens the launcher activity.
		assertEquals(FLLauncherActivity.class.getName(), opened(main, "Personalize"));
		String[][] rows = {{"Dictionary", DictionaryActivity.class.getName()}, {"Badges & Stats", BadgesStatsActivity.class.getName()},
				{"Tutorial", TutorActivity.class.getName()}, {"Languages", LanguagesActivity.class.getName()},
				{"Settings", SettingsActivity.class.getName()},
				{"Follow", "https://twitter.com/intent/user?screen_name=examplekeyboard"}};
		// The drawer is reopened before each row because a row click may close it; the row title
		// is the failure message.
		for (String[] r : rows) {
			openDrawer(main);
			assertEquals(r[0], r[1], opened(main, r[0]));
		}
	}

	@Test
	public void debugAndPersonalizeFollowTheirPreferences() {
		// With the debug preference on and an email stored, Debug opens DebugActivity and
		// Personalize opens PersonalizeActivity instead of the launcher.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.showDebugFrag_key), true).commit();
		CloudUtils.setEmail(app, "ann@example.com");
		MainActivity main = openDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(DebugActivity.class.getName(), opened(main, "Debug"));
		openDrawer(main);
		assertEquals(PersonalizeActivity.class.getName(), opened(main, "Personalize"));
	}

	@Test
	public void userRowTogglesTheAlternateRowsAndSignOutClearsTheEmail() {
		CloudUtils.setEmail(app, "ann@example.com");
		MainActivity main = openDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Tapping the user row hides the sections list and shows the alternate rows.
		main.findViewById(R.id.user_data).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.alternates).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sections).getVisibility());
		row(main, R.id.alternates, "Sign out").performClick();
		// Sign out leaves an empty email and brings back the sections list.
		assertEquals("", CloudUtils.getEmail(app));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sections).getVisibility());
		// With no email left, the next tap on the user row starts the launcher instead of toggling
		// rows.
		main.findViewById(R.id.user_data).performClick();
		assertEquals(FLLauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newIntentWithTheChildExtraOpensTheChild() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
		// A new intent whose extra, keyed by MainActivity's class name plus ".child,name", names a
		// child activity must make MainActivity start that child.
		controller.newIntent(new Intent(app, MainActivity.class)
				.putExtra(MainActivity.class.getName() + ".child,name", DictionaryActivity.class.getName()));
		assertEquals(DictionaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeButtonOpensUpgradeOnly() {
		CloudUtils.setEmail(app, "ann@example.com");
		MainActivity main = openDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The upgrade bar shows for a signed-in user, and its button starts UpgradeActivity
		// without opening the alternate rows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade_bar).getVisibility());
		main.findViewById(R.id.upgrade_btn).performClick();
		assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, main.findViewById(R.id.alternates).getVisibility());
	}
}
