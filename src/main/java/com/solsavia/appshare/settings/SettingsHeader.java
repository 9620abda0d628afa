/*
 * Carries a settings header, made of a title, a position and an untyped item list, through a
 * Parcel. CREATOR rebuilds instances with SettingsHeaderCreator, and the Parcel constructor reads
 * the fields in the order writeToParcel writes them.
 */
package com.solsavia.appshare.settings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SettingsHeader implements Parcelable {
    public static final Creator CREATOR = new SettingsHeaderCreator();
    public int position;
    public String title;
    /**
     * Empty for headers built from a title; after unparceling, it holds whatever readArrayList
     * loads with this class's class loader.
     */
    public ArrayList items;

    public SettingsHeader(Parcel in) {
        this.readFromParcel(in);
    }

    public SettingsHeader(String title, int position) {
        this.items = new ArrayList();
        this.title = title;
        this.position = position;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly: title, items, position. Any mismatch
     * shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        this.title = in.readString();
        this.items = in.readArrayList(SettingsHeader.class.getClassLoader());
        this.position = in.readInt();
    }

    public String toString() {
        // Returns only the title, which may be null if a null title was written.
        return this.title;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeList(this.items);
        dest.writeInt(this.position);
    }
}
