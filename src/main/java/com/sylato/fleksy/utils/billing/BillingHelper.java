package com.sylato.fleksy.utils.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

import com.sylato.licensing.verify.LicenseStatus;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.amazon.AmazonBillingService;
import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.InventoryCallback;
import com.sylato.fleksy.utils.billing.core.InventoryInfoCallback;
import com.sylato.fleksy.utils.billing.core.PlayBillingService;
import com.sylato.fleksy.utils.billing.core.PurchaseCallback;
import com.sylato.fleksy.utils.billing.core.SetupCallback;
import com.sylato.fleksy.utils.billing.alt.SamsungBillingService;

/**
 * Sets up the {@link BillingProvider} of the current store together with
 * Fleksy Cloud, restores the user's inventory and starts purchases.
 */

/*
 * Flow: {@link BillingHelper#startSetup()} calls
 * {@link BillingHelper#setUpAndCheckInventory(SetupCallback, boolean)}, which picks a
 * {@link BillingProvider} for the selected store and sets up Fleksy Cloud with a
 * {@link LoginAwareSetupListener}. The {@link SetupListener} then queries the SKU details,
 * answered at the {@link InventoryInfoListener}, which queries the Fleksy Cloud inventory
 * ({@link InventoryRefreshListener}) and then the store purchases ({@link InventoryQueryListener}).
 */

public final class BillingHelper {

    /**
     * Tag name for this helper's log output.
     */
    private final String logTag = "FleksyBilling";
    /**
     * Passed as the request code of every paid purchase started through PaidItemPurchaseListener.
     */
    protected final int requestCode = 6605;
    public BillingProvider billingService; //The billing controller
    FleksyBillingService billing;
    InventoryManager store; //The inventory model.
    /**
     * The listeners are created once per helper and keep a reference to it, so every step of one
     * setup chain reports back to the same helper.
     */
    InventoryCallback setupListener = new InventoryRefreshListener(this);
    InventoryCallback inventoryListener = new InventoryQueryListener(this);
    InventoryInfoCallback inventoryInfoListener = new InventoryInfoListener(this);
    PurchaseCallback purchaseListener = new PurchaseResultListener(this);
    Context context; //The context
    public Dialog progressDialog; //Whenever there is a process, a small dialog box pops up and displays a progress wheel
    Activity activity;
    /**
     * Set by dispose. Read only to decide whether a NullPointerException during setup is worth
     * logging.
     */
    private boolean disposed;
    /**
     * Both flags are false after construction. Callers set them before startSetup to get the
     * progress wheel and the error toasts.
     */
    public boolean showProgress;
    public boolean showErrors;

    private String publicKey;

    /**
     * Constructor. Creates the helper's dependencies.
     * @param activity {@link Activity} from where in-app-billing is called.
     *
     */
    public BillingHelper(Activity activity){

        this.activity = activity;
        context = activity.getApplicationContext();
        store = InventoryManager.getInstance(context);
        disposed = false;
        // showProgress must be set before startSetup runs, because showProgressDialog reads it
        // only once.
        showErrors = showProgress = false;

        // The key is put together from several parts
        publicKey = new StringBuilder()
                .append(LicenseStatus.isLicensed(context)
                ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnWuhjAb+zKo/7Y9bKs5FGXzod9uKPpmSHgXqsYM+dN1M1P73sAAS7PD7ojHAqLC82SIjm"
                : "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnqxBN7lj5M8Oyzkt8FzRkZBsRP4VXgY3v0T9Hvnwna9vRqBvY8")
                .append(LicenseStatus.isLicensed(context)
                ? "JH1/kt9RJ2KnAMo08lz7qokOVFZZI9RXRyTug4nDTOAhDkB9XjSOFDpP8AaJJs3BfQ704oBfZgEWu1LlhAPabW/wvblfxl3SwaXJQP+WGhMqrdNWvROIA"
                : "bFopHocXiwgzSPL6cGa9r2GieqBqWBMewGuITOy4hiT9p8xgK1pNj5Fl/xFR9zzFQIKXn69TdcYdJAMv96K4UQ12SuUY7uf1aFEgP7gF/8Fv7GEe2/wJstY4prIpJQI2JQZVUX69xiRYL")
                .append(LicenseStatus.isLicensed(context) ? "voiQj/BdeoH/dPdCTP+sUXNaBgZ0hIorsABvzfRc0IfsXAqkmx9SCOJFdMo8"
                : "aODluDKgBNQlsxBVI0+xVSlkWomuPK48PtJW/MYZYEX76OdHHpM6PRmjNP6XjYz8mILid4fp9RJWOBjGZ5/Nt4nB0lequd")
                .append(FLVars.getLastPartOfPublicKey(context)).toString();
        // The key is only handed to PlayBillingService. The Fleksy Cloud service is created for
        // every store.
        billing = new FleksyBillingService(context);

    }

