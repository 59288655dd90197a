/*
 * Adapts the Samsung in-app purchase helper to the app's BillingProvider interface. Each request
 * method stores the caller's callback in a field and passes this object to the helper as the
 * listener. The matching callback later turns the helper's value objects into an Inventory,
 * Purchase or SkuDetails and reports a BillingResult. setCallback must run before any request,
 * because it creates the helper that the request methods use without a null check. Only one
 * callback of each kind is held, so a second request of the same kind before the first answer
 * replaces the first callback, and connect() releases the helper and clears all three.
 */
package com.sylato.fleksy.utils.billing.alt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.sylato.fleksy.utils.billing.BillingProvider;
import com.sylato.fleksy.utils.billing.InventoryManager;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;
import com.sylato.fleksy.utils.billing.core.InventoryInfoCallback;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.PurchaseCallback;
import com.sylato.fleksy.utils.billing.core.Purchase;
import com.sylato.fleksy.utils.billing.core.SetupCallback;
import com.sylato.fleksy.utils.billing.core.SkuDetails;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public final class SamsungBillingService extends BillingProvider implements OnGetInboxListener, OnGetItemListener, OnPaymentListener {
    private SamsungIapHelper iapHelper = null;
    private InventoryCallback inventoryListener;
    /**
     * Chosen once in the constructor and sent with every inbox, item and purchase request.
     */
    private String itemGroupId;
    private PurchaseCallback purchaseListener;
    private InventoryInfoCallback skuListener;

    @Override
    public final void a(ErrorVo errorVo, ArrayList<InboxVo> arrayList) {
        // An error code of 0 is the only case treated as success; any other code reports result
        // code 6 with a null inventory.
        if (errorVo.a() == 0) {
            Inventory inventory = new Inventory();
            for (InboxVo inventoryVo : arrayList) {
                String orderId = inventoryVo.e();
                String sku = inventoryVo.a();
                Date date = null;
                try {
                    // Parses with the default locale's date format, so a string in any other
                    // format throws ParseException.
                    date = DateFormat.getDateInstance().parse(inventoryVo.f());
                } catch (ParseException e) {
                    // an unparsable date leaves the purchase undated
                } finally {
                    // Because this sits in finally, the purchase is added whether or not parsing
                    // succeeded, with a null date on failure; every purchase here gets false as
                    // its last argument.
                    inventory.addPurchase(new Purchase(sku, orderId, date, false));
                }
            }
            // this.inventory is the set passed to queryPurchases, and its entries are merged into
            // the fresh inventory so the listener gets both; a null set is skipped.
            if (this.inventory != null) {
                inventory.addEntries(this.inventory.getEntries());
            }
            this.inventoryListener.onInventoryQueried(new BillingResult(0, "Inventory check successful."), inventory);
            return;
        }
        this.inventoryListener.onInventoryQueried(new BillingResult(6, "Inventory failed."), null);
    }

    @Override
    public final void a(ErrorVo errorVo, PurchaseVo purchaseVo) {
        if (errorVo.a() == 0) {
            Date date = null;
            String orderId = purchaseVo.e();
            String sku = purchaseVo.a();
            try {
                date = DateFormat.getDateInstance().parse(purchaseVo.f());
            } catch (ParseException e) {
                // an unparsable date leaves the purchase undated
            } finally {
                // Because this sits in finally, the listener is called once with a Purchase even
                // when the date could not be parsed.
                this.purchaseListener.onPurchaseFinished(new BillingResult(0, "Purchase successful."), new Purchase(sku, orderId, date, false));
            }
        } else {
            this.purchaseListener.onPurchaseFinished(new BillingResult(6, "Purchase failed."), null);
        }
    }

    @Override
    public final void b(ErrorVo errorVo, ArrayList<ItemVo> arrayList) {
        if (errorVo.a() == 0) {
            Inventory inventory = new Inventory();
            for (ItemVo itemVo : arrayList) {
                String displayPrice = itemVo.c();
                double price = itemVo.b();
                String sku = itemVo.a();
                String currencyCode = itemVo.d();
                // These SkuDetails keep no JSON, so their toString prints the fields instead.
                inventory.addSkuDetails(new SkuDetails(sku, price, displayPrice, currencyCode));
            }
            this.skuListener.onInventoryInfoQueried(new BillingResult(0, "Inventory check successful."), inventory);
        } else {
            this.skuListener.onInventoryInfoQueried(new BillingResult(6, "Inventory failed."), null);
        }
    }

    public SamsungBillingService(Context context) {
        super(context);
        // The group id depends on whether InventoryManager reports the Samsung store, and it does
        // not change afterwards.
        this.itemGroupId = InventoryManager.getInstance(context).isSamsungStore() ? "YOUR_ITEM_GROUP_ID" : "YOUR_OTHER_ITEM_GROUP_ID";
    }

    @Override
    public final void queryPurchases(InventoryCallback listener, Inventory skusOwned) {
        this.inventoryListener = listener;
        // Kept so the inbox callback can merge these entries into its result.
        this.inventory = skusOwned;
        this.iapHelper.a(this.itemGroupId, 1, InventoryManager.getInstance(this.context).getItemCount(), "", "", this);
    }

    @Override
    public final void querySkuDetails(InventoryInfoCallback listener, Set<String> skuList) {
        this.skuListener = listener;
        // Only the size of skuList goes to the helper, not the names it holds.
        this.iapHelper.a(this.itemGroupId, 1, skuList.size(), "00", 0, this);
    }

    @Override
    public final void launchPurchase(Activity activity, String sku, int resultCode, PurchaseCallback listener, String payload) {
        this.purchaseListener = listener;
        this.iapHelper.a(this.itemGroupId, sku, true, this);
    }

    @Override
    public final void setCallback(SetupCallback listener) {
        this.iapHelper = SamsungIapHelper.a(this.context, 0);
        // Success is reported right after the helper is created, without waiting for any helper
        // callback.
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, so no activity result is handled by this provider.
        return false;
    }

    @Override
    public final void connect() {
        // The guard lets this run more than once; after it runs, requests need setCallback again
        // to recreate the helper.
        if (this.iapHelper != null) {
            this.iapHelper.e();
            this.iapHelper = null;
        }
        this.inventoryListener = null;
        this.purchaseListener = null;
        this.skuListener = null;
    }
}
