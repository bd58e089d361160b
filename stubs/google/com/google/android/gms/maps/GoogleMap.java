// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps). No tiles are drawn; the
// map keeps what the app gives it and fires the app's listeners:
// - markers (ids "m0", "m1", ...) and polylines; clear() removes them all;
// - the camera: moveCamera / animateCamera apply the update at once (no animation), clamped to the
//   zoom limits; afterwards, posted on the main looper, the camera-move, camera-change and
//   camera-idle listeners fire once (also once after the map is first shown);
// - getProjection().getVisibleRegion() is computed from the camera and the size of the map view
//   (the screen size until the view is laid out);
// - the my-location layer (setMyLocationEnabled) listens to Android's LocationManager while the map
//   fragment is resumed and the app holds a location permission (the library throws a
//   SecurityException instead when it does not); each fix fires OnMyLocationChangeListener;
//   getMyLocation() is the latest fix or else the newest last-known location of the device;
// - setOnMapLoadedCallback: the callback runs once, posted on the main looper; a map whose view is
//   off screen (its screen left for another) renders nothing, so its callback waits until it is shown;
// - info windows: InfoWindowAdapter.getInfoWindow, else getInfoContents, else title/snippet, shown
//   on top of the map view; clicking that view fires OnInfoWindowClickListener;
// - the map type, the traffic layer and the my-location button are not drawn, so they change nothing.
// Helpers for tests (not part of the Maps API) act as a user would on a real map:
//   clickMarker(Marker), clickInfoWindow(Marker), longClickMap(LatLng),
//   and read its state: getMarkers(), getPolylines(), getInfoWindowView().
// removeMarker / showInfoWindow are what Marker calls.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;

    private CameraPosition camera = new CameraPosition(new LatLng(0.0d, 0.0d), MIN_ZOOM);
    private float minZoomPreference = MIN_ZOOM;
    private boolean cameraEventsPending;

    private FrameLayout mapView;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private boolean myLocationEnabled;
    private boolean locationLayerActive;
    private boolean resumed = true;
    private Location myLocation;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final android.location.LocationListener locationLayerListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update.move.apply(camera, this));
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update.move.apply(camera, this));
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (camera.zoom < this.minZoomPreference) {
            applyCamera(camera);
        }
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    private void applyCamera(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        scheduleCameraEvents();
    }

    void scheduleCameraEvents() {
        if (cameraEventsPending) {
            return;
        }
        cameraEventsPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraEventsPending = false;
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    int viewportWidth() {
        if (mapView != null && mapView.getWidth() > 0) {
            return mapView.getWidth();
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    int viewportHeight() {
        if (mapView != null && mapView.getHeight() > 0) {
            return mapView.getHeight();
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density > 0 ? metrics.density : 1.0f;
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    // ---- markers, polylines, info windows ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        polylines.clear();
    }

    /**
     * Test helper: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Test helper: the polylines on the map, in the order they were added.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * Called by Marker.remove().
     */
    public void removeMarker(Marker marker) {
        if (infoWindowMarker == marker) {
            hideInfoWindow(marker);
        }
        markers.remove(marker);
    }

    /**
     * Called by Marker.showInfoWindow(): builds the window as the library does and puts it on top of
     * the map view. A marker without a window (no adapter view and no title) shows nothing.
     */
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null && marker.getTitle() != null) {
            window = frame(defaultContents(marker));
        }
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        if (window == null) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow(marker);
            }
        });
        if (mapView != null) {
            mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Hides the marker's info window if it is the one shown.
     */
    private void hideInfoWindow(Marker marker) {
        if (infoWindowMarker != marker) {
            return;
        }
        if (mapView != null && infoWindowView != null && infoWindowView.getParent() == mapView) {
            mapView.removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /**
     * Test helper: the info window shown (the adapter's view in its frame), or null.
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    private View frame(View contents) {
        int padding = Math.round(8 * density());
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        frame.setPadding(padding, padding, padding, padding);
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents);
        return frame;
    }

    private View defaultContents(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            layout.addView(snippet);
        }
        return layout;
    }

    // ---- listeners ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedCallback != callback) {
                    return;
                }
                if (mapView != null && !mapView.isAttachedToWindow()) {
                    final Runnable whenShown = this;
                    mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            view.removeOnAttachStateChangeListener(this);
                            handler.post(whenShown);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                        }
                    });
                    return;
                }
                onMapLoadedCallback = null;
                callback.onMapLoaded();
            }
        });
    }

    // ---- what a user does on the map (test helpers) ----

    /**
     * Test helper: a tap on the marker. Fires OnMarkerClickListener; unless it returns true, does
     * what the library does by default: centres the camera on the marker and shows its info window.
     */
    public boolean clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed && markers.contains(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return consumed;
    }

    /**
     * Test helper: a tap on the marker's info window. Fires OnInfoWindowClickListener.
     */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * Test helper: a long press on the map at the point. Fires OnMapLongClickListener.
     */
    public void longClickMap(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    // ---- my-location layer ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationLayer();
        } else {
            stopLocationLayer();
        }
    }

    /**
     * Deprecated in the library; throws when the my-location layer is off, as the library does.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            throw new IllegalStateException("MyLocation layer not enabled");
        }
        return myLocation != null ? myLocation : lastKnownLocation();
    }

    private void onMyLocation(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    private boolean hasLocationPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnownLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void startLocationLayer() {
        if (locationLayerActive || !resumed || !hasLocationPermission()) {
            return;
        }
        LocationManager manager = locationManager();
        List<String> providers = new ArrayList<>();
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty() && manager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        }
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, 0L, 0f, locationLayerListener, Looper.getMainLooper());
        }
        locationLayerActive = true;
        // The layer starts from the device's last known fix, as the fused provider does.
        final Location last = lastKnownLocation();
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (locationLayerActive && myLocation == null) {
                        onMyLocation(last);
                    }
                }
            });
        }
    }

    private void stopLocationLayer() {
        if (!locationLayerActive) {
            return;
        }
        locationManager().removeUpdates(locationLayerListener);
        locationLayerActive = false;
    }

    // ---- lifecycle, driven by SupportMapFragment ----

    void attachView(FrameLayout view) {
        mapView = view;
    }

    void detachView() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        mapView = null;
        // A destroyed map view delivers nothing more: pending map-loaded and camera callbacks go.
        handler.removeCallbacksAndMessages(null);
        cameraEventsPending = false;
    }

    void onResume() {
        resumed = true;
        if (myLocationEnabled) {
            startLocationLayer();
        }
    }

    void onPause() {
        resumed = false;
        stopLocationLayer();
    }

    // ---- nested types ----

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * Deprecated in the library in favour of the camera move/idle listeners.
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /**
     * Deprecated in the library in favour of the fused location provider.
     */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
