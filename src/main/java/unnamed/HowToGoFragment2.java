/*
 * Lets the user plan a trip between two points and shows the matching routes. The start and end
 * come from a search screen, from a long press on the map, or from the default location. They are
 * kept in public static stops, so they outlive any single instance of this fragment.
 * updateStopMarkers turns those stops into map points, label texts and "lat,lng" strings, and
 * refreshMap redraws the markers once onMapReady has set mapReady. The route button, the date
 * dialog and a return from a route detail all pass through showRouteResults, which validates both
 * points, swaps the map for the result list and calls loadRoutes to fill the RecyclerView from the
 * route API.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoRouteData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoRouteListData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoStop;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.collection.ArrayMap;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

/**
 * Acts as its own listener for view clicks, segmented tab changes and several map callbacks; the
 * pager callbacks and the camera-move callback have empty bodies.
 */
public class HowToGoFragment2 extends BaseToolbarFragment implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {


    private static final int DEFAULT_ZOOM = 14;
    /**
     * Both stops store latitude at points index 0 and longitude at index 1, the order
     * updateStopMarkers reads them in.
     */
    public static How2GoStop startStop;
    public static How2GoStop endStop;
    /**
     * Set true only by the route click handler in loadRoutes. initViews reads it to restore the
     * saved time settings, and setEndPoint reads it to reopen the results. setEndPoint,
     * setupRouteList and both reset methods clear it.
     */
    public static boolean fromRouteDetail;
    /**
     * Route type for the next list load. The route button and the date dialog set "time", a route
     * click saves the current tab's type, and it is blanked once an adapter is installed so that
     * later tab changes use the tab's own type.
     */
    public static String preferredRouteType;
    /**
     * Snapshot of selectedDate, selectedTime and arrivalMode, taken when a route is opened and
     * restored by initViews on return.
     */
    public static String savedDate;
    public static String savedTime;
    public static boolean savedArrivalMode;
    private static final String DATETIME_TAG = "TAG_DATETIME_FRAGMENT";
    private static final String TIME_ARG_KEY = "time";
    private LinearLayout progressLayout, extraLayout;
    private ProgressView progressView;
    private Button routeButton;
    private RelativeLayout routeInfoLayout;
    private ImageView legendImage;
    private LinearLayout changeLayout;
    private ImageView backImage;
    private String routeType;
    private FavoritesAdapter extraHelper;
    private RecyclerView routeListView;
    private GoogleMap map;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private Marker selectedMarker;
    private SupportMapFragment mapFragment;
    private Bundle mapSavedState;
    /**
     * Non-cancelable spinner shown while loadRoutes waits for the API and dismissed on completion
     * or error.
     */
    ProgressDialog loadingDialog;
    private String timeLabel;
    private SwitchDateTimeDialogFragment dateTimeDialog;
    private TextView beginningText;
    private TextView timeText;
    private TextView arrivalText;
    private RelativeLayout rootLayout;

    private LatLng beginPoint;
    private LatLng endPoint;
    /**
     * "lat,lng" strings built by formatCoordinates and sent unchanged as the origin and
     * destination of each route request.
     */
    private String beginCoords;
    private String endCoords;
    /**
     * Replaced by each response's route list, after which onCompleted appends two extra rows to
     * it.
     */
    private List<How2GoRouteData> routes;

    private HowToGoAdapter routeAdapter;

    private How2GoClient routeService;
    private String selectedTime = null;
    private String selectedDate = null;

    private ArrayList<How2GoRouteData> routeBuffer = new ArrayList<>();
    private boolean adapterReady = false;
    /**
     * Number of rows that came from the response, recorded before the two extra rows are appended.
     */
    private int originalRouteCount = 0;

    /**
     * True when selectedTime is an arrival time (the dialog's positive button) and false for a
     * departure time; it is sent with every route request.
     */
    private boolean arrivalMode = false;

