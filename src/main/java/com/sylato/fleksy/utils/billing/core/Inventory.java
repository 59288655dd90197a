package com.sylato.fleksy.utils.billing.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases and SKU details one query returned, each keyed by SKU.
 */
public final class Inventory {
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Inventory() {
    }

    public final void addPurchase(Purchase purchase) {
        this.purchaseMap.put(purchase.sku, purchase);
    }

    public final void addSkuDetails(SkuDetails details) {
        this.skuDetailsMap.put(details.sku, details);
    }

    public final List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(this.purchaseMap.values());
    }

    public final Map<String, Purchase> getEntries() {
        return this.purchaseMap;
    }

    /**
     * Adds the given purchases; a purchase of the same SKU already here is replaced.
     */
    public final void addEntries(Map<String, Purchase> entries) {
        this.purchaseMap.putAll(entries);
    }
}
