package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One part of a route: how it is travelled (walk or a vehicle type), on which line, how long it
 * takes, and the points it passes.
 */
public class How2GoPath implements Parcelable {

    private String type;
    private String line;
    private int duration;
    private ArrayList<How2GoNodes> nodes;

    public How2GoPath() {
    }

    /**
     * Reads in the order writeToParcel writes: type, line, duration, nodes.
     */
    private How2GoPath(Parcel in) {
        type = in.readString();
        line = in.readString();
        duration = in.readInt();
        nodes = in.createTypedArrayList(How2GoNodes.CREATOR);
    }

    public String getType() {
        return type;
    }

    public String getLine() {
        return line;
    }

    public int getDuration() {
        return duration;
    }

    public ArrayList<How2GoNodes> getNodes() {
        return nodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(line);
        parcel.writeInt(duration);
        parcel.writeTypedList(nodes);
    }

    public static final Creator<How2GoPath> CREATOR = new Creator<How2GoPath>() {
        @Override
        public How2GoPath createFromParcel(Parcel in) {
            return new How2GoPath(in);
        }

        @Override
        public How2GoPath[] newArray(int size) {
            return new How2GoPath[size];
        }
    };
}
