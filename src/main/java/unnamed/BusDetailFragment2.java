/*
 * Shows one bus line's detail screen: the stops for the selected direction, with the stop nearest
 * a fixed default point highlighted, plus the line's announcements and a favourite toggle in the
 * toolbar. onInitView reads whichever line argument was passed, then calls initViews, and then
 * disables the layout behind a progress overlay. initViews builds busLine, sets the title and
 * direction text, and starts up to two requests that run on the io scheduler and deliver results
 * on the main thread. The bus request fills buses and then builds the adapter and re-enables the
 * layout. The announcement request fills announcements and shows them, and opens a dialog when any
 * has level 3. Tapping the change-direction text switches the direction and refetches buses
 * through onRefresh; favourites and the alarm dialog need a logged-in user.
 */
package unnamed;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.busLineAnnouncement.BusLineAnnouncement;
import com.ralvanex.mobiett.models.busLineAnnouncement.BusLineAnnouncementDetail;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.Bus;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.Favorite;
import com.ralvanex.mobiett.models.oldModels.LiveBus;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BusDetailFragment2 extends BaseToolbarFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout rootProgress;
    private LinearLayout rootLayout;
    private RecyclerView busRecycler;
    private BusLineStopsAdapter busAdapter;
    private ProgressView progressView;
    /**
     * Replaced by each announcement response; only its first element's list is ever read, by
     * showAnnouncements.
     */
    ArrayList<BusLineAnnouncement> announcements = new ArrayList<>();
    /**
     * Every detail of the first announcement, rebuilt on each showAnnouncements call and shown
     * when the announcement row is tapped.
     */
    ArrayList<BusLineAnnouncementDetail> announcementDetails = new ArrayList<>();
    /**
     * Only the details whose level is "3"; a non-empty list makes showAnnouncements open a dialog
     * by itself.
     */
    ArrayList<BusLineAnnouncementDetail> warningAnnouncements = new ArrayList<>();
    BusLineAnnouncementAdapter announcementAdapter;

    private TextView announcementCountView;
    private TextView emptyAnnouncementView;

    private TextView changeDirectionView;

    /**
     * Tells the txt_change handler which index to pass to updateDirection next; it flips after
     * every tap.
     */
    private boolean directionSwapped = false;

    /**
     * Overwritten in initViews from FavoritesSync before the menu icon is chosen. It changes again
     * only when an add or remove request completes, not when the icon is tapped.
     */
    private boolean isFavorite = true;

    /**
     * A 0/1 switch read by the second half of updateDirection. getDirectionName also sets it, so
     * its value depends on which of the two ran last.
     */
    private int directionToggle = 0;

    private LinearLayout announcementLayout;

    private TextView directionView;

    /**
     * At most one of these three arguments is used, in the order node, liveBusLine, busLine; see
     * initViews.
     */
    private LiveBusLine argLiveBusLine;
    private Node argNode;
    private BusLine argBusLine;
    private String announcementCountText;
    private static int navColor;
    /**
     * Set from the arguments, then replaced by each bus response. It is also passed to the alarm
     * dialog, so it can still be the argument value before the first response arrives.
     */
    private ArrayList<Bus> buses;

    /**
     * Stays null until FavoritesSync knows the line or an add request returns an id;
     * removeFavorite does nothing while it is null.
     */
    private String favoriteId = null;
    private String lineId;
    private String lineCode;
    private String lineName;

    private Bundle navArgs;
    private Location location;
    BusLine busLine;
    /**
     * The direction sent with the bus request and passed on to the timetable, map and live-bus
     * screens. loadBuses replaces null with ARRIVAL.
     */
    private DIRECTION_TYPE direction;

    /**
     * A single instance that is reused: every line_info tap sets new arguments on it and pushes it
     * again.
     */
    TimeTableFragment timeTableFragment = new TimeTableFragment();

    /**
     * A single instance that is reused for every route_info tap, in the same way as
     * timeTableFragment.
     */
    BusMapFragment lineDetailMapFragment = new BusMapFragment();


    @Override
    protected void onInitView(final Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Posted on every init, so listeners learn that this screen is at page index 1.
        EventBus.getDefault().post(new PageIndexEvent(1));

        if (getArguments() != null) {
            argLiveBusLine = getArguments().getParcelable("liveBusLine");
            argNode = getArguments().getParcelable("node");
            argBusLine = getArguments().getParcelable("busLine");
            buses = getArguments().getParcelable("buses");
        }
        // initViews must run first, because it assigns rootLayout, rootProgress and progressView,
        // which the next lines use.
        initViews();

        // The whole layout stays disabled until the bus request completes or fails; both loadBuses
        // callbacks enable it again.
        setViewTreeEnabled(rootLayout, false);
        // An alpha of 75 out of 255 lets the screen show faintly through the overlay.
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();
    }

    /**
     * Walks the view tree depth-first and sets the same enabled state on the view and on every
     * descendant, because disabling a ViewGroup alone leaves its children clickable.
     */
    public static void setViewTreeEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (!(v instanceof ViewGroup))
            return;

        final ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++)
            setViewTreeEnabled(vg.getChildAt(i), enabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started; greenrobot EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the Toast can be shown even when the
     * event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ToastMessageEvent event) {
        Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_SHORT).show();
    }


    private void initViews() {
        rootProgress = findRootViewById(R.id.root_progress);
        rootLayout = findRootViewById(R.id.busdetail_root_fragment);
        directionView = findRootViewById(R.id.txt_direction);
        changeDirectionView = findRootViewById(R.id.txt_change);
        changeDirectionView.setOnClickListener(this);
        announcementLayout = findRootViewById(R.id.ll_busline_announcement);
        final TextView lineInfoView = findRootViewById(R.id.line_info);
        final TextView routeInfoView = findRootViewById(R.id.route_info);
        final TextView createAlarmView = findRootViewById(R.id.create_alarm);
        announcementCountView = findRootViewById(R.id.txt_busline_announcement_size);
        emptyAnnouncementView = findRootViewById(R.id.empty_busline_announcement);
        emptyAnnouncementView.setVisibility(View.VISIBLE);
        announcementLayout.setVisibility(View.GONE);
        emptyAnnouncementView.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        lineInfoView.setOnClickListener(this);
        routeInfoView.setOnClickListener(this);
        createAlarmView.setOnClickListener(this);
        if (AppState.currentDevice != null) {
            // Starts a favourites refresh only when a device is known; the hasBusLine check below
            // reads whatever FavoritesSync holds at that moment.
            FavoritesSync.syncFavorites(getContext());
        }
        // A node argument takes priority over a live line, and a live line over a passed BusLine.
        // If none is given, the empty BusLine stays, and getCode().length() below then depends on
        // its default code.
        busLine = new BusLine();
        if (argNode != null) {
            busLine.id = argNode.getId();
            busLine.name = argNode.getName();
            busLine.code = argNode.getCode();
            busLine.directions = argNode.getDirections();

        } else if (argLiveBusLine != null) {
            // The live line's id is turned into a String, so it matches the other two sources and
            // FavoritesSync lookups.
            busLine.id = argLiveBusLine.getLine().getId() + "";
            busLine.name = argLiveBusLine.getLine().getName();
            busLine.code = argLiveBusLine.getLine().getCode();
            busLine.directions = argLiveBusLine.getLine().getDirections();
        } else if (argBusLine != null) {
            busLine = argBusLine;
        }

        if (FavoritesSync.hasBusLine(busLine.getId())) {
            isFavorite = true;
            favoriteId = FavoritesSync.getBusLineFavoriteId(busLine.getId());
        } else {
            isFavorite = false;
        }

        // Passes the code length so setTitle can colour exactly the code part of the title.
        setTitle(busLine.getName(), busLine.getCode(), busLine.getCode().length());
        // Index 1 shows the part of the name after the first dash. Along the way, the toggle logic
        // may set direction to either entry.
        updateDirection(busLine.getDirections(), busLine.getName(), 1);


        // This overrides whatever updateDirection chose, so the first bus request always uses the
        // first listed direction when the list is not empty.
        if (busLine.getDirections() != null && busLine.getDirections().size() > 0) {
            // first direction
            direction = busLine.getDirections().get(0);
        }

        lineName = busLine.getName();
        lineId = busLine.getId();
        lineCode = busLine.getCode();

        // This starts before progressView is assigned below. The callbacks run later on the main
        // thread, after onInitView has finished, so by then progressView is set.
        loadBuses(busLine.getCode());

        getActiveToolbar().inflateMenu(R.menu.menu_favori);
        // The favourite action is taken to be the first item of menu_favori; its icon and title
        // show the state just read from FavoritesSync.
        final MenuItem favoriteItem = getActiveToolbar().getMenu().getItem(0);
        if(!isFavorite){
            favoriteItem.setIcon(R.drawable.icon_favori);
            favoriteItem.setTitle(R.string.action_favorites_add);
        }else{
            favoriteItem.setIcon(R.drawable.icon_favori_remove);
            favoriteItem.setTitle(R.string.action_favorites_remove);
        }
        getActiveToolbar().setOnMenuItemClickListener(item -> onFavoriteMenuClick(item));
        busRecycler = findRootViewById(R.id.recycler_bus_detail);
        busRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        progressView = findRootViewById(R.id.progress_view);
        // navColor is static, so every instance of this fragment shares the last value read here.
        navColor = getResources().getColor(R.color.nav_color);

        // Runs last; its completion hides the overlay even if the bus request is still running.
        loadAnnouncements();
    }

    /**
     * Always returns true, so the toolbar treats the click as handled. When the user is not logged
     * in, checkLogin shows the login dialog and nothing else changes. Otherwise the icon flips at
     * once, but isFavorite flips only when the request completes, and no request is sent while
     * AppState.currentDevice is null.
     */
    private boolean onFavoriteMenuClick(final MenuItem item) {
        if (checkLogin()) {
            if (!isFavorite) {
                item.setIcon(R.drawable.icon_favori_remove);
                item.setTitle(R.string.action_favorites_remove);
                if (AppState.currentDevice != null) {
                    addFavorite();
                }
            } else {
                item.setIcon(R.drawable.icon_favori);
                item.setTitle(R.string.action_favorites_add);
                if (AppState.currentDevice != null) {
                    removeFavorite();
                }
            }
        }

        return true;
    }

    private void loadBuses(String code) {
        // A missing direction defaults to ARRIVAL, so the request always carries a direction.
        if(direction == null) direction = DIRECTION_TYPE.ARRIVAL;
        // The stored city id is parsed with Integer.parseInt, so a non-numeric value throws here,
        // before any request is made.
        getHelper().getApi().getBusLineBuses(Integer.parseInt(AppPreferences.getSelectedCityId(getContext())), code, direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Only stores the list; the adapter is built in onCompleted, after the
                        // stream ends.
                        setBuses((ArrayList<Bus>) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Uses the field just set by onNext. If the stream completes without
                        // emitting, the arguments' list or the previous list is used instead.
                        updateNearestBus(buses);
                        setViewTreeEnabled(rootLayout, true);

                    }

                    @Override
                    public void onError(final Throwable e) {
                        // An empty message becomes an empty log line rather than the text "null".
                        Log.e("BUS_DETAIL_ACTIVITY", "" + e.getLocalizedMessage());
                        setViewTreeEnabled(rootLayout, true);
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                        // The Toast is shown only while the fragment is attached, because a late
                        // error after leaving the screen would have no usable context.
                        if (isAdded())
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }

                    public void setBuses(final ArrayList<Bus> buses) {
                        BusDetailFragment2.this.buses = buses;
                    }
                });
    }

    /**
     * Finds the bus whose stop is closest to the fixed AppState default coordinates, not to the
     * device. The -1 start value marks "no distance yet", and a strict less-than keeps the earlier
     * bus on ties. For example, distances 300, 120, 120 pick the bus at index 1. A null or empty
     * list leaves nearest null.
     */
    public void updateNearestBus(final ArrayList<Bus> buses) {
        Bus nearest = null;
        if (buses != null) {
            float lastDist = -1;

            for (final Bus b : buses) {
                float[] distArray = new float[1];
                // Location.distanceBetween writes the distance in metres into distArray[0].
                Location.distanceBetween(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE,
                        b.getBusStop().getLatitude(), b.getBusStop().getLongitude(), distArray);
                float dist = distArray[0];

                if (lastDist < 0 || dist < lastDist) {
                    lastDist = dist;
                    nearest = b;
                }
            }
        }
        // Uses the field rather than the parameter; both are the same list when called from
        // loadBuses.
        setupBusAdapter(this.buses, nearest);
        // An empty list has no nearest bus and nothing to scroll to.
        if (nearest != null)
            busRecycler.smoothScrollToPosition(buses.indexOf(nearest));
    }

    /**
     * Builds a new adapter on each call, so each refresh replaces the old list view. It also
     * always hides the overlay, because it is the last step of a successful bus load.
     */
    private void setupBusAdapter(final ArrayList<Bus> buses, final Bus nearest) {
        busAdapter = new BusLineStopsAdapter(getContext(), buses, nearest, new BusLineStopsAdapter.BusStopClickListener() {
            @Override
            public void onStopClick(final Bus bus) {
                // A bus without a stop ignores the tap instead of opening an empty stop screen.
                BusStop busStop = bus.getBusStop();
                if (busStop != null) {
                    StopDetailFragment fragment = new StopDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("busStop", busStop);
                    fragment.setArguments(bundle);
                    pushFragment(fragment, AppState.Screen.STOP_DETAIL.getLabel());
                }
            }

            @Override
            public void onDetailClick(Bus bus, int position) {
                // Only rows that have at least one live bus open the live-bus screen. Of those,
                // the first bus after AppUtils.sortByDepot is shown.
                if(!bus.getBuses().isEmpty()) {
                    LiveBus liveBus = AppUtils.sortByDepot(bus.getBuses()).get(0);
                    LiveBusInfoFragment busInfoFragment = new LiveBusInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("doorNo", liveBus.getDoorNo());
                    // outrunCode is added only when present, so the receiving screen finds no key
                    // rather than a null value.
                    if (liveBus.getOutrunCode() != null) {
                        bundle.putString("outrunCode", liveBus.getOutrunCode());
                    }
                    bundle.putString("lineId", lineId);
                    // String.valueOf turns the enum into its name, so the receiver gets text
                    // rather than a parcelable.
                    bundle.putString("direction", String.valueOf(direction));
                    if (busLine != null) {
                        bundle.putString("lineCode", busLine.getCode());
                        bundle.putString("lineName", busLine.getName());
                    }
                    busInfoFragment.setArguments(bundle);
                    pushFragment(busInfoFragment, AppState.Screen.LIVE_BUS_INFO.getLabel());
                }
            }
        });
        busRecycler.setAdapter(busAdapter);
        rootProgress.setVisibility(View.GONE);
        progressView.stop();
    }

    /**
     * Does nothing when lineId is null or empty. A non-empty stored phone number selects the API
     * variant that also sends it; the two branches then handle the result in the same way.
     */
    private void loadAnnouncements() {
        if (lineId != null && !lineId.equals("")) {
            if (!AppPreferences.getUserPhone(getContext()).equals("")) {
                getHelper().getApi().getBusLineAnnouncement(lineId, AppPreferences.getUserPhone(getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            public void onNext(final Object o) {
                                setAnnouncements((ArrayList<BusLineAnnouncement>) o);
                            }

                            @Override
                            public void onCompleted() {
                                // The announcements are shown only after the stream completes, so
                                // one list is shown at a time.
                                showAnnouncements();
                                rootProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(final Throwable e) {
                                Log.e(tag, "" + e.getLocalizedMessage());
                                // On failure, only the count is set to 0; the empty view that
                                // initViews made visible stays.
                                announcementCountView.setText("0");
                            }

                            public void setAnnouncements(final ArrayList<BusLineAnnouncement> announcements) {
                                BusDetailFragment2.this.announcements = announcements;
                            }
                        });
            } else {
                getHelper().getApi().getBusLineAnnouncement(lineId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            public void onNext(final Object o) {
                                setAnnouncements((ArrayList<BusLineAnnouncement>) o);
                            }

                            @Override
                            public void onCompleted() {

                                showAnnouncements();
                                rootProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(final Throwable e) {
                                Log.e(tag, "" + e.getLocalizedMessage());
                                announcementCountView.setText("0");
                            }

                            public void setAnnouncements(final ArrayList<BusLineAnnouncement> announcements) {
                                BusDetailFragment2.this.announcements = announcements;
                            }
                        });
            }

        }
    }

    private void showAnnouncements() {
        // Shows anything only when the response has a first element whose detail list is not
        // empty; a null or empty response falls to the else branch.
        if (announcements != null && announcements.size() > 0 && announcements.get(0).getBusLineAnnouncements().size() > 0) {
            // Both lists are cleared first, so a repeated call does not add the same details
            // twice.
            warningAnnouncements.clear();
            announcementDetails.clear();
            // The count is the size of the first element's detail list, turned into text.
            announcementCountText = announcements.get(0).getBusLineAnnouncements().size() + "";
            emptyAnnouncementView.setVisibility(View.GONE);
            announcementLayout.setVisibility(View.VISIBLE);
            announcementCountView.setText(announcementCountText);
            for (BusLineAnnouncementDetail detail : announcements.get(0).getBusLineAnnouncements()) {
                // Level "3" details go into the warning list as well as into the full list; all
                // other levels go into the full list only.
                if (detail.getLevel().equals("3")) {
                    warningAnnouncements.add(detail);
                }
                announcementDetails.add(detail);
            }
            if (warningAnnouncements.size() > 0) {
                // The dialog opens without any user action whenever at least one level-3 detail
                // exists, and it lists only those details.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.announcementAlertStyle);
                builder.setTitle(getContext().getResources().getString(R.string.stop_announcement));
                builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });


                announcementAdapter = new BusLineAnnouncementAdapter(getContext(), lineCode);
                announcementAdapter.setItems(warningAnnouncements);
                builder.setAdapter(announcementAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

        } else {
            emptyAnnouncementView.setVisibility(View.VISIBLE);
            announcementLayout.setVisibility(View.GONE);
            announcementCountView.setText("0");
        }
    }

    /**
     * Builds "code name" and colours the first codeLength characters with the title colour and the
     * rest, the space included, black. For example, code "500T" and name "X" give "500T X": 4
     * coloured characters, then " X" in black.
     */
    private void setTitle(final String title, String code, int codeLength) {
        final String totalTitle = String.format("%s %s", code, title);
        final SpannableString spannableString = new SpannableString(totalTitle);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_color)), 0, codeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_black)), codeLength, totalTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setStyledTitle(spannableString, 14.0f);
    }

    /**
     * Fewer than two directions show the ring text and hide the change button. Otherwise the text
     * names one side of the line name. The second block then picks direction from directionToggle.
     * This toggle has just been set by getDirectionName: index 1 leaves it 0, which selects the
     * first direction, and index 0 leaves it 1, which selects the second.
     */
    private void updateDirection(final ArrayList<DIRECTION_TYPE> directions, final String name, int idx) {
        if (directions == null || directions.size() < 2) {
            directionView.setText(R.string.ring);
            changeDirectionView.setVisibility(View.GONE);
        } else {
            directionView.setText(String.format(getString(R.string.bu_detail_direction_x), getDirectionName(name, idx)));
        }

        if (directions != null && !directions.isEmpty()) {
            if (directionToggle == 0) {
                direction = directions.get(0);
                directionToggle = 1;
            } else {
                directionToggle = 0;
                // When there is only one direction, the second branch falls back to the first
                // entry instead of going out of range.
                if (directions.size() > 1)
                    direction = directions.get(1);
                else
                    direction = directions.get(0);
            }
        }

    }

    /**
     * Splits at the first dash only and clamps idx to the last part. For "A - B", idx 1 gives "B"
     * and idx 0 gives "A". A name with no dash gives one part, so either index returns the whole
     * name. It also sets directionToggle to 0 for part 1 and to 1 for part 0, which
     * updateDirection reads right after.
     */
    private String getDirectionName(final String name, int idx) {
        final String[] split = name.split("-", 2);
        int arrivalArrayIndex = Math.min(idx, split.length - 1);
        if (arrivalArrayIndex == 1) {
            directionToggle = 0;
        } else {
            directionToggle = 1;
        }
        return "" + split[arrivalArrayIndex].trim();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bus_detail2;
    }

    @Override
    public void onRefresh() {
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();
        // The swipe spinner is stopped at once, because the overlay and progressView show the
        // loading state instead.
        swipeRefreshLayout.setRefreshing(false);
        if (busLine != null) loadBuses(busLine.getCode());

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.empty_busline_announcement:
                AlertUtils.showEmptyAnnouncementDialog(getActivity());
                break;
            case R.id.create_alarm:
                // The alarm dialog needs a logged-in user. It gets the current buses list, which
                // may still come from the arguments if no response has arrived yet.
                if (checkLogin() && busLine != null) {
                    new FastAlarmDialog(getActivity(), busLine, buses).show();
                }
                break;
            case R.id.line_info:

                navArgs = new Bundle();
                if (busLine != null) {
                    // The liveBusLine and node keys are set to null explicitly, so the timetable
                    // screen does not see values from an earlier set of arguments and relies only
                    // on busLine.
                    navArgs.putParcelable("liveBusLine", null);
                    navArgs.putParcelable("node", null);
                    navArgs.putParcelable("busLine", busLine);
                    navArgs.putParcelable("direction", direction);
                    timeTableFragment.setArguments(navArgs);
                    pushFragment(timeTableFragment, AppState.Screen.TIME_TABLE.getLabel());
                }
                break;
            case R.id.route_info:
                navArgs = new Bundle();
                if (busLine != null) {
                    navArgs.putParcelable("busLine", busLine);
                    navArgs.putParcelable("direction", direction);
                    lineDetailMapFragment.setArguments(navArgs);
                    pushFragment(lineDetailMapFragment, AppState.Screen.BUSLINE_DETAIL_MAP.getLabel());
                }

                break;

            // directionSwapped starts false while initViews showed index 1, so the first tap shows
            // index 0, the reverse direction. onRefresh() then refetches the buses for the new
            // direction.
            case R.id.txt_change:
                if (directionSwapped) {
                    if (busLine != null) {
                        updateDirection(busLine.getDirections(), busLine.getName(), 1);
                    }
                } else {
                    if (busLine != null) {
                        updateDirection(busLine.getDirections(), busLine.getName(), 0);
                    }
                }
                directionSwapped = !directionSwapped;
                onRefresh();
                break;
            // Shows every stored detail, not only the warnings. Before any successful load, the
            // list is empty and the dialog has no items.
            case R.id.ll_busline_announcement:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.announcementAlertStyle);
                builder.setTitle(getContext().getResources().getString(R.string.stop_announcement));
                builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });


                announcementAdapter = new BusLineAnnouncementAdapter(getContext(), lineCode);
                announcementAdapter.setItems(announcementDetails);

                // The item listener does nothing, so tapping an announcement only triggers the
                // dialog's default handling.
                builder.setAdapter(announcementAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;



        }
    }

    /**
     * Returns true only for a logged-in user. Otherwise it opens the login dialog and returns
     * false, so callers stop without acting.
     */
    boolean checkLogin() {
        if (LoginDialogHelper.isLoggedIn(getContext())) {
            return true;
        } else {
            LoginDialogHelper.showLogin(getContext(), getFragmentManager());
            return false;
        }
    }

    /**
     * The request body is built before the login check, but it is sent only when a non-empty user
     * guid is stored. The city id is passed here as the stored String.
     */
    public void addFavorite() {
        JsonObject params = null;
        if (busLine != null)
            params = buildFavoriteRequest(busLine.getId());

        if (AppPreferences.getLoggedInUserGuid(getContext()) == null || AppPreferences.getLoggedInUserGuid(getContext()).equals(""))
            return;
        getHelper().getApi().putFavorites(AppPreferences.getLoggedInUserGuid(getContext()), params, AppPreferences.getSelectedCityId(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    public void onNext(final Object o) {
                        // Stores the server's id for the new favourite, so a later removeFavorite
                        // has the id it needs.
                        onFavoriteAdded((Favorite) o);
                    }

                    public void onCompleted() {
                        // Favourites are synced again after success, so FavoritesSync matches the
                        // server the next time this screen opens.
                        FavoritesSync.syncFavorites(getContext());

                        isFavorite = true;
                        Toast.makeText(getContext(), lineName + " " + getResources().getString(R.string.added_to_favs), Toast.LENGTH_SHORT).show();
                    }

                    // Errors are ignored: isFavorite keeps its old value, while the menu icon has
                    // already flipped.
                    public void onError(final Throwable e) {
                    }

                    public void onFavoriteAdded(final Favorite obj) {
                        favoriteId = obj.getId();
                    }
                });
    }

    /**
     * Needs both a stored user guid and a known favoriteId; without either, nothing is sent and
     * only the icon has changed.
     */
    public void removeFavorite() {
        if (AppPreferences.getLoggedInUserGuid(getContext()) == null || AppPreferences.getLoggedInUserGuid(getContext()).equals("") || favoriteId == null)
            return;
        getHelper().getApi().deleteFavori(AppPreferences.getLoggedInUserGuid(getContext()), favoriteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    public void onNext(final Object o) {
                        onFavoriteRemoved((JsonObject) o);
                    }

                    public void onCompleted() {
                        FavoritesSync.syncFavorites(getContext());
                        // The flag changes only after the server call completes, so the next tap
                        // picks add or remove from the confirmed state.
                        isFavorite = false;
                        Toast.makeText(getContext(), lineName + " " + getResources().getString(R.string.removed_from_favs), Toast.LENGTH_SHORT).show();
                    }

                    public void onError(final Throwable e) {
                    }

                    public void onFavoriteRemoved(final JsonObject o) {
                    }
                });
    }

    /**
     * Builds {"busStop":{"id":""},"busLine":{"id":id},"element":"","type":"busLine","name":""}.
     * Only the bus line id varies; all other fields are fixed.
     */
    public JsonObject buildFavoriteRequest(final String id) {
        JsonObject params = new JsonObject();
        JsonObject busStopJson = new JsonObject();
        JsonObject busLineJson = new JsonObject();

        busStopJson.addProperty("id", "");
        busLineJson.addProperty("id", id);

        params.add("busStop", busStopJson);
        params.add("busLine", busLineJson);
        params.addProperty("element", "");
        params.addProperty("type", "busLine");
        params.addProperty("name", "");

        return params;
    }

    /**
     * Shows the localized no-connection message, but only when networkEnabled is false.
     */
    public void showNetworkError(boolean networkEnabled) {
        showToastIfOffline(networkEnabled, getResources().getString(R.string.check_internet_connection));
    }

    /**
     * Shows the Toast only when offline; when connected, nothing happens.
     */
    public void showToastIfOffline(final boolean networkConnected, final String message) {
        if (!networkConnected) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
