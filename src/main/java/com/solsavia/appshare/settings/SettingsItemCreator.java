package com.solsavia.appshare.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator used when SettingsItem objects are read back from a Parcel. It delegates to
 * the Parcel constructor.
 */
final class SettingsItemCreator implements Parcelable.Creator<SettingsItem> {

    @Override
    public SettingsItem createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    public SettingsItem createItem(Parcel parcel) {
        return new SettingsItem(parcel);
    }

    public SettingsItem[] newItemArray(int size) {
        return new SettingsItem[size];
    }

    @Override
    public SettingsItem[] newArray(int size) {
        return newItemArray(size);
    }
}
