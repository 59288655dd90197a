/*
 * Keeps the store catalog and records which items the user has bought or been given. The catalog
 * is read once from the inventory.json asset into an unmodifiable map keyed by item id.
 * recordPurchase stores paid purchases as boolean flags in SharedPreferences, and free grants
 * become keys in a separate preferences file that refreshFreeInventory turns into the free list.
 * Billing results arrive through handlePurchase, handlePurchaseError, restoreInventory and
 * updatePrices, which update this state, queue purchased ids for cloud sync and notify up to two
 * WebStoreListener slots. The single instance comes from getInstance.
 */
package com.sylato.fleksy.utils.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sylato.licensing.verify.LicenseStatus;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.personalization.cloud.CloudSyncManager;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.RevertManager;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.Purchase;
import com.sylato.fleksy.utils.billing.core.SkuDetails;
import com.sylato.fleksy.webstore.WebStoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryManager
{
    /**
     * Starting slot count from starting_inventory.json. countItems adds it to both sides of the
     * comparison canPurchase makes.
     */
    public int extensionSlots;
    /**
     * Number of free themes the user may claim. refreshFreeInventory takes it from the starting
     * file and then adds one for most grants, and hasUnclaimedFreeThemes compares owned free SKUs
     * against it.
     */
    public int freeThemeCount;
    private static InventoryManager instance;
    private SharedPreferences defaultPrefs;
    private SharedPreferences storePrefs;
    private SharedPreferences freeItemsPrefs;
    /**
     * Catalog items keyed by their top-level key in inventory.json. That key is also the item's
     * type and the id used for its purchase flag.
     */
    private final Map<String, ItemDetails> items;
    private Context appContext;
    /**
     * Time in milliseconds of the last recorded paid purchase, loaded from and written back to
     * default preferences under lastPurchaseTime.
     */
    private long lastPurchaseTime;
    /**
     * listener receives purchases of non-slot items and secondListener purchases of slot-type
     * items. Every other notification goes to both when they are set.
     */
    private WebStoreListener listener;
    private WebStoreListener secondListener;
    private List<ItemDetails> freeInventory;
    private JSONObject inventoryJson;
    private JSONObject startingInventoryJson;
    /**
     * Theme JSON from the theme manager, assigned only in the constructor. Its keys are what
     * isSkuOwned treats as owned.
     */
    private JSONObject ownedItems;
    /**
     * Item id of the free theme the user picked, read from store preferences. Its first SKU is
     * granted for free, and its purchase flag is left out of countPurchasedItems.
     */
    private String freeThemeId;
    private String packageName;
    
    /**
     * Order matters here: items and startingInventoryJson must be set, and freeInventory
     * allocated, before the final refreshFreeInventory call. That call reads the first two and
     * clears the third.
     */
    private InventoryManager(final Context context) {
        this.extensionSlots = 0;
        this.freeThemeCount = 0;
        this.appContext = context.getApplicationContext();
        this.storePrefs = context.getSharedPreferences("storePreferences", 0);
        this.freeItemsPrefs = context.getSharedPreferences("freeItemsPreferences", 0);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.lastPurchaseTime = this.defaultPrefs.getLong("lastPurchaseTime", 0L);
        this.freeThemeId = this.storePrefs.getString(context.getString(R.string.free_theme_key), null);
        this.items = this.loadInventory();
        this.packageName = DeviceUtils.getPackageName2(context);
        this.freeInventory = new ArrayList<ItemDetails>();
        this.ownedItems = ThemeManager.getInstance(context).getThemesJson();
        try {
            this.startingInventoryJson = new JSONObject(FleksyUtils.readAsset(this.appContext, "starting_inventory.json"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        this.refreshFreeInventory();
    }
    
    /**
     * Builds one ItemDetails per top-level key, copying only the fields the asset contains. On a
     * JSON error the exception is logged and the entries parsed so far are still returned, so the
     * catalog can be partial. The unmodifiable wrapper blocks adding entries, but the ItemDetails
     * objects inside stay mutable, for example their loaded flag and prices.
     */
    private Map<String, ItemDetails> loadInventory() {
        final Map<String, ItemDetails> hashMap = new HashMap<String, ItemDetails>();
        try {
            this.inventoryJson = new JSONObject(FleksyUtils.readAsset(this.appContext, "inventory.json"));
            final Iterator<String> keys = this.inventoryJson.keys();
            while (keys.hasNext()) {
                final String next = keys.next();
                final JSONObject jsonObject = this.inventoryJson.getJSONObject(next);
                final ItemDetails itemDetails = new ItemDetails();
                itemDetails.type = next;
                if (jsonObject.has("name")) {
                    itemDetails.title = jsonObject.getString("name");
                }
                if (jsonObject.has("kind_of_box")) {
                    itemDetails.description = jsonObject.getString("kind_of_box");
                }
                if (jsonObject.has("unlocks_keys")) {
                    // Entries of this list can themselves be catalog keys, which itemContainsSku
                    // follows.
                    itemDetails.loadSkuList(jsonObject.getJSONArray("unlocks_keys"));
                }
                if (jsonObject.has("branded_info")) {
                    itemDetails.details = jsonObject.getJSONObject("branded_info");
                }
                hashMap.put(next, itemDetails);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance(this.appContext);
            AnalyticsTracker.logException(e);
        }
        return Collections.unmodifiableMap(hashMap);
    }
    
    /**
     * Rebuilds the free list from scratch. Each source of free themes (starting file, unlocked
     * achievements, a store build, the chosen free theme, a device check) writes its SKU into
     * freeItemsPrefs through markFreeItemOwned. The closing loop then turns every key in those
     * preferences into a list entry.
     */
    private void refreshFreeInventory() {
        this.freeInventory.clear();
        try {
            if (this.startingInventoryJson.has("starting_extension_slots")) {
                this.extensionSlots = this.startingInventoryJson.getInt("starting_extension_slots");
            }
            if (this.startingInventoryJson.has("starting_free_themes")) {
                this.freeThemeCount = this.startingInventoryJson.getInt("starting_free_themes");
            }
            if (this.startingInventoryJson.has("starting_themes")) {
                final JSONArray jsonArray = this.startingInventoryJson.getJSONArray("starting_themes");
                final int length = jsonArray.length();
                // Each listed starting theme adds one on top of starting_free_themes. For example,
                // 2 free themes plus a 3-entry array gives 5.
                this.freeThemeCount += length;
                for (int i = 0; i < length; ++i) {
                    this.markFreeItemOwned(jsonArray.getString(i));
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (AchievementNotifier.isUnlocked(this.appContext, Achievement.TASTE_THE_RAINBOW)) {
            this.markFreeItemOwned(this.appContext.getString(R.string.theme_name_classical));
            ++this.freeThemeCount;
        }
        if (AchievementNotifier.isUnlocked(this.appContext, Achievement.TASTE_MORE_RAINBOW)) {
            this.markFreeItemOwned(this.appContext.getString(R.string.theme_name_specialty));
            ++this.freeThemeCount;
        }
        if (AchievementNotifier.isUnlocked(this.appContext, Achievement.MIDAS_TYPE)) {
            this.markFreeItemOwned(this.appContext.getString(R.string.theme_name_gold_member));
            ++this.freeThemeCount;
        }
        if (AchievementNotifier.isUnlocked(this.appContext, Achievement.TASTE_THE_RAINBOW)) {
            this.markFreeItemOwned(this.appContext.getString(R.string.theme_name_classical));
            ++this.freeThemeCount;
        }
        if (AchievementNotifier.isUnlocked(this.appContext, Achievement.TASTE_MORE_RAINBOW)) {
            this.markFreeItemOwned(this.appContext.getString(R.string.theme_name_specialty));
            ++this.freeThemeCount;
        }
        // In the gifts store build, every SKU of the premium theme bundle is granted and counted.
        if (this.isSamsungGiftsStore() && this.items.containsKey("bundle_themes_premium")) {
            final Iterator<String> iterator = this.items.get("bundle_themes_premium").skuList.iterator();
            while (iterator.hasNext()) {
                this.markFreeItemOwned(iterator.next());
                ++this.freeThemeCount;
            }
        }
        // The chosen free theme grants only the first SKU of its item and does not raise
        // freeThemeCount.
        if (this.freeThemeId != null) {
            final ItemDetails itemDetails = this.items.get(this.freeThemeId);
            if (itemDetails != null) {
                this.markFreeItemOwned(itemDetails.skuList.get(0));
            }
        }
        if (DeviceUtils.isMeizu()) {
            this.markFreeItemOwned(this.appContext.getString(R.string.theme_name_meizu_white));
            ++this.freeThemeCount;
        }
        // The anniversary bundles go straight into the list without being written to
        // freeItemsPrefs. They are added again on every refresh while the achievement stays
        // unlocked.
        if (AchievementNotifier.isUnlocked(this.appContext, Achievement.ANNIVERSARY)) {
            final List<String> skuList = this.items.get("bundle0006").skuList;
            this.freeThemeCount += skuList.size();
            for (final String sku : skuList) {
                this.freeInventory.add(new ItemDetails(sku, true));
            }
            final List<String> skuList2 = this.items.get("bundle0007").skuList;
            this.freeThemeCount += skuList2.size();
            for (final String sku : skuList2) {
                this.freeInventory.add(new ItemDetails(sku, true));
            }
        }
        // The preference keys are the SKUs; the stored values are never read.
        for (final Map.Entry<String, ?> entry : this.freeItemsPrefs.getAll().entrySet()) {
            this.freeInventory.add(new ItemDetails(entry.getKey(), true));
        }
    }
    
    /**
     * Recomputes before returning, so each call re-reads preferences and achievements. The
     * returned list is the shared field, which the next refresh clears and refills.
     */
    public final List<ItemDetails> getFreeInventory() {
        this.refreshFreeInventory();
        return this.freeInventory;
    }
    
    /**
     * Both listeners get the same freshly rebuilt list instance.
     */
    public final void notifyFreeInventory() {
        final List<ItemDetails> freeInventory = this.getFreeInventory();
        if (this.listener != null) {
            this.listener.onQueryFreeInventoryFinished(freeInventory);
        }
        if (this.secondListener != null) {
            this.secondListener.onQueryFreeInventoryFinished(freeInventory);
        }
    }
    
    /**
     * Returns true as soon as one SKU of the item is a key of the theme JSON. An item with an
     * empty SKU list is never owned.
     */
    public final boolean isItemOwned(final ItemDetails itemDetails) {
        final Iterator<String> iterator = itemDetails.skuList.iterator();
        while (iterator.hasNext()) {
            if (this.isSkuOwned(iterator.next())) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean isSkuOwned(final String sku) {
        return this.ownedItems.has(sku);
    }
    
    private int countOwnedSkus(final ItemDetails itemDetails) {
        int count = 0;
        final Iterator<String> iterator = itemDetails.skuList.iterator();
        while (iterator.hasNext()) {
            if (this.isSkuOwned(iterator.next())) {
                ++count;
            }
        }
        return count;
    }
    
    public final List<String> getOwnedSkus(final ItemDetails itemDetails) {
        final ArrayList<String> list = new ArrayList<String>();
        for (final String sku : itemDetails.skuList) {
            if (this.isSkuOwned(sku)) {
                list.add(sku);
            }
        }
        return list;
    }
    
    /**
     * Sums owned SKUs over the free-list entries that are owned at all and compares the total with
     * freeThemeCount. It reads the current list without refreshing it. For example, 4 allowed free
     * themes with 3 owned SKUs returns true.
     */
    public final boolean hasUnclaimedFreeThemes() {
        int count = 0;
        final Iterator<ItemDetails> iterator = this.freeInventory.iterator();
        while (iterator.hasNext()) {
            final ItemDetails itemDetails = iterator.next();
            if (this.isItemOwned(itemDetails)) {
                count += this.countOwnedSkus(itemDetails);
            }
        }
        return count < this.freeThemeCount;
    }
    
    /**
     * Lazily creates the single instance under the class lock. The context passed on the first
     * call is the one kept; later contexts are ignored.
     */
    public static InventoryManager getInstance(final Context context) {
        synchronized (InventoryManager.class) {
            if (InventoryManager.instance == null) {
                InventoryManager.instance = new InventoryManager(context);
            }
            return InventoryManager.instance;
        }
    }
    
    /**
     * Filters the catalog by the stored purchase flag of each item's type. The result follows the
     * HashMap's iteration order.
     */
    public final List<ItemDetails> getPurchasedItems() {
        final ArrayList<ItemDetails> list = new ArrayList<ItemDetails>();
        for (final ItemDetails itemDetails : this.items.values()) {
            if (this.isPurchased(itemDetails.type)) {
                list.add(itemDetails);
            }
        }
        return list;
    }
    
    /**
     * One item id is read from default preferences under a resource key; every other id is read
     * under its own name in store preferences. A null id counts as not purchased.
     */
    private boolean isPurchased(final String itemId) {
        if (itemId != null) {
            if (itemId.equals("fleksy")) {
                return this.defaultPrefs.getBoolean(this.appContext.getString(R.string.purchasedFleksy_key), false);
            }
            return this.storePrefs.getBoolean(itemId, false);
        }
        else {
            return false;
        }
    }
    
    // An entry naming another inventory item is followed into that item's list instead.
    private boolean itemContainsSku(ItemDetails itemDetails, final String sku) {
        // Only entries before the first catalog key in a list are compared; that key's list then
        // replaces the current one and the scan restarts. For example, with the list [a, bundleX,
        // b], searching for b jumps into bundleX and never compares b itself.
        while (true) {
            ItemDetails nestedItem = null;
            for (final String entry : itemDetails.skuList) {
                if (this.items.containsKey(entry)) {
                    nestedItem = this.items.get(entry);
                    break;
                }
                if (entry.equals(sku)) {
                    return true;
                }
            }
            // Stops with false once a list has neither a catalog key nor a match.
            if (nestedItem == null) {
                return false;
            }
            itemDetails = nestedItem;
        }
    }
    
    /**
     * Checks paid items first, then the free list, which getFreeInventory rebuilds on every call.
     */
    public final boolean ownsSku(final String sku) {
        final Iterator<ItemDetails> iterator = this.getPurchasedItems().iterator();
        while (iterator.hasNext()) {
            if (this.itemContainsSku(iterator.next(), sku)) {
                return true;
            }
        }
        for (final ItemDetails itemDetails : this.getFreeInventory()) {
            if (this.itemContainsSku(itemDetails, sku)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Requires a license, or failing that the buy-in-free preference. Non-slot items then always
     * pass, while slot items also need countItems(true) to exceed countItems(false). Since
     * extensionSlots is added to both sides, this means some catalog slot item is still
     * unpurchased: with 2 starting slots, 3 slot items and 1 bought, 5 > 3 allows the purchase.
     * When licensed, itemId must be a catalog key because its entry is dereferenced.
     */
    public final boolean canPurchase(final String itemId) {
        final TrialManager instance = TrialManager.getInstance(this.appContext);
        boolean licensed = instance.isLicensed();
        if (!licensed) {
            licensed = this.isBuyInFreeEnabled();
        }
        return licensed && (!this.items.get(itemId).isSlotType() || this.countItems(true) > this.countItems(false));
    }
    
    /**
     * Starts from extensionSlots and adds one per slot-type item, either across the whole catalog
     * (true) or only among purchased items (false).
     */
    public final int countItems(final boolean includeAll) {
        int count = this.extensionSlots;
        if (includeAll) {
            for (final String key : this.items.keySet()) {
                if (this.items.get(key).isSlotType()) {
                    ++count;
                }
            }
        }
        else {
            for (final ItemDetails itemDetails : this.getPurchasedItems()) {
                if (itemDetails.isSlotType()) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    /**
     * Counts items flagged as purchased, other than the chosen free theme, plus any item
     * recordPurchase has marked loaded in this process. The result feeds the purchases-total
     * analytics property.
     */
    private int countPurchasedItems() {
        int count = 0;
        final Iterator<ItemDetails> iterator = this.items.values().iterator();
        while (iterator.hasNext()) {
            final ItemDetails itemDetails = iterator.next();
            if ((this.isPurchased(itemDetails.type) && !itemDetails.type.equals(this.freeThemeId)) || itemDetails.loaded) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * commit writes synchronously and returns whether the write succeeded. Only the key matters to
     * refreshFreeInventory.
     */
    private boolean markFreeItemOwned(final String key) {
        return this.freeItemsPrefs.edit().putString(key, "").commit();
    }
    
    /**
     * Queues the ids only when CloudUtils reports an email. The SyncCallback takes no action on
     * either outcome.
     */
    private void syncPurchasesToCloud(final ArrayList<String> list) {
        if (CloudUtils.hasEmail(this.appContext)) {
            final Bundle bundle = new Bundle();
            bundle.putStringArrayList("paid_items", list);
            CloudSyncManager.getInstance(this.appContext).queueDownload(bundle, new SyncCallback(this));
        }
    }
    
    /**
     * Collects each item's type, which is the id used for its purchase flag.
     */
    private static ArrayList<String> extractIds(final List<ItemDetails> list) {
        final ArrayList<String> ids = new ArrayList<String>();
        final Iterator<ItemDetails> iterator = list.iterator();
        while (iterator.hasNext()) {
            ids.add(iterator.next().type);
        }
        return ids;
    }
    
    public final void syncPurchases() {
        this.syncPurchasesToCloud(extractIds(this.getPurchasedItems()));
    }
    
    /**
     * Replays every purchase from the store inventory through recordPurchase; a null inventory
     * means no purchases. It first snapshots the items already purchased, so it can tell which
     * restored items are new.
     */
    public final void restoreInventory(final Inventory inventory, final boolean showToast) {
        final ArrayList<ItemDetails> list = new ArrayList<ItemDetails>();
        final List<ItemDetails> purchasedItems = this.getPurchasedItems();
        new StringBuilder("Processing ").append(this.items.keySet().size()).append(" items...");
        int ownedSkuCount = 0;
        for (final Purchase purchase : (inventory != null) ? inventory.getAllPurchases() : new ArrayList<Purchase>()) {
            if (this.recordPurchase(purchase)) {
                final ItemDetails itemDetails = this.items.get(purchase.sku);
                // Counts the owned SKUs of each restored item. A total above zero unlocks one
                // achievement and a total above one unlocks another.
                ownedSkuCount += this.countOwnedSkus(itemDetails);
                list.add(itemDetails);
            }
            else if (purchase != null && purchase.free) {
                new StringBuilder("Processing free key: ").append(purchase.itemKey);
                this.markFreeItemOwned(purchase.itemKey);
            }
        }
        // Cloud sync runs once with all restored ids in two cases: nothing was owned before and
        // something came back, or at least one restored item was not already purchased. Restoring
        // nothing, or only items already known, skips the sync.
        if (!purchasedItems.isEmpty() || list.isEmpty()) {
            final Iterator<ItemDetails> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!purchasedItems.contains(iterator.next())) {
                    this.syncPurchasesToCloud(extractIds(list));
                    break;
                }
            }
        }
        else {
            this.syncPurchasesToCloud(extractIds(list));
        }
        if (ownedSkuCount > 0) {
            AchievementNotifier.notifyAchievement(this.appContext, Achievement.PRIVATE_CLUB, 1, false);
        }
        if (ownedSkuCount > 1) {
            AchievementNotifier.notifyAchievement(this.appContext, Achievement.HIGH_ROLLER, 1, false);
        }
        // getInstance returns this same singleton here.
        AnalyticsTracker.getInstance(this.appContext).setPeopleProperty(R.string.analytics_people_prop_purchases_total, getInstance(this.appContext).countPurchasedItems());
        // The refresh comes after the loop so that free keys written above appear in freeInventory
        // before listeners receive it.
        this.refreshFreeInventory();
        // Adds previously purchased items that were not restored this time, so the toast count and
        // the listener list cover everything owned without duplicates.
        for (final ItemDetails itemDetails2 : purchasedItems) {
            if (!list.contains(itemDetails2)) {
                list.add(itemDetails2);
            }
        }
        if (showToast) {
            FleksyUtils.showToast((list.size() > 0) ? this.appContext.getString(R.string.resotred_purchases, new Object[] { list.size() }) : this.appContext.getString(R.string.nothing_to_restore), this.appContext);
        }
        if (this.listener != null) {
            this.listener.onQueryInventoryFinished(list);
            this.listener.onQueryFreeInventoryFinished(this.freeInventory);
        }
        if (this.secondListener != null) {
            this.secondListener.onQueryInventoryFinished(list);
            this.secondListener.onQueryFreeInventoryFinished(this.freeInventory);
        }
    }
    
    /**
     * A paid purchase that recordPurchase accepts is announced, timestamped, synced to cloud as a
     * one-id list and reported to analytics. A free purchase is stored as a free key and appended
     * to the free list directly, without a refresh. A null purchase, or one whose payload differs
     * from the expected value, does nothing.
     */
    public final void handlePurchase(final Purchase purchase) {
        if (this.recordPurchase(purchase)) {
            final String sku = purchase.sku;
            new StringBuilder("Bought: ").append(sku);
            AchievementNotifier.notifyAchievement(this.appContext, Achievement.HIGH_ROLLER);
            // recordPurchase has already checked that this SKU is a catalog key, so itemDetails is
            // not null.
            final ItemDetails itemDetails = this.items.get(sku);
            this.notifyItemPurchased(itemDetails);
            this.lastPurchaseTime = System.currentTimeMillis();
            this.defaultPrefs.edit().putLong("lastPurchaseTime", this.lastPurchaseTime).commit();
            final ArrayList<String> list = new ArrayList<String>();
            list.add(sku);
            this.syncPurchasesToCloud(list);
            final AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.appContext);
            tracker.trackEvent(tracker.getString(R.string.analytics_event_pur_items), new String[] { tracker.getString(R.string.analytics_event_prop_store), tracker.getString(R.string.analytics_event_prop_item_name), tracker.getString(R.string.analytics_event_prop_sku) }, new String[] { this.getStoreName(), itemDetails.title, sku });
            tracker.setPeopleProperty(R.string.analytics_people_prop_purchases_total, this.countPurchasedItems());
            // lastPurchaseTime was just set to the current time, so the formatted-date branch is
            // the one taken.
            tracker.setPeopleStringProperty(R.string.analytics_people_prop_last_pur_date, (this.lastPurchaseTime != 0L) ? FleksyUtils.formatDate("yyyy-MM-dd", this.lastPurchaseTime) : "unknown");
            tracker.setPeopleStringProperty(R.string.analytics_people_prop_last_pur, sku);
            if (itemDetails.hasDetails()) {
                tracker.trackBrandedItem(itemDetails);
            }
        }
        else if (purchase != null && purchase.free) {
            new StringBuilder("Bought Free item: ").append(purchase.itemKey);
            this.markFreeItemOwned(purchase.itemKey);
            final ItemDetails itemDetails2 = new ItemDetails(purchase.itemKey, true);
            this.freeInventory.add(itemDetails2);
            this.notifyItemPurchased(itemDetails2);
        }
    }
    
    /**
     * Slot-type items go only to secondListener and all others only to listener. A null item
     * notifies neither.
     */
    private void notifyItemPurchased(final ItemDetails itemDetails) {
        if (this.listener != null && itemDetails != null && !itemDetails.isSlotType()) {
            this.listener.onItemPurchased(itemDetails);
        }
        if (this.secondListener != null && itemDetails != null && itemDetails.isSlotType()) {
            this.secondListener.onItemPurchased(itemDetails);
        }
    }
    
    /**
     * An error result can still carry a purchase that records correctly, and then it is reported
     * as bought. Otherwise the failure is reported with the SKU, or an empty string for a null
     * purchase, and cancelled set to false.
     */
    public final void handlePurchaseError(final Purchase purchase) {
        if (this.recordPurchase(purchase)) {
            this.notifyItemPurchased(this.items.get(purchase.sku));
        }
        else {
            String sku;
            if (purchase != null) {
                sku = purchase.sku;
            }
            else {
                sku = "";
            }
            this.notifyPurchaseFailed(sku, false);
        }
    }
    
    public final void notifyPurchaseFailed(final String sku, final boolean cancelled) {
        if (this.listener != null) {
            this.listener.onPurchaseFailed(sku, cancelled);
        }
        if (this.secondListener != null) {
            this.secondListener.onPurchaseFailed(sku, cancelled);
        }
    }
    
    /**
     * Returns the commit result of the flag write, so false means either the purchase was rejected
     * or the preferences did not persist. Callers treat false as not bought. The item is marked
     * loaded before the write, so countPurchasedItems counts it even if the commit fails.
     */
    private boolean recordPurchase(final Purchase purchase) {
        boolean committed = false;
        // Only paid purchases of inventory items without a payload or with the expected payload are recorded.
        if (purchase != null && (purchase.developerPayload == null || "1keE8aB7b4758IA30K5793q1".equals(purchase.developerPayload)) && !purchase.free && this.items.containsKey(purchase.sku)) {
            final String sku = purchase.sku;
            new StringBuilder("Processing purchase SKU: ").append(sku);
            final ItemDetails itemDetails = this.items.get(sku);
            itemDetails.loaded = true;
            final String itemId = itemDetails.type;
            if (itemId != null) {
                // The special item id goes to default preferences only when the license check
                // fails, after which the trial and revert managers reload their state. With a
                // valid license it goes to store preferences like any other item.
                if (!LicenseStatus.isValid(this.appContext) && itemId.equals("fleksy")) {
                    committed = this.defaultPrefs.edit().putBoolean(this.appContext.getString(R.string.purchasedFleksy_key), true).commit();
                    TrialManager.getInstance(this.appContext).loadPurchaseState();
                    RevertManager.getInstance(this.appContext).resetMissingIap();
                }
                else {
                    committed = this.storePrefs.edit().putBoolean(itemId, true).commit();
                }
            }
        }
        return committed;
    }
    
    /**
     * Returns the first catalog item, in map iteration order, whose own SKU list contains the SKU.
     * Nested catalog keys are not followed, and null means no match.
     */
    public final ItemDetails findItemBySku(final String sku) {
        for (final ItemDetails itemDetails : this.items.values()) {
            if (itemDetails.skuList.contains(sku)) {
                return itemDetails;
            }
        }
        return null;
    }
    
    public final int getItemCount() {
        return this.items.size();
    }
    
    public final boolean isBuyInFreeEnabled() {
        return this.defaultPrefs.getBoolean(this.appContext.getString(R.string.buyInFree_key), false);
    }
    
    /**
     * All the store checks compare the package name fixed at construction against exact build
     * package names.
     */
    public final boolean isGoogleStore() {
        return this.packageName.equals("com.sylato.fleksy.kb") || this.packageName.equals("com.sylato.fleksy.keyboard");
    }
    
    public final boolean isSamsungStore() {
        return this.packageName.equals("com.sylato.fleksy.samsung.keyboard");
    }
    
    public final boolean isSamsungGiftsStore() {
        return this.packageName.equals("com.sylato.fleksy.samsung.gifts.keyboard");
    }
    
    public final boolean isAmazonStore() {
        return this.packageName.equals("com.sylato.fleksy.amazon.keyboard");
    }
    
    public final boolean isSprintStore() {
        return this.packageName.equals("com.mobiroo.n.fleksy.fleksykeyboard");
    }
    
    /**
     * Only catalog keys present in skuDetailsMap are updated. Prices are rounded to two decimals:
     * for example 3.456 × 100 = 345.6, which rounds to 346 and divides back to 3.46. Listeners are
     * told even when no key matched, and a null inventory skips everything.
     */
    public final void updatePrices(final Inventory inventory) {
        if (inventory != null) {
            for (final String key : this.items.keySet()) {
                final SkuDetails skuDetails = inventory.skuDetailsMap.get(key);
                if (skuDetails != null) {
                    final ItemDetails itemDetails = this.items.get(key);
                    itemDetails.priceAmount = Math.round(skuDetails.priceAmount * 100.0) / 100.0;
                    itemDetails.currency = skuDetails.currencyCode;
                    // The display price string is kept in the field named sku.
                    itemDetails.sku = skuDetails.displayPrice;
                }
            }
            if (this.listener != null) {
                this.listener.onUpdatePrices();
            }
            if (this.secondListener != null) {
                this.secondListener.onUpdatePrices();
            }
        }
    }
    
    /**
     * Returns the key view of the unmodifiable map, so callers cannot change the catalog through
     * it.
     */
    public final Set<String> getSkus() {
        return this.items.keySet();
    }
    
    /**
     * Returns a new list on each call, but the ItemDetails inside are the shared catalog objects.
     */
    public final List<ItemDetails> getItems() {
        return new ArrayList<ItemDetails>(this.items.values());
    }
    
    public final JSONObject getInventoryJson() {
        return this.inventoryJson;
    }
    
    /**
     * The checks run in this order and the first match wins; any other package reports unknown.
     */
    public final String getStoreName() {
        String storeName = "unknown";
        if (this.isGoogleStore()) {
            storeName = "google";
        }
        else if (this.isSamsungGiftsStore()) {
            storeName = "samsung-gifts";
        }
        else if (this.isSamsungStore()) {
            storeName = "samsung";
        }
        else if (this.isAmazonStore()) {
            storeName = "amazon";
        }
        else if (this.isSprintStore()) {
            storeName = "sprint";
        }
        return storeName;
    }
    
    /**
     * Setting a listener replaces the earlier one, since each slot holds only one.
     */
    public final void setListener(final WebStoreListener listener) {
        this.listener = listener;
    }
    
    public final void clearListener() {
        this.listener = null;
    }
    
    public final void setSecondListener(final WebStoreListener secondListener) {
        this.secondListener = secondListener;
    }
    
    public final void clearSecondListener() {
        this.secondListener = null;
    }
    
    public final int getFreeThemeCount() {
        return this.freeThemeCount;
    }
    
    public final int getExtensionSlots() {
        return this.extensionSlots;
    }
}
