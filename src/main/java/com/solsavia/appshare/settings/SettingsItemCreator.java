package com.solsavia.appshare.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator used when SettingstItem objects are read back from a Parcel. It delegates to
 * the Parcel constructor.
 */
final class SettingsItemCreator implements Parcelable.Creator<SettingstItem> {

    @Override
    public SettingstItem createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    public SettingstItem createItem(Parcel parcel) {
        return new SettingstItem(parcel);
    }

    public SettingstItem[] newItemArray(int size) {
        return new SettingstItem[size];
    }

    @Override
    public SettingstItem[] newArray(int size) {
        return newItemArray(size);
    }
}
