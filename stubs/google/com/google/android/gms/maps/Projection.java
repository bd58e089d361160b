// Stand-in for com.google.android.gms.maps.Projection (play-services-maps): turns the camera of a
// GoogleMap into the region on screen, with Web-Mercator world coordinates (0..1 across) and
// 256 dp tiles as in the library: at zoom z the world is 256 * 2^z dp wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE_DP = 256.0d;

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /**
     * Unlike the library, which measures the drawn map and also fills in four corner points, this
     * stub computes only latLngBounds, from camera target, zoom, density and view size, as if the
     * map were never tilted or rotated.
     */
    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.getCameraPosition();
        double worldSize = TILE_SIZE_DP * map.density() * Math.pow(2.0d, camera.zoom);
        double halfWidth = map.viewportWidth() / 2.0d / worldSize;
        double halfHeight = map.viewportHeight() / 2.0d / worldSize;
        double x = worldX(camera.target.longitude);
        double y = worldY(camera.target.latitude);
        double west;
        double east;
        if (halfWidth >= 0.5d) {
            west = -180.0d;
            east = Math.nextDown(180.0d);
        } else {
            west = longitude(x - halfWidth);
            east = longitude(x + halfWidth);
        }
        double north = latitude(Math.max(0.0d, y - halfHeight));
        double south = latitude(Math.min(1.0d, y + halfHeight));
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    static double worldX(double longitude) {
        return (longitude + 180.0d) / 360.0d;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878d, Math.min(85.05112878d, latitude))));
        return 0.5d - Math.log((1.0d + sin) / (1.0d - sin)) / (4.0d * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0d - 180.0d;
    }

    static double latitude(double y) {
        return 90.0d - Math.toDegrees(2.0d * Math.atan(Math.exp((y - 0.5d) * 2.0d * Math.PI)));
    }
}
