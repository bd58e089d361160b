/*
 * Parcelable route holding stats, vehicle counts, a list of path parts and a count. The private
 * parcel constructor reads in exactly the order writeToParcel writes: stats, vehicles, path,
 * count. Adding a field means inserting it at the same position on both sides, otherwise every
 * later value is read into the wrong field.
 */
package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class How2GoRoutes implements Parcelable {

    private How2goStarts stats;
    private How2GoVehicles vehicles;
    private ArrayList<How2GoPath> path;
    private int count;

    /**
     * This public empty constructor lets code build a route and fill it through the setters, since
     * the parcel constructor is private.
     */
    public How2GoRoutes() {
    }

    public ArrayList<How2GoPath> getPath() {
        return path;
    }

    public void setPath(ArrayList<How2GoPath> path) {
        this.path = path;
    }

    public How2goStarts getStats() {
        return stats;
    }

    public void setStats(How2goStarts stats) {
        this.stats = stats;
    }

    public How2GoVehicles getVehicles() {
        return vehicles;
    }

    public void setVehicles(How2GoVehicles vehicles) {
        this.vehicles = vehicles;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private How2GoRoutes(Parcel in) {
        // Each nested object is read with its own class's loader; writeParcelable records null, so
        // a null stats or vehicles comes back as null.
        stats = in.readParcelable(How2goStarts.class.getClassLoader());
        vehicles = in.readParcelable(How2GoVehicles.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList wrote a null list, so a route with
        // no path survives the round trip unchanged.
        path = in.createTypedArrayList(How2GoPath.CREATOR);
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(stats, flags);
        parcel.writeParcelable(vehicles, flags);
        parcel.writeTypedList(path);
        parcel.writeInt(count);
    }

    public static final Creator<How2GoRoutes> CREATOR = new Creator<How2GoRoutes>() {
        @Override
        public How2GoRoutes createFromParcel(Parcel in) {
            return new How2GoRoutes(in);
        }

        @Override
        public How2GoRoutes[] newArray(int size) {
            return new How2GoRoutes[size];
        }
    };
}
