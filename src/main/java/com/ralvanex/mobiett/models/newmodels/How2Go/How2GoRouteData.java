/*
 * Describes one route result: its overall times, totals and the ordered legs in path. It is the
 * element type of How2GoRouteListData.routes and implements Serializable like the leg data it
 * holds.
 */
package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class How2GoRouteData implements Serializable {
    /**
     * The numeric fields are primitives, so a missing or null key leaves 0 rather than null.
     */
    @Expose
    @SerializedName(value = "arrivalTime")
    public long arrivalTime;

    @Expose
    @SerializedName(value = "departureTime")
    public long departureTime;

    @Expose
    @SerializedName(value = "CO2Emission")
    public int cO2Emission;


    @Expose
    @SerializedName(value = "totalFee")
    public double totalFee;

    @Expose
    @SerializedName(value = "caloriesBurned")
    public int caloriesBurned;

    @Expose
    @SerializedName(value = "walkDistance")
    public int walkDistance;

    /**
     * Starts as an empty list and stays non-null when the key is absent, though an explicit JSON
     * null replaces it with null.
     */
    @Expose
    @SerializedName(value = "path")
    public ArrayList<How2GoPathData> path = new ArrayList<>();

}
