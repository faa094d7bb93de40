/*
 * Holds one scheduled local notification and makes it Parcelable so the service can carry it in
 * intent extras as "data0", "data1" and so on. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them: two strings, an int, a double, then an int. CREATOR
 * builds new instances through that constructor.
 */
package com.elvivo.core;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalPushData implements Parcelable{
	public String mNameString;
	
	public String mMsgString;
	
	public int  mRepeatType;//0,无重复，1 按天，2按周
	
	/**
	 * Due time in seconds since the epoch, kept as a double so fractions survive. It is compared
	 * with System.currentTimeMillis()/1000.0.
	 */
	public double  mPushTime;
	
	/**
	 * mGroup is the notification id, so entries with the same group replace each other's
	 * notification.
	 */
	public int mGroup;
	
	public LocalPushData( String mNameString, String mMsgString, int mRepeatType,double mPushTime, int mGroup)
	{
		super();
		this.mNameString =   mNameString;
		this.mMsgString =   mMsgString;
		this.mRepeatType = mRepeatType;
		this.mPushTime = mPushTime;
		this.mGroup  = mGroup;
	}

	/**
	 * Swapping the order of any two reads here shifts every later field, so the order must change
	 * together with writeToParcel.
	 */
	public LocalPushData(Parcel in )
	{
		super();
		mNameString=  in.readString();
		mMsgString=  in.readString();
		mRepeatType = in.readInt();
		mPushTime = in.readDouble();
		mGroup  = in.readInt();
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(mNameString);
		 dest.writeString(mMsgString);
		 dest.writeInt(mRepeatType);
		 dest.writeDouble(mPushTime);
		 dest.writeInt(mGroup);
	}
	
	public static final Parcelable.Creator<LocalPushData> CREATOR = new Parcelable.Creator<LocalPushData>() {
		   public LocalPushData createFromParcel(Parcel in) {
		       return new LocalPushData(in);
		   }

		   public LocalPushData[] newArray(int size) {
		       return new LocalPushData[size];
		   }
		};
};
