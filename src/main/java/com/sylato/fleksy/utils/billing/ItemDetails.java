/*
 * Holds catalog data for one stickerpack or theme: display text, type, SKU, price and currency, an
 * optional JSON details object and a list of SKUs.
 */
package com.sylato.fleksy.utils.billing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A general class for holding data about a stickerpack or theme.
 * 
 * 
 */
public final class ItemDetails {
    String    title       = "";
    String    description = "";
    public String    type        = "";
    public String    sku         = "";
    public String    currency    = "";
    public double priceAmount    = 0;
    public JSONObject details;
    boolean           loaded      = false;
    /**
     * Starts empty; the two-argument constructor seeds it with one SKU and loadSkuList replaces
     * its contents.
     */
    List<String>      skuList     = new ArrayList<String>();
    public boolean    free;

    public ItemDetails() {
        super();
    }

    public ItemDetails(final String sku, final boolean free) {
        this();
        skuList.add(sku);
        this.free = true;
    }

    public final void loadSkuList(final JSONArray array) {
        // Cleared first so the list mirrors the array. If getString throws at index i, entries 0
        // to i-1 stay and the rest are dropped.
        skuList.clear();

        try {
            for (int i = 0; i < array.length(); i++)
                skuList.add(array.getString(i));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean hasDetails() {
        // Reports whether a details object has been assigned; nothing in this class assigns it.
        return details != null;
    }

    public final boolean isSlotType() {
        // Substring match: a type of "premium_slot" counts, as does "slot" alone.
        return type.contains("slot");
    }
}
