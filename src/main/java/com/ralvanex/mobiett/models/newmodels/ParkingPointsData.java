package com.ralvanex.mobiett.models.newmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A parking or bike point near the user. type is one of the server's kinds ("AÇIK OTOPARK",
 * "KATLI", "YOL ÜSTÜ", "BİSİKLET", ...), distance is in kilometres from the asked position.
 */
public class ParkingPointsData {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("capacity")
    private Integer capacity;

    @Expose
    @SerializedName("distance")
    private Double distance;

    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
