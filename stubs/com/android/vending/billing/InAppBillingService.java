/*
 * Stand-in for the Google Play store's in-app billing service, which is not served here.
 * It answers as a store where nothing has been bought: it knows the details of no product,
 * holds no purchase, and every purchase attempt is cancelled (null). Only a test's own call
 * (setTestProduct, setTestPurchase) may make a product or a purchase exist. A purchase is
 * handed back as the store's signed data (purchase JSON and signature), which the app still
 * checks against its own public key.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InAppBillingService {
    private static final Map<String, String> products = new HashMap<String, String>();
    private static final Map<String, String[]> purchases = new HashMap<String, String[]>();

    private InAppBillingService() {
    }

    /**
     * @return the SKU details JSON of each of the given SKUs the store knows
     */
    public static synchronized List<String> getSkuDetails(Set<String> skus) {
        List<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        return details;
    }

    /**
     * @return the owned purchases, each as {purchase data JSON, signature}
     */
    public static synchronized List<String[]> getPurchases() {
        return new ArrayList<String[]>(purchases.values());
    }

    /**
     * @return {purchase data JSON, signature} of the SKU, or null when the purchase was cancelled
     */
    public static synchronized String[] purchase(String sku, String developerPayload) {
        return purchases.get(sku);
    }

    /** Test hook: the store offers the SKU with these details (Play's SKU details JSON). */
    public static synchronized void setTestProduct(String sku, String skuDetailsJson) {
        products.put(sku, skuDetailsJson);
    }

    /** Test hook: the store holds a purchase of the SKU, as signed purchase data. */
    public static synchronized void setTestPurchase(String sku, String purchaseDataJson, String signature) {
        purchases.put(sku, new String[] { purchaseDataJson, signature });
    }

    /** Test hook: back to a store with no products and no purchases. */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
    }
}
