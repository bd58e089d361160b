// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): the
// intervals of a location request. The stand-in fused provider listens to every enabled provider
// whatever the priority, so the priority is not kept.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long fastestInterval = 600000L;
    private boolean explicitFastestInterval;

    /**
     * Deprecated in the library in favour of create(); same defaults.
     */
    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        // As in the library: unless set explicitly, the fastest interval follows at a sixth.
        if (!explicitFastestInterval) {
            fastestInterval = (long) (millis / 6.0d);
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
