/*
 * Describes an app version: its code, download URL, latest and must-update flags, device type, and
 * messages per language. getBaseVersion builds one for the running app from DeviceInfo.
 * getVersionMessage picks the message that matches the current locale. The Parcel pair moves the
 * code, the URL, the two flags and the device type, in that order.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.DeviceInfo;
import androidx.annotation.Nullable;

public class Version implements Parcelable {
	public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
		@Override
		public Version createFromParcel(Parcel source) {
			return new Version(source);
		}

		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}
	};
	private int                       code;
	private String                    url;
	private boolean                   latest;
	private boolean                   mustBeUpdated;
	private String                    deviceType;
	private ArrayList<VersionMessages> versionMessages;

	protected Version(Parcel in) {
		this.code = in.readInt();
		this.url = in.readString();
		// Each boolean is one byte, 1 or 0, and any non-zero value reads back as true.
		this.latest = in.readByte() != 0;
		this.mustBeUpdated = in.readByte() != 0;
		this.deviceType = in.readString();
	}

	public Version() {
	}

	/**
	 * brand becomes the device type, and only the version code is filled in. url stays null and
	 * both flags stay false.
	 */
	public static Version getBaseVersion(Context context, String brand) {
		Version version = new Version();
		version.deviceType = brand;
		version.code = DeviceInfo.getVersionCode(context);
		return version;
	}

	@Nullable
	public VersionMessages getVersionMessage(Context context) {

		// The locale is mapped to a LanguageCode first, so a German locale searches for TURKISH. A
		// null message list, or no match, gives null.
		LanguageCode code = LanguageCode.getDefault(context);
		if (versionMessages != null) {
			for (VersionMessages versionMessage : versionMessages) {
				if (versionMessage.getLanguageCode().equals(code))
					return versionMessage;
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	public boolean isMustBeUpdated() {
		return mustBeUpdated;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getUrl() {
		return url;
	}

	public boolean isLatest() {
		return latest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.code);
		dest.writeString(this.url);
		dest.writeByte(this.latest ? (byte) 1 : (byte) 0);
		dest.writeByte(this.mustBeUpdated ? (byte) 1 : (byte) 0);
		dest.writeString(this.deviceType);
	}
}
