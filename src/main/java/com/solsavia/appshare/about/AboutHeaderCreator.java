/*
 * Rebuilds AboutHeader objects from a Parcel for the CREATOR field. Each interface method forwards
 * to a typed helper that calls the Parcel constructor or allocates the array.
 */
package com.solsavia.appshare.about;

import android.os.Parcel;
import android.os.Parcelable;

final class AboutHeaderCreator implements Parcelable.Creator {
    @Override
    public AboutHeader createFromParcel(Parcel source) {
        return createHeader(source);
    }
    
    public AboutHeader createHeader(Parcel source) {
        return new AboutHeader(source);
    }
    
    @Override
    public AboutHeader[] newArray(int size) {
        return newHeaderArray(size);
    }
    
    public AboutHeader[] newHeaderArray(int size) {
        return new AboutHeader[size];
    }
}
