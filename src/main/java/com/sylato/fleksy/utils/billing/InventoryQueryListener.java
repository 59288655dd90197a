package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;

/**
 * Callback for when the purchases have been queried. Restores the inventory
 * and disposes of the helper.
 *
 */
final class InventoryQueryListener implements InventoryCallback {
    final BillingHelper helper;

    InventoryQueryListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onInventoryQueried(BillingResult result, Inventory inv) {
        helper.dismissDialog();
        if (result.isFailure()) {
            (new StringBuilder("Failed to query inventory: ")).append(result);
        }
        // The restore runs even after a failure, and inv may be null. dispose comes last and ends
        // the flow.
        helper.store.restoreInventory(inv, helper.showErrors);
        helper.dispose();
    }
}
