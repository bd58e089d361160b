// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location). The app
// only declares a field of this type, so the stand-in has no members.
package com.google.android.gms.location;

public abstract class LocationCallback {
}