    /**
     * Maps marker id to marker; setupMap shares it with the info-window adapter, and clearMap
     * empties it together with the map.
     */
    private ArrayMap<String, Object> markerMap = new ArrayMap<>();
    /**
     * Holds every marker position added since the last clearMap, so the camera framing covers
     * exactly the current start and end markers.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * False until onMapReady runs; map is null before then, and refreshMap returns early while
     * this is false.
     */
    private boolean mapReady = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_how_2_go;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // Posts page index 1 on the default EventBus before the views are built.
        super.onInitView(savedInstanceState);
        EventBus.getDefault().post(new PageIndexEvent(1));
        initViews();
    }

    /**
     * Builds the loading dialog and the map first, then wires the views. updateStopMarkers must
     * run last because setStartPoint and setEndPoint use the text views and buttons found here.
     */
    private void initViews() {
        loadingDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading_text));
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Reuses a map fragment already held by the child manager; otherwise a new one is created
        // and committed into the how2go_map container.
        mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.how2go_map);
        try {
            if (mapFragment == null) {
                FragmentManager fm = this.getChildFragmentManager();
                if (fm != null) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    mapFragment = SupportMapFragment.newInstance();
                    transaction.replace(R.id.how2go_map, mapFragment).commit();
                }
            } else {
                mapFragment.onCreate(mapSavedState);
            }
        } catch (Exception ex) {
            Log.e("HowToGoFragment:", ex.getLocalizedMessage());
        }
        // getMapAsync answers later through onMapReady, so markers set up below are drawn by the
        // refreshMap call made there.
        initMap();
        LinearLayout beginPointView = (LinearLayout) findRootViewById(R.id.selected_begining);
        LinearLayout timeView = (LinearLayout) findRootViewById(R.id.lineer_time);
        LinearLayout arrivalPointView = (LinearLayout) findRootViewById(R.id.selected_arravial);
        changeLayout = (LinearLayout) findRootViewById(R.id.lineer_how2go_change);
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        backImage = (ImageView) findRootViewById(R.id.img_back);
        beginPointView.setOnClickListener(this);
        arrivalPointView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        beginningText = (TextView) findRootViewById(R.id.how2go_beginnig);
        arrivalText = (TextView) findRootViewById(R.id.how2go_arravial);
        timeText = (TextView) findRootViewById(R.id.how2go_time);
        routeButton = (Button) findRootViewById(R.id.btn_how2go_route);
        routeInfoLayout = (RelativeLayout) findRootViewById(R.id.rel_route_info);
        legendImage = (ImageView) findRootViewById(R.id.img_lejant);
        routeInfoLayout.setOnClickListener(this);
        routeButton.setOnClickListener(this);
        routeListView = (RecyclerView) findRootViewById(R.id.recyclerView_how2go_route_list);
        routeListView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        rootLayout = (RelativeLayout) findRootViewById(R.id.rel_how2togo);
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Returning from a route detail reuses the saved date, time and time mode. Otherwise the
        // current time is used, in the same dd-MM-yyyy and HH:mm patterns that loadRoutes sends.
        if (fromRouteDetail) {
            selectedTime = savedTime;
            selectedDate = savedDate;
            arrivalMode = savedArrivalMode;
        } else {
            selectedTime = timeFormatter.format(date);
            selectedDate = formatter.format(date);
        }

        // Builds the label from the mode text, a dash and the time; with departure mode at 14:05
        // it reads as the departure string followed by " - 14:05".
        if (arrivalMode) {
            timeLabel = getString(R.string.arrivalTime);
        } else {
            timeLabel = getString(R.string.departure);
        }
        timeLabel += " - " + selectedTime;
        timeText.setText(timeLabel);
        timeText.setContentDescription(getResources().getString(R.string.page_how2go_clock_desc) + " " + selectedTime);
        timeText.setTextColor(getResources().getColor(R.color.menu_setting_color));
        updateStopMarkers();
    }

    /**
     * Derives map points from the static stops. With no start stop, the default location is used
     * only when both default coordinates are nonzero, so a latitude or longitude of exactly 0.0
     * counts as no location. The start stop built this way is stored statically and reused on
     * later calls.
     */
    private void updateStopMarkers() {
        if (startStop != null) {
            beginPoint = new LatLng(startStop.points.get(0), startStop.points.get(1));
            setStartPoint(beginPoint, startStop.stopName);
        } else if (AppState.DEFAULT_LATITUDE != 0.0 && AppState.DEFAULT_LONGITUDE != 0.0) {
            List<Double> points = new ArrayList<>();
            points.add(AppState.DEFAULT_LATITUDE);
            points.add(AppState.DEFAULT_LONGITUDE);
            startStop = new How2GoStop();
            startStop.points = points;
            startStop.stopName = getString(R.string.my_location);
            beginPoint = new LatLng(startStop.points.get(0), startStop.points.get(1));
            setStartPoint(beginPoint, startStop.stopName);
        } else {
            resetStartPoint();
        }

        if (endStop != null) {
            endPoint = new LatLng(endStop.points.get(0),
                    endStop.points.get(1));
            setEndPoint(endPoint, endStop.stopName);
        } else {
            resetEndPoint();
        }
    }

    /**
     * Puts back the choose text, which getValidationError treats as a missing start. The null
     * check covers calls made before initViews has found the text view.
     */
    public void resetStartPoint() {
        fromRouteDetail = false;
        if (beginningText != null) {
            beginningText.setText(getString(R.string.choose));
            beginningText.setTextColor(getResources().getColor(R.color.how2go_beginnig));
        }
    }

    /**
     * Same as resetStartPoint for the arrival side; the choose text here makes getValidationError
     * report a missing end.
     */
    public void resetEndPoint() {
        fromRouteDetail = false;

        if (arrivalText != null) {
            arrivalText.setText(getResources().getString(R.string.choose));
            arrivalText.setTextColor(getResources().getColor(R.color.blue_light));
        }
    }

    /**
     * Returns to the map view, stores the coordinate string for the API, shows the stop name and
     * redraws both markers.
     */
    private void setStartPoint(LatLng startPoint, String stopName) {
        showMapView();
        beginCoords = formatCoordinates(startPoint.latitude, startPoint.longitude);
        beginningText.setText(stopName);
        beginningText.setTextColor(getResources().getColor(R.color.how2go_beginnig));
        refreshMap();
    }

    /**
     * updateStopMarkers handles the end stop last, so on a return from a route detail both points
     * are set when the results are reopened here. The flag is then cleared so that later end
     * changes stay on the map.
     */
    private void setEndPoint(LatLng endPoint, String stopName) {
        showMapView();
        endCoords = formatCoordinates(endPoint.latitude, endPoint.longitude);
        arrivalText.setText(stopName);
        arrivalText.setTextColor(getResources().getColor(R.color.blue_light));
        refreshMap();
        if (fromRouteDetail) {
            showRouteResults();
            fromRouteDetail = false;
        }
    }

    /**
     * Acts only while the map is hidden, that is while the result list is showing, and undoes the
     * view switch in showRouteResults. The legend image's visibility is how the click handlers
     * tell the two states apart.
     */
    private void showMapView() {
        if (findRootViewById(R.id.how2go_map).getVisibility() == View.GONE) {
            routeButton.setVisibility(View.VISIBLE);
            legendImage.setVisibility(View.GONE);
            findRootViewById(R.id.include_route).setVisibility(View.GONE);
            findRootViewById(R.id.how2go_map).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exchanges the static start and end stops through a temporary, then rebuilds the markers and
     * texts from them.
     */
    private void swapPoints() {
        How2GoStop tempStopStart = new How2GoStop();
        tempStopStart = startStop;
        startStop = new How2GoStop();
        startStop = endStop;
        endStop = new How2GoStop();
        endStop = tempStopStart;
        showMapView();
        updateStopMarkers();
    }

    /**
     * After the map is ready, clears and re-adds the markers, so repeated calls leave at most one
     * start and one end marker. The camera moves only when a point exists, because building bounds
     * from an empty builder throws IllegalStateException.
     */
    private void refreshMap() {
        if (!mapReady) {
            return;
        }
        clearMap();
        if (beginPoint != null) {
            addStartMarker(beginPoint);
        }
        if (endPoint != null) {
            addEndMarker(endPoint);
        }
        if (beginPoint != null || endPoint != null) {
            moveCameraToBounds(beginPoint, endPoint);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selected_begining: {
                // Opens the search screen with a status argument that tells it which end is being
                // chosen.
                HowToGoSearchFragment pageFragment = new HowToGoSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("status", "Beginig");
                pageFragment.setArguments(bundle);
                pushFragment(pageFragment, AppState.Screen.HOW_TO_GO_POI_SEARCH.getLabel());
                break;
            }
            case R.id.lineer_time: {
                // showDateTimeDialog must run first: it finds or creates the dialog and attaches
                // the button listener before the dialog is shown.
                showDateTimeDialog();
                FragmentManager fm = this.getFragmentManager();
                if (fm != null) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    dateTimeDialog.set24HoursMode(true);
                    dateTimeDialog.show(transaction, DATETIME_TAG);
                }
                break;
            }
            case R.id.btn_how2go_route:
                // The route button always asks for time-ordered routes.
                preferredRouteType = "time";
                showRouteResults();
                break;

            case R.id.selected_arravial: {
                HowToGoSearchFragment pageFragment = new HowToGoSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("status", "Arrival");
                pageFragment.setArguments(bundle);
                pushFragment(pageFragment, AppState.Screen.HOW_TO_GO_POI_SEARCH.getLabel());
                break;
            }

            case R.id.lineer_how2go_change:
                // Swaps only when both points have been chosen; otherwise it shows the message for
                // the first missing point.
                int status = getValidationError();
                if (status == -1) {
                    if (!beginCoords.equals("") && !endCoords.equals("")) {
                        swapPoints();
                    }
                } else {
                    if (isAlive()) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(status)
                                .show();
                    }
                    break;
                }
                break;

            case R.id.img_back:
                // While results are showing (legend visible), back returns to the map instead of
                // leaving the screen.
                if (legendImage.getVisibility() == View.VISIBLE) {
                    showMapView();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.rel_route_info:

                // The legend dialog opens only in the results view, the only state in which the
                // legend image is visible.
                if (legendImage.getVisibility() == View.VISIBLE) {
                    LegendDialog legendDialog = new LegendDialog(getActivity());
                    legendDialog.show();
                }
                break;
        }
    }

    /**
     * On success, hides the map and shows the result list before loading. On failure it stays on,
     * or returns to, the map and shows the message for the missing point.
     */
    private void showRouteResults() {
        int status = getValidationError();
        if (status == -1) {
            if (!beginCoords.equals("") && !endCoords.equals("")) {
                findRootViewById(R.id.how2go_map).setVisibility(View.GONE);
                findRootViewById(R.id.include_route).setVisibility(View.VISIBLE);
                routeButton.setVisibility(View.GONE);
                legendImage.setVisibility(View.VISIBLE);
                setupRouteList();
            }
        } else {
            showMapView();
            if (isAlive()) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(status)
                        .show();
            }
        }
    }

    /**
     * The listener is attached again on each call, so a dialog found again by tag also reports to
     * this instance. The negative button stores a departure time and the positive one an arrival
     * time, using the same dd-MM-yyyy and HH:mm patterns as initViews.
     */
    private void showDateTimeDialog() {
        dateTimeDialog = (SwitchDateTimeDialogFragment) this.getChildFragmentManager().findFragmentByTag(DATETIME_TAG);
        if (dateTimeDialog == null) {
            dateTimeDialog = SwitchDateTimeDialogFragment.newInstance(getString(R.string.date), getString(R.string.arrivalTime),
                    getString(R.string.departure), getString(R.string.cancel));
        }
        dateTimeDialog.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onNegativeButtonClick(Date date) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                selectedDate = dateFormat.format(date);
                selectedTime = timeFormat.format(date);
                arrivalMode = false;
                timeLabel = getString(R.string.departure);
                timeLabel += " - " + selectedTime;
                timeText.setText(timeLabel);
                timeText.setTextColor(getResources().getColor(R.color.menu_setting_color));
                // A hidden route button means the result list is showing, so the new time reloads
                // it right away; otherwise only the label changes.
                if (routeButton.getVisibility() == View.GONE) {
                    preferredRouteType = "time";
                    showRouteResults();
                }
            }

            @Override
            public void onPositiveButtonClick(Date date) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                selectedDate = dateFormat.format(date);
                selectedTime = timeFormat.format(date);
                arrivalMode = true;
                timeLabel = getString(R.string.arrivalTime);
                timeLabel += " -  " + selectedTime;
                timeText.setText(timeLabel);
                timeText.setTextColor(getResources().getColor(R.color.menu_setting_color));
                if (routeButton.getVisibility() == View.GONE) {
                    preferredRouteType = "time";
                    showRouteResults();
                }
            }
        });
    }

    /**
     * Returns -1 when both points are set, otherwise the string resource id of the message for the
     * first missing point, checking the start before the end. It relies on an unset label showing
     * exactly the choose string, as the reset methods leave it.
     */
    public int getValidationError() {
        int result = -1;
        if (beginningText.getText().equals(getString(R.string.choose))) {
            result = R.string.how2go_error_beginig;
        } else if (arrivalText.getText().equals(getString(R.string.choose))) {
            result = R.string.how2go_error_endnig;
        }
        return result;
    }

    /**
     * Does nothing when connected; otherwise shows a long snackbar on rootLayout, which
     * setupRouteList points at root_view.
     */
    public void showConnectionError(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(rootLayout, getActivity().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.RED);
            View view = snackbar.getView();
            view.setBackgroundColor(getResources().getColor(R.color.nav_color));
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Creates a new API client on each call and binds the segmented tabs to onCheckedChanged. Only
     * a "time" type checks the first tab and starts a load here, so preferredRouteType must be
     * non-null when this runs.
     */
    private void setupRouteList() {
        routeService = new How2GoClient(getContext());
        SegmentedGroup routeTypeGroup = (SegmentedGroup) findRootViewById(R.id.segmented3);
        routeType = preferredRouteType;
        progressLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootLayout = (RelativeLayout) findRootViewById(R.id.root_view);
        routeTypeGroup.setOnCheckedChangeListener(this);
        if (routeType.equals("time")) {
            routeTypeGroup.check(R.id.how2go_tab1);
            fromRouteDetail = false;

            loadRoutes();
        }
    }

    /**
     * Uses Double's own string form, so the decimal separator is always a dot; 41.5 and 29.25 give
     * "41.5,29.25".
     */
    public String formatCoordinates(double latitude, double longitude) {
        return latitude + "," + longitude;
    }

    /**
     * The call runs on a new thread and its results come back on the main thread. Uri.encode
     * leaves ':' and the other listed characters unescaped, so a time like "14:05" is sent
     * unchanged; the date is passed without encoding.
     */
    public void loadRoutes() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        String encodedTime = Uri.encode(selectedTime, "@#&=*+-_.,:!?()/~'%");
        routeService.getApi()
                .getHow2GoRouteListData(beginCoords, endCoords, encodedTime, selectedDate, arrivalMode, routeType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Each emission replaces routes with the response's list; onCompleted then
                        // works on that list.
                        handleRouteList((How2GoRouteListData) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Dismisses the spinner before the list is rebuilt, so it never stays up
                        // over the results.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        originalRouteCount = routes.size();
                        // Two extra entries with marker walk distances are appended after the real routes
                        How2GoRouteData ibbCardRow = new How2GoRouteData();
                        // Because routes is the same list handed to the adapter, these two rows
                        // show after the real routes.
                        ibbCardRow.walkDistance = -53;
                        routes.add(ibbCardRow);
                        How2GoRouteData installCardRow = new How2GoRouteData();
                        installCardRow.walkDistance = -57;
                        routes.add(installCardRow);
                        if (!adapterReady) {
                            // adapterReady is never set to true here, so each completed load
                            // builds a new adapter over the current routes and installs it.
                            routeAdapter = new HowToGoAdapter(getContext(),
                                    routes,
                                    new HowToGoAdapter.OnRouteClickListener() {
                                        @Override
                                        public void onRouteClicked(How2GoRouteData route) {
                                            RouteDetailFragment detailFragment = new RouteDetailFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("route", route);
                                            // These statics outlive this fragment instance. When
                                            // the user comes back from the detail screen,
                                            // initViews restores the same date, time and time
                                            // mode, and setEndPoint reopens the result list once.
                                            fromRouteDetail = true;
                                            preferredRouteType = routeType;
                                            savedDate = selectedDate;
                                            savedTime = selectedTime;
                                            savedArrivalMode = arrivalMode;
                                            detailFragment.setArguments(bundle);
                                            pushFragment(detailFragment, AppState.Screen.HOW_TO_GO_ROUTE_DETAIL.getLabel());
                                        }
                                    }
                                    , getActivity());
                            routeListView.setAdapter(routeAdapter);
                            // Clearing preferredRouteType after installation lets the next tab
                            // change request the tab's own type instead of the earlier override.
                            preferredRouteType = "";
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Routes and the current adapter are left as they were; only the spinner
                        // is closed and a general error toast is shown.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(HowToGoFragment2.this.getContext(), getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }

                    public void handleRouteList(How2GoRouteListData responseObject) {
                        routes = responseObject.getRoutes();
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.how2go_tab1:
                routeType = "time";
                break;
            case R.id.how2go_tab2:
                routeType = "walk";
                break;
            case R.id.how2go_tab3:
                routeType = "transfers";
                break;
            case R.id.how2go_tab4:
                routeType = "metro";
                break;
            default:
                routeType = "time";
                break;
        }
        if (!preferredRouteType.equals("")) {
            routeType = preferredRouteType;
        }
        loadRoutes();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCameraMove() {
    }

    /**
     * Clears the markers, the id map used for info windows and the bounds together, so the bounds
     * never include stale positions. Call it only after onMapReady, since map is null before.
     */
    public void clearMap() {
        markerMap.clear();
        map.clear();
        boundsBuilder = new LatLngBounds.Builder();
    }

    private void initMap() {
        mapFragment.getMapAsync(this);
    }

    /**
     * Frames every marker added since the last clear, with 32 dp of padding. The animation waits
     * for the map-loaded callback because newLatLngBounds needs a map that already has its
     * laid-out size.
     */
    public void moveCameraToBounds(LatLng startPoint, LatLng endPoint) {
        int padding = (int) AppUtils.dpToPx(getActivity(), 32);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                padding);
        map.setOnMapLoadedCallback(() -> moveCamera(cameraUpdate));
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        map.animateCamera(cameraUpdate);
    }

    /**
     * setMyLocationEnabled needs the location permission to be granted already, and the lint
     * annotation only silences the check. The info-window adapter receives markerMap so it can
     * look up markers by id.
     */
    @SuppressLint("MissingPermission")
    private void setupMap() {
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMyLocationButtonClickListener(this);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnCameraMoveListener(this);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setTrafficEnabled(true);
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markerMap));
        map.setMyLocationEnabled(true);
        map.setOnMapLongClickListener(this);
    }

    /**
     * Jumps at zoom 12 to the default location without animating. onMapReady calls it after
     * refreshMap, and the marker framing runs later from the map-loaded callback.
     */
    private void centerOnUser() {
        if (getActivity() != null) {
            LatLng ll = new LatLng(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 12f);
            map.moveCamera(update);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapReady is set before refreshMap so that points chosen before the map arrived are drawn
        // now.
        this.map = googleMap;
        setupMap();
        mapReady = true;
        refreshMap();
        centerOnUser();
    }

    /**
     * Adds the marker, widens the bounds with its position and registers it by id for the
     * info-window adapter.
     */
    public void addStartMarker(LatLng point) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_how2go_location1_alt));
        Marker newMarker = map.addMarker(markerOptions);
        boundsBuilder.include(newMarker.getPosition());
        markerMap.put(newMarker.getId(), newMarker);
    }

    /**
     * Same as addStartMarker with the end icon; the bounds then cover both markers.
     */
    public void addEndMarker(LatLng point) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_how2go_location2_alt));
        Marker newMarker = map.addMarker(markerOptions);
        boundsBuilder.include(newMarker.getPosition());
        markerMap.put(newMarker.getId(), newMarker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.equals(selectedMarker)) {
            // toggle selection state if reclicked marker
            selectedMarker = null;
            return true;
        } else {
            // select clicked marker
            selectedMarker = marker;
            return false;
        }
    }

    @Override
    public void onMapLongClick(final LatLng point) {
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{getString(R.string.beginning_point), getString(R.string.end_point)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startStop = new How2GoStop();
                            List<Double> points = new ArrayList<>();
                            points.add(point.latitude);
                            points.add(point.longitude);
                            startStop.points = points;
                            startStop.stopName = "A";
                            updateStopMarkers();
                        } else if (which == 1) {
                            endStop = new How2GoStop();
                            List<Double> points = new ArrayList<>();
                            points.add(point.latitude);
                            points.add(point.longitude);
                            endStop.points = points;
                            endStop.stopName = "B";
                            updateStopMarkers();
                        }
                    }
                })
                .show();
    }
}
