/*
 * Stand-in for Amazon's in-app purchasing service, which is not served here.
 * It answers as a store where nothing has been bought: it offers no product, holds no
 * receipt, and every purchase attempt is cancelled (null). Only a test's own call
 * (setTestProduct, setTestPurchase) may make a product or a purchase exist.
 */
package com.amazon.device.iap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final Map<String, Product> products = new HashMap<String, Product>();
    private static final Map<String, Receipt> receipts = new HashMap<String, Receipt>();

    private PurchasingService() {
    }

    /** A product the store offers. */
    public static final class Product {
        public final String sku;
        public final String price;
        public final double priceValue;
        public final String currency;

        Product(String sku, String price, double priceValue, String currency) {
            this.sku = sku;
            this.price = price;
            this.priceValue = priceValue;
            this.currency = currency;
        }
    }

    /** The store's record of one purchase. */
    public static final class Receipt {
        public final String sku;
        public final String receiptId;
        public final Date purchaseDate;

        Receipt(String sku, String receiptId, Date purchaseDate) {
            this.sku = sku;
            this.receiptId = receiptId;
            this.purchaseDate = purchaseDate;
        }
    }

    /**
     * @return the products among the given SKUs that the store offers
     */
    public static synchronized List<Product> getProductData(Set<String> skus) {
        List<Product> found = new ArrayList<Product>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        return found;
    }

    /**
     * @return the receipts of everything the user owns
     */
    public static synchronized List<Receipt> getPurchaseUpdates() {
        return new ArrayList<Receipt>(receipts.values());
    }

    /**
     * @return the receipt of the SKU, or null when the purchase was cancelled
     */
    public static synchronized Receipt purchase(String sku) {
        return receipts.get(sku);
    }

    /** Test hook: the store offers the SKU at this price. */
    public static synchronized void setTestProduct(String sku, String price, double priceValue, String currency) {
        products.put(sku, new Product(sku, price, priceValue, currency));
    }

    /** Test hook: the user owns the SKU. */
    public static synchronized void setTestPurchase(String sku, String receiptId, Date purchaseDate) {
        receipts.put(sku, new Receipt(sku, receiptId, purchaseDate));
    }

    /** Test hook: back to a store with no products and no purchases. */
    public static synchronized void reset() {
        products.clear();
        receipts.clear();
    }
}
