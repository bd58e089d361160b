package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The totals of a route: its travel time in minutes and its length in metres.
 */
public class How2goStarts implements Parcelable {

    private int duration;
    private int distance;

    public How2goStarts() {
    }

    /**
     * Reads in the order writeToParcel writes: duration, distance.
     */
    private How2goStarts(Parcel in) {
        duration = in.readInt();
        distance = in.readInt();
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(duration);
        parcel.writeInt(distance);
    }

    public static final Creator<How2goStarts> CREATOR = new Creator<How2goStarts>() {
        @Override
        public How2goStarts createFromParcel(Parcel in) {
            return new How2goStarts(in);
        }

        @Override
        public How2goStarts[] newArray(int size) {
            return new How2goStarts[size];
        }
    };
}
