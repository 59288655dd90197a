package com.sylato.fleksy.webstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.launcher.FLLauncherActivity;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.ExtensionManager;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.ShortcutManager;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.InventoryManager;
import com.sylato.fleksy.utils.billing.ItemDetails;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Our interface into our web page's JS.
 * An instance of this class needs hooked up to our webpage via an interface.
 * This allows the webpage to call these functions
 * To call into the webpage JS use the WebView.loadUrl() method.
 * Every function in here needs to be annotated with @JavascriptInterface or it will not show up in the webpage's JS.
 */
public class WebViewInterface extends WebStoreListener {
	final public static String NAME = "AndroidFleksy"; //this matches our JS client object, it must stay here and remain the same
	final private String SUCCESS = "success";
	final private String FAIL = "fail";
	private MainActivity activity;
	private SharedPreferences sp;
	private Context c;
	private JSONObject sizesJSON;
	private boolean isPlatformSet = false;
	WebView view;
	private InventoryManager fleksyStore;
	private ThemeManager themeManager;
	private ExtensionManager extManager;

	private AnalyticsTracker tracker;

	/**Constructor
	*@param act	The settings activity hosting the web store
	*/
	public WebViewInterface(MainActivity act) {
		super();
		activity = act;
		c = activity.getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(c);
		fleksyStore = InventoryManager.getInstance(c);
		themeManager = ThemeManager.getInstance(c);
		extManager = ExtensionManager.getInstance(c);
		tracker = AnalyticsTracker.getInstance(c);
	
		//read keyboard sizes from asset file
		try {
			sizesJSON = new JSONObject(FleksyUtils.readAsset(c,"sizes.json"));
		} catch (JSONException e) {
			AnalyticsTracker.logException(e);
			e.printStackTrace();
		}
	}

	public void setWebView(WebView webView) {
		view = webView;
	}

    /**
     * Call this function from JS to get some javascript logging
     * @param msg   The message to log.
     * @param options When true the message is shown as a toast
     */
	@JavascriptInterface
	public void log(String msg, boolean options) {
		/*if the flag is set, toast the message. */
		if (options) {
			FleksyUtils.showToast(msg,c);
		}
	}

	@JavascriptInterface
	public void requestStoreData() {
		// themes
		themesCallback();

		// available inventory items
		inventoryCallback();

		// purchases
		purchasedCallback(fleksyStore.getPurchasedItems());

		// prices
		pricesCallback();

		freeInventoryCallback(getFreeInventoryJSON(fleksyStore.getFreeInventory()));

	}

	@JavascriptInterface
	public void requestExtensionsData() {
		//available and enabled extensions
		extensionsCallback();
		setActiveExtensionsCallback(extManager.getExtensionNames(true, false, true),SUCCESS);
	}

	@JavascriptInterface
	public void requestSizesData() {
		// keyboard sizes
		sizesCallback();
		selectedKeyboardSizeCallback(sp.getString(c.getString(R.string.sizes_key_port),c.getString(R.string.size_l)),SUCCESS);
		// selected theme
		selectedThemeCallback(sp.getString(c.getString(R.string.themes_key),"Jet Black"),SUCCESS);
		// keystate
		enabledSpacebarCallback(sp.getInt(c.getString(R.string.keyState_key),5) == 5,SUCCESS);
	}

