/*
 * Parcelable creator that rebuilds BaseListActivity.ListItemParcelable instances from a Parcel and
 * allocates typed arrays of them.
 */
package com.sylato.fleksy.settings.activities.base;

import android.os.Parcel;
import android.os.Parcelable;

final class ListItemParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new BaseListActivity.ListItemParcelable(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BaseListActivity.ListItemParcelable[size];
    }
}
