package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a route as How2GoRoutes carries it through a Parcel. Nothing reads a part, so it
 * holds nothing.
 */
public class How2GoPath implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Creator<How2GoPath> CREATOR = new Creator<How2GoPath>() {
        @Override
        public How2GoPath createFromParcel(Parcel in) {
            return new How2GoPath();
        }

        @Override
        public How2GoPath[] newArray(int size) {
            return new How2GoPath[size];
        }
    };
}
