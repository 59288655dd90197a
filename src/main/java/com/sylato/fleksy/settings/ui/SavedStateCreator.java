package com.sylato.fleksy.settings.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel factory behind PagerTabStrip.SavedState.CREATOR. The byte argument only selects the
 * package-visible constructor.
 */
final class SavedStateCreator implements Parcelable.Creator {
    SavedStateCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new PagerTabStrip.SavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PagerTabStrip.SavedState[size];
    }
}
