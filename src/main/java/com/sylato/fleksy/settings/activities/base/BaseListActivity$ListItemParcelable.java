package com.sylato.fleksy.settings.activities.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a single list item across a parcel boundary. It is handed back through
 * onParcelableResult.
 */
public class BaseListActivity$ListItemParcelable implements Parcelable {

        public static final Parcelable.Creator<BaseListActivity$ListItemParcelable> CREATOR = new ListItemParcelableCreator();

        Object item;

        public BaseListActivity$ListItemParcelable(Object item) {
            this.item = item;
        }

        public BaseListActivity$ListItemParcelable(Parcel source) {
            // Reads the one value writeToParcel wrote. The item must be a type Parcel.writeValue
            // supports, or writing throws.
            this.item = source.readValue(Object.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(item);
        }
}
