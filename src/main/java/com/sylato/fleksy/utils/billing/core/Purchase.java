package com.sylato.fleksy.utils.billing.core;

import java.util.Date;

/**
 * One owned item. For a paid item the SKU is the item's id in inventory.json; a free item's key
 * is the SKU of the theme or extension it unlocks.
 */
public final class Purchase {
    public String sku;
    public String itemKey;
    public boolean free;
    public String developerPayload;
    String orderId;
    Date purchaseDate;

    public Purchase(String sku, boolean free) {
        this.sku = sku;
        this.itemKey = sku;
        this.free = free;
    }

    public Purchase(String sku, String orderId, Date date, boolean free) {
        this(sku, free);
        this.orderId = orderId;
        this.purchaseDate = date;
    }

    @Override
    public final String toString() {
        return "Purchase: sku [" + this.sku + "], OrderId [" + this.orderId + "], Date [" + this.purchaseDate + "], Free [" + this.free + "]";
    }
}
