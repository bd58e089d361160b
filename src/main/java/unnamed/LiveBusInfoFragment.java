/*
 * Shows one bus of a line live: a map with the line's numbered stops, optional metrobus stops and
 * the bus marker, plus a bottom-sheet list of the bus's details. onInitView reads the line, door
 * and direction arguments, adds the map fragment, builds an eight-second countdown and starts the
 * first stop and bus loads. Each bus load that completes stores liveBus, redraws through
 * refreshMap, restarts the countdown and rebuilds the list rows, and the countdown's finish starts
 * the next load, so polling repeats while the screen stays resumed; onStop cancels it. Drawing
 * waits for onMapReady, because refreshMap does nothing while map is null, and each stop marker is
 * recorded in markerStops so info-window clicks can open that stop's detail screen.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.newmodels.liveBusInfo.Info;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.LiveBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.AppState.Screen;

/**
 * Hattın duraklarını ve otobüsün anlık konum ve durum bilgilerini içeren ekran.
 */

public class LiveBusInfoFragment extends BaseToolbarFragment implements View.OnClickListener, OnMapReadyCallback {


    RecyclerView busInfoList;
    LiveBusInfoAdapter busInfoAdapter;
    /**
     * Row texts for the bottom-sheet list, rebuilt by showInfo on every completed bus load
     * alongside iconIds.
     */
    private ArrayList<String> infoTexts;
    /**
     * One number per row, telling the adapter which detail a row shows; built with the same null
     * checks and order as infoTexts.
     */
    private ArrayList<Integer> iconIds;

    Info info;
    LiveBus liveBus;
    BusStop selectedStop;

    GoogleMap map = null;
    LatLngBounds.Builder boundsBuilder;
    /**
     * Maps a map marker id to the BusStop it was drawn for; the info window adapter and the
     * info-window click listener both look stops up here, and the bus marker never gets an entry.
     */
    ArrayMap<String, Object> markerStops = new ArrayMap<>();
    BottomSheetBehavior bottomSheet;
    ImageView bottomSheetToggle;
    ImageView hideMetroStopsButton, hideStopsButton;

    /**
     * Eight-second countdown whose finish starts the next bus load; startRefresh and stopRefresh
     * guard it through timerRunning.
     */
    CountDownTimer refreshTimer;
    String lineId = "";
    String doorNo = "";
    String stopType = "";
    String direction = "";

    String lineName = "";
    String lineCode = "";
    String outrunCode = "";

    ArrayList<LiveBus> liveBuses = new ArrayList<>();

    int stopIconRes = com.ralvanex.mobiett.R.drawable.icon_metrobus_routes_last_busstop;
    /**
     * Red by default; onInitView switches it to blue when the outrun code passes isNotDepotCode.
     */
    int busIconRes = com.ralvanex.mobiett.R.drawable.icon_red_bus;
    /**
     * True until the first bus marker is drawn, so the camera centres on the bus once and later
     * redraws leave the user's view alone.
     */
    boolean cameraPending = true;
    boolean metroStopsVisible = false;
    boolean metroStopsPending = false;
    /**
     * Tracks whether refreshTimer is counting, so a second start or cancel is skipped.
     */
    boolean timerRunning = false;

    ArrayList<BusStop> stops = new ArrayList<>();
    ArrayList<BusStop> metrobusStops = new ArrayList<>();

    boolean stopNumbersVisible = true;

    /**
     * Lets showWarning open its dialog; it is cleared once a dialog is shown and set again after a
     * successful load, so a run of failed loads shows one dialog.
     */
    boolean warningShown = true;

