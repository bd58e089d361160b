/*
 * Map page of the top-up screen: it shows the points from a TopUpsListEvent as clustered markers
 * and centres on a point chosen through a TopUpsEvent. The map arrives asynchronously in
 * onViewCreated. Its callback stores the map, configures it, builds the cluster manager, then
 * draws any list or focus request that came earlier. Until then, showMarkers only keeps the list
 * and a focus request waits in pendingFocus.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.TopUpsData;

import java.util.List;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.google.maps.android.clustering.ClusterManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopUpMapFragment extends BaseToolbarFragment {

    List<TopUpsData> topUps;

    private Context context;


    private GoogleMap googleMap;

    /**
     * Created in setupClusterManager, so it is null until the map is ready; showMarkers relies on
     * it whenever googleMap is set.
     */
    private ClusterManager<TopUpMarkerItem> clusterManager;

    /**
     * A focus request that arrived before the map; it is replayed once, from the map callback.
     */
    private TopUpsEvent pendingFocus;

    @Override protected int getLayoutId() {
        return R.layout.fragment_istanbulkart_map;
    }


    /**
     * Must run after googleMap is assigned. The cluster manager is installed as the camera-idle
     * and marker-click listener, so it regroups markers when the camera settles and receives
     * marker taps.
     */
    private void setupClusterManager() {
        clusterManager = new ClusterManager<>(context, googleMap);

        TopUpMarkerRenderer topUpMarkerRenderer = new TopUpMarkerRenderer(context, googleMap, clusterManager);

        clusterManager.setRenderer(topUpMarkerRenderer);

        googleMap.setOnCameraIdleListener(clusterManager);

        googleMap.setOnMarkerClickListener(clusterManager);

    }

    private void setupMap() {

        Activity activity = getActivity();

        // The my-location layer is enabled only when an activity is attached and the fine-location
        // permission is granted.
        if (activity != null
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Zoom cannot go below 8, and the camera starts at the default coordinates at zoom 17.
        googleMap.setMinZoomPreference(8.0F);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE), 17));

        // Called last so that the cluster manager is built on the fully configured map.
        setupClusterManager();
    }

    @Override public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container_top_up_points);

        // Order matters: the map is stored and set up before showMarkers, which needs both
        // googleMap and clusterManager, and a waiting focus request is replayed last.
        mapFragment.getMapAsync(googleMap -> {
            TopUpMapFragment.this.googleMap = googleMap;
            setupMap();
            showMarkers();
            // With googleMap now set, onEvent clears pendingFocus and moves the camera.
            if (pendingFocus != null) onEvent(pendingFocus);
        });

    }

    /**
     * Adds markers only when a non-empty list and the map are both present; with no map yet, the
     * list just waits in topUps for the map callback.
     */
    void showMarkers() {
        if (topUps != null) {
            if (topUps.size() > 0){
                if (googleMap != null) {

                    // Removes markers drawn directly on the map before the list's items are added.
                    googleMap.clear();
                    // only points inside the Istanbul area are shown
                    for (int i = 0; i < topUps.size(); i++) {

                        // Ranges are half-open: a point at latitude 41.0, longitude 29.0 is added,
                        // while latitude 43.0 or longitude 30.0 is skipped. Non-numeric
                        // coordinates throw NumberFormatException.
                        if ((Double.valueOf(topUps.get(i).getLatitude()) >= 40 && Double.valueOf(topUps.get(i).getLatitude()) < 43) &&
                                (Double.valueOf(topUps.get(i).getLongitude()) >= 27 && Double.valueOf(topUps.get(i).getLongitude()) < 30)) {
                            clusterManager.addItem(new TopUpMarkerItem(topUps.get(i)));
                        }
                    }
                }
            }

            if (googleMap != null) {
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (marker != null) {
                            // Hands the marker's position and title to the maps helper.
                            AppUtils.openMaps(marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle(), context);
                        }
                    }
                });

                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }



    @Override protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        context = getContext();

        if (context != null) {
            context.getApplicationContext();
        }

    }

    @Subscribe
    public void onEvent(TopUpsListEvent topUpsListEvent){
        // Old items are cleared first so that a new list replaces the previous markers instead of
        // adding to them; before the map is ready there is nothing to clear.
        if (clusterManager != null)
            clusterManager.clearItems();

        topUps = topUpsListEvent.getTopUps();
        showMarkers();
    }

    @Subscribe
    public void onEvent(TopUpsEvent topUpsEvent){
        // Non-numeric coordinates throw. A point picked before the map is ready is focused once it is.
        pendingFocus = googleMap == null ? topUpsEvent : null;
        if (pendingFocus != null) return;
        Double latitude = Double.parseDouble(topUpsEvent.getData().getLatitude());
        Double longitude = Double.parseDouble(topUpsEvent.getData().getLongitude());

        // For example, coordinates "41.0" and "29.0" centre the camera on that point at zoom 17.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 17));
    }

    @Override public void onResume() {
        super.onResume();
        // Events are received only while resumed, so a list or focus request posted while paused
        // is missed.
        EventBus.getDefault().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


}
