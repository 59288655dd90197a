/*
 * Receives the outcome and the purchases found by a queryPurchases call.
 */
package com.sylato.fleksy.utils.billing.core;

public interface InventoryCallback {
    void onInventoryQueried(BillingResult result, Inventory inventory);
}
