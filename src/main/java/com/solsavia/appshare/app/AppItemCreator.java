/*
 * Rebuilds AppItem objects from a Parcel for Android's Parcelable mechanism. createFromParcel
 * delegates to createItem, which calls AppItem's Parcel constructor, and newArray delegates to
 * newItemArray.
 */
package com.solsavia.appshare.app;

import android.os.Parcel;
import android.os.Parcelable;

final class AppItemCreator implements Parcelable.Creator {

        public AppItem createItem(Parcel source) {
            return new AppItem(source);
        }

        public AppItem[] newItemArray(int size) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newItemArray(size);
        }
    }
