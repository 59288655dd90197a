/*
 * Exercises cloud sync of keyboard personalization data end to end against a local server, where
 * uploads show up as files in an "s3/myfleksy" bucket under the server's data directory. setUp
 * clears three singletons by reflection, starts the server, empties the bucket and registers an
 * account and stored email so a user is signed in. Tests start a sync through the drawer's user
 * panel, through direct CloudSyncManager calls or by firing the scheduled alarm. They then poll
 * with waitFor, which idles the main looper between checks so posted callbacks can run. userFile
 * maps a file name to its uploaded copy, or null while it is absent.
 */
package com.sylato.fleksy.personalization.cloud;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.TextView;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.*;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.personalization.cloud.sync.*;
import com.sylato.fleksy.settings.activities.MainActivity;
import localserver.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CloudSyncTest {

	/**
	 * Every name a full sync is expected to upload; syncNowUploadsTheUsersFiles waits until each
	 * one exists in the bucket.
	 */
	private static final String[] FILES = {"user_dictionary.json", "auto_learned.json", "achievements.json", "personalization_dictionary.json"};
	private final Application app = RuntimeEnvironment.getApplication();
	private LocalServer server;
	private File bucket;

	@Before
	public void setUp() throws Exception {
		// Nulling each static "instance" makes the next getInstance build a fresh object for this
		// test's application, so words, store entries or a sync client from an earlier test cannot
		// leak in.
		for (Class<?> type : new Class<?>[] {CloudSyncManager.class, PersonalizationStore.class, UserWordDictionary.class}) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		server = RunHost.startServer();
		bucket = new File(server.dataDir, "s3/myfleksy");
		// The bucket is wiped because userFile requires exactly one user folder, and uploads left
		// by an earlier test would break that.
		delete(bucket);
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
		CloudUtils.setEmail(app, "user@example.com");
	}

	@After
	public void tearDown() { server.stop(); }

	@Test
	public void syncNowUploadsTheUsersFiles() throws Exception {
		UserWordDictionary.getInstance(app).addUserWord("cloudyword");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ranLauncher), true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.drawer), false);
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.user_data).performClick();
		// Clicking the user row shows the alternate rows; clickText finds the one reading "Sync
		// now" anywhere in the window and clicks its nearest clickable ancestor.
		assertTrue(clickText(main.getWindow().getDecorView(), "Sync now"));
		waitFor(() -> Arrays.stream(FILES).allMatch(name -> userFile(name) != null));
		assertTrue(read(userFile("user_dictionary.json")).contains("cloudyword"));
	}

	@Test
	public void wordsComeBackAfterSignOutAndANewSignIn() throws Exception {
		CloudSyncManager cloud = CloudSyncManager.getInstance(app);
		UserWordDictionary words = UserWordDictionary.getInstance(app);
		PersonalizationStore store = PersonalizationStore.getInstance(app);
		words.addUserWord("cloudyword");
		store.updateWords("sms_raw.json", new ArrayList<>(Arrays.asList("wonderful")), 1000L);
		cloud.syncDefault(true, false);
		// Waiting for both the personalization file and the uploaded word ensures the cloud holds
		// this data before the local copies are wiped.
		waitFor(() -> userFile("personalization_dictionary.json") != null && read(userFile("user_dictionary.json")).contains("cloudyword"));
		// With the client released and both local stores emptied, the words can only come back
		// from the cloud copy during the second sync.
		cloud.releaseClient();
		store.clear();
		words.removeUserWord("cloudyword");
		cloud.syncDefault(true, false);
		waitFor(() -> words.getUserWords().contains("cloudyword") && store.getAllWords().contains("wonderful"));
	}

	@Test
	public void aCounterOnlyTheCloudCopyHasIsKeptByTheMerge() throws Exception {
		CloudSyncManager cloud = CloudSyncManager.getInstance(app);
		UserWordDictionary.getInstance(app).addUserWord("cloudyword");
		cloud.syncDefault(true, false);
		waitFor(() -> read(userFile("user_dictionary.json")).contains("cloudyword"));
		// The cloud copy is replaced by one with no words and two stats counters, so the next sync
		// must merge: the local word returns and the cloud-only tabletSwipes counter must survive.
		Files.write(userFile("user_dictionary.json").toPath(), "{\"words\":[],\"stats\":{\"numOfSR\":3,\"tabletSwipes\":7}}".getBytes("UTF-8"));
		cloud.syncDefault(true, false);
		waitFor(() -> read(userFile("user_dictionary.json")).contains("cloudyword"));
		assertTrue(read(userFile("user_dictionary.json")).contains("\"tabletSwipes\":7"));
	}

	@Test
	public void theStoreRecordRoundTripsAndAddsToItsSets() throws Exception {
		CloudSyncManager cloud = CloudSyncManager.getInstance(app);
		// One-element arrays let the anonymous callbacks record results, since captured locals
		// must be effectively final.
		Bundle[] fetched = new Bundle[1];
		int[] updates = new int[1];
		UpdateCallback updated = new UpdateCallback() {
			@Override public void onSuccess() { updates[0]++; }
			// A failure sets -100, and later successes only add one each, so the count can then
			// never reach 1 or 2 and the matching waitFor fails.
			@Override public void onFailure() { updates[0] = -100; }
		};
		Bundle record = new Bundle();
		// The first record carries an int, a boolean and a one-item set.
		record.putInt("remaining_days", 12);
		record.putBoolean("tutorial_shown", true);
		record.putStringArrayList("paid_items", new ArrayList<>(Arrays.asList("theme.a")));
		cloud.queueDownload(record, updated);
		waitFor(() -> updates[0] == 1);
		// The second record sends only paid_items; the fetch afterwards expects both set items and
		// the earlier int and boolean, so a download adds to sets and leaves other fields alone.
		Bundle more = new Bundle();
		more.putStringArrayList("paid_items", new ArrayList<>(Arrays.asList("ext.b")));
		cloud.queueDownload(more, updated);
		waitFor(() -> updates[0] == 2);
		cloud.queueUpload(new FetchCallback() {
			@Override public void onSuccess(Bundle bundle) { fetched[0] = bundle; }
			@Override public void onFailure() { fetched[0] = Bundle.EMPTY; }
		});
		waitFor(() -> fetched[0] != null);
		assertEquals(12, fetched[0].getInt("remaining_days"));
		assertTrue(fetched[0].getBoolean("tutorial_shown"));
		ArrayList<String> paid = fetched[0].getStringArrayList("paid_items");
		// Sorted before comparing because the fetched set order is not fixed.
		Collections.sort(paid);
		assertEquals(Arrays.asList("ext.b", "theme.a"), paid);
	}

	@Test
	public void theScheduledAlarmRunsTheSyncAndCanBeCancelled() throws Exception {
		CloudSyncManager cloud = CloudSyncManager.getInstance(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Cancelling first means the alarm found below can only come from scheduleSync.
		cloud.cancelSync();
		// The scheduler receiver is enabled before scheduling; the next test shows this flag
		// toggles the CloudScheduler component.
		cloud.setSchedulerEnabled(true);
		cloud.scheduleSync();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// Sending the alarm's PendingIntent stands in for the alarm going off, which should run a
		// sync that uploads the user dictionary.
		alarm.operation.send();
		waitFor(() -> userFile("user_dictionary.json") != null);
		cloud.cancelSync();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void theSchedulerReceiverIsEnabledAndDisabled() {
		CloudSyncManager cloud = CloudSyncManager.getInstance(app);
		ComponentName scheduler = new ComponentName(app, CloudScheduler.class);
		cloud.setSchedulerEnabled(true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(scheduler));
		cloud.setSchedulerEnabled(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(scheduler));
	}

	/**
	 * Returns null unless exactly one user folder exists under "google" and "<that
	 * folder>/phone/<name>" is a regular file, so callers can poll for an upload.
	 */
	private File userFile(String name) {
		File[] users = new File(bucket, "google").listFiles();
		if (users == null || users.length != 1) return null;
		File file = new File(users[0], "phone/" + name);
		return file.isFile() ? file : null;
	}

	/**
	 * A null file reads as an empty string, so contains checks just return false while polling;
	 * read errors become assertion failures.
	 */
	private static String read(File file) {
		try {
			return file == null ? "" : new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Deletes children first because File.delete fails on a non-empty directory; a missing path is
	 * ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	/**
	 * Searches depth first for a TextView whose text equals the given text and clicks its nearest
	 * ancestor with a click listener; if a matching view has no clickable ancestor, the search
	 * goes on through its children.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) return v.performClick();
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	/**
	 * Checks up to 300 times 50 ms apart, about 15 seconds in all, idling the main looper before
	 * each sleep, then asserts the condition once more.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++, Thread.sleep(50)) ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}
}
