package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A city the app serves. The stored city id and code (default "IST") select the data the server
 * returns.
 */
public class City implements Parcelable {

    /**
     * Centre of Istanbul, where maps start when no better position is known.
     */
    public static final Location LOCATION_ISTANBUL = new Location(41.0082, 28.9784);

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("name")
    public String name;

    public City() {
    }

    protected City(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes in the order the Parcel constructor reads: id, code, name.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
