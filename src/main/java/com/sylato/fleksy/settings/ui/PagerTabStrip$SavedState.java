package com.sylato.fleksy.settings.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state holding the selected tab index of a PagerTabStrip.
 */
class PagerTabStrip$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PagerTabStrip$SavedState> CREATOR = new SavedStateCreator();
    int position;

    PagerTabStrip$SavedState(Parcel in, byte b) {
        this(in);
    }

    public PagerTabStrip$SavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Reads must mirror writeToParcel: superclass state first, then the position int.
     */
    private PagerTabStrip$SavedState(Parcel in) {
        super(in);
        this.position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.position);
    }
}