    /**
     * Passing false means no Fleksy Cloud login is required, so a failed cloud setup still goes on
     * to store setup and the inventory query.
     */
    public final void startSetup() {
        progressDialog = showProgressDialog();
        setUpAndCheckInventory(new SetupListener(this), false);
    }

    /**
     * Sets up the billing service of the current store and then Fleksy Cloud.
     * @param cbk A setup callback that is executed after the setup is finished.
     * @param fleksyCloudRequired Whether the user has to be logged in to Fleksy Cloud.
     */
    public void setUpAndCheckInventory(final SetupCallback cbk, final boolean fleksyCloudRequired) {
        try {
            // An unknown store reports result 6 to the callback, and Fleksy Cloud setup is never
            // started.
            if(store.isGoogleStore()) {
                this.billingService = new PlayBillingService(context, publicKey);
            }else if(store.isAmazonStore()) {
                this.billingService = new AmazonBillingService(context);
            }else if(store.isSamsungStore() || store.isSamsungGiftsStore()) {
                this.billingService = new SamsungBillingService(context);
            }else {
                cbk.onSetupFinished(new BillingResult(6, "Setup fail Unknown Store."));
                return;
            }

            // This runs after billingService is assigned because LoginAwareSetupListener calls
            // setCallback on it. FleksyBillingService answers synchronously, so the whole chain
            // may run inside this call.
            this.billing.setCallback(new LoginAwareSetupListener(this, fleksyCloudRequired, cbk));
        }catch(NullPointerException e) {
            // Once the helper is disposed, billingService is null, so a NullPointerException here
            // is expected and is not logged.
            if(!disposed) {
                AnalyticsTracker.init(context);
                AnalyticsTracker.logException(e);
            }
        }catch (Exception e) {
            (new StringBuilder("setUpAndCheckInventory problem: ")).append(e.getMessage());
            AnalyticsTracker.init(context);
            AnalyticsTracker.logException(e);
            // Any other failure falls back to querying only the Fleksy Cloud inventory.
            queryInventory();
        }

    }

    /**
     * Queries the purchases the user has made through Fleksy Cloud.
     * Disposes of the helper if the query can not be started.
     */
    void queryInventory() {
        try {
            // No inventory is passed in, so the cloud query starts empty. Its result goes to
            // InventoryRefreshListener, which then queries the store.
            billing.queryPurchases(this.setupListener, null);
        } catch (Exception e) {
            AnalyticsTracker.init(context);
            AnalyticsTracker.logException(e);
            // If the query cannot even be started, the flow ends and the dialog is dismissed.
            dispose();
        }
    }

    /** 
     * 
     * Message to user letting them know if there is a store process that is taking place
     * @return The dialog we are going to return
     */
    public Dialog showProgressDialog() {
        // Returns null when there is no activity or showProgress is false. dismissDialog accepts a
        // null dialog.
        Dialog d = null;
        if (activity != null && showProgress) {
            d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
            // A transparent background leaves only the wheel visible. The dialog cannot be
            // cancelled, so it stays until dismissDialog runs.
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.setContentView(progress);
            d.setCancelable(false);
            d.show();
        }
        
        return d;
    }

    /**
     * Dismisses the progress dialog if it is showing.
     */

    void dismissDialog() {
        try {
            // Dismissing can throw once the activity's window is gone, so the exception is logged
            // instead of propagated.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            AnalyticsTracker.init(context);
            AnalyticsTracker.logException(e);
        } catch (Exception e) {
            AnalyticsTracker.init(context);
            AnalyticsTracker.logException(e);
        } finally {
            // Cleared in every case, so a second call does nothing.
            progressDialog = null;
        }
    }

    /**
     * Disposes of the billing helper: releases the billing service and
     * dismisses the progress dialog.
     */
    public final synchronized void dispose() {
        // Set first, so a NullPointerException raised by callbacks still in flight is not logged.
        disposed = true;
        if(billingService!=null){
            this.billingService.connect();
        }
        // The listeners check billingService for null to detect that the helper has been disposed
        // and drop late results.
        this.billingService = null;
        dismissDialog();
    }


}
