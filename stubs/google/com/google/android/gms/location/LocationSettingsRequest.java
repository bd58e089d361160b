// Stand-in for com.google.android.gms.location.LocationSettingsRequest (play-services-location):
// what SettingsApi.checkLocationSettings is asked about. The stand-in check looks at the device's
// GPS and network providers whatever the requests, so the builder keeps nothing.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
