package com.ralvanex.mobiett.models.newmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card top-up point near the user. The coordinates come as text; distance is in kilometres
 * from the asked position.
 */
public class TopUpsData {

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("distance")
    private Double distance;

    @Expose
    @SerializedName("latitude")
    private String latitude;

    @Expose
    @SerializedName("longitude")
    private String longitude;

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public Double getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
