/*
 * Receives an UpdateItemTask's result on the main thread as success or failure.
 */
package com.sylato.fleksy.personalization.cloud.sync;

public abstract class UpdateCallback {
    public abstract void onFailure();

    public abstract void onSuccess();
}
