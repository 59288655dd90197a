/*
 * Asks InAppBillingService for JSON purchase data with signatures and keeps only purchases that
 * verifiedPurchase accepts. Those are then parsed into Purchase objects. queryPurchases silently
 * drops any purchase that fails, then merges the caller's owned entries on top. launchPurchase
 * also requires the returned SKU and developer payload to equal the requested ones, or it reports
 * code 6 with a null purchase. Setup and queries report code 0 whatever they find.
 */
package com.sylato.fleksy.utils.billing.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.sylato.fleksy.utils.billing.BillingProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Set;

/**
 * The Google Play store's provider. A purchase counts only when its signed data passes
 * {@link SignatureVerifier#verifyPurchase} with the app's public key; a new purchase must also
 * carry the payload it was started with.
 */
public final class PlayBillingService extends BillingProvider {
    /**
     * Passed to SignatureVerifier for every purchase check, whether from a query or a new
     * purchase.
     */
    private final String publicKey;

    public PlayBillingService(Context context, String publicKey) {
        super(context);
        this.publicKey = publicKey;
    }

    @Override
    public final void setCallback(SetupCallback callback) {
        // Reports success at once, before any store call.
        callback.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    @Override
    public final void querySkuDetails(InventoryInfoCallback callback, Set<String> skus) {
        Inventory inventory = new Inventory();
        for (String json : InAppBillingService.getSkuDetails(skus)) {
            // Each JSON string is tagged as an in-app item.
            inventory.addSkuDetails(new SkuDetails("inapp", json));
        }
        callback.onInventoryInfoQueried(new BillingResult(0, "Inventory check successful."), inventory);
    }

    @Override
    public final void queryPurchases(InventoryCallback callback, Inventory skusOwned) {
        Inventory inventory = new Inventory();
        // Each element holds the purchase JSON at index 0 and its signature at index 1.
        for (String[] signed : InAppBillingService.getPurchases()) {
            Purchase purchase = verifiedPurchase(signed[0], signed[1]);
            if (purchase != null) {
                inventory.addPurchase(purchase);
            }
        }
        if (skusOwned != null) {
            // Entries passed in are added after the verified ones, so they replace a verified
            // purchase with the same SKU.
            inventory.addEntries(skusOwned.getEntries());
        }
        callback.onInventoryQueried(new BillingResult(0, "Inventory check successful."), inventory);
    }

    @Override
    public final void launchPurchase(Activity activity, String sku, int requestCode, PurchaseCallback callback, String payload) {
        String[] signed = InAppBillingService.purchase(sku, payload);
        Purchase purchase = signed == null ? null : verifiedPurchase(signed[0], signed[1]);
        // All three checks must pass. A purchase with no developerPayload field parses to a null
        // payload and fails here.
        if (purchase != null && sku.equals(purchase.sku) && payload.equals(purchase.developerPayload)) {
            callback.onPurchaseFinished(new BillingResult(0, "Purchase successful."), purchase);
        } else {
            callback.onPurchaseFinished(new BillingResult(6, "Purchase failed."), null);
        }
    }

    /**
     * @return the purchase the signed data describes, or null when the signature does not match
     */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        // Verification comes before parsing, so unsigned or altered data is never read.
        if (!SignatureVerifier.verifyPurchase(this.publicKey, purchaseData, signature)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(purchaseData);
            // A missing productId throws JSONException and yields null. A missing orderId becomes
            // an empty string, and a missing purchaseTime becomes 0, the epoch.
            Purchase purchase = new Purchase(o.getString("productId"), o.optString("orderId"), new Date(o.optLong("purchaseTime")), false);
            // Null when the field is absent, which launchPurchase's payload check rejects.
            purchase.developerPayload = o.optString("developerPayload", null);
            return purchase;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase result comes back from launchPurchase itself, not through an activity.
        return false;
    }

    @Override
    public final void connect() {
        // Nothing is held between calls.
    }
}
