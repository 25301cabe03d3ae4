/*
 * Parcelable pair of an ID and a data string, both starting empty. writeToParcel writes mID then
 * mData, and the Parcel constructor reads them in the same order, so the two must stay matched.
 * CREATOR lets Android rebuild single objects and arrays from a Parcel.
 */
package com.melrodor.ott.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class OttData implements Parcelable {

	private String mID = "";
	private String mData = "";
	
	/*
	 * Empty Construct function
	 */
	public OttData(){
		
	}
	
	public OttData(Parcel source){
		this.mID = source.readString();
		this.mData = source.readString();

	}
	
	@Override
	public int describeContents() {
		// No file descriptors are held, so there are no special contents flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mID);
		dest.writeString(this.mData);
	}
	
	/**
	 * Declared with the raw Creator type, so callers get unchecked results.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public OttData createFromParcel(Parcel source) {
            return new OttData(source);
        }
        public OttData[] newArray(int size) {
            return new OttData[size];
        }
    };

}
