/*
 * Moves a settings entry through a Parcel. The Parcel constructor delegates to readFromParcel, so
 * restoring an item and refilling an existing one share a single read path. toString yields the
 * title.
 */
package com.solsavia.appshare.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable settings entry holding a title, an item id and an icon resource.
 */
public class SettingsItem implements Parcelable {
    public static final Creator CREATOR = new SettingsItemCreator();
    public String title;
    public int iconRes;
    public int id;

    public SettingsItem(Parcel in) {
        this.readFromParcel(in);
    }

    public SettingsItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The read order must mirror writeToParcel: title, iconRes, id.
     */
    public void readFromParcel(Parcel in) {
        this.title = in.readString();
        this.iconRes = in.readInt();
        this.id = in.readInt();
    }

    /**
     * Returns null when title is null.
     */
    public String toString() {
        return this.title;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.iconRes);
        dest.writeInt(this.id);
    }
}
