package com.sylato.fleksy.webstore;

import com.sylato.fleksy.utils.billing.ItemDetails;

import java.util.List;

/**
 * Listen for things like store updates
 */
public abstract class WebStoreListener {
    /**
     * An item has been added to the inventory, update the page
     * @param item  The item that was added
     */
    public void onItemPurchased(ItemDetails item) {};

    /**
     * Your inventory has been queried
     * @param items The items you have
     */
    public abstract void onQueryInventoryFinished(List<ItemDetails> items);

    /**
     * The size of the keyboard has changed
     */
    public void onKeyboardSizeChanged() {};

    /**
     * Something went wrong with this purchase
     * @param sku   The sku that failed
     * @param isFreeItem    Are we trying to claim a free item
     */
     public void onPurchaseFailed(String sku, boolean isFreeItem) {};

    /**
     * You have queried the free store inventory
     * @param items The list of things you have in the free inventory store
     */
    public void onQueryFreeInventoryFinished(List<ItemDetails> items) {};

    /**
     * Prices have been updated in the store
     */
    public abstract void onUpdatePrices();
}
