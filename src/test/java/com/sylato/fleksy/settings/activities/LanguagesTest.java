/*
 * Tests the languages screen against PackHost, which serves pack archives from a bucket, installs
 * packs, records on-device packs and reports heard broadcasts. Helpers read the `activity` field
 * that open sets, so open must run before list, adapter, item, tap or deleteIcon. Downloads run in
 * the background and are awaited through host.waitFor. tearDown destroys the keyboard service only
 * when a test created one, then stops the host.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.settings.languagepacks.PackHost;
import com.sylato.fleksy.settings.languagepacks.adapters.LanguagesAdapter;
import com.sylato.fleksy.settings.languagepacks.items.LanguageItem;
import com.sylato.fleksy.utils.achievements.Achievement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class LanguagesTest {
	private PackHost host;
	private SharedPreferences settings;
	private ServiceController<Fleksy> keyboard;
	private LanguagesActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new PackHost();
		settings = PreferenceManager.getDefaultSharedPreferences(host.app);
	}

	@After
	public void tearDown() throws Exception {
		if (keyboard != null) keyboard.destroy();
		host.stop();
	}

	@Test
	public void listShowsBundledAndServerPacksSortedWithTheCurrentMarked() throws Exception {
		host.serve("3016.1/resourceArchive-ru-RU.jet", "3016.1/resourceArchive-da-DK.jet");
		open();
		host.waitFor(() -> adapter().getCount() == 3);
		String codes = "";
		for (int i = 0; i < 3; i++) codes += ((LanguageItem) adapter().getItem(i)).pack.languageCode + " ";
		// Two server packs plus bundled en-US give three rows; en-US comes ahead of da-DK, so the
		// order is not by code alone.
		assertEquals("en-US da-DK ru-RU ", codes);
		// Only the bundled current pack is available and checked; server packs start neither
		// downloaded nor selected.
		assertTrue(item("en-US").available && item("en-US").itemView.isRadioChecked());
		assertFalse(item("da-DK").available || item("da-DK").itemView.isRadioChecked());
	}

	@Test
	public void tappingAServerPackDownloadsItAndMakesItSelectable() throws Exception {
		host.serve("3016.1/resourceArchive-de-DE.jet");
		open();
		host.waitFor(() -> item("de-DE") != null);
		LanguageItem german = tap("de-DE");
		// A tap on a server pack starts its download, and the test waits until it is available and
		// no longer downloading.
		assertTrue(german.downloading);
		host.waitFor(() -> german.available && !german.downloading);
		File pack = host.pack("de-DE");
		// The saved pack must equal the served bytes, be the only file in its folder, and be
		// recorded on device under the version folder it came from.
		assertArrayEquals(Files.readAllBytes(new File(host.bucket, "3016.1/" + pack.getName()).toPath()), Files.readAllBytes(pack.toPath()));
		assertEquals(List.of(pack.getName()), List.of(pack.getParentFile().list()));
		assertEquals("3016.1", host.onDevice().getString(pack.getName(), null));
		assertTrue(host.heard("de-DE", 4, 100, 0));
		// Downloading a second language moves the BILINGUAL achievement to 1.
		assertEquals(1, Achievement.BILINGUAL.getProgress(host.app));
		// Once the pack is available, a second tap selects it as the current language.
		tap("de-DE");
		assertEquals("de-DE", currentLanguage());
	}

	@Test
	public void aFailedDownloadAfterComingBackToTheScreenEndsOnce() throws Exception {
		host.serve("3016.1/resourceArchive-de-DE.jet");
		ActivityController<LanguagesActivity> controller = open();
		host.waitFor(() -> item("de-DE") != null);
		// The screen is cycled through pause and resume, then the archive is removed so the
		// download fails; the item must end neither downloading nor available.
		controller.pause().stop().restart().resume();
		new File(host.bucket, "3016.1/resourceArchive-de-DE.jet").delete();
		tap("de-DE");
		host.waitFor(() -> host.heard("de-DE", 8, 0, R.string.noLanguageDL));
		idleMainLooper();
		assertFalse(item("de-DE").downloading || item("de-DE").available);
	}

	@Test
	public void selectingALanguageSwitchesTheKeyboardOnPause() throws Exception {
		// A running keyboard service shows the switch waits for pause: the preference changes on
		// tap, the keyboard only when the screen pauses.
		keyboard = Robolectric.buildService(Fleksy.class).create();
		host.install("de-DE");
		ActivityController<LanguagesActivity> controller = open();
		assertTrue(tap("de-DE").itemView.isRadioChecked());
		assertFalse(item("en-US").itemView.isRadioChecked());
		assertEquals("de-DE", currentLanguage());
		assertEquals("en-US", keyboard.get().getLanguageCode());
		controller.pause();
		assertEquals("de-DE", keyboard.get().getLanguageCode());
	}

	@Test
	public void deleteRemovesADownloadedPackOnlyWhileAnotherLanguageStays() throws Exception {
		// With only en-US present, delete mode is refused with a toast and selection mode stays
		// off.
		shadowOf(open().get()).clickMenuItem(R.id.menu_delete);
		assertFalse(adapter().isSelectionMode());
		assertEquals("Must have more than one language to delete", ShadowToast.getTextOfLatestToast());
		host.install("de-DE");
		shadowOf(open().get()).clickMenuItem(R.id.menu_delete);
		// The current bundled en-US gets no trash icon while a downloaded pack does.
		assertEquals(View.GONE, deleteIcon("en-US").getVisibility());
		View trash = deleteIcon("de-DE");
		assertEquals(View.VISIBLE, trash.getVisibility());
		trash.performClick();
		assertFalse(host.pack("de-DE").exists() || host.onDevice().contains("resourceArchive-de-DE.jet") || item("de-DE").available);
	}

	@Test
	public void trashDisablesTheBundledPackAndATapEnablesItAgain() throws Exception {
		host.install("de-DE");
		// de-DE is made current so the bundled en-US may be trashed.
		settings.edit().putString(host.app.getString(R.string.languageCode_key), "de-DE").commit();
		shadowOf(open().get()).clickMenuItem(R.id.menu_delete);
		deleteIcon("en-US").performClick();
		assertFalse(item("en-US").available || host.onDevice().contains("resourceArchive-en-US.jet"));
		// A bundled pack is disabled by recording it in a separate preferences file, and its
		// on-device record is removed.
		assertTrue(host.app.getSharedPreferences("disabledAssetsLanguagePacks", 0).contains("resourceArchive-en-US.jet"));
		assertTrue(tap("en-US").available);
		// Tapping it again re-enables it with the bundled version recorded.
		assertEquals("3016.0", host.onDevice().getString("resourceArchive-en-US.jet", null));
		// Every started service is drained; none may carry a languageCode extra, so re-enabling
		// does not switch the keyboard language.
		for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) assertNull(intent.getStringExtra("languageCode"));
	}

	@Test
	public void theServerListIsAskedOnceADayUnlessTheUserRefreshes() throws Exception {
		open();
		assertTrue(listRefreshed());
		open();
		assertFalse(listRefreshed());
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertTrue(listRefreshed());
		activity.onRefresh();
		assertTrue(listRefreshed());
		// The last check is set 25 hours back, past one day, so the next open must ask the server
		// again.
		settings.edit().putLong(host.app.getString(R.string.lastLangUpdateCheck_key), System.currentTimeMillis() - 25 * 3600000L).commit();
		open();
		assertTrue(listRefreshed());
	}

	/** Runs the service requests; true when the server list was asked for, then waits for the spinner to stop. */
	private boolean listRefreshed() throws InterruptedException {
		boolean asked = host.runServices();
		host.waitFor(() -> !activity.refreshLayout.isRefreshing());
		return asked;
	}

	private ActivityController<LanguagesActivity> open() {
		ActivityController<LanguagesActivity> controller = Robolectric.buildActivity(LanguagesActivity.class).setup();
		activity = controller.get();
		idleMainLooper();
		return controller;
	}

	private ListView list() { return RunHost.find(activity.getWindow().getDecorView(), ListView.class); }

	private LanguagesAdapter adapter() { return (LanguagesAdapter) list().getAdapter(); }

	private LanguageItem item(String code) { return adapter().findItemByCode(code); }

	/**
	 * Builds the row view for the item's position, performs the item click on it, idles the
	 * looper, then looks the item up again in the adapter.
	 */
	private LanguageItem tap(String code) {
		int position = adapter().getPosition(item(code));
		list().performItemClick(adapter().getView(position, null, list()), position, position);
		idleMainLooper();
		return item(code);
	}

	private View deleteIcon(String code) {
		// Calling getView binds the item's row view so its third child is the current icon, which
		// must be an ImageView tagged with the code.
		adapter().getView(adapter().getPosition(item(code)), null, list());
		View icon = item(code).itemView.getChildAt(2);
		assertTrue(icon instanceof ImageView && code.equals(icon.getTag()));
		return icon;
	}

	/**
	 * Falls back to en-US when no language has been saved.
	 */
	private String currentLanguage() { return settings.getString(host.app.getString(R.string.languageCode_key), "en-US"); }
}
