package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.JsonField;
import unnamed.JsonKey;

/**
 * One route option; its legs are in path.
 */
public class How2GoRouteData implements Serializable {
    /**
     * Primitive fields can't be null and read 0 until set.
     */
    @JsonField
    @JsonKey(value = "arrivalTime")
    public long arrivalTime;

    @JsonField
    @JsonKey(value = "departureTime")
    public long departureTime;

    /**
     * The JSON key is "CO2Emission" while the field is cO2Emission; the key, not the field name,
     * must match.
     */
    @JsonField
    @JsonKey(value = "CO2Emission")
    public int cO2Emission;


    @JsonField
    @JsonKey(value = "totalFee")
    public double totalFee;

    @JsonField
    @JsonKey(value = "caloriesBurned")
    public int caloriesBurned;

    @JsonField
    @JsonKey(value = "walkDistance")
    public int walkDistance;

    /**
     * Starts as an empty list rather than null.
     */
    @JsonField
    @JsonKey(value = "path")
    public ArrayList<How2GoPathData> path = new ArrayList<>();

}
