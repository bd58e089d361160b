package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The totals of a route as How2GoRoutes carries them through a Parcel. Nothing reads them, so it
 * holds nothing.
 */
public class How2goStarts implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Creator<How2goStarts> CREATOR = new Creator<How2goStarts>() {
        @Override
        public How2goStarts createFromParcel(Parcel in) {
            return new How2goStarts();
        }

        @Override
        public How2goStarts[] newArray(int size) {
            return new How2goStarts[size];
        }
    };
}
