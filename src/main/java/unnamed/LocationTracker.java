/*
 * Wraps a fused-location GoogleApiClient held in a static field and passes each fix to registered
 * LocationCallback2 listeners. Listeners come and go either directly or through the lifecycle
 * observer, which adds any resumed activity implementing LocationCallback2 and removes it on
 * pause; adding connects the client, and removing disconnects it. Once connected, onConnected
 * starts a location-settings check whose answer reaches the SettingsCallback through onResult,
 * reports availability, and starts low-power updates if a location permission is granted. Every
 * fix goes through dispatchLocation, which calls the listeners newest first, drops non-persistent
 * ones after a live update and stops updates once none remain. The constructor must run before
 * addListener, since it builds the client.
 */
package unnamed;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ralvanex.mobiett.di.MobiettApplication;

import java.util.ArrayList;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {
    private static final String TAG = "cfo";

    /**
     * Duplicates are allowed; the newest entry is notified first.
     */
    private ArrayList<LocationCallback2> listeners = new ArrayList<>();
    private LocationRequest locationRequest;
    /**
     * setInterval takes milliseconds, so 10 ms is requested; with PRIORITY_LOW_POWER the provider
     * decides the actual rate.
     */
    private static final long UPDATE_INTERVAL = 10;
    private static final long FASTEST_INTERVAL = 5;

    /**
     * Static and replaced by every new LocationTracker, so all instances use the client built by
     * the most recently constructed one.
     */
    public static GoogleApiClient apiClient;

    private Context context;

    private SettingsCallback callback;

    /**
     * True only while updates are registered on a connected client; it keeps onConnected from
     * requesting them a second time.
     */
    private boolean requestingUpdates;

    @Override
    public void onResult(@NonNull Result result) {
        // The cast assumes every Result delivered here is the LocationSettingsResult requested in
        // onConnected(Bundle); any other type throws ClassCastException.
        onSettingsResult((LocationSettingsResult) result);
    }

    /**
     * Builds the client but does not connect it; connecting starts with the first addListener. The
     * cast needs the application to be a MobiettApplication, or it throws ClassCastException.
     */
    public LocationTracker(Context context) {
        connectClient(context);
        this.context = context;

        //creating location request object
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        ((MobiettApplication) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());
    }

    private synchronized void connectClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
    }

    @Override
    public void onConnected(Bundle bundle) {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // The settings answer arrives later in onResult; this check runs even when no location
        // permission is granted.
        PendingResult result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(this);

        // Without either permission, only the settings check above takes place: no availability
        // report and no updates.
        if (ActivityCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(apiClient);
        if (callback != null && locationAvailability != null) {
            // A null result tells the callback this is an availability report rather than a
            // settings result; when getLocationAvailability returns null, nothing is reported.
            callback.onLocationSettings(null, locationAvailability.isLocationAvailable() ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        }

        if (!requestingUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationReceived(location);
    }

    @Override
    public void onConnectionSuspended(int i) {
        //reconnect client
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Duplicates are kept, so a listener added twice gets each fix twice. Every call re-registers
     * this tracker on the shared client and calls connect() on it, even when already registered.
     */
    public void addListener(@NonNull LocationCallback2 listener) {
        listeners.add(listener);

        //connect client to receive updates
        apiClient.registerConnectionCallbacks(this);
        apiClient.registerConnectionFailedListener(this);
        apiClient.connect();
    }

    public void setCallback(SettingsCallback callback) {
        this.callback = callback;
    }

    /**
     * dont forget to remove
     */
    public void removeListener(@NonNull LocationCallback2 listener) {
        // Removes one occurrence. The client is disconnected on every call, even when listeners
        // remain, so those listeners get no fixes until the next addListener reconnects it.
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopLocationUpdates();
        }

        //disconn client, not receive updates
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();
        // A disconnected client drops its updates, so the next connection requests them again.
        requestingUpdates = false;
    }

    private void startLocationUpdates() {
        // The last known fix is delivered at once with notify false, so it removes no listener; it
        // also becomes the default coordinates held in AppState.
        Location location = getLastLocation();

        if (location != null) {
            dispatchLocation(location, false);
            AppState.DEFAULT_LATITUDE = location.getLatitude();
            AppState.DEFAULT_LONGITUDE = location.getLongitude();
        }
        // When isConnected() is false or permission is missing, requestingUpdates stays false, so
        // the next onConnected(Bundle) tries again.
        if (apiClient.isConnected())
        {
            if (ActivityCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            requestingUpdates = true;
        }
    }

    /**
     * On a disconnected client nothing is removed and requestingUpdates keeps its value.
     */
    private void stopLocationUpdates() {
        if (apiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            requestingUpdates = false;
        }
    }

    private synchronized void onLocationReceived(@NonNull Location location) {
        dispatchLocation(location, true);
    }

    private synchronized void dispatchLocation(@NonNull Location location, boolean notify) {
        // Iterates backward so that removing entry i does not shift the entries still to be
        // visited.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            LocationCallback2 listener = listeners.get(i);
            listener.onLocation(location);
            // A one-shot listener gets a single live fix: with [A persistent, B one-shot], B is
            // called and removed while A stays; the startup fix from startLocationUpdates keeps
            // both.
            if (!listener.isPersistent() && notify) {
                listeners.remove(listener);
            }
        }
        // Also runs after the startup fix, so a tracker with no listeners stops updates straight
        // away.
        if (listeners.isEmpty()) {
            stopLocationUpdates();
        }
    }

    @Nullable
    public Location getLastLocation() {
        if (ActivityCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // May return null when the provider has no fix yet.
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    /**
     * Reached through onResult with the answer to the settings check started in onConnected.
     */
    public void onSettingsResult(@NonNull LocationSettingsResult locationSettingsResult) {
        if (callback != null)
        {
            callback.onLocationSettings(locationSettingsResult, locationSettingsResult.getStatus().getStatusCode());
        }
    }

    /**
     * Gets either a settings result with its status code or, from onConnected, a null result with
     * SUCCESS or SETTINGS_CHANGE_UNAVAILABLE.
     */
    public interface SettingsCallback {
        void onLocationSettings(LocationSettingsResult result, int statusCode);
    }

    /**
     * isPersistent false means the listener is removed after its first live update.
     */
    public interface LocationCallback2 {
        void onLocation(@NonNull Location location);

        boolean isPersistent();
    }

    /**
     * Registered once per tracker for the application's lifetime, tying listener membership to an
     * activity's resumed state.
     */
    class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Every resume adds the activity again, and every pause removes one occurrence, so the
            // calls pair up.
            if (activity instanceof LocationCallback2)
            {
                addListener((LocationCallback2) activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof LocationCallback2)
            {
                removeListener((LocationCallback2) activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