    @Override
    protected int getLayoutId() {
        return com.ralvanex.mobiett.R.layout.fragment_live_bus_info;
    }


    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);


        // Posts page index 1 on the default EventBus each time the view is set up.
        EventBus.getDefault().post(new PageIndexEvent(1));

        // Reset so refreshMap draws nothing until onMapReady hands over the new map.
        map = null;

        setupBottomSheet();

        metroStopsVisible = false;
        warningShown = true;

        busInfoList = (RecyclerView) findRootViewById(com.ralvanex.mobiett.R.id.list_info);
        busInfoList.setLayoutManager(new LinearLayoutManager(getContext()));

        hideMetroStopsButton = (ImageView) findRootViewById(com.ralvanex.mobiett.R.id.img_btn_hide_metro_bus_stops);
        hideMetroStopsButton.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.icon_metro_bus_pasif));

        hideMetroStopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                metroStopsPending = false;
                toggleMetroStops();

            }
        });


        stopNumbersVisible = true;

        hideStopsButton = (ImageView) findRootViewById(com.ralvanex.mobiett.R.id.img_btn_hide_bus_stops);
        hideStopsButton.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.icon_stop_number));

        hideStopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleStopNumbers();

            }
        });


        // Without arguments no title, menu, map, timer or loads are set up, and the screen stays
        // empty.
        if (getArguments() != null) {


            lineName = getArguments().getString("lineName");
            lineCode = getArguments().getString("lineCode");

            // The code length tells setTitle where the code's colour ends and the name's colour
            // begins.
            setTitle(lineName, lineCode, lineCode.length());


            lineId = getArguments().getString("lineId");
            doorNo = getArguments().getString("doorNo");
            direction = getArguments().getString("direction");
            outrunCode = getArguments().getString("outrunCode");

            // A non-empty outrun code overrides the direction argument: a non-depot code is itself
            // used as the direction (with the blue bus icon), a code passing isGCode means
            // DEPARTURE, and any other means ARRIVAL.
            if (!outrunCode.equals("")) {
                if (AppUtils.isNotDepotCode(outrunCode)) {
                    direction = outrunCode;
                    busIconRes = com.ralvanex.mobiett.R.drawable.icon_blue_bus;
                } else if (AppUtils.isGCode(outrunCode)) {
                    direction = DIRECTION_TYPE.DEPARTURE + "";
                } else {
                    direction = DIRECTION_TYPE.ARRIVAL + "";
                }

            }

            // Asks the bus request for all stop types; loadLiveBus skips the request while this is
            // empty.
            stopType = "ALL";
            boundsBuilder = new LatLngBounds.Builder();


            // The timer is created before loadLiveBus runs, because that load's completion calls
            // startRefresh, which starts refreshTimer.
            setupMenu();
            addMapFragment();
            createRefreshTimer();
            loadStops();
            loadLiveBus();

        }

    }

    private void setupMenu() {
        getActiveToolbar().inflateMenu(com.ralvanex.mobiett.R.menu.menu_survey);
        getActiveToolbar().setOnMenuItemClickListener(item -> openSurvey(item));
    }


    /**
     * Opens the evaluation screen pre-filled with this line and door; returning true marks the
     * menu click as handled.
     */
    private boolean openSurvey(MenuItem item) {
        EvaluationFragment evaluationFragment = new EvaluationFragment();

        Bundle args = new Bundle();
        args.putString("lineCode", lineCode);
        args.putString("lineName", lineName);
        args.putString("doorNo", doorNo);
        evaluationFragment.setArguments(args);

        pushFragment(evaluationFragment, Screen.EVALUATION.getLabel());
        return true;
    }

    /**
     * Flips the metrobus flag and its button icon, then loads the metrobus stops if none are held
     * yet (the load redraws on completion) or redraws at once; an empty list loads again on the
     * next toggle.
     */
    private void toggleMetroStops() {
        if (metroStopsVisible) {
            metroStopsVisible = false;
            hideMetroStopsButton.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.icon_metro_bus_pasif));

        } else {
            metroStopsVisible = true;
            hideMetroStopsButton.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.icon_metro_bus_aktif));
        }

        if (metrobusStops == null || metrobusStops.isEmpty()) {

            loadMetrobusLine();

        } else {
            refreshMap();
        }

    }

    /**
     * Flips between numbered stop markers and plain stop icons; refreshMap redraws all stops in
     * the chosen style.
     */
    private void toggleStopNumbers() {
        if (stopNumbersVisible) {
            stopNumbersVisible = false;
            hideStopsButton.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.icon_stop));
        } else {
            stopNumbersVisible = true;
            hideStopsButton.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.icon_stop_number));
        }

        refreshMap();


    }

    private void createRefreshTimer() {
        // Ticks are ignored; only the finish after eight seconds matters.
        refreshTimer = new CountDownTimer(8 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The countdown is over, so the load's startRefresh can start it again.
                timerRunning = false;
                loadLiveBus();
            }

        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling when the user returns; after onStop the countdown was cancelled and
        // nothing else would resume it.
        startRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefresh();
    }

    void startRefresh() {
        // Guard against restarting a running countdown, which would reset its eight seconds.
        if (!timerRunning) {
            timerRunning = true;
            refreshTimer.start();
        }

    }

    void stopRefresh() {
        if (timerRunning) {
            timerRunning = false;
            refreshTimer.cancel();
        }

    }

    private void setupBottomSheet() {
        bottomSheetToggle = (ImageView) findRootViewById(com.ralvanex.mobiett.R.id.img_bottom_sheet_updown);
        bottomSheet = BottomSheetBehavior.from(findRootViewById(com.ralvanex.mobiett.R.id.bottom_sheet));
        bottomSheetToggle.setOnClickListener(this);


        // The sheet can't be hidden and skips the collapsed state while being dragged down.
        bottomSheet.setHideable(false);
        bottomSheet.setSkipCollapsed(true);


        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Past 35% of its travel the toggle shows the minimize icon, below it the
                // full-screen icon.
                if (slideOffset > 0.35f) {
                    bottomSheetToggle.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.minimize_screen));
                } else {
                    bottomSheetToggle.setImageDrawable(getContext().getResources().getDrawable(com.ralvanex.mobiett.R.drawable.full_screen));
                }

            }
        });


    }

    /**
     * The map fragment replaces whatever is in map_container through the activity's fragment
     * manager, and onMapReady is called back once the map exists.
     */
    protected void addMapFragment() {
        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(com.ralvanex.mobiett.R.id.map_container, mapFragment)
                .commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // All gestures are off, so the view changes only through the camera moves made in code.
        map.getUiSettings().setAllGesturesEnabled(false);

        // The my-location layer is turned on only with the fine location permission granted, as
        // the map requires that permission for it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // Starts on the app's default position at zoom 8.5 until the bus is drawn and the camera
        // moves to it.
        LatLng latLong = new LatLng(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom((new LatLng(latLong.latitude, latLong.longitude)), 8.5f));

        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markerStops));

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Only markers stored with a BusStop open a detail screen; the bus marker, having
                // no entry, is ignored.
                if (markerStops.get(marker.getId()) instanceof BusStop) {

                    BusStop busStop = (BusStop) markerStops.get(marker.getId());

                    if (busStop != null) {


                        StopDetailFragment detailFragment = new StopDetailFragment();
                        Bundle args = new Bundle();
                        args.putParcelable("busStop", busStop);
                        detailFragment.setArguments(args);
                        pushFragment(detailFragment, Screen.STOP_DETAIL.getLabel());
                    }

                }


            }
        });


    }


    private void loadStops() {

        // Both the line id and the direction are needed for the stop request; otherwise no stops
        // are loaded.
        if (!lineId.equals("") && !direction.equals("")) {
            getHelper().getApi().getStopsForLiveBusInfo(lineId, direction)

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object input) {

                            setStops((ArrayList<BusStop>) input);

                        }

                        // A failed load keeps the stops already held.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onCompleted() {
                            refreshMap();
                        }

                        // The old list is cleared and then replaced by the response list.
                        public void setStops(ArrayList<BusStop> stops) {

                            LiveBusInfoFragment.this.stops.clear();
                            LiveBusInfoFragment.this.stops = stops;

                        }

                    });

        }
    }


    void loadMetrobusLine() {
        getHelper().getApi().getMetrobusLine()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object input) {
                        setStops((ArrayList<BusStop>) input);
                    }

                    @Override
                    public void onCompleted() {
                        refreshMap();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; metrobusStops stays as it was, so the next
                        // toggle tries again if it is still empty.
                        Log.e("METROBUS_LINE_MAP", "" + e.getMessage());
                    }

                    public void setStops(ArrayList<BusStop> stops) {

                        LiveBusInfoFragment.this.metrobusStops.clear();
                        LiveBusInfoFragment.this.metrobusStops = stops;

                    }

                });
    }


    private void loadLiveBus() {

        // Any empty key stops the request and shows the warning instead.
        if (!lineId.equals("") && !doorNo.equals("") && !stopType.equals("") && !direction.equals("")) {
            getHelper().getApi().getBusForLiveBusInfo(lineId, doorNo, stopType, direction)

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object input) {
                            // The response is stored here and used only once onCompleted fires.
                            setLiveBus((LiveBus) input);

                        }

                        // An error leaves liveBus, the map and the info rows unchanged; a user still
                        // on the screen is warned and refreshing goes on.
                        @Override
                        public void onError(Throwable e) {
                            if (isResumed()) {
                                showWarning();
                                startRefresh();
                            }
                        }

                        @Override
                        public void onCompleted() {

                            if (liveBus != null) {

                                // A successful load re-arms the warning dialog for the next
                                // failure.
                                warningShown = true;


                                // Copies the response's info fields plus the door number and last
                                // update time into one Info, which builds both the row texts and
                                // the row icons.
                                info = new Info(liveBus.getInfo().getMovementLocation(),
                                        liveBus.getInfo().getStopMotionStartTime(),
                                        liveBus.getInfo().getDestinationLocation(),
                                        liveBus.getInfo().getService(),
                                        liveBus.getInfo().getAverageTime(),
                                        liveBus.getInfo().getLineSchedule(),
                                        liveBus.getInfo().getMessage(),
                                        liveBus.getDoorNo(),
                                        liveBus.getLastUpdatedDate(),
                                        liveBus.getInfo().getExpeditionTimeSign()
                                );

                                // Redraw, then restart refreshing unless the screen has paused
                                // meanwhile (onResume restarts it), then rebuild the rows.
                                refreshMap();

                                if (isResumed())
                                    startRefresh();


                                showInfo(info);

                            } else {
                                // A completed call with no bus shows the warning, and polling
                                // stops, since startRefresh is not called on this path.
                                showWarning();
                            }


                        }

                        public void setLiveBus(LiveBus liveBus) {

                            LiveBusInfoFragment.this.liveBus = liveBus;

                        }
                    });
        } else {
            showWarning();
        }

    }


    private void showWarning() {

        // Shown once per run of failures; warningShown is set true again only by a successful
        // load.
        if (warningShown) {
            // The dialog can't be cancelled by back or outside touch; only the positive button
            // dismisses it.
            new MaterialDialog.Builder(getActivity())
                    .title(com.ralvanex.mobiett.R.string.warning)
                    .content(getContext().getResources().getString(com.ralvanex.mobiett.R.string.warning_message_live_bus_info))
                    .cancelable(false)
                    .positiveText(com.ralvanex.mobiett.R.string.ok)
                    .onPositive((dialog, which) -> dismissDialog(dialog, which))
                    .show();

            warningShown = false;
        }

    }


    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();

    }


    private void showInfo(Info info) {

        // Rows and icons are built from the same Info with the same null checks, and the list gets
        // a new adapter on each load.
        infoTexts = buildInfoRows(info);
        iconIds = buildIcons(info);


        busInfoAdapter = new LiveBusInfoAdapter(getContext(), infoTexts, iconIds);
        busInfoList.setAdapter(busInfoAdapter);

    }


    /**
     * Clears the map and the bounds, then draws in a fixed order: line stops, metrobus stops if
     * toggled on, then the bus last. Nothing is drawn once the screen has gone.
     */
    private void refreshMap() {

        // isAdded stops drawing after the fragment has left its activity, when the stop loads may
        // still complete.
        if (map != null && isAdded()) {

            map.clear();

            // Bounds are collected anew for each redraw, so positions from earlier draws are
            // dropped.
            boundsBuilder = new LatLngBounds.Builder();

            if (stops != null && !stops.isEmpty()) {


                drawStopsNumbered(stops);
            }


            if (metrobusStops != null && !metrobusStops.isEmpty() && metroStopsVisible) {

                drawStops(metrobusStops);
            }

            if (liveBus != null) {
                drawLiveBus(liveBus);
            }


        }

    }

    /**
     * Adds the bus marker with busIconRes and, on the first draw only, waits for the map to finish
     * loading before moving the camera to it.
     */
    private void drawLiveBus(LiveBus liveBus) {


        Marker busMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(liveBus.getBusLocation().getLatitude(), liveBus.getBusLocation().getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(busIconRes)));

        boundsBuilder.include(busMarker.getPosition());

        if (cameraPending) {
            cameraPending = false;

            map.setOnMapLoadedCallback(() -> moveCameraTo(busMarker));

        }


    }

    private void moveCameraTo(Marker busMarker) {

        // Builds a box 0.002 degrees each way around the bus; for a bus at latitude 41.0 it runs
        // from 40.998 to 41.002, and the camera fits it with 32 dp of padding.
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(busMarker.getPosition().latitude - .002f, busMarker.getPosition().longitude - .002f),
                new LatLng(busMarker.getPosition().latitude + .002f, busMarker.getPosition().longitude + .002f));

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) AppUtils.dpToPx(getContext(), 32)));

    }


    /**
     * Metrobus stops all get the same icon and no numbers; each marker is added to the bounds and
     * to markerStops.
     */
    void drawStops(ArrayList<BusStop> stops) {

        if (stops.size() > 0) {

            for (BusStop busStop : stops) {
                Marker stopMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(busStop.getLatitude(), busStop.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(stopIconRes)));
                boundsBuilder.include(stopMarker.getPosition());
                markerStops.put(stopMarker.getId(), busStop);

            }


        }


    }

    void drawStopsNumbered(ArrayList<BusStop> stops) {
        Marker stopMarker;

        // Counts from 1, so the first stop in the list shows number 1, in the list's order.
        int stopIndex = 0;

        for (BusStop busStop : stops) {

            stopIndex++;


            // With numbers hidden each stop gets the plain stop icon; otherwise MarkerFactory
            // builds a marker showing the stop's index.
            if (!stopNumbersVisible) {

                stopMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(busStop.getLatitude(), busStop.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(com.ralvanex.mobiett.R.drawable.icon_bus_routes_last_busstop)));


            } else {


                stopMarker = map.addMarker(MarkerFactory.createRouteMarker(getActivity(), busStop.getLatitude(), busStop.getLongitude(), String.valueOf(stopIndex)));

            }


            boundsBuilder.include(stopMarker.getPosition());
            markerStops.put(stopMarker.getId(), busStop);

        }

    }






    @Override
    public void onClick(View v) {
        if (v.getId() == com.ralvanex.mobiett.R.id.img_bottom_sheet_updown) {

            // Swaps between expanded and collapsed; a sheet dragging or settling is left alone.
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }


        }
    }


    void setTitle(String lineName, String lineCode, int codeLength) {
        // A name longer than AppState.MAP_ZOOM_MAX characters is cut to that length and gets "..."
        // added.
        if (lineName.length() > AppState.MAP_ZOOM_MAX) {
            lineName = lineName.substring(0, AppState.MAP_ZOOM_MAX) + "...";
        }
        String text = String.format("%s %s", lineCode, lineName);

        SpannableString spannable = new SpannableString(text);
        // The code (0 to codeLength) and the name after it get different colours; for code "AB1"
        // and name "Foo", text "AB1 Foo" has 7 characters, the first span covers 0 to 3 and the
        // second 3 to 7 (3 + 3 + 1).
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(com.ralvanex.mobiett.R.color.toolbar_title_color)), 0, codeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(com.ralvanex.mobiett.R.color.toolbar_title_black)), codeLength, lineName.length() + codeLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setStyledTitle(spannable, 14f);


    }


    /**
     * Numbers 1 to 9 stand for the nine Info fields in the fixed order used by buildInfoRows, each
     * added only when its field is non-null.
     */
    private ArrayList<Integer> buildIcons(Info info) {

        ArrayList<Integer> iconIds = new ArrayList<Integer>();


        try {


            if (info.getLastUpdatedDate() != null) {
                iconIds.add(1);
            }

            if (info.getDoorNo() != null) {
                iconIds.add(2);
            }

            if (info.getMovementLocation() != null) {
                iconIds.add(3);
            }

            if (info.getStopMotionStartTime() != null) {
                iconIds.add(4);
            }

            if (info.getDestinationLocation() != null) {
                iconIds.add(5);
            }

            if (info.getService() != null) {
                iconIds.add(6);
            }

            if (info.getAverageTime() != null) {
                iconIds.add(7);
            }

            if (info.getLineSchedule() != null) {
                iconIds.add(8);
            }

            if (info.getMessage() != null) {
                iconIds.add(9);
            }


        } catch (Exception ignored) {
        }

        return iconIds;

    }

    private ArrayList<String> buildInfoRows(Info info) {

        ArrayList<String> metas = new ArrayList<String>();

        try {


            if (info.getLastUpdatedDate() != null) {
                // Drops the first eleven characters and shows the rest; a shorter string throws
                // and, through the catch below, leaves only the rows already added.
                String ts = info.getLastUpdatedDate().substring(11);
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.last_access_time), ts));
            }

            if (info.getDoorNo() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.door_no), info.getDoorNo()));
            }


            if (info.getMovementLocation() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.departure_stop), info.getMovementLocation()));
            }

            if (info.getStopMotionStartTime() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.first_stop_motion_time), info.getStopMotionStartTime()));
            }

            if (info.getDestinationLocation() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.arrival_stop), info.getDestinationLocation()));
            }

            if (info.getService() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.service_type), info.getService()));
            }

            if (info.getAverageTime() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.average_voyage_time), info.getAverageTime()));
            }

            if (info.getLineSchedule() != null) {
                metas.add(String.format("%s: %s", getContext().getResources().getString(com.ralvanex.mobiett.R.string.line_schedule), info.getLineSchedule()));
            }

            if (info.getMessage() != null) {

                // The message row gets no label, only its parts split onto lines.
                metas.add(formatMessage(info.getMessage()));

            }


        } catch (Exception ignored) {
        }

        return metas;
    }

    // '#' ile ayrılmış mesaj parçalarını ayrı satırlara böler
    private String formatMessage(String msg) {
        // For "A # B#C" the parts become "A", "B" and "C", joined as three lines; trailing empty
        // parts are dropped by split, so "A#" gives "A".
        String[] arr = msg.split("#");

        String message = "";

        for (int i = 0; i < arr.length; i++) {
            message += arr[i].trim();
            if (i != arr.length - 1) message += "\n";
        }

        return message;

    }


}
