/*
 * Turns the Bundle returned by a Fleksy Cloud fetch into an Inventory and delivers it to the
 * listener that FleksyBillingService.queryPurchases stored. SKUs under "free_themes" and
 * "free_extensions" become purchases flagged true, those under "paid_items" flagged false, and a
 * missing key adds nothing.
 */
package com.sylato.fleksy.utils.billing;

import android.os.Bundle;

import com.sylato.fleksy.personalization.cloud.sync.FetchCallback;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.Purchase;

import java.util.ArrayList;

final class InventoryResultHandler extends FetchCallback {
    final FleksyBillingService billing;

    InventoryResultHandler(FleksyBillingService fleksyBillingService) {
        super();
        billing = fleksyBillingService;
    }
    
    @Override
    public final void onSuccess(Bundle data) {
        // A null bundle still yields an empty inventory reported as success, not as a failure.
        Inventory inv = new Inventory();

        if(data!=null){
            if(data.containsKey("free_themes")) {
                ArrayList<String> cloudPurchases = data.getStringArrayList("free_themes");
                // Each listed SKU is passed to addPurchase in order, repeats included.
                for(String sku : cloudPurchases) {
                    inv.addPurchase(new Purchase(sku, true));
                }
            }

            if(data.containsKey("free_extensions")) {
                ArrayList<String> cloudPurchases = data.getStringArrayList("free_extensions");
                for(String sku : cloudPurchases) {
                    inv.addPurchase(new Purchase(sku, true));
                }
            }

            if(data.containsKey("paid_items")) {
                ArrayList<String> cloudPurchases = data.getStringArrayList("paid_items");
                for(String sku : cloudPurchases) {
                    // false marks a paid purchase, in contrast to the true flag used for both free
                    // lists above.
                    inv.addPurchase(new Purchase(sku, false));
                }
            }    
        }

        
        // The listener field is read at reply time, so the reply goes to whatever callback the
        // latest queryPurchases call stored.
        billing.inventoryListener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), inv);
    }

    @Override
    public final void onFailure() {
        // Failure delivers a null inventory, which InventoryRefreshListener forwards to the store
        // query.
        billing.inventoryListener.onInventoryQueried(new BillingResult(6, "Inventory refresh error."), null);
    }
    
    
}
