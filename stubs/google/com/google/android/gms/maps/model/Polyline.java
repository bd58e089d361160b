// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps): a line on the
// stand-in GoogleMap, with the points and colour of its PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;

    /**
     * Made by GoogleMap.addPolyline; apps do not call this.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }
}
