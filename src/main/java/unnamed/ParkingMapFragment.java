/*
 * Shows parking points as clustered map markers and centers on a single point chosen elsewhere.
 * The map arrives asynchronously, so data and focus requests that come first are kept in fields.
 * ParkingPointsListEvent stores the list, ParkingPointsEvent is held in pendingFocus, and
 * onMapReady replays both after setupMap has created the cluster manager. Markers go through the
 * ClusterManager, which also receives the map's camera-idle and marker-click callbacks.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;

import java.util.List;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.maps.android.clustering.ClusterManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ParkingMapFragment extends BaseToolbarFragment {

    private GoogleMap googleMap;

    private Context context;

    /**
     * Created in setupClusterManager, so it stays null until the map is ready; addMarkers reaches
     * it only with a non-null map.
     */
    private ClusterManager<ParkingMarkerItem> clusterManager;

    List<ParkingPointsData> parkingPoints;

    private ParkingPointsEvent pendingFocus;


    /**
     * Counts the addMarkers runs that reached the camera step; its parity picks the zoom
     * direction.
     */
    int markerCounter = 0;

    /**
     * Registering the cluster manager as both listeners routes marker clicks to it and informs it
     * each time the camera stops moving.
     */
    private void setupClusterManager() {
        clusterManager = new ClusterManager<>(context, googleMap);
        clusterManager.setRenderer(new ParkingMarkerRenderer(context, googleMap, clusterManager));
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
    }

    private void setupMap() {

        {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final int permissionFineLocation
                        = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
                // The my-location layer is enabled only when fine location permission is already
                // granted; no request is made here.
                if (permissionFineLocation == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
            }
        }

        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Users cannot zoom out past level 8, and the camera starts at the app's default
        // coordinates at zoom 17.
        googleMap.setMinZoomPreference(8f);

        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE), 17f));

        setupClusterManager();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container_ispark)).getMapAsync(new
                                                                                                OnMapReadyCallback() {
                                                                                                    @Override
                                                                                                    public void onMapReady(
                                                                                                            GoogleMap googleMap) {
                                                                                                        ParkingMapFragment.this.onMapReady(googleMap);
                                                                                                    }
                                                                                                });

    }

    /**
     * The order matters. The map field must be set before setupMap, setupMap creates the cluster
     * manager that addMarkers fills, and the pending focus runs last so its camera move follows
     * the initial placement.
     */
    private void onMapReady(GoogleMap map) {
        this.googleMap = map;
        setupMap();
        addMarkers();
        if (pendingFocus != null) onEvent(pendingFocus);
    }

    /**
     * Does nothing until there is a map and a non-empty list. googleMap.clear removes the drawn
     * markers, while the list event handler removes the earlier cluster items before this runs.
     */
    void addMarkers() {
        if (parkingPoints != null && parkingPoints.size() > 0 && googleMap != null) {
            googleMap.clear();
            // A point is kept when its latitude is in [40, 43) and its longitude in [27, 30). For
            // example, 41.0, 29.0 is kept, while 0, 0 or a latitude of exactly 43 is dropped.
            for (int i = 0; i < parkingPoints.size(); i++) {
                //filter points not valid
                if (parkingPoints.get(i).getLatitude() >= 40 && parkingPoints.get(i).getLatitude() < 43 && parkingPoints.get(i).getLongitude() >= 27 && parkingPoints.get(i).getLongitude() < 30)
                    clusterManager.addItem(new ParkingMarkerItem(parkingPoints.get(i)));
            }

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (marker != null) {
                        AppUtils.openMaps(marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle(), context);
                    }
                }
            });
            // Successive calls alternate between the two camera updates: even counts use zoomIn()
            // and odd counts use zoomOut().
            if (markerCounter % 2 == 0) {
                // The camera change ends in an idle event, which reaches the cluster manager
                // registered in setupClusterManager.
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            } else {
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
            markerCounter++;

        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        context = getContext();
        if (context != null)
            context.getApplicationContext();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ispark_map;
    }

    /**
     * Clears the previous items, then stores the new list. If the map is not ready yet, the list
     * is only stored and addMarkers returns without drawing.
     */
    @Subscribe
    public void onEvent(ParkingPointsListEvent event) {
        if (clusterManager != null)
            clusterManager.clearItems();
        parkingPoints = event.getParkingPoints();
        addMarkers();
    }

    @Subscribe
    public void onEvent(ParkingPointsEvent event) {
        // A point picked before the map is ready is focused once it is.
        pendingFocus = googleMap == null ? event : null;
        if (pendingFocus != null) return;
        Double lat = event.getData().getLatitude();
        Double lng = event.getData().getLongitude();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f));

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


}
