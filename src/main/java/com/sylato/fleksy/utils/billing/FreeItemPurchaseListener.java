/*
 * Runs once billing setup reports back for a free item. It closes the progress dialog, then either
 * marks the purchase failed in the store model or asks FleksyBillingService to fetch the owned
 * item from the cloud, whose reply goes to the helper's purchase listener.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.SetupCallback;

/**
 * Called when a free item is being purchased and the store API has been initialized.
 * Requests the item from Fleksy Cloud.
 * 
 *
 */
public final class FreeItemPurchaseListener implements SetupCallback {
    final BillingHelper helper;
    final String sku;

    public FreeItemPurchaseListener(BillingHelper helper, String sku) {
        this.helper = helper;
        this.sku = sku;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        // Dismissed before branching so the dialog closes on every outcome.
        helper.dismissDialog();
        if (!result.isSuccess()) {
            (new StringBuilder("Problem setting up in-app billing: ")).append(result);
            // The true flag is passed for free items; PaidItemPurchaseListener passes false to the
            // same call.
            helper.store.notifyPurchaseFailed(sku, true);
        } else if (helper.billingService != null) {
            try {
                (new StringBuilder("Purchasing free item: ")).append(sku);
                helper.billing.onPurchaseEvent(sku, helper.purchaseListener);
            } catch (Exception e) {
                AnalyticsTracker.init(helper.context);
                AnalyticsTracker.logException(e);
                e.printStackTrace();
            }
        }
    }
}
