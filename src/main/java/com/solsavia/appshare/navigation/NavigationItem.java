/*
 * Lets a drawer entry travel through a Parcel. writeToParcel writes title, icon and id, and the
 * Parcel constructor reads them back in that same order.
 */
package com.solsavia.appshare.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One drawer entry: its title, icon and page id. Written to a Parcel in field order and read back
 * through NavigationItemCreator.
 */
public class NavigationItem implements Parcelable {

    public static final Parcelable.Creator<NavigationItem> CREATOR = new NavigationItemCreator();

    public String title;
    public int icon;
    public int id;

    public NavigationItem(String title, int icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    /**
     * Package-private so that NavigationItemCreator can build an item from a Parcel. The reads
     * must match the writes one for one, or the values shift.
     */
    NavigationItem(Parcel source) {
        title = source.readString();
        icon = source.readInt();
        id = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
