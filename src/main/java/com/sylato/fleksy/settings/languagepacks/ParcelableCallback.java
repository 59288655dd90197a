/*
 * Callback with a single method that receives one Parcelable result.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.os.Parcelable;

public interface ParcelableCallback {
    void onParcelableResult(Parcelable parcelable);
}
