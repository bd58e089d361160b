package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.City;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

/**
 * Shows the metrobus line's stops as markers on a map. Tapping a marker's info window opens the
 * detail screen for that stop.
 */
public class MetrobusLineFragment extends BaseToolbarFragment {

    private RelativeLayout rootView8;
    ProgressView progressView;
    LinearLayout rootProgress;

    private GoogleMap googleMap;
    private ArrayList<BusStop> busStops = new ArrayList<>();

    private MarkerMap<String, Object> markerStops = new MarkerMap<>();

    int busStopIcon = R.drawable.icon_metrobus_routes_last_busstop;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        dmv.a().d(new PageIndexEvent(4));

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootProgress = (LinearLayout) findRootViewById(R.id.root_progress);
        // Drawable alpha runs from 0 to 255, so 75 dims the overlay to about 29% opacity (75 / 255
        // ≈ 0.29).
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();

        // Obtain the MapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().a(R.id.map_container_bus_detail);
        mapFragment.a(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // Stop loading starts only from inside this callback, so googleMap is already set
                // when addStopMarkers draws on it.
                googleMap = mMap;

                googleMap.m().a(false);

                googleMap.m().i(true);
                googleMap.m().j(false);

                // If neither fine nor coarse location is granted, this returns early. The info
                // window adapter, click listener, camera move and stop loading then never run, and
                // the progress overlay stays up.
                if (ii.b(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ii.b(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.d(true);
                googleMap.a(new MarkerInfoWindowAdapter(getActivity(), markerStops));


                googleMap.a(new GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void c(Marker marker) {
                                                // The key is the same marker.b() value stored in
                                                // addStopMarkers. A marker with no entry gives null
                                                // and the click is ignored.
                                                BusStop stop = (BusStop) markerStops.get(marker.b());

                                                if (stop != null) {
                                                    StopDetailFragment fragmentTemp = new StopDetailFragment();
                                                    Bundle bundle = new Bundle();
                                                    // This screen passes the stop under "busStop". The
                                                    // search screens pass a node under "Node" to the
                                                    // same fragment.
                                                    bundle.putParcelable("busStop", stop);
                                                    fragmentTemp.setArguments(bundle);
                                                    pushFragment(fragmentTemp, AppConstants.Screen.STOP_DETAIL.getLabel());
                                                }
                                            }
                                        }
                );

                // Istanbul at zoom 9 is the starting view until the stops' bounds replace it.
                googleMap.a(CameraUpdateFactory.a(new LatLng(City.LOCATION_ISTANBUL.getLatitude(),
                        City.LOCATION_ISTANBUL.getLongitude()), 9.0f));

                loadMetrobusLine();

            }
        });

        setTitle(getResources().getString(R.string.metrobusline_title));


        rootView8 = (RelativeLayout) findRootViewById(R.id.rootview_metrobusline);

    }

    /**
     * Markers are drawn only in onCompleted, using whatever the last onNext stored. On error the
     * failure is only logged, so the progress overlay stays visible.
     */
    void loadMetrobusLine() {

        getHelper().getApiService().getMetrobusLine()
                .d(Schedulers.io())
                .a(dqx.a())
                .b(new ResultObserver<ArrayList<BusStop>>() {
                    @Override
                    public void onNext(ArrayList<BusStop> stops) {
                        // Each emission replaces the list rather than appending to it.
                        busStops = stops;
                    }

                    @Override
                    public void onCompleted() {
                        addStopMarkers(busStops);
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                    }

                    @Override
                    public void onError(Throwable th) {
                        // The empty-string concatenation turns a null message into the text
                        // "null".
                        Log.e("METROBUSLINEMAP", "" + th.getMessage());
                    }
                });
    }

    /**
     * Draws one marker per distinct stop id and collects every drawn stop into the camera bounds.
     * A repeated id is skipped.
     */
    void addStopMarkers(ArrayList<BusStop> busStops) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final ArrayList<Integer> allMarkersInBounds = new ArrayList<>();
        for (BusStop stop : busStops) {
            if (!allMarkersInBounds.contains(stop.getId())) {
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
                builder.a(latLng);
                markerOptions.a(stop.getName());
                markerOptions.a(latLng);
                markerOptions.a(BitmapDescriptorFactory.a(busStopIcon));
                Marker m = googleMap.a(markerOptions);
                // This lets the info window adapter and the click listener find the stop behind a
                // marker.
                markerStops.put(m.b(), stop);
                allMarkersInBounds.add(stop.getId());
            }
        }

        // Bounds are built only after at least one stop was added, since an empty builder has no
        // area to fit.
        if (allMarkersInBounds.size() > 0) {
            try {
                // The padding is 32 dp in pixels, e.g. 96 px at density 3. Any exception from the
                // camera move is dropped, and the view stays on the Istanbul start.
                googleMap.b(CameraUpdateFactory.a(builder.a(), (int) AppUtils.dpToPx(getActivity(), 32)));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map_metrobus_line;
    }
}
