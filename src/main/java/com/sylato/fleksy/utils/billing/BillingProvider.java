/*
 * Base type for store billing back ends. Subclasses connect, launch purchases, resolve activity
 * results, and query purchases and SKU details, reporting through the callback types. It holds the
 * application context and an optional default SKU.
 */
package com.sylato.fleksy.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;
import com.sylato.fleksy.utils.billing.core.InventoryInfoCallback;
import com.sylato.fleksy.utils.billing.core.PurchaseCallback;
import com.sylato.fleksy.utils.billing.core.SetupCallback;

import java.util.Set;

public abstract class BillingProvider
{
    protected Context context;
    protected Class<?> providerClass;
    protected String sku;
    public Inventory inventory;
    
    /**
     * Only the application context is kept, so a provider that outlives an Activity does not
     * retain it. sku ends up as an empty string here, and the two-argument constructor then
     * overwrites it.
     */
    public BillingProvider(final Context context) {
        this.sku = null;
        // providerClass records the runtime subclass, not BillingProvider itself.
        this.providerClass = this.getClass();
        this.context = context.getApplicationContext();
        this.sku = "";
    }
    
    public BillingProvider(final Context context, final String sku) {
        this(context);
        this.sku = sku;
    }
    
    public abstract void launchPurchase(final Activity activity, final String sku, final int requestCode, final PurchaseCallback callback, final String payload);
    
    public abstract boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data);
    
    public abstract void setCallback(final SetupCallback callback);
    
    public abstract void connect();
    
    public abstract void queryPurchases(final InventoryCallback callback, final Inventory inventory);
    
    public abstract void querySkuDetails(final InventoryInfoCallback callback, final Set<String> skus);
    
    /**
     * The base version ignores both arguments; concrete providers may override it.
     */
    public void onPurchaseEvent(final String sku, final PurchaseCallback callback) {
    }
}
