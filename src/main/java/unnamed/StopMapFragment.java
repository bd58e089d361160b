/*
 * Shows a single stop on a map. The stop's name and coordinates come from a BusStop argument, or
 * else a Node, and the map is configured once Google Maps reports it ready. loadStopData must run
 * before getMapAsync and setTitle, since the camera position and the title both read the fields it
 * fills. onMapReady centres the camera on the stop at zoom 16 and adds one marker, whose id is
 * mapped in markerStops for the info window adapter.
 */
package unnamed;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;

import org.greenrobot.eventbus.EventBus;

public class StopMapFragment extends BaseToolbarFragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private BusStop busStop;
    private Node node;
    private String stopName;
    private GoogleMap map;
    private double latitude, longitude;
    /**
     * Maps marker id to stop object; MarkerInfoWindowAdapter receives this same map instance in
     * onMapReady.
     */
    private ArrayMap<String, Object> markerStops = new ArrayMap<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map_metrobus_line;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        EventBus.getDefault().post(new PageIndexEvent(1));


        // Reads the node under the lowercase key "node". With neither argument present, the name
        // stays null and the coordinates stay at 0, 0.
        if (getArguments() != null) {
            busStop = getArguments().getParcelable("busStop");
            node = getArguments().getParcelable("node");
        }

        loadStopData();
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map_container_bus_detail);
        mapFragment.getMapAsync(this);


        setTitle(stopName);
    }


    public void loadStopData() {

        if (busStop != null) {
            stopName = busStop.getName();
            latitude = busStop.getLatitude();
            longitude = busStop.getLongitude();

        } else if (node != null) {
            stopName = node.getName();
            latitude = node.getLatitude();
            longitude = node.getLongitude();

        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.setOnMarkerClickListener(StopMapFragment.this);
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markerStops));
        map.setOnInfoWindowClickListener(StopMapFragment.this);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));

        addStopMarker();


    }


    /**
     * Places the finish-pin icon at the stop and registers the marker under its id. The stored
     * value is busStop, which is null when the stop came from a node.
     */
    public void addStopMarker() {

        BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_finish);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(latitude, longitude);
        builder.include(latLng);

        options.title(stopName);
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_finish));

        Marker marker = map.addMarker(options);
        markerStops.put(marker.getId(), busStop);

    }


    /**
     * Returning false keeps the Maps default for marker taps, so the camera centres on the marker
     * and its info window opens.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        map.getUiSettings().setMapToolbarEnabled(true);
        return false;
    }

}
