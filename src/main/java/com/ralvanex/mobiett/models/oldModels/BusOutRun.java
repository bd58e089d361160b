/*
 * Pairs an id with an OutRun and carries both as a Parcelable; the private Parcel constructor,
 * reached through CREATOR, is the only way to create one.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

public class BusOutRun implements Parcelable {

    private String id;
    private OutRun outrun;

    /**
     * Reads id then outrun, the order writeToParcel uses; OutRun's class loader lets
     * readParcelable find its class.
     */
    private BusOutRun(Parcel parcel) {
        this.id = parcel.readString();
        this.outrun = parcel.readParcelable(OutRun.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public OutRun getOutrun() {
        return outrun;
    }

    public static final Parcelable.Creator<BusOutRun> CREATOR = new Parcelable.Creator<BusOutRun>() {
        public BusOutRun createFromParcel(Parcel source) {
            return new BusOutRun(source);
        }

        public BusOutRun[] newArray(int size) {
            return new BusOutRun[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.outrun, flags);
    }
}
