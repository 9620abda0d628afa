/*
 * Carries one about-screen entry between components. It writes its three strings and its extras
 * map to a Parcel in a fixed order, and reads them back through the Parcel constructor or
 * readFromParcel. CREATOR rebuilds instances on the receiving side.
 */
package com.solsavia.appshare.about;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One entry of an about screen, passed between components as a Parcelable. Text fields start
 * empty, because AboutXmlHandler appends changelog lines to subtitle and the fragments call
 * link.contains.
 */
public class AboutItem implements Parcelable {

    public String title;
    public String subtitle;
    public String link;
    /**
     * A raw map written with writeMap, so its values must be types a Parcel can hold.
     */
    public HashMap extras;

    public AboutItem() {
        title = "";
        subtitle = "";
        link = "";
        extras = new HashMap();
    }

    public AboutItem(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new AboutItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel must read in this same order.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(link);
        dest.writeMap(extras);
    }

    public void readFromParcel(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        link = in.readString();
        // The class loader lets readHashMap rebuild values of this app's own Parcelable types.
        extras = in.readHashMap(AboutItem.class.getClassLoader());
    }
}
