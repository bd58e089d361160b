// Stand-in for com.google.android.gms.location.LocationServices (play-services-location), backed by
// Android's own LocationManager, so a location set on the device (e.g. with Robolectric's
// ShadowLocationManager.simulateLocation / setLastKnownLocation) reaches the app:
// - FusedLocationApi.getLastLocation: the newest last-known location over the enabled providers;
//   requestLocationUpdates registers an android.location.LocationListener on every enabled GPS /
//   network provider, whatever the priority (the passive provider when no other is on), that
//   forwards each fix to the given listener on the caller's looper; getLocationAvailability: a GPS
//   or network provider is on.
// - SettingsApi.checkLocationSettings: SUCCESS when a GPS or network provider is on, otherwise
//   RESOLUTION_REQUIRED with a resolution that opens the system location settings
//   (SETTINGS_CHANGE_UNAVAILABLE when the device has neither provider). Results are handed to the
//   ResultCallback on the caller's looper, as in the library.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationApiImpl();

    public static final SettingsApi SettingsApi = new SettingsApiImpl();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Looper callerLooper() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    /**
     * A result that is already there; the callback gets it on the caller's looper.
     */
    private static final class CompletedResult<R extends Result> extends PendingResult<R> {

        private final R result;

        CompletedResult(R result) {
            this.result = result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(callerLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * Forwards the fixes of one platform provider to a fused-location listener.
     */
    private static final class ForwardingListener implements android.location.LocationListener {

        private final LocationListener target;

        ForwardingListener(LocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }
    }

    private static final class FusedLocationApiImpl implements FusedLocationProviderApi {

        private final Map<LocationListener, ForwardingListener> registrations = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            checkConnected(client);
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            checkConnected(client);
            LocationManager manager = locationManager(client);
            return new LocationAvailability(isEnabled(manager, LocationManager.GPS_PROVIDER)
                    || isEnabled(manager, LocationManager.NETWORK_PROVIDER));
        }

        @Override
        public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                         LocationListener listener) {
            checkConnected(client);
            LocationManager manager = locationManager(client);
            // A listener has one request at a time: a new request replaces the earlier one.
            ForwardingListener previous = registrations.remove(listener);
            if (previous != null) {
                manager.removeUpdates(previous);
            }
            List<String> providers = new ArrayList<>();
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    providers.add(provider);
                }
            }
            if (providers.isEmpty() && manager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)) {
                providers.add(LocationManager.PASSIVE_PROVIDER);
            }
            ForwardingListener forwarding = new ForwardingListener(listener);
            Looper looper = callerLooper();
            for (String provider : providers) {
                // The request's fastest interval becomes the platform minimum time, and its
                // priority is not used, whereas the library aims for updates at the request's
                // interval.
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarding, looper);
            }
            registrations.put(listener, forwarding);
            return new CompletedResult<>(new Status(0));
        }

        @Override
        public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            checkConnected(client);
            ForwardingListener forwarding = registrations.remove(listener);
            if (forwarding != null) {
                locationManager(client).removeUpdates(forwarding);
            }
            return new CompletedResult<>(new Status(0));
        }
    }

    private static final class SettingsApiImpl implements SettingsApi {

        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            Context context = client.getContext();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> all = manager.getAllProviders();
            boolean gpsPresent = all.contains(LocationManager.GPS_PROVIDER);
            boolean networkPresent = all.contains(LocationManager.NETWORK_PROVIDER);
            LocationSettingsStates states = new LocationSettingsStates(
                    isEnabled(manager, LocationManager.GPS_PROVIDER),
                    isEnabled(manager, LocationManager.NETWORK_PROVIDER),
                    gpsPresent, networkPresent);
            Status status;
            if (states.isLocationUsable()) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else if (states.isLocationPresent()) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PendingIntent resolution = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, resolution);
            } else {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
            }
            return new CompletedResult<>(new LocationSettingsResult(status, states));
        }
    }
}
