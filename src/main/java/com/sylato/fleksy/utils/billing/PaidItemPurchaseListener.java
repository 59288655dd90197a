/*
 * Runs when store billing setup finishes for a paid SKU. On success with a live billing service it
 * starts the store purchase flow from the helper's activity under the helper's request code;
 * otherwise it marks the purchase failed in the store model. The purchase outcome later reaches
 * helper.purchaseListener.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.SetupCallback;

/**
 * Called when a new purchase is started and the store API has been set up. We request the purchase after
 * the API is setup.
 * 
 *
 */
public final class PaidItemPurchaseListener implements SetupCallback {
    final BillingHelper helper;
    final String sku;

    public PaidItemPurchaseListener(BillingHelper helper, String sku) {
        this.helper = helper;
        this.sku = sku;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        helper.dismissDialog();
        // A disposed helper has a null billingService, and that case takes the failure branch,
        // unlike FreeItemPurchaseListener, which just stops.
        if (result.isSuccess() && helper.billingService != null) {
            try {
                (new StringBuilder("Purchasing paid item: ")).append(sku);
                helper.billingService.launchPurchase(helper.activity, sku, helper.requestCode, helper.purchaseListener, "1keE8aB7b4758IA30K5793q1");

            } catch (Exception e) {
                // Exceptions while launching are only logged; notifyPurchaseFailed is not called
                // on this path.
                AnalyticsTracker.init(helper.context);
                AnalyticsTracker.logException(e);
                e.printStackTrace();
            }
        } else {
            (new StringBuilder("Problem setting up in-app billing: ")).append(result);
            // false marks the item as paid, the counterpart of the true passed for free items.
            helper.store.notifyPurchaseFailed(sku, false);
        }
    }
}
