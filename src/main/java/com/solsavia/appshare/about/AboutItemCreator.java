/*
 * Rebuilds AboutItem objects from a Parcel. Each interface method forwards to a typed helper that
 * calls the Parcel constructor or allocates the array.
 */
package com.solsavia.appshare.about;

import android.os.Parcel;
import android.os.Parcelable;

final class AboutItemCreator implements Parcelable.Creator {
    @Override
    public AboutItem createFromParcel(Parcel source) {
        return createItem(source);
    }
    
    public AboutItem createItem(Parcel source) {
        return new AboutItem(source);
    }
    
    @Override
    public AboutItem[] newArray(int size) {
        return newItemArray(size);
    }
    
    public AboutItem[] newItemArray(int size) {
        return new AboutItem[size];
    }
}
