/*
 * Holds the running device's details, its tokens and its app Version, and sends them between
 * Android components as a Parcel. The public constructor reads brand, model and OS version from
 * DeviceInfo and sets the type to the Android constant. A parceled copy is rebuilt field by field
 * through CREATOR and the protected constructor. The read order and the write order must match
 * exactly, because a Parcel carries no field names.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DeviceInfo;

public class Device implements Parcelable {
	public static final  String DEVICE_TYPE_ANDROID = "ANDROID";
	public static final  String DEVICE_TYPE_HUAWEI  = "HUAWEI";
	/**
	 * The Android framework looks up CREATOR by name to rebuild Device objects. newArray only
	 * allocates an array of nulls.
	 */
	public static final  Parcelable.Creator<Device>    CREATOR = new Parcelable.Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel source) {
			return new Device(source);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};
	private              int                                 id;
	private              String                              lastLogin;
	private              String                              token;
	private              String                              hardToken;
	private              String                              brand;
	private              String                              model;
	private              String                              osVersion;
	private              Version                             version;
	private              String                              type;
	private              String                              sessionToken;

	/**
	 * id, lastLogin and sessionToken are not set here, so they stay 0 and null. This constructor
	 * always sets the type to ANDROID, never to HUAWEI.
	 */
	public Device(String token, Version version, String hardToken) {
		this.token = token;
		this.version = version;
		this.brand = DeviceInfo.getBrand();
		this.model = DeviceInfo.getModel();
		this.osVersion = DeviceInfo.getOsVersion();
		this.hardToken = hardToken;
		this.type = DEVICE_TYPE_ANDROID;
	}

	// Reads the fields in the same order as writeToParcel writes them
	protected Device(Parcel in) {
		this.lastLogin = in.readString();
		this.token = in.readString();
		this.brand = in.readString();
		this.model = in.readString();
		this.osVersion = in.readString();
		// The Version is nested as its own Parcelable and read with Version's class loader, so the
		// framework can find Version's CREATOR.
		this.version = in.readParcelable(Version.class.getClassLoader());
		this.type = in.readString();
		this.sessionToken = in.readString();
		this.id = in.readInt();
		this.hardToken = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public Version getVersion() {
		return version;
	}

	public String getHardToken() {
		return hardToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.lastLogin);
		dest.writeString(this.token);
		dest.writeString(this.brand);
		dest.writeString(this.model);
		dest.writeString(this.osVersion);
		// flags are passed on, so the nested Version is written with the same flags as this
		// object.
		dest.writeParcelable(this.version, flags);
		dest.writeString(this.type);
		dest.writeString(this.sessionToken);
		// id is the only int and sits between the strings. Moving it on one side only would shift
		// every later read.
		dest.writeInt(this.id);
		dest.writeString(this.hardToken);
	}

	public static String getDeviceTypeAndroid() {
		return DEVICE_TYPE_ANDROID;
	}
}
