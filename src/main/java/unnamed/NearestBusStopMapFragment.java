/*
 * Shows bus stops on a Google map, loading them for the visible area only when the camera is
 * zoomed in to at least level 16. onInitView finds or creates the child map fragment and asks for
 * the map. onMapReady installs the listeners, starts at a wide zoom 7 view and runs the camera
 * handler once. Each camera change either clears all markers and shows a "get closer" hint, or
 * requests the stops in the visible bounds and adds a marker for each stop not yet shown. The set
 * of shown stops and the marker-to-stop map change together with the map's markers, and tapping an
 * info window posts the matching stop on the EventBus.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class NearestBusStopMapFragment extends BaseToolbarFragment implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationChangeListener,
        OnMapReadyCallback {

    /**
     * The map, map fragment, instance and progress views belong to this instance, so a screen the
     * user has left is not kept alive through them.
     */
    public GoogleMap googleMap;
    public SupportMapFragment mapFragment;
    /**
     * Zoom level that splits the two camera branches: below 16 clears the markers, 16 and up loads
     * stops. It is also the zoom used when the first location fix arrives.
     */
    private final int defaultZoom = 16;

    private NearestBusStopMapFragment instance;

    private RelativeLayout rootView;

    private FrameLayout mapContainer;

    private View getCloserView;

    /**
     * Replaced by each stop response, so it holds only the stops of the most recent request.
     */
    private ArrayList<BusStop> busStops = new ArrayList<>();
    /**
     * Stops that already have a marker. When add returns false, a repeated stop gets no second
     * marker, so duplicates are judged by BusStop equality.
     */
    private HashSet<BusStop> displayedBusStops = new HashSet<>();
    /**
     * Maps a marker id to its BusStop. The same map is given to the info window adapter and read
     * by onInfoWindowClick, so it must be cleared whenever the map's markers are.
     */
    private ArrayMap<String, Object> markerStopMap = new ArrayMap<>();
    private ProgressView progressView;
    private LinearLayout rootProgress;

    private StringBuilder stringBuilder;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onInitView(Bundle savedState) {
        super.onInitView(savedState);
        getCloserView = findRootViewById(R.id.get_closer);
        rootView = (RelativeLayout) findRootViewById(R.id.root_view);
        mapContainer = (FrameLayout) findRootViewById(R.id.map_container);
        // Null on a first view; initMap then creates a new SupportMapFragment and commits it into
        // the same container.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        // Set before initMap, which reaches views and the child fragment manager through instance.
        instance = this;
        rootView = (RelativeLayout) findRootViewById(R.id.root_view);
        initMap();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initializes the Maps API so the camera and bitmap descriptor factories can be used.
        MapsInitializer.initialize(getActivity());
    }

    public void initMap() {
        progressView = (ProgressView) instance.findRootViewById(R.id.progress_view);
        rootProgress = (LinearLayout) instance.findRootViewById(R.id.root_progress);
        // Alpha 75 of 255 keeps the overlay background mostly see-through over the map.
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();
        // Cleared so loadMapAsync always waits for onMapReady instead of reusing the map of an
        // earlier view.
        googleMap = null;
        try {
            if (mapFragment == null) {
                FragmentTransaction transaction = instance.getChildFragmentManager().beginTransaction();
                mapFragment = SupportMapFragment.newInstance();
                transaction.replace(R.id.map_container, mapFragment).commit();
            }
        } catch (Exception e) {
            Log.e("MAPFRAGMENT:", "MapFragmentError", e);
        }
        loadMapAsync();
    }

    /**
     * After initMap this always takes the getMapAsync branch, because googleMap was just set to
     * null; the else branch only hides the overlay.
     */
    private void loadMapAsync() {
        if (googleMap == null) {
            mapFragment.getMapAsync(instance); // instance is the OnMapReadyCallback
        } else {
            hideProgress();
        }
    }

    private void hideProgress() {
        // Does nothing when the spinner is not showing, so later calls after a finished load have
        // no effect.
        if (progressView.isShown()) {
            progressView.stop();
            rootProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setupMapSettings();
        // With the camera at zoom 7, below 16, the explicit call takes the clearing branch: the
        // hint shows, no stops load, and the overlay is not hidden until a later stop request
        // finishes or fails.
        moveCameraToDefault();
        onCameraChange(googleMap.getCameraPosition());
    }

    private void moveCameraToDefault() {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE), 7));
    }

    private void setupMapSettings() {
        // Without fine location permission the my-location layer stays off, so no location fix
        // arrives to zoom the camera in, and the map stays at the wide view until the user zooms.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true); //  Show "User Location" Option on map.
        }
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() { // Trigger on user location clicked.
            @Override
            public boolean onMyLocationButtonClick() {

                // Returning false lets the map still run its default move to the user's location.
                return false;
            }
        });
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); //  Define map type
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMyLocationChangeListener(this); // User location listener.
        googleMap.setOnCameraChangeListener(this); //  Camera change listener.
        // Passes markerStopMap so the adapter can look up the stop behind each marker.
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markerStopMap, true));
        googleMap.setOnInfoWindowClickListener(this); // Info Window Click
    }

    private void loadBusStopsInBounds() {
        if (googleMap != null) {
            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            // Sends the visible region as four latitude/longitude corners built from the two
            // LatLngBounds corners, in the order northwest, northeast, southwest, southeast. The
            // request runs on the IO scheduler, and its callbacks run on the main thread, where
            // markers and views may be changed.
            getHelper().getApi().getBusStopsMarker(
                    bounds.northeast.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude,
                    bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.southwest.latitude, bounds.northeast.longitude)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object rawResponse) {
                            // The raw Subscriber receives Object, so the response is cast to the
                            // stop list here.
                            ArrayList<BusStop> response = (ArrayList<BusStop>) rawResponse;
                            showBusStops(response);
                        }

                        public void showBusStops(ArrayList<BusStop> busStops) {
                            // Markers are added before the field is replaced, and
                            // addBusStopMarkers also hides the overlay.
                            addBusStopMarkers(busStops);
                            NearestBusStopMapFragment.this.busStops = busStops;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Hides the overlay directly rather than through hideProgress, so the
                            // isShown check is skipped.
                            progressView.stop();
                            rootProgress.setVisibility(View.GONE);
                            // The answer can come after the user has left the screen.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            progressView.stop();
                            rootProgress.setVisibility(View.GONE);

                        }
                    });
        }
    }

    private void addBusStopMarkers(ArrayList<BusStop> busStops) {
        for (BusStop stop : busStops) {
            // Example: if a response holds stops A, B and C and A and B already have markers, add
            // returns false for those two, and only C gets a new marker and a markerStopMap entry.
            if (displayedBusStops.add(stop)) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(stop.getLatitude(), stop.getLongitude()));
                options.title(stop.getName() + " " + stop.getdirectionDescription());
                options.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                Marker marker = googleMap.addMarker(options);
                // The marker id is the key onInfoWindowClick and the info window adapter use to
                // find the stop.
                markerStopMap.put(marker.getId(), stop);
            }
        }
        hideProgress();
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), defaultZoom));
            // Removing the listener after the first fix stops later fixes from moving a camera the
            // user has panned. The zoom of 16 lands on the loading branch of onCameraChange.
            googleMap.setOnMyLocationChangeListener(null); // Reset listener, avoid repetition
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Example: at zoom 15.5 the map is emptied and the hint shown; at 16 or more the visible
        // bounds are requested.
        if (cameraPosition.zoom < defaultZoom) {
            getCloserView.setVisibility(View.VISIBLE);
            // clear removes every marker, so both lookup structures are emptied with it.
            // Otherwise, after zooming back in, stops would be skipped as already shown and would
            // have no marker.
            googleMap.clear();
            displayedBusStops.clear();
            markerStopMap.clear();
        } else {
            getCloserView.setVisibility(View.GONE);
            loadBusStopsInBounds();
        }
    }

    /**
     * Drawable for every stop marker. As a field initializer it is set when the fragment is
     * constructed, before any marker exists.
     */
    int markerIcon = R.drawable.icon_global_busstop;

    @Override
    public void onInfoWindowClick(Marker marker) {
        BusStop busStop = (BusStop) markerStopMap.get(marker.getId());
        // Null when the marker has no entry in markerStopMap, and then nothing is posted.
        if (busStop != null) {
            EventBus.getDefault().post(new BusStopEvent(busStop));
        }
    }

    /**
     * Shows a long red-action snackbar only when isConnect is false; true does nothing.
     */
    public void showConnectionError(boolean isConnect) {
        if (!isConnect) {
            Snackbar snackbar = Snackbar
                    .make(rootView, getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.RED);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.nav_color));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nearest_bus_stop_maps;
    }
}
