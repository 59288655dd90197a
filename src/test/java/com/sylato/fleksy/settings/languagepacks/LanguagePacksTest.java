/*
 * Runs the language pack list and download flows against the local server through PackHost.
 * `setUp` builds a fresh host: a new manager singleton, an empty bucket and a progress listener.
 * `tearDown` stops the server and clears them again. Tests send intents to the service with
 * `host.start` and use `waitFor` to poll until a condition holds.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LanguagePacksTest {
	private PackHost host;

	@Before
	public void setUp() throws Exception {
		host = new PackHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void serverListKeepsPacksOfTheAppsMajorVersionAndTheirVariants() throws Exception {
		// Keys take the form "version directory / file". The expected record keeps de-DE at the
		// higher of 3016.1 and 3016.2, and pt-BR once at 3016.1 even though it sits in two
		// subdirectories. It drops it-IT under bare "3016", es-ES under "30161.0", fr-FR under
		// "3017.0", and the readme.
		host.serve("3016.1/resourceArchive-de-DE.jet", "3016.2/resourceArchive-de-DE.jet", "3016/resourceArchive-it-IT.jet",
				"30161.0/resourceArchive-es-ES.jet", "3017.0/resourceArchive-fr-FR.jet", "3016.1/readme.txt",
				"3016.1/A/resourceArchive-pt-BR.jet", "3016.1/B/resourceArchive-pt-BR.jet");
		host.start(new Intent().putExtra("languagePackUpdate", true));
		host.waitFor(LanguagePacksManager.getInstance(host.app)::isIndexLoaded);
		// Copied into a TreeMap so the keys print in sorted order and the string comparison is
		// stable.
		assertEquals("{resourceArchive-de-DE.jet=3016.2, resourceArchive-pt-BR.jet=3016.1}",
				new TreeMap<>(host.app.getSharedPreferences("availableLanguagePacks", 0).getAll()).toString());
		String title = notificationTitle();
		assertTrue(title, title.startsWith("New language(s): ") && title.contains("DE") && title.contains("BR"));
		host.start(new Intent().putExtra("languageCode", "pt-BR").putExtra("jetVersion", "3016.1"));
		// Waits for a progress broadcast for pt-BR with event code 4, 100 percent and message 0;
		// after that, the on-device record must hold the version.
		host.waitFor(() -> host.heard("pt-BR", 4, 100, 0));
		assertEquals("3016.1", host.onDevice().getString("resourceArchive-pt-BR.jet", null));
	}

	@Test
	public void aPackMissingOnTheServerFailsAndLeavesNothing() throws Exception {
		host.start(new Intent().putExtra("languageCode", "de-DE").putExtra("jetVersion", "3016.1"));
		// With nothing served, the request is expected to report event 8 with the noLanguageDL
		// message, leave the Resources directory empty, record nothing, and stop the service.
		host.waitFor(() -> host.heard("de-DE", 8, 0, R.string.noLanguageDL));
		assertEquals(0, host.pack("de-DE").getParentFile().list().length);
		assertFalse(host.onDevice().contains("resourceArchive-de-DE.jet"));
		assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
	}

	@Test
	public void aNewMajorVersionResetsTheDownloadedPacks() throws Exception {
		File pack = host.pack("de-DE");
		pack.getParentFile().mkdirs();
		Files.write(pack.toPath(), "placeholder".getBytes());
		// Seeds a pack file and on-device records at "2016" versions, and selects de-DE as the
		// language.
		host.onDevice().edit().putString("resourceArchive-en-US.jet", "2016.0").putString(pack.getName(), "2016.3").commit();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(host.app);
		settings.edit().putString(host.app.getString(R.string.languageCode_key), "de-DE").commit();
		// Just creating the manager is expected to delete the pack, reset the records to en-US
		// alone at 3016.0, switch the language back to en-US, and post the update notification.
		LanguagePacksManager.getInstance(host.app);
		assertFalse(pack.exists());
		assertEquals("{resourceArchive-en-US.jet=3016.0}", host.onDevice().getAll().toString());
		assertEquals("en-US", settings.getString(host.app.getString(R.string.languageCode_key), null));
		assertEquals(host.app.getString(R.string.app_update_notification_title), notificationTitle());
	}

	private String notificationTitle() {
		NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
		// Both the new-language notification and the update notification are read under id 42.
		return shadowOf(notifications).getNotification(42).extras.getCharSequence("android.title").toString();
	}
}