	@JavascriptInterface
	public void setActiveExtensions(String[] exts) {
		String result = FAIL;
		/**
		 * if user doesn't own enough items to include exts, don't do anything
		 */
		if (exts != null && exts.length <= fleksyStore.countItems(false)) {
			boolean sc = extManager.isActive(R.string.extension_key_shortcuts);

			// This snapshot is taken before saving, so changes can be tracked. Arrays.equals is
			// order-sensitive: the same names in a different order count as a change.
			String[] oldEnabledExts = AnalyticsTracker.toStringArray(extManager.getExtensionNames(true, false, true));

			if (extManager.saveActiveExtensions(exts)) {
				result = SUCCESS;
			} else {
				result = FAIL;
			}

			if (result.equals(SUCCESS))	{
				if (!Arrays.equals(oldEnabledExts, exts)) {
					tracker.trackExtensions(exts);
				}

				// Shortcuts are cleared or applied only when the shortcuts extension switches
				// state, using the value captured before the save.
				if (sc && !extManager.isActive(R.string.extension_key_shortcuts)) {
					ShortcutManager.getInstance(c).clearShortcuts();
				} else if (!sc && extManager.isActive(R.string.extension_key_shortcuts)) {
					ShortcutManager.getInstance(c).applyShortcuts();
				}
			}
		}
		// The stored list is always returned, so on FAIL the page falls back to what is actually
		// active.
		setActiveExtensionsCallback(extManager.getExtensionNames(true, false, true),result);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// This runs whatever the result, so the flag always matches the stored extensions.
		sp.edit().putBoolean(c.getString(R.string.extState_key),!extManager.getExtensionNames(true, true, false).isEmpty()).apply();
		activity.resetInput(false);
	}
	
	@JavascriptInterface
	public void purchaseBox(String id) {
		// Unlicensed users who cannot buy are sent to the app store and get no purchase callback.
		// Licensed users without a free slot get FAIL.
		if (fleksyStore.canPurchase(id)) {
			 activity.purchaseProduct(id, false);
		} else if (!TrialManager.getInstance(c).isLicensed()) {
			FleksyUtils.openAppStore(c,"");
		} else {
			//you didn't have the slots so we can't buy it, so package it up as a failure and send it back
			purchaseResultCallback(id, FAIL);
		}
	}

	/**
	 * We handle the theme change in native and return the results of it back to JS
	 * @param id    The SKU of the selected theme
	 */
	@JavascriptInterface
	public void selectTheme(String id) {
		// The "Jet Black" default must match the one used in requestSizesData.
		String orig_id = sp.getString(c.getString(R.string.themes_key), "Jet Black");
		String returnId=id;
		String result = FAIL;
		if (activity.applyTheme(id)) {
			result = SUCCESS;

			ItemDetails origItem = fleksyStore.findItemBySku(orig_id);

			// Analytics events fire only for owned items that have details.
			if (origItem != null && origItem.hasDetails() && fleksyStore.ownsSku(orig_id)) {
				tracker.trackThemeDeselected(origItem);
			}

			ItemDetails currItem = fleksyStore.findItemBySku(id);

			if (currItem != null && currItem.hasDetails() && fleksyStore.ownsSku(id)) {
				tracker.trackThemeSelected(currItem);
			}
		} else {
			// set it back if it was unsuccessful
			returnId = orig_id;
		}
		selectedThemeCallback(returnId,result);
	}

	@JavascriptInterface
	public void selectFreeTheme(final String sku) {
		// if not in client, create account and do later
		if (!CloudUtils.hasEmail(c)) {
			// Without an account the user is sent to sign up and FAIL is reported at once. The
			// user must choose the theme again afterwards.
			activity.launchActivity(FLLauncherActivity.class);
			selectedFreeThemeResultCallback(sku, FAIL);
		} else if (fleksyStore.hasUnclaimedFreeThemes() && fleksyStore.isSkuOwned(sku)) {
			// if has free theme and it's owned, claim it!
			activity.purchaseProduct(sku, true);
		} else {
			selectedFreeThemeResultCallback(sku, FAIL);
		}
	}

	@JavascriptInterface
	public void selectKeyboardSize(String s) {
		String callbackString=FAIL;
		boolean res = activity.setKeyboardSize(s);
		if (res) {
			callbackString=SUCCESS;
		}
		
		// This reports the stored size, not the requested one, so the page shows what was actually
		// applied. The default is size_l.
		selectedKeyboardSizeCallback(sp.getString(c.getString(R.string.sizes_key_port),c.getString(R.string.size_l)),callbackString);
	}

	@JavascriptInterface
	public void selectSpacebarState(boolean state) {
		boolean res = activity.setSpacebarState(state);
		String callbackString=FAIL;

		if (res) {
			callbackString=SUCCESS;
		}
		
		enabledSpacebarCallback(state,callbackString);
	}

