/*
 * Tests the debug, badges-and-stats and upgrade screens, each opened through RunHost.open and
 * checked through its views and started intents. The FLOGs test flips the static
 * DefaultFlags.enabled2, so restoreFlag sets it back to true after every test, keeping that test
 * from changing what later ones see.
 */
package com.sylato.fleksy.settings.activities;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.utils.DefaultFlags;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.billing.BillingTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.sylato.fleksy.settings.activities.LauncherTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class BadgesUpgradeDebugTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreFlag() {
		DefaultFlags.enabled2 = true;
	}

	@Test
	public void debugFlogsBoxShowsAndSetsTheFlag() {
		DebugActivity debug = RunHost.open(DebugActivity.class);
		CheckBox flogs = (CheckBox) RunHost.withText(debug.getWindow().getDecorView(), "FLOGs");
		// The box starts checked because the flag is true by default.
		assertTrue(flogs.isChecked());
		flogs.performClick();
		assertEquals(false, DefaultFlags.enabled2);
		// A second, freshly opened DebugActivity shows the box unchecked, so the screen reads the
		// flag when built instead of keeping its own state.
		assertEquals(false, ((CheckBox) RunHost.withText(RunHost.open(DebugActivity.class).getWindow().getDecorView(), "FLOGs")).isChecked());
	}

	@Test
	public void badgesListShowsTheBadgesAndATapExpandsOne() {
		BadgesStatsActivity badges = RunHost.open(BadgesStatsActivity.class);
		List<Achievement> shown = AchievementNotifier.getAchievements(app);
		ListView list = (ListView) badges.findViewById(R.id.list_badges);
		assertTrue(shown.size() > 0);
		// The list holds one row per achievement that AchievementNotifier reports.
		assertEquals(shown.size(), list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals(shown.get(0).getInfo().getTitle(app), ((TextView) first.findViewById(R.id.badge_name)).getText().toString());
		// Clicking the first row should make its extras section visible.
		list.performItemClick(first, 0, list.getItemIdAtPosition(0));
		assertEquals(View.VISIBLE, first.findViewById(R.id.badge_extras).getVisibility());
	}

	@Test
	public void upgradeScreenCountsTheDaysOfUseItsStatsCover() throws Exception {
		// Billing singletons are reset so state from earlier tests does not decide what the
		// upgrade screen shows.
		BillingTest.resetSingletons();
		// Install time is set 10 days and one minute ago (10 × 86,400,000 ms + 60,000 ms), and the
		// screen must read 11 days, so a started day counts as a day of use.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(app.getString(R.string.installTime_key), System.currentTimeMillis() - 10 * 86400000L - 60000).commit();
		assertNotNull(RunHost.withText(RunHost.open(UpgradeActivity.class).getWindow().getDecorView(), "In 11 days of use:"));
	}

	@Test
	public void upgradeYesOpensThisBuildsStorePage() {
		UpgradeActivity upgrade = RunHost.open(UpgradeActivity.class);
		// Tapping yes must start a VIEW intent for the store page built from this build's package
		// name and then finish the screen.
		tap(RunHost.withText(upgrade.getWindow().getDecorView(), app.getString(R.string.upgrade_yes)));
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + app.getPackageName(), store.getDataString());
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void upgradeNoOnlyCloses() {
		UpgradeActivity upgrade = RunHost.open(UpgradeActivity.class);
		tap(RunHost.withText(upgrade.getWindow().getDecorView(), app.getString(R.string.upgrade_no)));
		// Tapping no starts no activity, only finishes.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(upgrade.isFinishing());
	}
}
