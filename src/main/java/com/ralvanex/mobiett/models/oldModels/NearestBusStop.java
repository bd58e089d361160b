/*
 * Pairs a BusStop with a distance and the list of BusLineCode items for that stop, and parcels
 * them in the order stop, distance, list. The fields are package-private and have no setters here.
 * The only constructor reads from a Parcel.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;

import java.util.ArrayList;

public class NearestBusStop implements Parcelable {
	BusStop busStop;
	double   distance;
	ArrayList<BusLineCode> busStopFindAllBusLines;

	private NearestBusStop(Parcel in) {
		busStop = in.readParcelable(BusStop.class.getClassLoader());
		distance = in.readDouble();
		// Uses BusLineCode.CREATOR to rebuild each element written by writeTypedList. A null list
		// reads back as null.
		busStopFindAllBusLines = in.createTypedArrayList(BusLineCode.CREATOR);
	}

	public static final Creator<NearestBusStop> CREATOR = new Creator<NearestBusStop>() {
		@Override
		public NearestBusStop createFromParcel(Parcel in) {
			return new NearestBusStop(in);
		}

		@Override
		public NearestBusStop[] newArray(int size) {
			return new NearestBusStop[size];
		}
	};


	public ArrayList<BusLineCode> getBusStopFindAllBusLines() {
		return busStopFindAllBusLines;
	}

	public BusStop getBusStop() {
		return busStop;
	}

	public double getDistance() {
		return distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.busStop, flags);
		dest.writeDouble(this.distance);
		dest.writeTypedList(busStopFindAllBusLines);
	}
}
