/*
 * Parcelable stop record whose identity is its code: equals and hashCode look only at code, so
 * sets and maps merge copies with the same code even if their other fields differ. The protected
 * parcel constructor and writeToParcel share one field order. getCityCode falls back to IST when
 * the stop has no city.
 */
package com.ralvanex.mobiett.models.modelswithcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.oldModels.City;

/**
 * It holds the bus stops data in it including their names, station types,
 * their positions or the cities that they belong to.
 */
public class BusStop implements Parcelable {

    /**
     * The fields are package-private with no setters, so only this class and others in the same
     * package can assign them.
     */
    String code;
    String county;
    String type;
    String name;
    City city;
    double latitude;
    double longitude;
    String directionDescription;
    String iconType;
    int id;
    String busLinesCode;
    boolean metrobusStop;

    /**
     * The read order differs from the declaration order, with latitude and longitude third and
     * fourth, and it must match writeToParcel exactly.
     */
    protected BusStop(Parcel in) {
        code = in.readString();
        county = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        directionDescription = in.readString();
        name = in.readString();
        type = in.readString();
        iconType = in.readString();
        city = in.readParcelable(City.class.getClassLoader());
        id = in.readInt();
        busLinesCode = in.readString();
        // The boolean travels as a byte: the writer emits 1 or 0, and any nonzero byte reads back
        // as true.
        metrobusStop = in.readByte() != 0;
    }

    public boolean isMetrobusStop() {
        return metrobusStop;
    }

    public String getCode() {
        return code;
    }
    public String getCounty() {
        return county;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public City getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getdirectionDescription() {
        return directionDescription;
    }

    public String getIconType() {
        return iconType;
    }

    public int getId() {
        return id;
    }

    public String getBusLinesCode() {
        return busLinesCode;
    }

    /**
     * Returns IST when city is null; otherwise it returns whatever City.getCode gives, which may
     * itself be null.
     */
    public String getCityCode(){
        return city != null ? city.getCode() : "IST";
    }

    /**
     * Two copies of a stop, such as the same stop in two answers of the server, are equal when
     * their codes are.
     */
    @Override
    public boolean equals(Object o) {
        // A stop with a null code equals only itself, so two separate stops with null codes and
        // otherwise identical fields are not equal.
        return this == o || (o instanceof BusStop && code != null && code.equals(((BusStop) o).code));
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals: equal codes give equal hashes, and a null code hashes
        // to 0.
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(county);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(directionDescription);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(iconType);
        dest.writeParcelable(city, flags);
        dest.writeInt(id);
        dest.writeString(busLinesCode);
        // Written as 1 or 0 to match the nonzero test in the parcel constructor.
        dest.writeByte((byte) (metrobusStop ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusStop> CREATOR = new Creator<BusStop>() {
        @Override
        public BusStop createFromParcel(Parcel in) {
            return new BusStop(in);
        }

        @Override
        public BusStop[] newArray(int size) {
            return new BusStop[size];
        }
    };
}
