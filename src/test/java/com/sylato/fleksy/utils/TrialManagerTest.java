/*
 * Checks the trial period: the install time kept in preferences, the trial length, expiry and
 * extension, the upgrade bar on the main screen counting the days left, and an install time taken
 * from a network clock served by the local test server. Before each test resetSingletons drops the
 * cached TrialManager, so getInstance builds a new one that reads the preferences the test has
 * just written.
 */
package com.sylato.fleksy.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.utils.billing.BillingTest;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class TrialManagerTest {

	/**
	 * Milliseconds in one day, 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void fresh() throws Exception {
		BillingTest.resetSingletons();
	}

	/**
	 * Sets the install time to the given number of days ago plus one more minute, so the elapsed
	 * time falls just past a whole-day boundary rather than on it. DAY is a long, so days * DAY is
	 * computed as a long and does not overflow int.
	 */
	void installedDaysAgo(int days) {
		prefs.edit().putLong(app.getString(R.string.installTime_key), System.currentTimeMillis() - days * DAY - 60000).commit();
	}

	@Test
	public void upgradeBarShowsTheDaysLeft() {
		installedDaysAgo(5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade_bar).getVisibility());
		// With a 30-day trial and a little over 5 days used, 25 days remain, which is the number
		// put into the expiresOn text.
		assertEquals(app.getString(R.string.expiresOn, 25), ((TextView) main.findViewById(R.id.upgrade_txt)).getText().toString());
	}

	@Test
	public void trialExpiresAfterItsDaysUntilExtended() {
		installedDaysAgo(31);
		TrialManager trial = TrialManager.getInstance(app);
		// 31 days since install is past the default 30; extendTrial(10) gives 41 days, stores 41
		// under trialPeriod and moves the end back into the future.
		assertEquals(30, trial.trialDays);
		assertFalse(trial.isLicensed());
		assertTrue(trial.isTrialExpired());
		trial.extendTrial(10);
		assertEquals(41, trial.trialDays);
		assertEquals(41, prefs.getInt(app.getString(R.string.trialPeriod), 0));
		assertFalse(trial.isTrialExpired());
	}

	@Test
	public void trialWithinItsDaysIsOpenButUnlicensed() {
		installedDaysAgo(29);
		TrialManager trial = TrialManager.getInstance(app);
		assertFalse(trial.isTrialExpired());
		assertFalse(trial.isLicensed());
		// The licensed field must read true while isLicensed() returns false, and the device must
		// not count as a partner device.
		assertTrue(trial.licensed);
		assertFalse(DeviceUtils.isPartnerDevice());
	}

	@Test
	public void installTimeComesFromTheNetworkClock() throws Exception {
		LocalServer server = RunHost.startServer();
		try {
			NtpClock clock = new NtpClock();
			// The NTP host comes from the ntp_host preference; the sync must succeed within 5000
			// ms and land within 2 s of the system clock.
			assertTrue(clock.syncWithServer(prefs.getString("ntp_host", null), 5000));
			assertTrue(Math.abs(clock.networkTimeMillis - System.currentTimeMillis()) < 2000);
			long before = System.currentTimeMillis();
			TrialManager trial = TrialManager.getInstance(app);
			String key = app.getString(R.string.installTime_key);
			// Waits up to 200 rounds of 50 ms, about ten seconds, for the install time to be
			// written, idling the main looper each round.
			for (int i = 0; i < 200 && !prefs.contains(key); i++) {
				Thread.sleep(50);
				idleMainLooper();
			}
			long installed = prefs.getLong(key, 0);
			assertTrue(installed >= before - 2000 && installed <= System.currentTimeMillis() + 2000);
			// The trial end must equal the stored install time plus exactly 30 days.
			assertEquals(installed + 30 * DAY, trial.trialEnd);
			assertFalse(trial.isTrialExpired());
		} finally {
			server.stop();
		}
	}
}
