/*
 * Shows one bus line's buses for a chosen direction and its announcements, and lets the user
 * favourite the line or open related screens. onInitView reads the arguments, disables the content
 * behind a progress overlay and calls initViews. initViews fills the title, direction label and
 * favourite menu from whichever source object is set, then starts two independent requests,
 * loadBuses and loadAnnouncements, which run on the io scheduler and deliver on the main thread.
 * The direction toggle, onRefresh and the navigation clicks reuse the same source fields, while
 * updateDirections and getDirectionLabel share directionIndex to keep the shown label and the
 * requested direction in step. Favourite changes pass a login check, then a put or delete request
 * whose completion updates isFavorite.
 */
package unnamed;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Detail screen for one bus line: its buses per direction, announcements, favourite state and
 * links to timetable, route map, stop detail and alarms. The line comes from one of three
 * arguments, node, liveBusLine or busLine, checked in that order here and in onRefresh.
 */
public class BusDetailFragment extends BaseToolbarFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so one value is shared by every instance of this fragment; it is reassigned from the
     * nav colour in each initViews call.
     */
    private static int themeColor;
    /**
     * Filled from the chosen source in initViews; busLineId gates loadAnnouncements, busLineCode
     * labels the announcement rows and busLineName goes into the favourite toasts.
     */
    private String busLineName, busLineId, busLineCode, announcementCountText;
    private LinearLayout announcementLayout, rootProgress, contentRoot;
    private TextView announcementCountView, changeDirectionView, directionView, emptyAnnouncementView;
    BusLineAnnouncementAdapter announcementAdapter;
    /**
     * Replaced wholesale by each loadBuses response and read by the list click handler and the
     * alarm dialog, so it is null until the first response arrives unless the arguments supplied
     * it.
     */
    private ArrayList<Bus> buses;
    private BusStopAdapter busAdapter;
    private BusLine busLine;
    /**
     * Direction sent with the bus request; loadBuses falls back to ARRIVAL when it is null, and
     * updateDirections and initViews overwrite it from the line's direction list.
     */
    private DIRECTION_TYPE direction;
    private Location userLocation;
    private ListView busListView;
    private LiveBusLine liveBusLine;
    private Node node;
    private ProgressView progressView;
    private Bundle arguments;
    /**
     * isFavorite starts true and is overwritten by each source branch of initViews; with no source
     * it stays true and the menu shows the remove action. directionReversed picks the label index
     * for the next direction change: false passes 0, true passes 1.
     */
    private boolean directionReversed = false, isFavorite = true;
    /**
     * Toggle shared by getDirectionLabel and updateDirections: when updateDirections reads 0 it
     * takes the first direction, otherwise the second.
     */
    private int directionIndex = 0;
    /**
     * Id of the saved favourite that removeFavorite deletes; set from FavoritesSync in initViews
     * or from the add response.
     */
    private String favoriteId = null;
    /**
     * One instance of each lives as long as this fragment; every tap on line or route info gives
     * it a fresh argument bundle and pushes it again.
     */
    TimeTableFragment timeTableFragment = new TimeTableFragment();
    BusMapFragment routeMapFragment = new BusMapFragment();

    ArrayList<BusLineAnnouncement> announcements = new ArrayList<>();
    /**
     * Every detail of the first announcement group, shown when the announcement row is tapped;
     * level3Announcements holds the subset with level "3" that opens a dialog on load.
     */
    ArrayList<BusLineAnnouncementDetail> allAnnouncementDetails = new ArrayList<>();
    ArrayList<BusLineAnnouncementDetail> level3Announcements = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bus_detail;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Tells subscribers that this screen is page index 1.
        EventBus.getDefault().post(new PageIndexEvent(1));

        // The arguments must be read before initViews, which chooses the title, directions and
        // requests from these fields.
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveBusLine = bundle.getParcelable("liveBusLine");
            node = bundle.getParcelable("node");
            busLine = bundle.getParcelable("busLine");
            buses = bundle.getParcelable("buses");
        }

        initViews();

        // Content stays disabled until a loadBuses call finishes or fails; setAlpha takes 0 to
        // 255, so 75 gives the overlay background about 29 percent opacity.
        setEnabledRecursive(contentRoot, false);
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();
    }

    /**
     * Walks the tree depth first, setting the flag on the view itself and then on each descendant,
     * so disabling a container also disables every nested child.
     */
    public static void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                setEnabledRecursive(vg.getChildAt(i), enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToastMessageEvent event) {
    }

    /**
     * Registration here is paired with onStop; EventBus throws when the same subscriber registers
     * twice, so the two calls must stay balanced.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this); // register for events
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this); // stop listening for events
    }

    /**
     * Loads the buses for one line code and direction, then fills the list and lifts the overlay;
     * the stored city id is parsed with Integer.parseInt, which throws NumberFormatException for a
     * non-numeric value before any request starts.
     */
    private void loadBuses(String code) {
        if (direction == null) {
            direction = DIRECTION_TYPE.ARRIVAL;
        }
        getHelper().getApi().getBusLineBuses(Integer.parseInt(AppPreferences.getSelectedCityId(getContext())), code, direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // The response is cast to a list of buses and replaces the field before
                    // onCompleted reads it.
                    @Override
                    public void onNext(Object object) {
                        buses = (ArrayList<Bus>) object;
                    }

                    @Override
                    public void onCompleted() {
                        // Callbacks are delivered through the main-thread scheduler, so they run
                        // after initViews has returned and assigned busAdapter, busListView and
                        // progressView, even though the request starts before those assignments.
                        busAdapter.setItems(buses);
                        highlightNearestBus(buses);
                        setEnabledRecursive(contentRoot, true);
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the overlay and re-enables the content as onCompleted does,
                        // leaving the previous list in place; isAdded guards the toast because
                        // getContext returns null once the fragment is detached.
                        Log.e("BUS_DETAIL_ACTIVITY", "" + e.getLocalizedMessage());
                        setEnabledRecursive(contentRoot, true);
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                        if (isAdded())
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Finds the bus whose stop lies nearest a fixed reference point, marks it in the adapter and
     * scrolls it to 25 pixels below the list top over 350 ms.
     */
    public void highlightNearestBus(ArrayList<Bus> tempBuses) {
        if (tempBuses != null) {
            // pick the bus whose stop is closest to the reference location
            float closestDistance = -1;
            Bus nearestBus = null;
            for (Bus bus : tempBuses) {
                float[] distance = new float[1];
                // distanceBetween writes the distance in metres into distance[0].
                Location.distanceBetween(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE, bus.getBusStop().getLatitude(), bus.getBusStop().getLongitude(), distance);
                // closestDistance starts at -1 to mean no distance yet, so the first bus is always
                // taken; later buses replace it only when strictly closer, so a tie keeps the
                // earlier one.
                if (closestDistance < 0 || distance[0] < closestDistance) {
                    nearestBus = bus;
                    closestDistance = distance[0];
                }
            }
            // With an empty list nearestBus stays null and no bus is marked.
            busAdapter.setBusesAndSelection(tempBuses, nearestBus);
            busListView.smoothScrollToPositionFromTop(tempBuses.indexOf(nearestBus), 25, 350);
        }
    }

    private void initViews() {
        rootProgress = (LinearLayout) findRootViewById(R.id.root_progress);
        contentRoot = (LinearLayout) findRootViewById(R.id.busdetail_root_fragment);
        directionView = (TextView) findRootViewById(R.id.txt_direction);
        changeDirectionView = (TextView) findRootViewById(R.id.txt_change);
        changeDirectionView.setOnClickListener(this);
        announcementLayout = (LinearLayout) findRootViewById(R.id.ll_busline_announcement);
        final TextView lineInfoView = (TextView) findRootViewById(R.id.line_info);
        final TextView routeInfoView = (TextView) findRootViewById(R.id.route_info);
        final TextView createAlarmView = (TextView) findRootViewById(R.id.create_alarm);
        announcementCountView = (TextView) findRootViewById(R.id.txt_busline_announcement_size);
        emptyAnnouncementView = (TextView) findRootViewById(R.id.empty_busline_announcement);
        emptyAnnouncementView.setVisibility(View.VISIBLE);
        announcementLayout.setVisibility(View.GONE);

        emptyAnnouncementView.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        lineInfoView.setOnClickListener(this);
        routeInfoView.setOnClickListener(this);
        createAlarmView.setOnClickListener(this);

        // Favourites are resynced only when a device is registered; the lookups below read
        // whatever FavoritesSync currently holds.
        if (AppState.currentDevice != null) {
            FavoritesSync.syncFavorites(getContext());
        }
        // Sources are checked node, then liveBusLine, then busLine; only the first non-null one
        // drives the title, directions, favourite state and bus request.
        if (node != null) {

            if (FavoritesSync.hasBusLine(node.getId())) {
                isFavorite = true;
                // This branch looks the favourite id up by line code, while the other two use the
                // line id.
                favoriteId = FavoritesSync.getBusLineFavoriteIdByCode(node.getCode());
            } else {
                isFavorite = false;
            }
            // The title shows the code and then the name; the code length marks where the two
            // colours split.
            setTitleSpan(node.getName(), node.getCode(), node.getCode().length());
            // Index 1 asks for the second part of the line name as the label; see
            // getDirectionLabel for how it also sets directionIndex.
            updateDirections(node.getDirections(), node.getName(), 1);
            // Sets direction to the first entry again after updateDirections, so the first request
            // uses the first listed direction whenever the list is non-empty.
            if (node.getDirections() != null && node.getDirections().size() > 0)
                direction = node.getDirections().get(0);
            busLineName = node.getName();
            busLineId = node.getId();
            busLineCode = node.getCode();
            loadBuses(node.getCode());
        }
        else if (liveBusLine != null) {

            // Live lines carry a numeric id, turned into a string for the favourite lookup.
            if (FavoritesSync.hasBusLine("" + (liveBusLine.getLine().getId()))) {
                isFavorite = true;
                favoriteId = FavoritesSync.getBusLineFavoriteId("" + (liveBusLine.getLine().getId()));
            } else {
                isFavorite = false;
            }

            setTitleSpan(liveBusLine.getLine().getName(), liveBusLine.getLine().getCode(), liveBusLine.getLine().getCode().length());
            updateDirections(liveBusLine.getLine().getDirections(), liveBusLine.getLine().getName(), 1);
            if (liveBusLine.getLine().getDirections() != null && liveBusLine.getLine().getDirections().size() > 0)
                direction = liveBusLine.getLine().getDirections().get(0);
            busLineName = liveBusLine.getLine().getName();
            busLineId = liveBusLine.getLine().getId() + "";
            busLineCode = liveBusLine.getLine().getCode();
            loadBuses(liveBusLine.getLine().getCode());

        } else if (busLine != null) {

            if (FavoritesSync.hasBusLine(busLine.getId())) {
                isFavorite = true;
                favoriteId = FavoritesSync.getBusLineFavoriteId(busLine.getId());
            } else {
                isFavorite = false;
            }

            setTitleSpan(busLine.getName(), busLine.getCode(), busLine.getCode().length());
            updateDirections(busLine.getDirections(), busLine.getName(), 1);
            if (busLine.getDirections() != null && busLine.getDirections().size() > 0)
                direction = busLine.getDirections().get(0);
            busLineName = busLine.getName();
            busLineId = busLine.getId();
            busLineCode = busLine.getCode();
            loadBuses(busLine.getCode());
        }

        //Set toolbar menu
        getActiveToolbar().inflateMenu(R.menu.menu_favori);
        // Item 0 of the inflated menu is the favourite action; its icon and title reflect the
        // state found above.
        MenuItem favoriteItem = getActiveToolbar().getMenu().getItem(0);
        if (false == isFavorite) {
            favoriteItem.setIcon(R.drawable.icon_favori);
            favoriteItem.setTitle(R.string.action_favorites_add);
        } else {
            favoriteItem.setIcon(R.drawable.icon_favori_remove);
            favoriteItem.setTitle(R.string.action_favorites_remove);
        }
        getActiveToolbar().setOnMenuItemClickListener(this::toggleFavoriteItem);

        // busAdapter is created only here, after the request above has started; see the note in
        // loadBuses.
        busListView = (ListView) findRootViewById(R.id.list_bus_detail);
        busAdapter = new BusStopAdapter(getContext());
        busListView.setAdapter(busAdapter);
        busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions index straight into buses, which must match the adapter's items; only
                // buses that have a stop open the stop detail screen.
                if(buses != null) {
                    BusStop busStop = buses.get(position).getBusStop();
                    if (busStop != null) {
                        StopDetailFragment stopDetailFragment = new StopDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("busStop", busStop);
                        stopDetailFragment.setArguments(bundle);
                        pushFragment(stopDetailFragment, AppState.Screen.STOP_DETAIL.getLabel());
                    }
                }
            }
        });

        progressView = (ProgressView) findRootViewById(R.id.progress_view);

        themeColor = getResources().getColor(R.color.nav_color);
        // Needs busLineId, which the branches above set; with no source it is null and no
        // announcements are requested.
        loadAnnouncements();

    }


    /**
     * Returns true in every case so the toolbar treats the click as handled; when not logged in it
     * only shows the login dialog. The icon and title flip at once, while isFavorite changes only
     * when the request completes.
     */
    private boolean toggleFavoriteItem(MenuItem menuItem) {
        if (!ensureLoggedIn()) {
            return true;
        }
        if (false == isFavorite) {
            menuItem.setIcon(R.drawable.icon_favori_remove);
            menuItem.setTitle(R.string.action_favorites_remove);
            if (AppState.currentDevice != null)
                addFavorite();
        } else {
            menuItem.setIcon(R.drawable.icon_favori);
            menuItem.setTitle(R.string.action_favorites_add);
            if (AppState.currentDevice != null)
                removeFavorite();
        }
        return true;
    }

    /**
     * Fetches announcements for busLineId, passing the stored user phone when one is saved;
     * nothing is requested when the id is null or empty.
     */
    private void loadAnnouncements() {
        if(busLineId != null && !busLineId.equals("")){
            if (AppPreferences.getUserPhone(getContext()).equals(""))
            {
                getHelper().getApi().getBusLineAnnouncement(busLineId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object object) {
                                announcements = (ArrayList<BusLineAnnouncement>) object;
                            }

                            @Override
                            public void onCompleted() {
                                showAnnouncements();
                                // Either announcement request can hide the overlay, but the
                                // content stays disabled until loadBuses finishes.
                                rootProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(BusDetailFragment.this.tag, "" + e.getLocalizedMessage());
                                // On failure the count shows 0 and the announcement views keep
                                // their current visibility.
                                announcementCountView.setText("0");
                            }
                        });
            }
            else {
                getHelper().getApi().getBusLineAnnouncement(busLineId, AppPreferences.getUserPhone(getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object object) {
                                announcements = (ArrayList<BusLineAnnouncement>) object;
                            }

                            @Override
                            public void onCompleted() {
                                showAnnouncements();
                                rootProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(BusDetailFragment.this.tag, "" + e.getLocalizedMessage());
                                announcementCountView.setText("0");
                            }
                        });
            }
        }

    }

    /**
     * Reads only the first announcement group: its details are counted, copied into
     * allAnnouncementDetails, and those with level "3" are collected too; if any exist, a dialog
     * listing them opens at once. Example: four details with levels 1, 3, 3, 2 show a count of 4
     * and a dialog with 2 rows.
     */
    private void showAnnouncements() {
        if(announcements != null && announcements.size()>0 && announcements.get(0).getBusLineAnnouncements().size()>0) {
            // Both lists are cleared first so a repeated call does not duplicate entries.
            level3Announcements.clear();
            allAnnouncementDetails.clear();
            announcementCountText = "" + announcements.get(0).getBusLineAnnouncements().size();
            emptyAnnouncementView.setVisibility(View.GONE);
            announcementLayout.setVisibility(View.VISIBLE);
            announcementCountView.setText(announcementCountText);
            for (BusLineAnnouncementDetail busLineAnnouncementDetail : announcements.get(0).getBusLineAnnouncements()) {
                if (busLineAnnouncementDetail.getLevel().equals("3")) {
                    level3Announcements.add(busLineAnnouncementDetail);
                }
                allAnnouncementDetails.add(busLineAnnouncementDetail);
            }
            if (level3Announcements.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.announcementAlertStyle);
                builder.setTitle(getContext().getResources().getString(R.string.stop_announcement));

                builder.setNegativeButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                announcementAdapter = new BusLineAnnouncementAdapter(getContext(), busLineCode);
                announcementAdapter.setItems(level3Announcements);
                // Row taps do nothing; only the OK button closes the dialog.
                builder.setAdapter(announcementAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();

            }
        }
        else{
            // A null or empty list, or a first group without details, shows the empty view and a
            // count of 0.
            emptyAnnouncementView.setVisibility(View.VISIBLE);
            announcementLayout.setVisibility(View.GONE);
            announcementCountView.setText("0");
        }
    }

    /**
     * Example: code "500T" and name "X" give "500T X"; the first span colours indices 0 to 4 (the
     * code), the second 4 to 6 (the space and the name).
     */
    private void setTitleSpan(String lineName, String lineCode, int length) {
        String title = String.format("%s %s",lineCode, lineName);
        SpannableString wordtoSpan = new SpannableString(title);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_color)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_black)), length, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setStyledTitle(wordtoSpan, 14f);
    }

    /**
     * Sets the label, then flips direction using directionIndex. Trace with two directions and
     * name "A - B": index 1 gives label "B", sets directionIndex 0, then direction becomes the
     * first entry and directionIndex 1; index 0 gives label "A", sets directionIndex 1, then
     * direction becomes the second entry and directionIndex 0.
     */
    private void updateDirections(ArrayList<DIRECTION_TYPE> directions, String directionString, int index) {
        // With fewer than two directions the label shows a fixed string and the change control is
        // hidden; getDirectionLabel is then not called, so directionIndex simply alternates on
        // each call.
        if (directions != null && directions.size() >= 2) {
            // Initial direction
            directionView.setText(String.format(this.getString(R.string.bu_detail_direction_x), getDirectionLabel(directionString, index)));
        } else {
            directionView.setText(R.string.ring);
            changeDirectionView.setVisibility(View.GONE);
        }


        // Update direction
        if (directions != null && !directions.isEmpty()) {
            if (directionIndex == 0) {
                direction = directions.get(0);
                directionIndex = 1;
            } else {
                directionIndex = 0;
                // With a single direction both states pick that same entry.
                if (directions.size() > 1) {
                    direction = directions.get(1);
                } else {
                    direction = directions.get(0);
                }
            }
        }
    }

    /**
     * Splits at most once, so "A - B - C" yields "A " and " B - C"; with no dash there is one part
     * and any index maps to 0. It also sets directionIndex opposite to the chosen index, which
     * updateDirections reads next.
     */
    private String getDirectionLabel(String lineName, int index) {
        // the name holds both ends separated by "-"; take the part for the given index
        String[] directionParts = lineName.split("-", 2);
        int labelindex = Math.min(index, directionParts.length - 1);

        if (labelindex == 1) {
            directionIndex = 0;
        } else {
            directionIndex = 1;
        }
        return "" + directionParts[labelindex].trim();

    }


    /**
     * Shows the overlay and reloads only the buses, in the same source order as initViews; the
     * swipe spinner stops at once because the overlay takes its place, and announcements are not
     * reloaded.
     */
    @Override
    public void onRefresh() {
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();
        swipeRefreshLayout.setRefreshing(false);
        if (node != null) {
            loadBuses(node.getCode());
        }
        else if (liveBusLine != null) {
            loadBuses(liveBusLine.getLine().getCode());
        } else if (busLine != null) {
            loadBuses(busLine.getCode());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Lists every detail of the first group, not just the level 3 ones shown on load.
            case R.id.ll_busline_announcement:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.announcementAlertStyle);
                builder.setTitle(getContext().getResources().getString(R.string.stop_announcement));

                builder.setNegativeButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                announcementAdapter = new BusLineAnnouncementAdapter(getContext(), busLineCode);
                announcementAdapter.setItems(allAnnouncementDetails);
                builder.setAdapter(announcementAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
                break;
            case R.id.empty_busline_announcement:
                 AlertUtils.showEmptyAnnouncementDialog(getActivity());
                break;
            case R.id.txt_change:
                // Empties the list before the reload so rows for the old direction are not shown
                // meanwhile.
                busAdapter.setItems(null);
                // The first change passes index 0 (first name part, second direction), the next
                // passes 1 (second part, first direction), alternating after that.
                if (directionReversed) {
                    if (node != null) {
                        updateDirections(node.getDirections(), node.getName(), 1);
                    } else if (liveBusLine != null) {
                        updateDirections(liveBusLine.getLine().getDirections(), liveBusLine.getLine().getName(), 1);
                    } else if (busLine != null) {
                        updateDirections(busLine.getDirections(), busLine.getName(), 1);
                    }
                } else {
                    if (node != null) {
                        updateDirections(node.getDirections(), node.getName(), 0);
                    } else if (liveBusLine != null) {
                        updateDirections(liveBusLine.getLine().getDirections(), liveBusLine.getLine().getName(), 0);
                    } else if (busLine != null) {
                        updateDirections(busLine.getDirections(), busLine.getName(), 0);
                    }
                }
                directionReversed = !directionReversed;
                // Reloads with the direction just chosen; onRefresh also brings back the
                // progress overlay.
                onRefresh();
                break;
            // Source order here is liveBusLine, node, busLine, unlike initViews; all three keys
            // are written so the timetable finds null for the unused ones, and a live line passes
            // its inner line object.
            case R.id.line_info:
                arguments = new Bundle();
                if(liveBusLine != null) {
                    arguments.putParcelable("liveBusLine", liveBusLine.getLine());
                    arguments.putParcelable("node", null);
                    arguments.putParcelable("busLine",null);
                    arguments.putParcelable("direction",direction);
                    timeTableFragment.setArguments(arguments);
                    pushFragment(timeTableFragment, AppState.Screen.TIME_TABLE.getLabel());
                }else if(node != null) {
                    arguments.putParcelable("liveBusLine", null);
                    arguments.putParcelable("node", node);
                    arguments.putParcelable("busLine",null);
                    arguments.putParcelable("direction",direction);
                    timeTableFragment.setArguments(arguments);
                    pushFragment(timeTableFragment, AppState.Screen.TIME_TABLE.getLabel());
                } else if(busLine != null) {
                    arguments.putParcelable("liveBusLine", null);
                    arguments.putParcelable("node", null);
                    arguments.putParcelable("busLine",busLine);
                    arguments.putParcelable("direction",direction);
                    timeTableFragment.setArguments(arguments);
                    pushFragment(timeTableFragment, AppState.Screen.TIME_TABLE.getLabel());
                }
                break;
            // Only the key for the present source is written, plus direction; a live line is
            // passed as the whole wrapper under "line".
            case R.id.route_info:
                arguments = new Bundle();
                if(liveBusLine != null) {
                    arguments.putParcelable("line", liveBusLine);
                    arguments.putParcelable("direction",direction);
                    routeMapFragment.setArguments(arguments);
                    pushFragment(routeMapFragment, AppState.Screen.BUSLINE_DETAIL_MAP.getLabel());
                }else if(node != null) {
                    arguments.putParcelable("node", node);
                    arguments.putParcelable("direction",direction);
                    routeMapFragment.setArguments(arguments);
                    pushFragment(routeMapFragment, AppState.Screen.BUSLINE_DETAIL_MAP.getLabel());
                }else if(busLine != null) {
                    arguments.putParcelable("busLine", busLine);
                    arguments.putParcelable("direction",direction);
                    routeMapFragment.setArguments(arguments);
                    pushFragment(routeMapFragment, AppState.Screen.BUSLINE_DETAIL_MAP.getLabel());
                }
                break;
            // Requires login and passes the current buses list, which is null until loaded unless
            // the arguments supplied it.
            case R.id.create_alarm:
                if (ensureLoggedIn()) {
                    if(liveBusLine != null) {
                        FastAlarmDialog d = new FastAlarmDialog(getActivity(), liveBusLine, buses);
                        d.show();
                    }else if(node != null) {
                        FastAlarmDialog d = new FastAlarmDialog(getActivity(), node, buses);
                        d.show();
                    }else if(busLine != null) {
                        FastAlarmDialog d = new FastAlarmDialog(getActivity(), busLine, buses);
                        d.show();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Returns true when logged in; otherwise opens the login dialog and returns false so callers
     * stop.
     */
    boolean ensureLoggedIn() {
        if (LoginDialogHelper.isLoggedIn(getContext()))
            return true;
        LoginDialogHelper.showLogin(getContext(), getFragmentManager());
        return false;
    }
    /**
     * Builds the request from the first non-null source in the order liveBusLine, node, busLine;
     * with none, requestParams stays null.
     */
    public void addFavorite() {

        JsonObject requestParams = null;
        if (liveBusLine != null) {
            requestParams = buildFavoriteParams(String.valueOf(liveBusLine.getLine().getId()));
        } else if (node != null) {
            requestParams = buildFavoriteParams(node.getId());
        } else if (busLine != null) {
            requestParams = buildFavoriteParams(busLine.getId());
        }
        if (AppState.currentDevice != null) {
            getHelper().getApi().putFavorites(AppPreferences.getLoggedInUserGuid(getContext()), requestParams, AppPreferences.getSelectedCityId(getActivity()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object object) {
                            // The returned favourite's id is kept so a later removeFavorite can
                            // delete it.
                            Favorite favorite = (Favorite) object;
                            setFavoriteId(favorite);
                        }

                        @Override
                        public void onCompleted() {
                            // The sync and isFavorite update only on completion;
                            // toggleFavoriteItem has already changed the menu icon.
                            FavoritesSync.syncFavorites(getContext());
                            isFavorite = true;
                            Toast.makeText(BusDetailFragment.this.getContext(),
                                    busLineName + " " + getResources().getString(R.string.added_to_favs),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        public void setFavoriteId(Favorite favorite) {
                            favoriteId = favorite.getId();
                        }
                    });
        }
    }

    /**
     * Needs a registered device and a known favoriteId; without either, no request is made.
     */
    public void removeFavorite() {
        if (AppState.currentDevice != null && favoriteId != null) {
            getHelper().getApi().deleteFavori(AppPreferences.getLoggedInUserGuid(getContext()), favoriteId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object object) {
                            JsonObject response = (JsonObject) object;
                            handleResponse(response);
                        }

                        @Override
                        public void onCompleted() {
                            // Resyncs favourites and clears isFavorite only after the delete
                            // completes.
                            FavoritesSync.syncFavorites(getContext());
                            isFavorite = false;
                            Toast.makeText(BusDetailFragment.this.getContext(),
                                    busLineName + " " + getResources().getString(R.string.removed_from_favs),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        public void handleResponse(JsonObject response) {

                        }
                    });
        }
    }

    /**
     * Produces
     * {"busStop":{"id":""},"busLine":{"id":busLineId},"element":"","type":"busLine","name":""};
     * only the bus line id varies between calls.
     */
    public JsonObject buildFavoriteParams(String busLineId) {
        JsonObject postData = new JsonObject();
        JsonObject busStopJson = new JsonObject();
        JsonObject busLineJson = new JsonObject();
        busStopJson.addProperty("id", "");
        busLineJson.addProperty("id", busLineId);
        postData.add("busStop", busStopJson);
        postData.add("busLine", busLineJson);
        postData.addProperty("element", "");
        postData.addProperty("type", "busLine");
        postData.addProperty("name", "");

        return postData;
    }

    /**
     * Passes the localized connection warning to showMessageIfOffline.
     */
    public void checkInternetConnection(boolean isConnected) {
        showMessageIfOffline(isConnected, getResources().getString(R.string.check_internet_connection));
    }

    /**
     * Shows the message only when isConnected is false; a connected call does nothing.
     */
    public void showMessageIfOffline(boolean isConnected, String message) {
        if (!isConnected) {
            Toast.makeText(BusDetailFragment.this.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
