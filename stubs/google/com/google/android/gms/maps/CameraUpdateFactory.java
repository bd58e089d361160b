// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps). Unlike the
// library it needs no MapsInitializer call first. newLatLngBounds picks, as the library does, the
// largest zoom at which the box (in Web-Mercator) fits the map's viewport less the padding on each
// side, centred on the box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return new CameraPosition(latLng, current.zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0d;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                // Before the map view is laid out, the viewport falls back to the screen size,
                // where the library throws IllegalStateException because the map's size is still
                // 0.
                double width = Math.max(1, map.viewportWidth() - 2 * padding);
                double height = Math.max(1, map.viewportHeight() - 2 * padding);
                double tile = Projection.TILE_SIZE_DP * map.density();
                double zoom = map.getMaxZoomLevel();
                if (east - west > 0) {
                    zoom = Math.min(zoom, Math.log(width / (tile * (east - west))) / Math.log(2));
                }
                if (south - north > 0) {
                    zoom = Math.min(zoom, Math.log(height / (tile * (south - north))) / Math.log(2));
                }
                LatLng center = new LatLng(Projection.latitude((north + south) / 2.0d),
                        Projection.longitude((west + east) / 2.0d));
                return new CameraPosition(center, (float) zoom);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1.0f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1.0f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return new CameraPosition(current.target, current.zoom + amount);
            }
        });
    }
}
