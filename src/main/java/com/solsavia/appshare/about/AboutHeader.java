/*
 * Holds one titled group of about items and lets it travel through a Parcel. writeToParcel and
 * readFromParcel must keep the same order (title, items, subtitle), or fields would be read into
 * the wrong slots.
 */
package com.solsavia.appshare.about;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AboutHeader implements Parcelable {
	
	public String title;
	public String subtitle;
	public ArrayList items;
	
	public AboutHeader() {
		items = new ArrayList();
		title = "";
		subtitle = "";
		
	}
	
	public AboutHeader(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator CREATOR = new AboutHeaderCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(title);
    	dest.writeList(items);
    	dest.writeString(subtitle);
    }
    
    public void readFromParcel(Parcel in) {
    	title = in.readString();
    	// Items are read back with this class's loader so the entries written by writeList can be
    	// recreated.
    	items = in.readArrayList(AboutHeader.class.getClassLoader());
    	subtitle = in.readString();
	}
    
    @Override
	public String toString() {
		return title;
	}
}
