// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps): a line on the
// stand-in GoogleMap, with id "pl0", "pl1", ... within the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final String id;
    private final List<LatLng> points;
    private final int color;

    /**
     * Made by GoogleMap.addPolyline; apps do not call this.
     */
    public Polyline(GoogleMap map, String id, PolylineOptions options) {
        this.map = map;
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.removePolyline(this);
    }
}
