/*
 * Describes a single stop or place in How2Go data. How2GoPathData.stops and both lists of
 * How2GoSearchData hold it.
 */
package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class How2GoStop implements Serializable {
    /**
     * No @SerializedName, so Gson fills it only from a "stopType" key; else it stays 0 until assigned.
     */
    public int stopType;
    @Expose
    @SerializedName(value = "stopId")
    public String stopId;
    @Expose
    @SerializedName(value = "stopName")
    public String stopName;
    @Expose
    @SerializedName(value = "routeType")
    @Nullable
    public String routeType;
    @Expose
    @SerializedName(value = "district")
    public String district;
    /**
     * Filled from the JSON key point. It starts empty, but an explicit null in the JSON replaces
     * it with null.
     */
    @Expose
    @SerializedName(value = "point")
    public List<Double> points = new ArrayList<>();
}
