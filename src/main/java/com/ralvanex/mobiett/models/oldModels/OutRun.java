/*
 * Holds the code, description, name and id of an outrun as read-only strings, and moves them
 * through a Parcel in that order.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

public class OutRun implements Parcelable {
	private                  String   code;
	private                  String   description;
	private                  String   name;
	private                  String   id;

	/**
	 * The four reads must follow writeToParcel's order: code, description, name, id. Here id is a
	 * String, unlike the int id in Line.
	 */
	private OutRun(Parcel in) {
		this.code = in.readString();
		this.description = in.readString();
		this.name = in.readString();
		this.id = in.readString();
	}

	/**
	 * The constructor is private, so CREATOR is the only way to create an instance.
	 */
	public static final Creator<OutRun> CREATOR = new Creator<OutRun>() {
		@Override
		public OutRun createFromParcel(Parcel in) {
			return new OutRun(in);
		}

		@Override
		public OutRun[] newArray(int size) {
			return new OutRun[size];
		}
	};

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code);
		dest.writeString(this.description);
		dest.writeString(this.name);
		dest.writeString(this.id);
	}
}
