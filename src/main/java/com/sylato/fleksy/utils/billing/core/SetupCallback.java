/*
 * Callback that receives the result once billing setup has finished.
 */
package com.sylato.fleksy.utils.billing.core;

public interface SetupCallback {
    void onSetupFinished(BillingResult result);
}
