/*
 * Shows the metrobus stops as markers on a map and opens a stop's detail screen when its info
 * window is tapped. onInitView shows a progress overlay and asks for the map asynchronously. Once
 * the map is ready it is configured and centred on Istanbul, and only then is loadMetrobusLine
 * called, because drawing markers needs googleMap. The stop list is fetched off the main thread
 * and delivered on it; on completion addStopMarkers adds one marker per distinct stop id and fits
 * the camera to them. markerStops, keyed by marker id, links the markers, the info window adapter
 * and the click listener.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;


import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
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

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MetrobusLineFragment extends BaseToolbarFragment {

    private RelativeLayout metrobusLineRoot;
    ProgressView progressView;
    LinearLayout rootProgress;

    private GoogleMap googleMap;
    /**
     * Replaced, not appended to, by each onNext; onCompleted draws whatever list it holds at that
     * point.
     */
    private ArrayList<BusStop> busStops = new ArrayList<>();

    /**
     * Maps Marker.getId() to the BusStop that marker shows. It is filled in addStopMarkers and
     * read by MarkerInfoWindowAdapter and by the info window click listener, which casts each
     * value back to BusStop.
     */
    private ArrayMap<String, Object> markerStops = new ArrayMap<>();

    int busStopIcon = R.drawable.icon_metrobus_routes_last_busstop;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(4));

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootProgress = (LinearLayout) findRootViewById(R.id.root_progress);
        // Drawable alpha runs from 0 to 255, so 75 leaves the overlay background at about 29%
        // opacity while the spinner runs.
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();

        // Obtain the MapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container_bus_detail);
        // The callback runs later on the main thread, after onInitView has returned, so nothing
        // that uses googleMap may run before it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                googleMap.getUiSettings().setZoomControlsEnabled(false);

                googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // The user's own location is shown only if fine or coarse location is granted. The
                // stops load either way.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
                // The adapter is given markerStops, which addStopMarkers fills only after the
                // stops arrive.
                googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markerStops));


                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void onInfoWindowClick(Marker marker) {
                                                // The key is the same marker.getId() value stored
                                                // in addStopMarkers. A marker with no entry gives
                                                // null and the click is ignored.
                                                BusStop stop = (BusStop) markerStops.get(marker.getId());

                                                if (stop != null) {
                                                    StopDetailFragment stopDetailFragment = new StopDetailFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("busStop", stop);
                                                    stopDetailFragment.setArguments(bundle);
                                                    pushFragment(stopDetailFragment, AppState.Screen.STOP_DETAIL.getLabel());
                                                }
                                            }
                                        }
                );

                // Starting view over Istanbul at zoom 9. addStopMarkers later animates to the
                // stops' bounds if at least one marker was added.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(City.LOCATION_ISTANBUL.getLatitude(),
                        City.LOCATION_ISTANBUL.getLongitude()), 9.0f));

                // Called here, not in onInitView, so that googleMap is already set when
                // addStopMarkers runs.
                loadMetrobusLine();

            }
        });

        setTitle(getResources().getString(R.string.metrobusline_title));


        metrobusLineRoot = (RelativeLayout) findRootViewById(R.id.rootview_metrobusline);

    }

    /**
     * Markers are drawn only in onCompleted, using whatever the last onNext stored. On error the
     * progress overlay goes and the user is told.
     */
    void loadMetrobusLine() {

        // The request runs on the io scheduler and every callback below runs on the main thread,
        // where the map and views may be touched.
        getHelper().getApi().getMetrobusLine()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<BusStop>>() {
                    @Override
                    public void onNext(ArrayList<BusStop> stops) {
                        busStops = stops;
                    }

                    @Override
                    public void onCompleted() {
                        // If onNext never ran, busStops is still the empty list from the field
                        // initializer, so no markers are added and the camera stays on the
                        // starting view.
                        addStopMarkers(busStops);
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                    }

                    @Override
                    public void onError(Throwable th) {
                        // String concatenation turns a null message into the text "null".
                        Log.e("METROBUSLINEMAP", "" + th.getMessage());
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                        // The toast needs a context, which exists only while the fragment is
                        // attached.
                        if (isAdded())
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Stops are deduplicated by getId(): for ids 7, 9, 7 only the first stop with id 7 gets a
     * marker. Only added stops widen the bounds.
     */
    void addStopMarkers(ArrayList<BusStop> busStops) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final ArrayList<Integer> addedStopIds = new ArrayList<>();
        for (BusStop stop : busStops) {
            if (!addedStopIds.contains(stop.getId())) {
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
                builder.include(latLng);
                markerOptions.title(stop.getName());
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(busStopIcon));
                Marker stopMarker = googleMap.addMarker(markerOptions);
                markerStops.put(stopMarker.getId(), stop);
                addedStopIds.add(stop.getId());
            }
        }

        // LatLngBounds.Builder.build() throws if nothing was included, so the camera moves only
        // when at least one marker was added.
        if (addedStopIds.size() > 0) {
            try {
                // Padding of 32 dp, converted to pixels, keeps edge markers off the screen border.
                // newLatLngBounds throws if the map has not been laid out yet; the exception is
                // swallowed, leaving the markers drawn and the camera on the starting view.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) AppUtils.dpToPx(getActivity(), 32)));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map_metrobus_line;
    }
}
