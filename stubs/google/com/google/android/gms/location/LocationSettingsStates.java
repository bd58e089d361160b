// Stand-in for com.google.android.gms.location.LocationSettingsStates (play-services-location):
// which location providers the device has and which are switched on.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean gpsUsable;
    private final boolean networkLocationUsable;
    private final boolean gpsPresent;
    private final boolean networkLocationPresent;

    public LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable,
                                  boolean gpsPresent, boolean networkLocationPresent) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
        this.gpsPresent = gpsPresent;
        this.networkLocationPresent = networkLocationPresent;
    }

    /**
     * The library's class also has per-provider and BLE getters; this stub keeps only these two
     * combined answers.
     */
    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }

    public boolean isLocationPresent() {
        return gpsPresent || networkLocationPresent;
    }
}
