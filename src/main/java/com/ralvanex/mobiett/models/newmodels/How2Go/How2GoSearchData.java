/*
 * Holds a How2Go search result split into stops and pois. Both are lists of How2GoStop, so the
 * same fields and parsing apply to each.
 */
package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class How2GoSearchData implements Serializable {
    /**
     * Both lists stay null when their key is missing. The getters return the stored list, not a
     * copy, so edits made through them change this object.
     */
    @Expose
    @SerializedName(value = "stops")
    private ArrayList<How2GoStop> stops = null;

    @Expose
    @SerializedName(value = "pois")
    private ArrayList<How2GoStop> pois = null;

    public ArrayList<How2GoStop> getStops() {
        return stops;
    }

    public void setStops(ArrayList<How2GoStop> stops) {
        this.stops = stops;
    }

    public ArrayList<How2GoStop> getPois() {
        return pois;
    }

    public void setPois(ArrayList<How2GoStop> pois) {
        this.pois = pois;
    }

}
