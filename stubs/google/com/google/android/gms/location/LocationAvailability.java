// Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location):
// whether a location can be obtained now (here: whether the device has a GPS or network location
// provider switched on).
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