	@JavascriptInterface
	public void onError(String s) {}

	@JavascriptInterface
	public void showExtensionSettings(String s) {
		extManager.launchExtension(s);
	}

	/**
	 * Don't call this callback from JS, its used internally to know when the page JS is ready
	 * If we attempt to call into the JS before this is called we can't be sure it will work
	 */
	public void setPlatform() {
		// The flag is set before the call because callJavaScript drops everything while it is
		// false, including this call.
		isPlatformSet = true;
		callJavaScript("setPlatform","Android");
	}

	public void purchaseResultCallback(String item, String status) {
		callJavaScript("purchaseResultCallback", item, status);
	}

	private void themesCallback() {
		callJavaScript("themesCallback", themeManager.getThemesJson().toString());
	}

	private void inventoryCallback() {
		callJavaScript("inventoryCallback", fleksyStore.getInventoryJson().toString());
	}

	private void sizesCallback() {
		callJavaScript("sizesCallback",sizesJSON.toString());
	}

	private void setActiveExtensionsCallback(List<String> exts, String result) {
		JSONObject extensionsJSON = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		try {
			for (String ext : exts) {
				jsonArray.put(ext);
			}
			extensionsJSON.put("active_extensions", jsonArray);
		} catch (JSONException e) {
			AnalyticsTracker.getInstance(c);
			AnalyticsTracker.logException(e);
			e.printStackTrace();
		}

		// If building the list fails, the partly filled object is still sent.
		callJavaScript("setActiveExtensionsCallback", extensionsJSON.toString(), result);
	}
	
	private void freeInventoryCallback(JSONObject json) {
		callJavaScript("freeInventoryCallback", json.toString());
	}
	
	private void selectedKeyboardSizeCallback(String size, String result) {
		callJavaScript("selectedKeyboardSizeCallback",size,result);
	}

	private void enabledSpacebarCallback(boolean enabled,String result) {
		callJavaScript("enabledSpacebarCallback",String.valueOf(enabled),result);
	}

	private void selectedFreeThemeResultCallback(String item, String status) {
		callJavaScript("selectedFreeThemeResultCallback", item, status);
	}
	
	private void purchasedCallback(List<ItemDetails> items) {
		JSONObject purchasesJSON = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		try {
			for (ItemDetails item : items) {
				jsonArray.put(item.type);
			}
			purchasesJSON.put("purchases", jsonArray);
		} catch (JSONException e) {
			AnalyticsTracker.getInstance(c);
			AnalyticsTracker.logException(e);
			e.printStackTrace();
		}

		callJavaScript("purchasedCallback", purchasesJSON.toString());
	}

	public void selectedThemeCallback(String theme, String result) {
		callJavaScript("selectedThemeCallback", theme, result);
	}

	@Override
	public void onItemPurchased(ItemDetails item) {
		// A free claim is reported through the free-theme callback with the item's first owned
		// SKU, not its type.
		if (item.free && fleksyStore.isItemOwned(item)) {
			selectedFreeThemeResultCallback(fleksyStore.getOwnedSkus(item).get(0), SUCCESS);
		} else {
			purchaseResultCallback(item.type, SUCCESS);
			// Only slot-type purchases resend the whole purchases list.
			if (item.isSlotType()) {
				purchasedCallback(fleksyStore.getPurchasedItems());
			}
		}
	}

	@Override
	public void onQueryInventoryFinished(List<ItemDetails> items) {
		purchasedCallback(items);

		for (ItemDetails item : items) {
			// One "fleksy" item is enough. The break keeps the upgrade state from refreshing more
			// than once.
			if (item.type.equals("fleksy")) {
				activity.refreshUpgradeState(); //update ui to changed upgrade state
				break;
			}
		}
	}

	@Override
	public void onKeyboardSizeChanged() {
		enabledSpacebarCallback(sp.getInt(c.getString(R.string.keyState_key), 5) == 5, SUCCESS);
	}

