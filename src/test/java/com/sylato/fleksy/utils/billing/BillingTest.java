/*
 * Checks the in-app store path. Test products and receipts put into the Amazon PurchasingService
 * reach InventoryManager when MainActivity is set up, and a bought upgrade licenses TrialManager.
 * Other tests cover the restore-purchases menu reporting nothing through toasts, free items from a
 * cloud inventory record, a signed-out error, and a receipt for an unknown SKU. Before each test
 * resetSingletons drops cached managers; after each, PurchasingService.reset clears the test store
 * so products and receipts do not carry over.
 */
package com.sylato.fleksy.utils.billing;

import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.personalization.cloud.CloudSyncManager;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.billing.core.BillingResult;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class BillingTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshStore() throws Exception {
		resetSingletons();
	}

	@After
	public void emptyStore() {
		PurchasingService.reset();
	}

	/** Drops the singletons a former test's application left, and marks the launcher as run. */
	public static void resetSingletons() throws Exception {
		// Sets each class's static field named "instance" to null through reflection, so the next
		// getInstance builds an object for the current application; getDeclaredField throws if a
		// class has no field of that name.
		for (Class<?> type : new Class<?>[] {InventoryManager.class, TrialManager.class, CloudSyncManager.class}) {
			java.lang.reflect.Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		// Rebuilds InventoryManager at once so it exists before any activity asks for it.
		InventoryManager.getInstance(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ranLauncher), true).commit();
	}

	MainActivity main() {
		// Creates, starts and resumes MainActivity, then idles the main looper so work the store
		// setup posted finishes before the test checks anything.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleMainLooper();
		return main;
	}

	/**
	 * Returns the first inventory item whose type matches, or null when none does.
	 */
	ItemDetails item(String type) {
		for (ItemDetails item : InventoryManager.getInstance(app).getItems()) if (item.type.equals(type)) return item;
		return null;
	}

	List<String> purchased() {
		List<String> types = new ArrayList<>();
		for (ItemDetails item : InventoryManager.getInstance(app).getPurchasedItems()) types.add(item.type);
		return types;
	}

	@Test
	public void setupBringsStorePricesAndReceiptsToTheInventory() {
		PurchasingService.setTestProduct("extension_slot", "$0.99", 0.99, "USD");
		PurchasingService.setTestPurchase("extension_slot", "receipt-1", new Date());
		main();
		ItemDetails slot = item("extension_slot");
		// The store's display price "$0.99" ends up in the sku field, with the amount and currency
		// kept separately; owning extension_slot does not license the app.
		assertEquals("$0.99", slot.sku);
		assertEquals(0.99, slot.priceAmount, 0);
		assertEquals("USD", slot.currency);
		assertEquals(Arrays.asList("extension_slot"), purchased());
		assertFalse(TrialManager.getInstance(app).isLicensed());
	}

	@Test
	public void boughtUpgradeLicensesTheApp() {
		// A receipt for the fleksy SKU alone must license the app and keep the trial from counting
		// as expired.
		PurchasingService.setTestPurchase("fleksy", "receipt-2", new Date());
		main();
		assertTrue(TrialManager.getInstance(app).isLicensed());
		assertFalse(TrialManager.getInstance(app).isTrialExpired());
	}

	@Test
	public void restorePurchasesReportsNone() throws Exception {
		LocalServer server = RunHost.startServer();
		try {
			CloudUtils.setEmail(app, "reader@example.com");
			MainActivity main = main();
			// Opens the drawer without animation and taps the user data entry, then resets toasts
			// so only toasts from the restore are counted.
			RunHost.find(main.getWindow().getDecorView(), DrawerLayout.class).openDrawer(Gravity.LEFT, false);
			main.findViewById(R.id.user_data).performClick();
			ShadowToast.reset();
			click(main.getWindow().getDecorView(), "Restore Purchases");
			String none = app.getString(R.string.nothing_to_restore);
			// Waits up to about ten seconds for the nothing-to-restore toast, idling the main
			// looper between checks.
			for (int i = 0; i < 200 && !ShadowToast.showedToast(none); i++) {
				Thread.sleep(50);
				idleMainLooper();
			}
			assertTrue(ShadowToast.showedToast(app.getString(R.string.restore_purchases_toast)));
			assertTrue(ShadowToast.showedToast(none));
			assertTrue(purchased().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void freeItemsOfTheStoreRecordAreOwned() {
		// Drives the cloud inventory path directly: the billing service uses the helper's
		// listener, so a success Bundle with free_themes and free_extensions reaches the
		// inventory. The free inventory must then hold Jet Black besides the listed Neon and gif,
		// with one extension slot and nothing counted as purchased.
		BillingHelper helper = new BillingHelper(main());
		FleksyBillingService cloud = new FleksyBillingService(app);
		cloud.inventoryListener = helper.inventoryListener;
		Bundle record = new Bundle();
		record.putStringArrayList("free_themes", new ArrayList<>(Arrays.asList("Neon")));
		record.putStringArrayList("free_extensions", new ArrayList<>(Arrays.asList("gif")));
		new InventoryResultHandler(cloud).onSuccess(record);
		List<String> free = new ArrayList<>();
		for (ItemDetails item : InventoryManager.getInstance(app).getFreeInventory()) free.addAll(item.skuList);
		assertTrue(free.containsAll(Arrays.asList("Jet Black", "Neon", "gif")));
		assertEquals(1, InventoryManager.getInstance(app).getExtensionSlots());
		assertTrue(purchased().isEmpty());
	}

	@Test
	public void cloudSignedOutRestoresFromNoInventory() {
		BillingHelper helper = new BillingHelper(main());
		helper.showErrors = true;
		ShadowToast.reset();
		// Response code 6 with a not-logged-in message and a null inventory, with showErrors on,
		// must show the nothing-to-restore toast and leave purchases empty.
		helper.inventoryListener.onInventoryQueried(new BillingResult(6, "Inventory refresh error. User not logged in"), null);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.nothing_to_restore)));
		assertTrue(purchased().isEmpty());
	}

	@Test
	public void storeReceiptForSkuNotInInventoryIsIgnored() {
		// The store holds a receipt for a SKU the inventory does not list; buying it must leave it
		// neither purchased nor owned.
		PurchasingService.setTestPurchase("theme_unknown", "receipt-3", new Date());
		MainActivity main = main();
		main.purchaseProduct("theme_unknown", false);
		idleMainLooper();
		assertTrue(purchased().isEmpty());
		assertFalse(InventoryManager.getInstance(app).ownsSku("theme_unknown"));
	}

	/**
	 * Finds the view showing the given text and climbs to the nearest ancestor with a click
	 * listener before clicking, because the text view itself may not handle clicks.
	 */
	static void click(View root, String text) {
		View view = RunHost.withText(root, text);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		view.performClick();
	}
}
