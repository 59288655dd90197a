/*
 * Holds one product's price details. An object is built either from a JSON string, which is kept
 * for toString, or from values given directly, as the Samsung item callback does.
 */
package com.sylato.fleksy.utils.billing.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    String description;
    public String displayPrice;
    String itemType;
    public String currencyCode;
    String originalJson;
    public double priceAmount;
    String sku;
    String title;
    String type;

    public SkuDetails(String skuType, String jsonSkuDetails) {
        try {
            this.itemType = skuType;
            this.originalJson = jsonSkuDetails;
            // A malformed string makes this throw JSONException, while any missing key read by
            // optString becomes an empty string.
            JSONObject o = new JSONObject(this.originalJson);
            this.sku = o.optString("productId");
            this.type = o.optString("type");
            this.displayPrice = o.optString("price");
            this.title = o.optString("title");
            this.description = o.optString("description");
            this.currencyCode = o.optString("price_currency_code");
            if (o.has("price_amount_micros")) {
                // getInt reads the micros as an int, and dividing by a float gives a float that is
                // then widened to double: 1990000 micros gives 1.99f, stored as about
                // 1.9900000095.
                this.priceAmount = o.getInt("price_amount_micros") / 1E06F;
            } else {
                // Without a micros key the price is zero, even though displayPrice may still hold
                // text.
                this.priceAmount = 0.0;
            }
        } catch (JSONException e) {
            // sneakyThrow always throws; the throw statement only tells the compiler that this
            // path ends.
            throw sneakyThrow(e);
        }
    }

    /**
     * Leaves originalJson, title, description and both type fields null.
     */
    public SkuDetails(String sku, double purchasedPriceAsDouble, String purchasePrice, String purchaseCurrencyCode) {
        this.sku = sku;
        this.displayPrice = purchasePrice;
        this.currencyCode = purchaseCurrencyCode;
        this.priceAmount = purchasedPriceAsDouble;
    }

    @Override
    public final String toString() {
        // Only the direct constructor leaves originalJson null, so objects built that way print
        // their fields.
        if (this.originalJson == null) {
            return "SkuDetails: sku [" + this.sku + "], DispPrice [" + this.displayPrice + "], Price[" + this.priceAmount + "], Currency Code [" + this.currencyCode + "]";
        }
        return "SkuDetails:" + this.originalJson;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
