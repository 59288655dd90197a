package com.sylato.fleksy.utils.billing;

import com.sylato.fleksy.utils.billing.core.BillingResult;
import com.sylato.fleksy.utils.billing.core.SetupCallback;

/**
 * Called when Fleksy Cloud has been set up. Either reports the result or,
 * when no login is required, sets up the store's billing service.
 * 
 * 
 */
final class LoginAwareSetupListener implements SetupCallback {
    final BillingHelper helper;
    final boolean requireLogin;
    final SetupCallback listener;

    LoginAwareSetupListener(BillingHelper helper, boolean fleksyCloudRequired, SetupCallback cbk) {
        this.helper = helper;
        requireLogin = fleksyCloudRequired;
        listener = cbk;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        // With login required, a cloud failure is reported as 6. Without login, the cloud result
        // is ignored and the store setup runs, so the caller's callback receives the store's
        // result instead.
        if (!result.isSuccess() && requireLogin) {
            listener.onSetupFinished(new BillingResult(6, "Setup fail. User not logged in to Fleksy Colud"));
        } else if (!requireLogin) {

            // billingService is set before this, because setUpAndCheckInventory assigns it ahead
            // of the cloud setup.
            helper.billingService.setCallback(listener);

        } else if (result.isSuccess()) {
            listener.onSetupFinished(new BillingResult(0, "Setup Fleksy Store OK."));
        }
    }
}
