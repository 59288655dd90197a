/*
 * Checks the web store tabs of MainActivity. Each tab is a WebView that loads an HTML page from
 * the app's assets, or from the local server when the debug preference is off, with a JavaScript
 * interface attached. The interface answers by loading URLs that wrap a page callback in
 * try/catch. js runs main-looper tasks one at a time and records the callback in each newly loaded
 * URL, and ready reports the page as finished, which must emit setPlatform('Android') first.
 * Bridge requests made before the page is ready produce no callbacks.
 */
package com.sylato.fleksy.utils.billing;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.webstore.WebViewInterface;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class WebStoreTest {

	/**
	 * Asset base URL that each tab's page name is appended to.
	 */
	static final String ASSETS = "file:///android_asset/WebStore/";
	Application app = RuntimeEnvironment.getApplication();
	MainActivity main;

	@Before
	public void fresh() throws Exception {
		BillingTest.resetSingletons();
	}

	/**
	 * Builds MainActivity only on first use in a test, then searches the ViewPager's children for
	 * a WebView whose last loaded URL ends with the page name; returns null when no tab matches.
	 */
	WebView tab(String page) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			idleMainLooper();
		}
		ViewPager pager = RunHost.find(main.getWindow().getDecorView(), ViewPager.class);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof WebView && shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl().endsWith(page)) {
				return (WebView) pager.getChildAt(i);
			}
		}
		return null;
	}

	static WebViewInterface bridge(WebView view) {
		// Fetches the object registered under WebViewInterface.NAME on the view and casts it to
		// the app's interface class.
		return (WebViewInterface) shadowOf(view).getJavascriptInterface(WebViewInterface.NAME);
	}

	WebViewInterface ready(WebView view) {
		// Calling the view's client onPageFinished marks the page as loaded; the only callback
		// that may follow is setPlatform('Android').
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertEquals(Arrays.asList("setPlatform('Android')"), js(view));
		return bridge(view);
	}

	static List<String> js(WebView view) {
		List<String> calls = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String last = shadowOf(view).getLastLoadedUrl();
		// Runs at most 500 tasks, stopping when the looper is idle. URLs are compared by
		// reference, so every newly loaded string counts even if its text repeats. The callback is
		// the text between "try{" and "}catch(": a URL containing "try{f('x')}catch(" gives
		// "f('x')".
		for (int i = 0; i < 500 && !looper.isIdle(); i++) {
			looper.runOneTask();
			String url = shadowOf(view).getLastLoadedUrl();
			if (url != last) {
				last = url;
				calls.add(url.substring(url.indexOf("try{") + 4, url.indexOf("}catch(")));
			}
		}
		return calls;
	}

	@Test
	public void tabsLoadThePagesWithTheBridge() throws Exception {
		for (String page : new String[] {"index.html", "extensions.html", "size.html"}) {
			WebView view = tab(page);
			assertEquals(ASSETS + page, shadowOf(view).getLastLoadedUrl());
			assertTrue(bridge(view) != null);
			// The asset page source must contain AndroidFleksy.request, the page side of the
			// bridge calls.
			assertTrue(new String(app.getAssets().open("WebStore/" + page).readAllBytes(), StandardCharsets.UTF_8).contains("AndroidFleksy.request"));
		}
	}

	@Test
	public void remoteStoreLoadsFromTheLocalServer() throws Exception {
		LocalServer server = RunHost.startServer();
		try {
			// With the debug preference off, the tab loads the store page from the local server's
			// path; fetching it must return 200 and a page that uses requestSizesData.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.assets_webview_debug_key), false).commit();
			String url = shadowOf(tab("size.html")).getLastLoadedUrl();
			assertEquals(server.baseUrl() + "/~playground/flstore/WebStore/size.html", url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, connection.getResponseCode());
			assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("AndroidFleksy.requestSizesData"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void themePageGetsTheStoreDataOnceReady() {
		WebView view = tab("index.html");
		// A request made before the page is ready must produce no callback at all.
		bridge(view).requestStoreData();
		assertTrue(js(view).isEmpty());
		ready(view).requestStoreData();
		List<String> calls = js(view);
		// Once ready, one request must give five callbacks in a fixed order: themes, inventory
		// with extension_slot, empty purchases, prices with UPGRADE, then free inventory ending
		// with one extension slot.
		assertEquals(5, calls.size());
		assertTrue(calls.get(0).startsWith("themesCallback('{"));
		assertTrue(calls.get(1).startsWith("inventoryCallback('{") && calls.get(1).contains("\"extension_slot\""));
		assertEquals("purchasedCallback('{\"purchases\":[]}')", calls.get(2));
		assertTrue(calls.get(3).startsWith("pricesCallback(") && calls.get(3).contains("\"display_price\":\"UPGRADE\""));
		assertTrue(calls.get(4).startsWith("freeInventoryCallback('{\"free_inventory\":[{\"selected_themes\":[")
				&& calls.get(4).contains("\"Jet Black\"]"));
		assertTrue(calls.get(4).endsWith("{\"extension_slots\":1}]}')"));
	}

	@Test
	public void themePageSelectionsAndPurchases() {
		WebView view = tab("index.html");
		WebViewInterface bridge = ready(view);
		// Selecting Jet Black as a theme succeeds, while selecting it as a free theme fails and
		// opens the launcher activity.
		bridge.selectTheme("Jet Black");
		assertEquals(Arrays.asList("selectedThemeCallback('Jet Black','success')"), js(view));
		bridge.selectFreeTheme("Jet Black");
		assertEquals(Arrays.asList("selectedFreeThemeResultCallback('Jet Black','fail')"), js(view));
		assertEquals(FLLauncherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// purchaseBox must start a VIEW intent and send no callback to the page.
		bridge.purchaseBox("extension_slot");
		Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(js(view).isEmpty());
		// Logging with the flag true must show the message as a toast.
		bridge.log("from the page", true);
		assertEquals("from the page", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchaseAttemptEndsUnpaidOnThePage() {
		WebView view = tab("index.html");
		ready(view);
		// A purchase attempt with no store product must end with an empty SKU and fail on the
		// page, and nothing is added to the purchases.
		main.purchaseProduct("extension_slot", false);
		assertEquals(Arrays.asList("purchaseResultCallback('','fail')"), js(view));
		assertTrue(InventoryManager.getInstance(app).getPurchasedItems().isEmpty());
	}

	@Test
	public void extensionsPageSavesWithinTheSlots() {
		WebView view = tab("extensions.html");
		WebViewInterface bridge = ready(view);
		bridge.requestExtensionsData();
		List<String> calls = js(view);
		assertTrue(calls.get(0).startsWith("extensionsCallback(") && calls.get(0).contains("\"gif\""));
		assertTrue(calls.get(1).startsWith("setActiveExtensionsCallback(") && calls.get(1).endsWith(",'success')"));
		// Two active extensions exceed the single slot and fail; one extension succeeds and is
		// echoed back as the active list.
		bridge.setActiveExtensions(new String[] {"gif", "rainbow"});
		assertTrue(js(view).get(0).endsWith(",'fail')"));
		bridge.setActiveExtensions(new String[] {"gif"});
		assertEquals(Arrays.asList("setActiveExtensionsCallback('{\"active_extensions\":[\"gif\"]}','success')"), js(view));
	}

	@Test
	public void sizePageSelectsSizeAndSpacebar() {
		WebView view = tab("size.html");
		WebViewInterface bridge = ready(view);
		bridge.requestSizesData();
		List<String> calls = js(view);
		assertTrue(calls.get(0).startsWith("sizesCallback('{"));
		assertEquals(Arrays.asList("selectedKeyboardSizeCallback('size_l','success')", "selectedThemeCallback('Jet Black','success')",
				"enabledSpacebarCallback('true','success')"), calls.subList(1, 4));
		bridge.selectKeyboardSize("size_s");
		assertEquals(Arrays.asList("selectedKeyboardSizeCallback('size_s','success')"), js(view));
		bridge.selectKeyboardSize("huge");
		assertEquals(Arrays.asList("selectedKeyboardSizeCallback('size_s','fail')"), js(view));
		bridge.selectSpacebarState(false);
		assertEquals(Arrays.asList("enabledSpacebarCallback('false','success')"), js(view));
	}
}
