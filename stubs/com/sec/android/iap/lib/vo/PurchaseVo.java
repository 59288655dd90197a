/*
 * Stand-in for the Samsung IAP library, which is not served: only the members the app calls.
 * It answers as a store where nothing has been bought (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.vo;

/** The result of a successful payment. */
public class PurchaseVo {
    private final String itemId;
    private final String paymentId;
    private final String purchaseDate;

    public PurchaseVo(String itemId, String paymentId, String purchaseDate) {
        this.itemId = itemId;
        this.paymentId = paymentId;
        this.purchaseDate = purchaseDate;
    }

    /** @return the item id */
    public final String a() {
        return this.itemId;
    }

    /** @return the payment id */
    public final String e() {
        return this.paymentId;
    }

    /** @return the purchase date */
    public final String f() {
        return this.purchaseDate;
    }
}
