/*
 * Pairs the bundle of attribute values to write with the UpdateCallback for the result.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.os.Bundle;

public final class UpdateRequest {
    public UpdateCallback callback;
    public Bundle values;

    public UpdateRequest(Bundle values, UpdateCallback callback) {
        this.values = values;
        this.callback = callback;
    }
}
