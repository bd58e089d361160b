/*
 * Wraps the top-level routes array of a How2Go route reply. getRoutes returns the stored list
 * itself, which is null when the key was absent.
 */
package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class How2GoRouteListData implements Serializable {
    @Expose
    @SerializedName(value = "routes")
    private List<How2GoRouteData> routes = null;

    public List<How2GoRouteData> getRoutes() {
        return routes;
    }

    public void setRoutes(List<How2GoRouteData> routes) {
        this.routes = routes;
    }
}
