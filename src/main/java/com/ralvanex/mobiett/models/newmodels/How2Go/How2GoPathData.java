/*
 * Holds one leg of a How2Go route as Gson reads it from JSON. Each field takes the JSON key named
 * in its @SerializedName. It is the element type of How2GoRouteData.path, and it implements
 * Serializable like that class.
 */
package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class How2GoPathData implements Serializable {

    @Expose
    @SerializedName(value = "lineId")
    public String lineId;
    @Expose
    @SerializedName(value = "lineName")
    public String lineName;
    @Expose
    @SerializedName(value = "alternateLineId")
    public List<String> alternateLineId = null;
    @Expose
    @SerializedName(value = "routeId")
    public String routeId;
    @Expose
    @SerializedName(value = "directionName")
    public String directionName;
    @Expose
    @SerializedName(value = "type")
    public String type;
    /**
     * arrivalTime, departureTime and walkDistance are boxed, so a missing or null key leaves them
     * null, and unboxing them then throws NullPointerException. How2GoRouteData keeps the same
     * keys as primitives instead.
     */
    @Expose
    @SerializedName(value = "arrivalTime")
    public Long arrivalTime;
    @Expose
    @SerializedName(value = "departureTime")
    public Long departureTime;
    @Expose
    @SerializedName(value = "walkDistance")
    public Integer walkDistance;
    /**
     * stops starts null, and a missing key leaves it null, so check it before iterating.
     */
    @Expose
    @SerializedName(value = "stops")
    public List<How2GoStop> stops = null;
    @Expose
    @SerializedName(value = "sections")
    public List<How2GoSectionData> sections = null;

}
