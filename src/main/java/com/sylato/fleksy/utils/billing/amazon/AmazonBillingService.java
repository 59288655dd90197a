/*
 * Builds each store answer synchronously from PurchasingService and passes it straight to the
 * caller's callback. Setup and queries always report code 0. Purchases found by queryPurchases
 * come from the store's receipts, and entries the caller already holds are merged on top.
 * launchPurchase reports code 6 with a null purchase when no receipt comes back or its SKU
 * differs.
 */
package com.sylato.fleksy.utils.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.sylato.fleksy.utils.billing.BillingProvider;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;
import com.sylato.fleksy.utils.billing.core.InventoryInfoCallback;
import com.sylato.fleksy.utils.billing.core.Purchase;
import com.sylato.fleksy.utils.billing.core.PurchaseCallback;
import com.sylato.fleksy.utils.billing.core.SetupCallback;
import com.sylato.fleksy.utils.billing.core.SkuDetails;

import java.util.Set;

/**
 * The Amazon store's provider. A purchase counts only when the store hands back a receipt for
 * the requested SKU.
 */
public final class AmazonBillingService extends BillingProvider {

    public AmazonBillingService(Context context) {
        super(context);
    }

    @Override
    public final void setCallback(SetupCallback callback) {
        // Reports success at once, before any store call.
        callback.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    @Override
    public final void querySkuDetails(InventoryInfoCallback callback, Set<String> skus) {
        Inventory inventory = new Inventory();
        // Each product becomes SkuDetails keyed by its SKU, so a repeated SKU keeps the last
        // product.
        for (PurchasingService.Product product : PurchasingService.getProductData(skus)) {
            inventory.addSkuDetails(new SkuDetails(product.sku, product.priceValue, product.price, product.currency));
        }
        callback.onInventoryInfoQueried(new BillingResult(0, "Inventory check successful."), inventory);
    }

    @Override
    public final void queryPurchases(InventoryCallback callback, Inventory skusOwned) {
        Inventory inventory = new Inventory();
        for (PurchasingService.Receipt receipt : PurchasingService.getPurchaseUpdates()) {
            inventory.addPurchase(new Purchase(receipt.sku, receipt.receiptId, receipt.purchaseDate, false));
        }
        // Entries passed in are added last, so they replace a store receipt with the same SKU.
        if (skusOwned != null) {
            inventory.addEntries(skusOwned.getEntries());
        }
        callback.onInventoryQueried(new BillingResult(0, "Inventory check successful."), inventory);
    }

    @Override
    public final void launchPurchase(Activity activity, String sku, int requestCode, PurchaseCallback callback, String payload) {
        PurchasingService.Receipt receipt = PurchasingService.purchase(sku);
        // A receipt for a different SKU is treated as a failure, the same as no receipt.
        if (receipt != null && sku.equals(receipt.sku)) {
            callback.onPurchaseFinished(new BillingResult(0, "Purchase successful."), new Purchase(receipt.sku, receipt.receiptId, receipt.purchaseDate, false));
        } else {
            callback.onPurchaseFinished(new BillingResult(6, "Purchase failed."), null);
        }
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, since launchPurchase already delivers its result through the callback.
        return false;
    }

    @Override
    public final void connect() {
        // Nothing is held between calls.
    }
}
