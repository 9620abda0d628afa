/*
 * Parcelable.Creator for NavigationItem: createFromParcel and newArray forward to createItem and
 * createArray, which call the Parcel constructor and allocate an array of the given size.
 */
package com.solsavia.appshare.navigation;

import android.os.Parcel;
import android.os.Parcelable;

final class NavigationItemCreator implements Parcelable.Creator<NavigationItem> {
    public NavigationItem createItem(Parcel source) {
        return new NavigationItem(source);
    }

    public NavigationItem[] createArray(int size) {
        return new NavigationItem[size];
    }

    @Override
    public NavigationItem createFromParcel(Parcel source) {
        return createItem(source);
    }

    @Override
    public NavigationItem[] newArray(int size) {
        return createArray(size);
    }
}
