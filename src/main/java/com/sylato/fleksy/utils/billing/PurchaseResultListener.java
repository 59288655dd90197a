/*
 * Final step of a purchase: records the outcome in the store model and disposes the helper,
 * whether the purchase failed or succeeded.
 */
package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Purchase;
import com.sylato.fleksy.utils.billing.core.PurchaseCallback;

final class PurchaseResultListener implements PurchaseCallback {
    final BillingHelper helper;

    PurchaseResultListener(BillingHelper helper) {
        this.helper = helper;
    }


    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // If the helper was already disposed, the result is dropped and the store model is not
        // updated.
        if(helper.billingService!=null){
            if (result.isFailure()) {
                // purchase can be null here, since FleksyBillingService and PurchaseResultHandler
                // both pass null on failure.
                helper.store.handlePurchaseError(purchase);
                (new StringBuilder("Error purchasing: ")).append(result);
                helper.dispose();
            } else {
                helper.store.handlePurchase(purchase);
                helper.dispose();
            }
        }
    }
}
