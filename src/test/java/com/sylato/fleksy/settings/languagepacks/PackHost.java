/*
 * Holds the state that the language pack tests share: the app, the served bucket directory, the
 * progress broadcasts heard, and one DiagnosticService controller. The constructor clears the
 * manager singleton, then starts the server, empties the bucket and registers the progress
 * receiver; `stop` undoes the server and bucket and clears the singleton again. `start` hands
 * intents to one lazily created service. `waitFor` alternates the condition check with
 * `runServices` and main-looper idling, so service requests the app queues get run and broadcasts
 * get delivered.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.utils.DiagnosticService;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The language pack tests' host: a fresh pack manager, the local server with its languagepacks bucket, the progress
 * broadcasts heard, and the app's started service requests run as the system would.
 */
public final class PackHost {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Relative to the working directory; files written here are what the tests serve.
	 */
	public final File bucket = new File("target/localserver/s3/languagepacks");
	/**
	 * Every progress broadcast heard, in arrival order; it is never cleared for the life of the
	 * host.
	 */
	public final List<Intent> events = new ArrayList<>();
	/**
	 * Null until the first `start`, then reused, so every request reaches the same service
	 * instance.
	 */
	public ServiceController<DiagnosticService> service;
	private final LocalServer server;

	public PackHost() throws Exception {
		forgetManager();
		server = RunHost.startServer();
		empty(bucket);
		// Records only local broadcasts whose action is the package name plus
		// ".FILE_DOWNLOAD_PROGRESS_EVENT".
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { events.add(intent); }
		}, new IntentFilter(app.getPackageName() + ".FILE_DOWNLOAD_PROGRESS_EVENT"));
	}

	public void stop() throws Exception {
		server.stop();
		empty(bucket);
		forgetManager();
	}

	/** The manager is a process-wide singleton holding the context it was made with: each test gets its own. */
	private static void forgetManager() throws Exception {
		// Reflects on the private static field named "instance"; if that name changes, this throws
		// NoSuchFieldException.
		java.lang.reflect.Field instance = LanguagePacksManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public void serve(String... keys) throws Exception {
		for (String key : keys) {
			// Creates the key's parent directories so nested keys such as "v/A/file" work. Each
			// file's content includes its key, so no two files are identical.
			new File(bucket, key).getParentFile().mkdirs();
			Files.write(new File(bucket, key).toPath(), ("placeholder " + key).getBytes());
		}
	}

	public boolean heard(String code, int event, double percent, int message) {
		for (Intent e : events) {
			// All four extras must match exactly. Missing extras read as -1, so an event without a
			// percent or message never matches 0. The percent is compared as an exact double, so
			// 100 matches only 100.0.
			if (code.equals(e.getStringExtra("languageCode")) && e.getIntExtra("eventCode", -1) == event
					&& e.getDoubleExtra("percentDownloaded", -1) == percent && e.getIntExtra("messageResourceID", -1) == message) return true;
		}
		return false;
	}

	public void start(Intent intent) {
		// Builds and creates the service once; each later intent starts the same instance with
		// flags 0 and start id 1.
		if (service == null) service = Robolectric.buildService(DiagnosticService.class).create();
		service.withIntent(intent).startCommand(0, 1);
	}

	/** Runs the service requests the app made; true when one asked for the server list. */
	public boolean runServices() {
		boolean listAsked = false;
		// Drains the queue of started services, running each one through `start`. Services queued
		// during a run are picked up in the same loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; start(intent)) {
			listAsked |= intent.getBooleanExtra("languagePackUpdate", false);
		}
		return listAsked;
	}

	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition before the first round, so one that is already true returns at
		// once. Otherwise it rounds every 20 ms until a 20-second deadline, running queued
		// services and idling the main looper so posted broadcasts and callbacks arrive.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			runServices();
			idleMainLooper();
		}
	}

	/**
	 * For example, "de-DE" maps to files/Resources/resourceArchive-de-DE.jet.
	 */
	public File pack(String code) { return new File(app.getFilesDir(), "Resources/resourceArchive-" + code + ".jet"); }

	public void install(String code) throws Exception {
		pack(code).getParentFile().mkdirs();
		Files.write(pack(code).toPath(), "placeholder".getBytes());
		// Writes a placeholder file and records it at version 3016.1 through the manager, creating
		// the manager if none exists yet.
		LanguagePacksManager.getInstance(app).setPackVersion(pack(code).getName(), "3016.1");
	}

	/**
	 * Versions of the packs on the device, keyed by archive file name.
	 */
	public SharedPreferences onDevice() { return app.getSharedPreferences("languagePacksOnDevice", 0); }

	/**
	 * Deletes depth-first everything under the directory but keeps the directory itself; a missing
	 * directory gives a null listing, and nothing is deleted.
	 */
	private static void empty(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			empty(files[i]);
			files[i].delete();
		}
	}
}
