/*
 * Callback that receives the result of a purchase together with the purchased item.
 */
package com.sylato.fleksy.utils.billing.core;

public interface PurchaseCallback {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
