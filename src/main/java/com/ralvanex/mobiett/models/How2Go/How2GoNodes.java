/*
 * Parcelable latitude/longitude pair for a route node, written as lat then lng and read back in
 * that same order by the private constructor.
 */
package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

public class How2GoNodes implements Parcelable {

    private double lng;
    private double lat;

    /**
     * Both fields are doubles, so swapping the read order here or the write order below would
     * silently exchange the coordinates instead of failing.
     */
    private How2GoNodes(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
    }

    public static final Creator<How2GoNodes> CREATOR = new Creator<How2GoNodes>() {
        @Override
        public How2GoNodes createFromParcel(Parcel in) {
            return new How2GoNodes(in);
        }

        @Override
        public How2GoNodes[] newArray(int size) {
            return new How2GoNodes[size];
        }
    };
}
