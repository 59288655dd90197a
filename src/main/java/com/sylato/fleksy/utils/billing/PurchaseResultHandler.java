/*
 * Relays the outcome of a Fleksy Cloud download, queued by FleksyBillingService.onPurchaseEvent,
 * to the purchase callback stored on that service.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.personalization.cloud.sync.UpdateCallback;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Purchase;

final class PurchaseResultHandler extends UpdateCallback {
    final FleksyBillingService billing;
    final String sku;
    
    PurchaseResultHandler(FleksyBillingService fleksyBillingService, String sku) {
        super();
        billing = fleksyBillingService;
        this.sku = sku;
    }
    
    @Override
    public final void onSuccess() {
        // Success builds a Purchase for the requested SKU flagged true, the same flag
        // InventoryResultHandler gives free items.
        billing.purchaseListener.onPurchaseFinished(new BillingResult(0, "Purchase successful."), new Purchase(sku, true));
    }

    @Override
    public final void onFailure() {
        // Failure passes a null purchase.
        billing.purchaseListener.onPurchaseFinished(new BillingResult(6, "Purchase failed."), null);
    }

}
