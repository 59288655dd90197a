/*
 * First callback of startSetup: whatever the setup result, it asks the store billing service for
 * details of every SKU the store model knows, answered at InventoryInfoListener.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.SetupCallback;

final class SetupListener implements SetupCallback {
    final BillingHelper helper;

    SetupListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        // A failed setup is not treated as fatal; the query below still runs.
        if (!result.isSuccess()) {
            (new StringBuilder("Problem setting up in-app billing: ")).append(result);
        }

        // Exceptions, including a null billingService after dispose, are only logged, and the
        // restore chain ends here without dismissing the dialog.
        try {
            this.helper.billingService.querySkuDetails(this.helper.inventoryInfoListener, this.helper.store.getSkus());
        } catch (Exception exception) {
            AnalyticsTracker.init(this.helper.context);
            AnalyticsTracker.logException(exception);
        }
    }
}
