/*
 * Second step of restoring inventory: receives the Fleksy Cloud purchases and hands that
 * inventory, possibly null, to the store's billing service, whose answer goes to the helper's
 * inventoryListener.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;

/**
 * Called when the Fleksy Cloud inventory has been queried. Then queries the store's
 * purchases with that inventory.
 * 
 *
 */
final class InventoryRefreshListener implements InventoryCallback {
    final BillingHelper helper;

    InventoryRefreshListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onInventoryQueried(BillingResult result, Inventory inv) {
        // dispose() nulls billingService, so this ends the chain if disposal ran in the meantime.
        if (helper.billingService == null) {
            helper.dispose();
        } else {
            // A cloud failure is not fatal; the store query still runs with inv, which is null
            // when the cloud query failed or the user was not logged in.
            if (result.isFailure()) {
                (new StringBuilder("Failed to query Fleksy Cloud inventory: ")).append(result);
            }

            try {
                helper.billingService.queryPurchases(helper.inventoryListener, inv);
            } catch (Exception exception) {
                // A throw from the store query becomes a failed result passed on with the same
                // cloud inventory, so InventoryQueryListener still runs and disposes the helper.
                helper.inventoryListener.onInventoryQueried(new BillingResult(6, "Inventory refresh error."), inv);
            }
        }
    }
}
