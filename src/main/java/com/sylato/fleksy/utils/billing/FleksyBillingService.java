/*
 * Acts as the Fleksy Cloud side of billing. Setup succeeds only when CloudUtils reports a stored
 * email. Purchases are read back through a CloudSyncManager upload request, answered by
 * InventoryResultHandler. An owned SKU is "purchased" by queuing a download, answered by
 * PurchaseResultHandler. Each entry point stores its callback in a field before starting async
 * work, because those handlers read the field back when the reply comes; connect() nulls all three
 * fields. SKU details, launching a purchase and activity results are no-ops here.
 */
package com.sylato.fleksy.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylato.fleksy.personalization.cloud.CloudSyncManager;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.Inventory;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;
import com.sylato.fleksy.utils.billing.core.InventoryInfoCallback;
import com.sylato.fleksy.utils.billing.core.PurchaseCallback;
import com.sylato.fleksy.utils.billing.core.SetupCallback;

import java.util.ArrayList;
import java.util.Set;

public final class FleksyBillingService extends BillingProvider{

    /**
     * setCallback invokes this listener synchronously, so the setup answer arrives before
     * setCallback returns.
     */
    private SetupCallback setupListener;
    PurchaseCallback purchaseListener;
    InventoryCallback inventoryListener;

    public FleksyBillingService(Context ctx) {
        super(ctx);
    }

    @Override
    public void setCallback(SetupCallback cbk) {
        setupListener = cbk;

        // The outcome depends only on whether an email is stored for the cloud account; no network
        // call is made at this step.
        BillingResult r = CloudUtils.hasEmail(context) ? new BillingResult(0, "Setup successful.") : new BillingResult(6, "Setup failed. User not logged in!");
        setupListener.onSetupFinished(r);
    }

    @Override
    public void querySkuDetails(InventoryInfoCallback listener, Set<String> keys) {
    }

    @Override
    public void queryPurchases(InventoryCallback cbk, Inventory result) {
        inventoryListener = cbk;

        // Without a stored email the callback is answered at once with a null inventory, so every
        // listener downstream must accept null.
        if(!CloudUtils.hasEmail(context)) {
            inventoryListener.onInventoryQueried(new BillingResult(6, "Inventory refresh error. User not logged in"), null);
            return;
        }

        //Fetch the list of purchases from Fleksy Cloud.
        CloudSyncManager.getInstance(context).queueUpload(new InventoryResultHandler(this), new String[0]);
    }

    @Override
    public void onPurchaseEvent(String sku, PurchaseCallback cbk) {
        purchaseListener = cbk;

        InventoryManager im = InventoryManager.getInstance(context);
        // Only SKUs the InventoryManager already counts as owned are requested; an unowned SKU
        // gets an immediate failed result with a null purchase.
        if(im.isSkuOwned(sku)) {
            ArrayList<String> fileList = new ArrayList<String>();
            fileList.add(sku);

            Bundle downloadInfo = new Bundle();
            // The SKU is sent under "free_themes", one of the keys InventoryResultHandler reads
            // purchases from.
            downloadInfo.putStringArrayList("free_themes", fileList);

            CloudSyncManager.getInstance(context).queueDownload(downloadInfo, new PurchaseResultHandler(this, sku));
        }else {
            purchaseListener.onPurchaseFinished(new BillingResult(6, "Purchase failed."), null);
        }
    }


    @Override
    public void launchPurchase(Activity activity, String skuId, int requestCode, PurchaseCallback cbk, String em) {
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This service starts no activity, so it never consumes a result.
        return false;
    }

    @Override
    public void connect() {
        // Clears every stored callback; a cloud reply delivered after this finds its listener
        // field null.
        purchaseListener = null;
        inventoryListener = null;
        setupListener = null;
    }
}
