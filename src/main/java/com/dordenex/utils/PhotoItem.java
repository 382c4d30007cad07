package com.dordenex.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo: its file path ("" marks the add-picture slot) and whether it is selected (1) or not (0).
 */
public class PhotoItem implements Parcelable {

	private String photoPath;
	private int selected;

	public PhotoItem(String photoPath, int selected) {
		this.photoPath = photoPath;
		this.selected = selected;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public int isSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
		dest.writeInt(selected);
	}

	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
		public PhotoItem createFromParcel(Parcel in) {
			return new PhotoItem(in.readString(), in.readInt());
		}

		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};
}
