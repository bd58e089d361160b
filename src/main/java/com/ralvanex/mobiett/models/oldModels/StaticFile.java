/*
 * Describes a remote file entry with five strings: update date, URL, name, screen name and
 * platform type. It has no public constructor or setters, so instances come only from a Parcel
 * through CREATOR. The private constructor reads the five strings in the order writeToParcel
 * writes them.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticFile  implements Parcelable {

	private                  String   updateDate;
	private                  String   url;
	private                  String   name;
	private                  String   screenName;
	private                  String   platformType;
	public static final Parcelable.Creator<StaticFile> CREATOR = new Parcelable.Creator<StaticFile>() {
		@Override
		public StaticFile createFromParcel(Parcel source) {
			return new StaticFile(source);
		}

		@Override
		public StaticFile[] newArray(int size) {
			return new StaticFile[size];
		}
	};

	/**
	 * The date and URL stay raw strings; nothing here parses or checks them.
	 */
	private StaticFile(Parcel in) {
		this.updateDate = in.readString();
		this.url = in.readString();
		this.name = in.readString();
		this.screenName = in.readString();
		this.platformType = in.readString();
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getPlatformType() {
		return platformType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.updateDate);
		dest.writeString(this.url);
		dest.writeString(this.name);
		dest.writeString(this.screenName);
		dest.writeString(this.platformType);
	}
}
