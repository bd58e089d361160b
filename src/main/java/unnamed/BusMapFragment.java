/*
 * Shows one bus line on a Google map: the route's stops, the live buses listed with them and, on
 * request, metrobus stops. onInitView reads the line from the arguments and loads its outruns into
 * the route spinner, and a second spinner picks the bus filter. Selections and the two toggles
 * call reloadBuses, which fetches buses and hands them to showBuses to redraw every marker. The
 * map arrives asynchronously from setupMap, and showBuses does nothing until it has. Each drawn
 * marker's id is stored in markerTags with its model object, and a 15 s countdown restarted after
 * each response repeats the fetch.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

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
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.Bus;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.LiveBus;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.models.oldModels.OutRun;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class BusMapFragment extends BaseToolbarFragment {

    private GoogleMap map;
    /**
     * Maps a marker id to the object it draws (BusStop or LiveBus); filled by showBuses and
     * showMetrobusStops and handed to the info window adapter in setupMap.
     */
    ArrayMap<String, Object> markerTags = new ArrayMap<>();
    ArrayList<Bus> buses = new ArrayList<>();

    Spinner routeSpinner;

    Spinner showOptionsSpinner;

    ArrayList<OutRun> outruns;
    ArrayAdapter<String> routeAdapter;

    int lastBusStopIcon = R.drawable.icon_bus_routes_last_busstop;
    /**
     * Reassigned for each live bus in showBuses: blue unless busFilter is "all", then red.
     */
    int busIcon = R.drawable.icon_red_bus;
    int metrobusStopIcon = R.drawable.icon_metrobus_routes_last_busstop;

    /**
     * Set in onInitView so the first non-empty bus list drawn moves the camera to fit it; cleared
     * once that fit is scheduled.
     */
    boolean pendingBoundsFit = false;
    boolean isFirstLoad = true;
    /**
     * Lets the show options spinner skip reloading on its first selection callback after
     * onInitView.
     */
    boolean ignoreNextSelection = true;
    boolean showMetroBusStops = false;
    /**
     * Forces a camera fit on the next drawn list; set at start and on each metro toggle click.
     */
    boolean needsCameraFit = true;

    ArrayList<String> showOptions;
    ArrayAdapter<String> showOptionsAdapter;

    ArrayList<LiveBus> liveBuses = new ArrayList<>();
    ArrayList<BusStop> metrobusStops = new ArrayList<>();

    ImageView metroStopsToggle;

    ImageView busStopsToggle;

    /**
     * Empty until a route is picked in the route spinner; while empty the timer's onFinish fetches
     * nothing.
     */
    String selectedRouteId = "";
    String busFilter = "outrun"; //outrun - all - none
    String routeDescription = "";

    boolean showStopNumbers = true;

    ProgressDialog progressDialog;
    CountDownTimer refreshTimer;

    /**
     * Collects the marker positions of the current drawing; showBuses makes a new builder per
     * redraw, so a fit covers only markers drawn since.
     */
    LatLngBounds.Builder boundsBuilder;

    /**
     * Tracks whether refreshTimer is counting down, so start, stop and resume never start or
     * cancel it twice.
     */
    boolean timerRunning = false;

    BusStop currentBusStop;

    /**
     * Numbers the stops of one drawing: 1 for the first Bus in the list, 2 for the next, and so
     * on.
     */
    int busCounter = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guzergah2;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRefreshTimer();
    }

    /**
     * Builds the 15 s countdown once; ticks do nothing and onFinish fetches buses for the selected
     * route. Because reloadBuses stops the timer and the fetch restarts it, a new countdown begins
     * after each response, which makes a poll loop.
     */
    void startRefreshTimer() {
        if (timerRunning == false) {
            refreshTimer = new CountDownTimer(15000L, 1000L) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!selectedRouteId.equals(""))
                        reloadBuses(selectedRouteId, busFilter, routeDescription);
                }
            }.start();
            timerRunning = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();

    }

    /**
     * Clearing timerRunning lets the next resumeRefreshTimer start the same countdown again from
     * its full 15 s.
     */
    void stopRefreshTimer() {
        if (timerRunning) {
            timerRunning = false;
            refreshTimer.cancel();
        }
    }

    /**
     * Reuses the CountDownTimer built by startRefreshTimer, so refreshTimer must already exist;
     * does nothing while a countdown runs.
     */
    void resumeRefreshTimer() {
        if (timerRunning == false) {
            timerRunning = true;
            refreshTimer.start();
        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // Cleared so showBuses draws nothing until setupMap delivers the new map.
        this.map = null;

        setupMap();

        this.needsCameraFit = true;
        this.showMetroBusStops = false;
        this.isFirstLoad = true;
        this.ignoreNextSelection = true;

        // PAGE INDEX
        EventBus.getDefault().post(new PageIndexEvent(1));


        progressDialog = new ProgressDialog(getContext(),
                ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading_text));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        metroStopsToggle = (ImageView) findRootViewById(R.id.img_btn_hide_metro_bus_stops);
        metroStopsToggle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.
                icon_metro_bus_pasif));

        // Clicking forces a camera fit so the view is refitted to the set of markers with or
        // without metrobus stops.
        metroStopsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                needsCameraFit = true;

                toggleMetroBusStops();

            }
        });

        this.showStopNumbers = true;

        busStopsToggle = (ImageView) findRootViewById(R.id.img_btn_hide_bus_stops);
        busStopsToggle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_stop_number));

        busStopsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleStopNumbers();

            }
        });

        // Only one source sets the title and outruns, checked in this order: live bus line, node,
        // bus line. The line code's length is how many leading title characters get the code
        // colour.
        if (getArguments() != null) {
            Node node = getArguments().getParcelable("node");
            BusLine busLine = getArguments().getParcelable("busLine");
            LiveBusLine liveBusLine = getArguments().getParcelable("line");

            outruns = new ArrayList<>();
            routeSpinner = (Spinner) findRootViewById(R.id.spinner);

            if (liveBusLine != null) {


                setToolbarTitle(liveBusLine.getLine().getName(), liveBusLine.getLine().getCode(), liveBusLine.getLine().getCode().length());
                // The live line's numeric id is turned into the string the outrun request takes.
                loadOutruns(String.valueOf(liveBusLine.getLine().getId()));

            } else if (node != null) {

                setToolbarTitle(node.getName(), node.getCode(), node.getCode().length());
                loadOutruns(node.getId());

            } else if (busLine != null) {

                setToolbarTitle(busLine.getName(), busLine.getCode(), busLine.getCode().length());
                loadOutruns(busLine.getId());

            }
        }

        showOptionsSpinner = (Spinner) findRootViewById(R.id.spinner2);
        // Starts with the all-buses option set until a route is chosen.
        populateShowOptions(false);

        showOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


                // Entry 0 tells which option set is loaded: with related buses, position 0 means
                // "outrun"; with all buses it means "all"; position 1 means "none" in both. For
                // example a DEPARTURE route loads the all-buses set, so position 0 gives "all".
                if (showOptions.get(0).equals(getContext().getResources().getString(R.string.show_related_buses))) {
                    switch (position) {
                        case 0: //show related buses
                            busFilter = "outrun";
                            break;
                        case 1: //do not show any bus
                            busFilter = "none";
                            break;
                        default:
                            busFilter = "outrun";
                            break;

                    }

                } else if (showOptions.get(0).equals(getContext().getResources().getString(R.string.show_all_buses))) {

                    switch (position) {
                        case 0: //show all buses
                            busFilter = "all";
                            break;
                        case 1: //do not show any bus
                            busFilter = "none";
                            break;
                        default:
                            busFilter = "all";
                            break;
                    }

                }

                // The first callback after onInitView only records the filter; each later one also
                // redraws.
                if (ignoreNextSelection == false) {
                    reloadBuses(selectedRouteId, busFilter, routeDescription);
                } else {
                    ignoreNextSelection = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (showOptions.get(0).equals(getContext().getResources().getString(R.string.show_related_buses))) {
                    busFilter = "outrun";
                } else if (showOptions.get(0).equals(getContext().getResources().getString(R.string.show_all_buses))) {
                    busFilter = "all";
                }
            }
        });


        boundsBuilder = new LatLngBounds.Builder();

        pendingBoundsFit = true;
        // Starts polling; until a route is chosen its onFinish does nothing.
        startRefreshTimer();

    }

    /**
     * Switches between numbered route markers and plain stop icons, swaps the button image to
     * match, and redraws with the current route and filter.
     */
    private void toggleStopNumbers() {

        if (showStopNumbers) {
            showStopNumbers = false;

            busStopsToggle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_stop));
        } else {

            showStopNumbers = true;


            busStopsToggle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_stop_number));
        }

        reloadBuses(selectedRouteId, busFilter, routeDescription);

    }

    /**
     * Flips metrobus stop drawing and its button image; the redraw fetches the stops the first
     * time they are needed.
     */
    private void toggleMetroBusStops() {
        if (this.showMetroBusStops) {

            this.showMetroBusStops = false;
            this.metroStopsToggle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_metro_bus_pasif));

        } else {

            this.showMetroBusStops = true;
            this.metroStopsToggle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_metro_bus_aktif));
        }

        reloadBuses(selectedRouteId, busFilter, routeDescription);

    }

    void reloadBuses(String routeId, String busFilter, String routeDescription) {

        // Stopping first keeps the countdown from firing again during the request; fetchRouteBuses
        // restarts it on response or error.
        stopRefreshTimer();

        // the stored route description is used, not the argument
        fetchRouteBuses(routeId, busFilter, this.routeDescription);

    }

    /**
     * Fetches a line's outruns on the io scheduler and handles them on the main thread; an error
     * leaves the route spinner unfilled.
     */
    private void loadOutruns(String lineId) {

        getHelper().getApi().getOutruns(lineId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<OutRun>>() {
            @Override
            public void onNext(ArrayList<OutRun> outrunList) {
                outruns = outrunList;
            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onCompleted() {
                // The route spinner is filled only after onNext has stored the list in outruns.
                populateRouteSpinner(outruns);
            }
        });

    }

    /**
     * Lists outrun names in order, so spinner position n matches outruns.get(n), which the
     * listener relies on to read the id and description.
     */
    private void populateRouteSpinner(final ArrayList<OutRun> outruns) {

        List<String> spinnerArray;
        spinnerArray = new ArrayList<>();

        for (int n = 0; n < outruns.size(); n++) {
            spinnerArray.add(outruns.get(n).getName());
        }

        routeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item_guzergah, spinnerArray);

        routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedRouteId = String.valueOf(outruns.get(routeSpinner.getSelectedItemPosition()).getId());

                routeDescription = String.valueOf(outruns.get(routeSpinner.getSelectedItemPosition()).getDescription());

                // Routes described as DEPARTURE or ARRIVAL get the all-buses option set and any
                // other gets the related-buses set; choosing a route does not itself call
                // reloadBuses.
                if (routeDescription.equals("DEPARTURE") || routeDescription.equals("ARRIVAL")) {
                    populateShowOptions(false);
                } else {
                    populateShowOptions(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                populateShowOptions(false);
            }
        });

        routeSpinner.setAdapter(routeAdapter);

    }

    /**
     * Rebuilds the two-entry list, the chosen first option then "do not show any bus", and
     * replaces the adapter; the filter listener reads entry 0 to decode positions.
     */
    private void populateShowOptions(boolean showRelatedBusesOption) {

        showOptions = new ArrayList<>();

        if (showRelatedBusesOption) {
            showOptions.add(getString(R.string.show_related_buses));
        } else {
            showOptions.add(getString(R.string.show_all_buses));
        }

        showOptions.add(getString(R.string.do_not_show_any_bus));

        showOptionsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item_guzergah,
                showOptions);
        showOptionsSpinner.setAdapter(showOptionsAdapter);
    }

    /**
     * Draws each cached metrobus stop, adding it to the current bounds and to markerTags; an empty
     * cache draws nothing.
     */
    void showMetrobusStops() {

        if (metrobusStops.size() > 0) {
            for (BusStop busStop :
                    metrobusStops) {

                Marker metroMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(busStop.getLatitude(), busStop.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(metrobusStopIcon)));

                boundsBuilder.include(metroMarker.getPosition());
                markerTags.put(metroMarker.getId(), busStop);

            }
        }
    }

    /**
     * Fills the metrobus stop cache; the stops are drawn only if the toggle is still on when the
     * request completes. After an error the cache stays empty, so the next redraw with the toggle
     * on fetches again.
     */
    void loadMetrobusLine() {

        getHelper().getApi().getMetrobusLine().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<BusStop>>() {
            @Override
            public void onNext(ArrayList<BusStop> metrobusStopList) {
                metrobusStops = metrobusStopList;
            }

            @Override
            public void onError(Throwable error) {
                Log.e("METROBUSLINEMAP", "" + error.getMessage());
            }

            @Override
            public void onCompleted() {
                if (showMetroBusStops) {
                    showMetrobusStops();
                }
            }
        });

    }

    /**
     * Each call makes its own subscriber, so collectedBuses belongs to one request; the last
     * onNext wins and onCompleted draws it.
     */
    void fetchRouteBuses(String routeId, String showBusFilter, String routeDescription) {

        getHelper().getApi().getOutrunBusLineBuses(routeId, showBusFilter, routeDescription).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<Bus>>() {

            ArrayList<Bus> collectedBuses = new ArrayList<>();

            @Override
            public void onNext(ArrayList<Bus> busses) {
                // The next 15 s countdown starts when the response arrives, before any markers are
                // drawn, unless the screen has paused meanwhile: onResume starts it then.
                if (isResumed())
                    resumeRefreshTimer();

                // A null response leaves collectedBuses null, so onCompleted skips drawing and the
                // previous markers stay.
                if (busses != null) {
                    collectedBuses.clear();
                    collectedBuses = busses;


                } else {
                    collectedBuses = null;
                }
            }

            @Override
            public void onError(Throwable error) {

                Log.e("BusesMapActivity", "" + error.getLocalizedMessage());
                // A failed refresh still starts the next countdown.
                if (isResumed())
                    resumeRefreshTimer();

            }

            @Override
            public void onCompleted() {
                if (collectedBuses != null)
                    showBuses(collectedBuses);
            }

        });
    }


    /**
     * Fits the camera to every position in boundsBuilder with 32 dp of padding;
     * LatLngBounds.Builder.build throws on no points, and showBuses schedules this only after
     * drawing at least one stop.
     */
    private void fitCameraToBounds() {

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) AppUtils.dpToPx(getContext(), 32)));

    }


    /**
     * A null or empty list leaves the map untouched but still dismisses the dialog. The map must
     * be ready (non-null) and the screen not gone for anything to happen.
     */
    void showBuses(ArrayList<Bus> buses) {

        // isAdded keeps getContext, getActivity and resources usable for the markers below.
        if (map != null && isAdded()) {

            if (buses != null && buses.isEmpty() == false) {

                // Wipes every marker before drawing so stale buses vanish; the bounds restart with
                // it.
                map.clear();

                boundsBuilder = new LatLngBounds.Builder();

                // Cached metrobus stops are drawn now; otherwise they are fetched and drawn when
                // that request completes.
                if (showMetroBusStops) {

                    if (metrobusStops.size() > 0) {
                        showMetrobusStops();

                    } else {
                        loadMetrobusLine();
                    }
                }

                busCounter = 0;

                for (Bus bus : buses) {

                    busCounter++;

                    // Each Bus holds one stop and a list of live buses; only live buses with a
                    // location are drawn.
                    liveBuses = bus.getBuses();

                    if (liveBuses != null && liveBuses.isEmpty() == false) {
                        for (LiveBus liveBus : liveBuses) {
                            if (liveBus != null && liveBus.getBusLocation() != null) {
                                // The stop's city is copied onto each live bus before it is stored
                                // in markerTags.
                                liveBus.setCity(bus.getBusStop().getCity());

                                if (busFilter.equals("all") == false) {
                                    busIcon = R.drawable.icon_blue_bus;
                                } else {
                                    busIcon = R.drawable.icon_red_bus;
                                }

                                Marker busMarker = map.addMarker(new MarkerOptions().
                                        position(new LatLng(liveBus.getLatitude(), liveBus.getLongitude())).
                                        icon(BitmapDescriptorFactory.fromResource(busIcon)));

                                boundsBuilder.include(busMarker.getPosition());
                                markerTags.put(busMarker.getId(), liveBus);

                            }
                        }
                    }

                    currentBusStop = bus.getBusStop();

                    Marker busStopMarker;

                    // While showStopNumbers is false, stops get the plain last-stop icon. Otherwise
                    // each stop gets a route marker labelled with its busCounter value.
                    if (!showStopNumbers) {
                        busStopMarker = map.addMarker(new MarkerOptions().
                                position(new LatLng(currentBusStop.getLatitude(), currentBusStop.getLongitude())).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bus_routes_last_busstop)));
                    } else {
                        busStopMarker = map.addMarker(MarkerFactory.createRouteMarker(getActivity(),
                                currentBusStop.getLatitude(), currentBusStop.getLongitude(), String.valueOf(busCounter)));
                    }

                    boundsBuilder.include(busStopMarker.getPosition());

                    markerTags.put(busStopMarker.getId(), currentBusStop);

                    boundsBuilder.include(busStopMarker.getPosition());
                    markerTags.put(busStopMarker.getId(), currentBusStop);
                }

                // Example: on first load pendingBoundsFit and needsCameraFit are both true, so a
                // fit is scheduled and both clear; later timer refreshes leave the camera
                // unchanged until a metro toggle click sets needsCameraFit again.
                if ((pendingBoundsFit && buses.isEmpty() == false) || this.needsCameraFit) {

                    pendingBoundsFit = false;

                    // Deferring to the map-loaded callback runs newLatLngBounds once the map has
                    // loaded; each call replaces the previous callback.
                    map.setOnMapLoadedCallback(() -> fitCameraToBounds());

                    this.needsCameraFit = false;

                }

            }

            if ((progressDialog != null)) {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * Places a new map fragment into map_container through the activity's fragment manager; map
     * stays null until onMapReady.
     */
    void setupMap() {

        SupportMapFragment supportMapFragment = new SupportMapFragment();

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                // With gestures off, the view moves only through the zoom controls, the location
                // button and code.
                map.getUiSettings().setAllGesturesEnabled(false);

                LatLng target = new LatLng(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE);

                // Starts at the app's default point at zoom 8.5.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(target.latitude, target.longitude), 8.5F));
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markerTags));

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        boolean isBusStop = markerTags.get(marker.getId()) instanceof BusStop;
                        boolean isLiveBus = markerTags.get(marker.getId()) instanceof LiveBus;
                    }
                });


                // Without either location permission the my-location layer stays off and the
                // method ends here.
                if (ActivityCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) != PackageManager.
                        PERMISSION_GRANTED) {
                    return;
                }

                map.setMyLocationEnabled(true);

                // Only a location already known at this moment moves the camera, to zoom 15.
                Location myLocation = map.getMyLocation();
                if (myLocation != null) {

                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.
                            getLongitude()), 15.0F));
                }

            }
        });

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.map_container, supportMapFragment).commit();
    }

    /**
     * Builds "code title" with the first coloredTextLength characters in the toolbar colour and
     * the rest, space included, in black. Example: code "500T" and title "Center" give "500T
     * Center", coloured 0..4 and black 4..11.
     */
    void setToolbarTitle(String rawTitle, String lineCode, int coloredTextLength) {

        // Titles longer than AppState.MAP_ZOOM_MAX characters are cut there and get "..."
        // appended; the black span below uses this cut length.
        if (rawTitle.length() > AppState.MAP_ZOOM_MAX)
            rawTitle = rawTitle.substring(0, AppState.MAP_ZOOM_MAX) + "...";

        String finalTitle = String.format("%s %s", lineCode, rawTitle);

        SpannableString spannableString = new SpannableString(finalTitle);

        ForegroundColorSpan codeColorSpan = new ForegroundColorSpan(getResources().
                getColor(R.color.toolbar_title_color));

        spannableString.setSpan(codeColorSpan, 0, coloredTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_black));

        spannableString.setSpan(blackColorSpan, coloredTextLength, rawTitle.length() + coloredTextLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        this.setStyledTitle(spannableString, 14.0f);
    }
}
