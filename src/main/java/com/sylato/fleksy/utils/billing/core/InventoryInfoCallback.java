/*
 * Receives the outcome and the SKU details found by a querySkuDetails call.
 */
package com.sylato.fleksy.utils.billing.core;

public interface InventoryInfoCallback {
    void onInventoryInfoQueried(BillingResult result, Inventory inventory);
}
