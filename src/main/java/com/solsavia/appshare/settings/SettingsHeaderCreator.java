/*
 * Rebuilds SettingsHeader objects from a Parcel for the Parcelable framework, delegating to the
 * SettingsHeader Parcel constructor.
 */
package com.solsavia.appshare.settings;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsHeaderCreator implements Parcelable.Creator<SettingsHeader> {

    @Override
    public SettingsHeader createFromParcel(Parcel parcel) {
        return createHeader(parcel);
    }

    public SettingsHeader createHeader(Parcel parcel) {
        return new SettingsHeader(parcel);
    }

    /**
     * The returned array holds only null slots for the framework to fill.
     */
    public SettingsHeader[] newHeaderArray(int size) {
        return new SettingsHeader[size];
    }

    @Override
    public SettingsHeader[] newArray(int size) {
        return newHeaderArray(size);
    }

}
