/*
 * Describes an installed app for the lists and for passing between components, written to a Parcel
 * field by field. Each item carries its own sorting key, so compareTo orders by the mode of the
 * item it is called on. Every item in a list needs the same sortMode for the list to sort
 * consistently.
 */
package com.solsavia.appshare.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed app. Items are equal by package name and ordered by sortMode, which takes the
 * values of pref_app_sort: 0 name, 1 package name, 2 size (largest first), 3 install date (newest
 * first).
 */
public class AppItem implements Parcelable, Comparable<AppItem> {

    public static final Parcelable.Creator CREATOR = new AppItemCreator();

    public String name, packageName, sourceDir;
    public long size, installDate;
    public int versionCode;
    // PNG bytes, or null
    public byte[] icon;
    // 0 launchable, 1 system, 2 no launcher entry
    public int type;
    public boolean selected;
    public int sortMode;

    public AppItem() {
    }

    /**
     * Reads in the same order writeToParcel writes; a change to either must change both.
     */
    AppItem(Parcel source) {
        name = source.readString();
        packageName = source.readString();
        sourceDir = source.readString();
        size = source.readLong();
        installDate = source.readLong();
        versionCode = source.readInt();
        // createByteArray gives back null when a null array was written, so a missing icon
        // survives the trip.
        icon = source.createByteArray();
        type = source.readInt();
        // The boolean travels as an int, 1 for true.
        selected = source.readInt() == 1;
        sortMode = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(sourceDir);
        dest.writeLong(size);
        dest.writeLong(installDate);
        dest.writeInt(versionCode);
        dest.writeByteArray(icon);
        dest.writeInt(type);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(sortMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode use only packageName, which must not be null; items that differ in
        // other fields still match.
        return other instanceof AppItem && packageName.equals(((AppItem) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public int compareTo(AppItem other) {
        int result = 0;
        // With sortMode 2, sizes 10 and 20 give Long(20).compareTo(10) = 1, so the item of size 10
        // sorts after the larger one.
        if (sortMode == 0)
            result = name.compareToIgnoreCase(other.name);
        else if (sortMode == 2)
            result = Long.valueOf(other.size).compareTo(size);
        else if (sortMode == 3)
            result = Long.valueOf(other.installDate).compareTo(installDate);
        // Ties, and sort mode 1, go by package name, so only equal items compare as 0.
        return result != 0 ? result : packageName.compareTo(other.packageName);
    }
}
