/*
 * Receives a FetchItemTask's result; onSuccess gets the item's attributes as a Bundle.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.os.Bundle;

public abstract class FetchCallback {
    public abstract void onFailure();

    public abstract void onSuccess(Bundle bundle);
}
