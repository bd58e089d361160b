package com.ralvanex.mobiett.models.newmodels.How2Go;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One drawn piece of a leg: its shape as an encoded polyline. Serializable because the leg that
 * holds it is passed on as a Serializable route.
 */
public class How2GoSectionData implements Serializable {

    @Expose
    @SerializedName("polyline")
    public String polyline;

    public String getPolyline() {
        return polyline;
    }
}
