/*
 * Checks that subscribing an email address to the mailing list stores one subscriber on the local
 * test server, with custom fields for the app type and the default locale. Each test starts the
 * server and saves the JVM default locale first, then stops the server and puts that locale back,
 * so a locale set in one test does not carry into the next. subscribeAndWait starts a subscription
 * and then polls the server's subscriber map, keyed by the lower-cased address, until the entry
 * shows the expected locale.
 */
package com.sylato.fleksy.utils;

import android.app.Application;

import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class MailingListTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LocalServer server;
	private Locale locale;

	@Before
	public void start() throws Exception {
		server = RunHost.startServer();
		locale = Locale.getDefault();
	}

	@After
	public void stop() {
		server.stop();
		Locale.setDefault(locale);
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep, about five seconds in all, and idles the main
	 * looper each round so queued work of the subscription can run. It returns as soon as the
	 * entry's Locale field matches; after the last round it returns whatever entry exists, which
	 * may be null.
	 */
	private JSONObject subscribeAndWait(String email, String expectedLocale) throws Exception {
		SubscriberSync.subscribe(app, email);
		for (int i = 0; i < 500; i++) {
			JSONObject kept = server.subscribers.get(email.toLowerCase(Locale.US));
			if (kept != null && expectedLocale.equals(field(kept, "Locale"))) return kept;
			Thread.sleep(10);
			idleMainLooper();
		}
		return server.subscribers.get(email.toLowerCase(Locale.US));
	}

	/**
	 * Returns the Value of the first CustomFields element whose Key equals the given key, or null
	 * when no element matches.
	 */
	private static String field(JSONObject subscriber, String key) throws Exception {
		JSONArray fields = subscriber.getJSONArray("CustomFields");
		for (int i = 0; i < fields.length(); i++) {
			if (fields.getJSONObject(i).getString("Key").equals(key)) return fields.getJSONObject(i).getString("Value");
		}
		return null;
	}

	@Test
	public void aNewAddressIsAddedToTheList() throws Exception {
		Locale.setDefault(Locale.UK);
		JSONObject kept = subscribeAndWait("Reader@example.org", "en_GB");
		assertEquals("Reader@example.org", kept.getString("EmailAddress"));
		assertEquals("Active", kept.getString("State"));
		assertEquals(AppType.FREE.name(), field(kept, "AppType"));
	}

	@Test
	public void subscribingAgainUpdatesTheSameEntry() throws Exception {
		Locale.setDefault(Locale.UK);
		subscribeAndWait("reader@example.org", "en_GB");
		Locale.setDefault(Locale.FRANCE);
		// Waiting for fr_FR rather than any entry matters, because the entry from the first
		// subscription already exists with en_GB.
		JSONObject kept = subscribeAndWait("reader@example.org", "fr_FR");
		assertEquals("fr_FR", field(kept, "Locale"));
		// Subscribing the same address twice must leave a single map entry, so the second call
		// updates the entry instead of adding one.
		assertEquals(1, server.subscribers.size());
	}
}
