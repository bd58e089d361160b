/*
 * Carries the live state of one bus: labels and codes as strings, its Location, its City, the last
 * update time, a GPS flag and an Info object. It is built only from a Parcel through CREATOR and
 * written back by writeToParcel in the same thirteen-field order. Some getters give fallback
 * values when parts are missing: 0 for coordinates when there is no Location, and "IST" for the
 * city code when there is no City.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.newmodels.liveBusInfo.Info;

public class LiveBus implements Parcelable {

	private                 String  directionDescription;
	private                 String  doorNo;
	private                 String imgUrl;
	private                 String order;
	private                 String elapsedTime;
	private                 String iconType;
	private                 String type;
	/**
	 * A nested Parcelable that may be null. getLatitude and getLongitude check for null before
	 * using it.
	 */
	private                 Location busLocation;
	private                 City       city;
	private                 String lastUpdatedDate;
	private                 String outrunCode;
	private                 boolean isGpsActual;
	private                 Info    info;



	private LiveBus(Parcel in) {
		this.directionDescription = in.readString();
		this.doorNo = in.readString();
		this.imgUrl = in.readString();
		this.order = in.readString();
		this.elapsedTime = in.readString();
		this.iconType = in.readString();
		this.type = in.readString();
		this.busLocation = in.readParcelable(Location.class.getClassLoader());
		this.city = in.readParcelable(City.class.getClassLoader());
		this.lastUpdatedDate = in.readString();
		this.outrunCode = in.readString();
		// The boolean travels as one byte, and any non-zero byte reads back as true. This matches
		// the 1 or 0 written in writeToParcel.
		this.isGpsActual = in.readByte() != 0;
		// Info is read last, so it must also stay last in writeToParcel.
		this.info = in.readParcelable(Info.class.getClassLoader());
	}

	public static final Creator<LiveBus> CREATOR = new Creator<LiveBus>() {
		@Override
		public LiveBus createFromParcel(Parcel in) {
			return new LiveBus(in);
		}

		@Override
		public LiveBus[] newArray(int size) {
			return new LiveBus[size];
		}
	};

	public City getCity() {
		return city;
	}

	/**
	 * The new city is used by getCityCode and is written by writeToParcel.
	 */
	public void setCity(City city) {
		this.city = city;
	}

	public Location getBusLocation() {
		return busLocation;
	}

	public double getLatitude(){
		// Returns 0 instead of throwing when no Location was received. getLongitude below does the
		// same.
		return busLocation == null ? 0 : busLocation.getLatitude();
	}
	public double getLongitude(){
		return busLocation == null ? 0 : busLocation.getLongitude();
	}

	public String getDirectionDescription() {
		return directionDescription;
	}

	public String getDoorNo() {
		return doorNo;
	}

	public String getElapsedTime() {
		return elapsedTime;
	}

	public String getIconType() {
		return iconType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getOrder() {
		return order;
	}

	public String getType() {
		return type;
	}
	public String getCityCode() {
		// Same "IST" fallback as in Line when city is null.
		return city != null ? city.getCode() : "IST";

	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public String getOutrunCode() {
		return outrunCode;
	}


	public Info getInfo() {
		return info;
	}

	public boolean isGpsActual() {
		return isGpsActual;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	// Writes the fields in the same order as the Parcel constructor reads them
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.directionDescription);
		dest.writeString(this.doorNo);
		dest.writeString(this.imgUrl);
		dest.writeString(this.order);
		dest.writeString(this.elapsedTime);
		dest.writeString(this.iconType);
		dest.writeString(this.type);
		dest.writeParcelable(this.busLocation, flags);
		dest.writeParcelable(this.city, flags);
		dest.writeString(this.lastUpdatedDate);
		dest.writeString(this.outrunCode);
		dest.writeByte((byte) (isGpsActual ? 1 : 0));
		dest.writeParcelable(this.info, flags);
	}
}
