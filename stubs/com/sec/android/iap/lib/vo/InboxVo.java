/*
 * Stand-in for the Samsung IAP library, which is not served: only the members the app calls.
 * It answers as a store where nothing has been bought (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.vo;

/** One purchased item: the same fields as a payment's result. */
public final class InboxVo extends PurchaseVo {

    public InboxVo(String itemId, String paymentId, String purchaseDate) {
        super(itemId, paymentId, purchaseDate);
    }
}
