/*
 * Carries one local courseware entry (reclass id, courseware id, year, name and the int perc)
 * between Android components by flattening it into a Parcel and rebuilding it through CREATOR.
 */
package com.allenex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalDetailItem implements Parcelable {

	private String reclassId;

	private String cwId;

	private String year;

	private String cwName;

	private int perc;

	public LocalDetailItem() {

	}

	public int getPerc() {
		return perc;
	}

	public void setPerc(int perc) {
		this.perc = perc;
	}

	public String getReclassId() {
		return reclassId;
	}

	public void setReclassId(String reclassId) {
		this.reclassId = reclassId;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCwName() {
		return cwName;
	}

	public void setCwName(String cwName) {
		this.cwName = cwName;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
	 * field in one method without the other shifts every later read and mixes up the values.
	 */
	public LocalDetailItem(Parcel source) {
		this.reclassId=source.readString();
		this.cwId=source.readString();
		this.year=source.readString();
		this.cwName=source.readString();
		this.perc=source.readInt();
	}

	@Override
	public int describeContents() {

		// 0 declares that the parcelled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reclassId);
		dest.writeString(cwId);
		dest.writeString(year);
		dest.writeString(cwName);
		dest.writeInt(perc);
		
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds instances or arrays
	 * from a Parcel.
	 */
	public static final Creator<LocalDetailItem> CREATOR = new Creator<LocalDetailItem>() {

		@Override
		public LocalDetailItem[] newArray(int size) {

			return new LocalDetailItem[size];
		}

		@Override
		public LocalDetailItem createFromParcel(Parcel source) {
			LocalDetailItem mLocalDetailItem = new LocalDetailItem(source);
			
			return mLocalDetailItem;
		}

	};




}
