/*
 * Describes a bus expected at a stop: its Line, door number, time to the stop, string properties,
 * a guess type and outrun data. Objects come only from a Parcel through CREATOR. The protected
 * constructor reads the eight fields in the exact order writeToParcel writes them. The nested Line
 * and BusOutRun objects use their own Parcelable code.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LiveBusLine implements Parcelable {
	public static final  android.os.Parcelable.Creator<LiveBusLine> CREATOR = new Creator<LiveBusLine>() {
		@Override
		public LiveBusLine createFromParcel(Parcel source) {
			return new LiveBusLine(source);
		}

		@Override
		public LiveBusLine[] newArray(int size) {
			return new LiveBusLine[size];
		}
	};
	private              String        dataType;
	private              Line          line;
	private              String        doorNo;
	private              int           timeToStop;
	private              ArrayList<String>       properties;
	private              int           guessType;
	private              BusOutRun     busOutrun;
	private              String        outrunCode;

	protected LiveBusLine(Parcel in) {
		dataType = in.readString();
		// Line is read with its own class loader so that Line.CREATOR can be found. It comes back
		// null if null was written.
		line = in.readParcelable(Line.class.getClassLoader());
		doorNo = in.readString();
		timeToStop = in.readInt();
		// createStringArrayList pairs with writeStringList in writeToParcel, and a null list
		// written there reads back as null.
		properties = in.createStringArrayList();
		guessType = in.readInt();
		busOutrun = in.readParcelable(BusOutRun.class.getClassLoader());
		outrunCode = in.readString();
	}

	public BusOutRun getBusOutrun() {
		return busOutrun;
	}

	public String getDataType() {
		return dataType;
	}

	public Line getLine() {
		return line;
	}

	public String getOutrunCode() {
		return outrunCode;
	}

	public String getDoorNo() {
		return doorNo;
	}

	public int getTimeToStop() {
		return timeToStop;
	}

	public ArrayList<String> getProperties() {
		return properties;
	}

	public int getGuessType() {
		return guessType;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dataType);
		dest.writeParcelable(line, flags);
		dest.writeString(doorNo);
		dest.writeInt(timeToStop);
		dest.writeStringList(properties);
		dest.writeInt(guessType);
		// The nested BusOutRun is written with the same flags and read back with BusOutRun's class
		// loader.
		dest.writeParcelable(busOutrun, flags);
		dest.writeString(outrunCode);
	}
}