	@Override
	public void onPurchaseFailed(String item, boolean free) {
		if (free) {
			selectedFreeThemeResultCallback(item, FAIL);
		} else {
			purchaseResultCallback(item, FAIL);
		}
	}

	@Override
	public void onQueryFreeInventoryFinished(List<ItemDetails> items) {
		freeInventoryCallback(getFreeInventoryJSON(items));
	}
	
	public void pricesCallback() {
		boolean activeTrial = TrialManager.getInstance(c).isLicensed() || fleksyStore.isBuyInFreeEnabled();
		List<ItemDetails> items = fleksyStore.getItems();

		JSONObject pricesJSON = new JSONObject();
		try {
			for (ItemDetails item : items) {
				JSONObject price = new JSONObject();
				// Without a licence or buy-in-free, the page gets the literal "UPGRADE" instead of
				// a price label. Price and currency are sent either way.
				price.put("display_price", activeTrial ? item.sku : "UPGRADE");
				price.put("price", item.priceAmount);
				price.put("currency_code", item.currency);
				// Entries are keyed by type, so a later item with the same type replaces an
				// earlier one.
				pricesJSON.put(item.type, price);
			}
		} catch (JSONException e) {
			AnalyticsTracker.getInstance(c);
			AnalyticsTracker.logException(e);
			e.printStackTrace();
		}

		callJavaScript("pricesCallback", pricesJSON.toString());
	}
	
	private void extensionsCallback() {
		JSONObject ext = extManager.getExtensionsJson();

		// The GIF extension is not offered below API level 19.
		if (DeviceUtils.isSdkBelow(19)) {
			ext.remove(c.getString(R.string.extension_key_gif)); 
		}

		callJavaScript("extensionsCallback", ext.toString());
	}

	/**
	 * Here is where we actually do the work of translating our callbacks into the appropriate JS.
	 * @param method JS fn name
	 * @param args  Any args you want to pass in; only strings are passed on to the JS.
	 */
	private void callJavaScript(String method, Object... args) {
		// Calls made before a WebView is attached or before setPlatform has run are dropped, not
		// queued, so the page must request its data again once it is ready.
		if (view != null && method != null && isPlatformSet) {
			try {
				// JavascriptInterface methods run on a WebView background thread, and the WebView
				// may only be touched on the main thread. Posts to one looper run in order, so
				// callbacks reach the page in the order they were made.
				Handler mainHandler = new Handler(c.getMainLooper());
				Runnable myRunnable = new JsCallRunnable(this, method, args);
				mainHandler.post(myRunnable);

			} catch (Exception e) {
				e.printStackTrace();
				AnalyticsTracker.getInstance(c);
				AnalyticsTracker.logException(e);
			}
		}
	}

	/**
	*@param items	List of ItemDetails
	*@return free inventory in JSON format
	*/
	private JSONObject getFreeInventoryJSON(List<ItemDetails> items) {
		JSONObject freeInventoryJSON = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		//free themes
		JSONObject themes = new JSONObject();
		//extension slots
		JSONObject slots = new JSONObject();

		// Selected themes
		JSONArray selectedThemes = new JSONArray();
		try {
			for (ItemDetails item : items) {
				// SKUs owned under every item go into one flat list. Example result:
				// {"free_inventory":[{"selected_themes":["a","b"],"themes":2},{"extension_slots":3}]}.
				// If a JSONException occurs, whatever was built so far is returned.
				for (String sku : fleksyStore.getOwnedSkus(item)) {
					selectedThemes.put(sku); // sub item
				}
			}
			themes.put("selected_themes", selectedThemes);
			themes.put("themes", fleksyStore.getFreeThemeCount());
			slots.put("extension_slots", fleksyStore.getExtensionSlots());
			jsonArray.put(themes);
			jsonArray.put(slots);
			freeInventoryJSON.put("free_inventory", jsonArray);
		} catch (JSONException e) {
			AnalyticsTracker.getInstance(c);
			AnalyticsTracker.logException(e);
			e.printStackTrace();
		}
		return freeInventoryJSON;
	}

	@Override
	public void onUpdatePrices() {
		pricesCallback();
	}
}
