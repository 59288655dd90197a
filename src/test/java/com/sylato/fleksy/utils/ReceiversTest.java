/*
 * Checks the app's broadcast receivers. A fresh install of the other keyboard package makes the
 * app send that package restore broadcasts addressed to OnBoardListener, and the listener side
 * applies them to achievements, preferences and the user dictionary. The tests deliver broadcasts
 * by hand: packageAdded finds the receivers registered for an intent and sends each an explicit
 * copy, deliver addresses OnBoardListener directly, and restores collects the sent intents
 * carrying the onboarder action. Every step idles the main looper so receivers run before the
 * assertions. Two more tests cover the package-replaced trigger for the diagnostic service and a
 * backup request after a dictionary word is added.
 */
package com.sylato.fleksy.utils;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.settings.activities.DictionaryActivity;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.onboarder.OnBoardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class ReceiversTest {

	/**
	 * Package URI of the other keyboard; its scheme-specific part is the package name every
	 * restore intent must be addressed to.
	 */
	private static final Uri OTHER_KEYBOARD = Uri.parse("package:com.sylato.fleksy.keyboard");
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Filters every broadcast the application has sent so far by the onboarder action string,
	 * keeping send order; tests pick restores by index, so that order matters.
	 */
	private List<Intent> restores() {
		List<Intent> sent = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (app.getString(R.string.onboarder_action).equals(intent.getAction())) sent.add(intent);
		}
		return sent;
	}

	/**
	 * Looks up the manifest receivers matching the intent and sends each one a copy addressed by
	 * class name, so every matching receiver gets its own delivery.
	 */
	private void packageAdded(Intent added) {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		for (ResolveInfo receiver : receivers) {
			app.sendBroadcast(new Intent(added).setClassName(app, receiver.activityInfo.name));
		}
		idleMainLooper();
	}

	@Test
	public void installingTheOtherKeyboardSendsItOurData() {
		packageAdded(new Intent(Intent.ACTION_PACKAGE_ADDED, OTHER_KEYBOARD));
		List<Intent> sent = restores();
		// One install must produce exactly four restores; the tests below deliver indexes 0 and 1
		// before checking badges and settings, and index 3 before checking user words.
		assertEquals(4, sent.size());
		for (Intent restore : sent) {
			assertEquals(OTHER_KEYBOARD.getSchemeSpecificPart(), restore.getComponent().getPackageName());
			assertEquals(OnBoardListener.class.getName(), restore.getComponent().getClassName());
		}
	}

	@Test
	public void updatesAndOtherPackagesSendNothing() {
		// EXTRA_REPLACING marks an update of an installed package, and the second intent names a
		// different package; neither may produce a restore.
		packageAdded(new Intent(Intent.ACTION_PACKAGE_ADDED, OTHER_KEYBOARD).putExtra(Intent.EXTRA_REPLACING, true));
		packageAdded(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.other")));
		assertTrue(restores().isEmpty());
	}

	private void deliver(Intent restore) {
		app.sendBroadcast(new Intent(restore).setClassName(app, OnBoardListener.class.getName()));
		idleMainLooper();
	}

	@Test
	public void theListenerRestoresBadgesAndSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Values are written before the install so the restore intents capture them, then cleared
		// after it, so the values checked at the end can only come from delivering the restores.
		app.getSharedPreferences("achievement_prefs", 0).edit().putInt(app.getString(R.string.lexicon_achievement_key), 42).commit();
		prefs.edit().putBoolean(app.getString(R.string.autocorrect_key), false).putFloat(app.getString(R.string.swipeFactor), 2.5f).commit();
		packageAdded(new Intent(Intent.ACTION_PACKAGE_ADDED, OTHER_KEYBOARD));
		app.getSharedPreferences("achievement_prefs", 0).edit().clear().commit();
		prefs.edit().clear().commit();
		deliver(restores().get(0));
		deliver(restores().get(1));
		assertEquals(42, Achievement.LEXICON.getProgress(app));
		assertFalse(prefs.getBoolean(app.getString(R.string.autocorrect_key), true));
		// The swipe factor is expected to read 1.0, not the stored 2.5, after the restores are
		// delivered.
		assertEquals(1.0f, prefs.getFloat(app.getString(R.string.swipeFactor), 0f), 0f);
	}

	@Test
	public void restoredWordsReachTheDictionaryWhenItAsks() {
		UserWordDictionary words = UserWordDictionary.getInstance(app);
		words.addUserWord("quorvex");
		packageAdded(new Intent(Intent.ACTION_PACKAGE_ADDED, OTHER_KEYBOARD));
		// The word is removed after the restore captured it; delivering restore 3 alone does not
		// bring it back, and it appears only after sendUserDictionaryRequest and a looper idle.
		words.removeUserWord("quorvex");
		deliver(restores().get(3));
		assertFalse(words.getUserWords().contains("quorvex"));
		OnBoardListener.sendUserDictionaryRequest(app);
		idleMainLooper();
		assertTrue(words.getUserWords().contains("quorvex"));
	}

	@Test
	public void aRestoreWithoutTheSecureStringIsIgnored() {
		app.getSharedPreferences("achievement_prefs", 0).edit().putInt(app.getString(R.string.lexicon_achievement_key), 42).commit();
		packageAdded(new Intent(Intent.ACTION_PACKAGE_ADDED, OTHER_KEYBOARD));
		app.getSharedPreferences("achievement_prefs", 0).edit().clear().commit();
		// Copies a real restore and replaces every String extra with "forged"; lexicon progress
		// staying at 0 shows the listener rejects a restore whose string extras no longer match.
		Intent forged = new Intent(restores().get(0));
		for (String key : forged.getExtras().keySet()) {
			if (forged.getExtras().get(key) instanceof String) forged.putExtra(key, "forged");
		}
		deliver(forged);
		assertEquals(0, Achievement.LEXICON.getProgress(app));
	}

	@Test
	public void anAppUpdateChecksTheLanguagePacks() {
		// MY_PACKAGE_REPLACED is sent only to this app's package; the receiver must start
		// DiagnosticService with the languagePackUpdate flag set.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DiagnosticService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("languagePackUpdate", false));
	}

	@Test
	public void anAddedWordAsksTheManifestsAgentForABackup() {
		// Confirms first that the manifest names FleksyPreferencesBackupAgent, so the data-changed
		// count below concerns that agent.
		assertEquals(FleksyPreferencesBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
		ActivityController<DictionaryActivity> screen = Robolectric.buildActivity(DictionaryActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.action_new_word)).setText("zorblax");
		screen.get().findViewById(R.id.action_button_add).performClick();
		// Counting after the click but before the pause means the increase must come from pausing
		// the dictionary screen.
		int before = shadowOf(new BackupManager(app)).getDataChangedCount();
		screen.pause();
		assertTrue(UserWordDictionary.getInstance(app).getUserWords().contains("zorblax"));
		assertTrue(shadowOf(new BackupManager(app)).getDataChangedCount() > before);
	}
}
