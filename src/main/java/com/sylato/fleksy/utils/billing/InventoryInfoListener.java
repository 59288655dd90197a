/*
 * Receives the SKU detail query result. It closes the dialog, copies prices into the store model
 * on success and, whenever the billing service is still set, moves on to the Fleksy Cloud purchase
 * query.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.InventoryInfoCallback;

final class InventoryInfoListener implements InventoryInfoCallback {
    final BillingHelper helper;

    InventoryInfoListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onInventoryInfoQueried(BillingResult result, Inventory inv) {
        helper.dismissDialog();
        // A null billingService means the helper was already disposed, so the chain stops here.
        if (helper.billingService == null) {
            helper.dispose();
        } else {
            if (result.isFailure()) {
                (new StringBuilder("Failed to query inventory INFO: ")).append(result);
            } else {
                helper.store.updatePrices(inv);
            }
            // Runs after a failure too, so a failed price lookup does not block restoring
            // purchases.
            helper.queryInventory();
        }
    }
}
