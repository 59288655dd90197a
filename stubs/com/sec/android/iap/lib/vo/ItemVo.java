/*
 * Stand-in for the Samsung IAP library, which is not served: only the members the app calls.
 * It answers as a store where nothing has been bought (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.vo;

/** One item on sale. */
public final class ItemVo {
    private final String itemId;
    private final double price;
    private final String priceString;
    private final String currencyUnit;

    public ItemVo(String itemId, double price, String priceString, String currencyUnit) {
        this.itemId = itemId;
        this.price = price;
        this.priceString = priceString;
        this.currencyUnit = currencyUnit;
    }

    /** @return the item id */
    public final String a() {
        return this.itemId;
    }

    /** @return the price */
    public final double b() {
        return this.price;
    }

    /** @return the price as shown */
    public final String c() {
        return this.priceString;
    }

    /** @return the currency */
    public final String d() {
        return this.currencyUnit;
    }
}
