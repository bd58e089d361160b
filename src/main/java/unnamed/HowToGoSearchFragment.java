/*
 * Lets the user pick the start or end point of a route: typing in the toolbar box runs a debounced
 * search for stops and points of interest, and an empty box shows the signed-in user's favorites
 * instead. The "status" argument decides whether a tap fills HowToGoFragment2's static startStop
 * or endStop, after which back is pressed to leave the screen. Search and favorites requests run
 * through RxJava off the main thread and refill, in place, the two lists the adapters were built
 * with. Location fixes, the handled settings results and swipe refresh all rerun the search for
 * the box's current text.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoSearchData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoStop;
import com.ralvanex.mobiett.models.oldModels.Favorite;
import com.ralvanex.mobiett.models.oldModels.Location;
import com.ralvanex.mobiett.ui.customviews.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * Serves as click listener for the "my location" row, receiver of location fixes and settings
 * results, and swipe-refresh listener; each of these paths that reruns the search goes through
 * onRefresh.
 */
public class HowToGoSearchFragment extends BaseToolbarFragment implements View.OnClickListener, LocationTracker.LocationCallback2, LocationTracker.SettingsCallback, OnRefreshListener {

    private FavoritesAdapter favoriteAdapter;
    private How2GoAdapter stopAdapter;
    private ArrayList<Favorite> favorites;
    /**
     * Holds stop results followed by points of interest from one search; the stopType set on each
     * (1 for stops, 2 for POIs) tells them apart.
     */
    private ArrayList<How2GoStop> stops;
    private RelativeLayout myLocationRow;

    private SwipeRefreshLayout refreshLayout;
    private EditText searchBox;
    /**
     * Last non-empty query handed to searchStops; assigned only in updateSearch.
     */
    private String lastQuery = null;
    private ImageView searchInfoIcon;
    private ProgressView progressView;
    private LinearLayout emptyLayout;
    private RecyclerView resultList;
    private LinearLayout progressRoot;


    /**
     * Compared against "Beginig" and "Arrival" to choose whether a pick goes to
     * HowToGoFragment2.startStop or endStop; any other value leaves both unchanged but still
     * closes the screen.
     */
    private String searchMode;
    private How2GoClient api;
    /**
     * Latest text from the search box, set on every edit and read when the debounce timer
     * finishes.
     */
    String queryText = null;

    private Location currentLocation;
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_how_to_go_search;
    }

    @Override
    protected void onInitView(Bundle state) {
        super.onInitView(state);

        EventBus.getDefault().post(new PageIndexEvent(1));

        api = new How2GoClient(context);
        // Hands this screen's location and settings callbacks to the LocationTracker, so that a
        // fix reaches the "my location" row.
        EventBus.getDefault().post(new ActivityCallbackHolder(this));
        EventBus.getDefault().post(new CallbackHolder(this));

        if (getArguments() != null) {
            searchMode = getArguments().getString("status");
        }


        myLocationRow = findRootViewById(R.id.rel_how2gosearch_my_location);
        myLocationRow.setOnClickListener(this);

        // The "my location" row is offered only while device location is enabled; the check runs
        // once, when the view is set up.
        if (!AppUtils.isLocationEnabled(getActivity())) {
            myLocationRow.setVisibility(View.GONE);
        } else {
            myLocationRow.setVisibility(View.VISIBLE);
        }

        progressView = findRootViewById(R.id.progress_view);
        progressRoot = findRootViewById(R.id.root_progress);

        resultList = findRootViewById(R.id.recyclerView_how2go_search_list);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // These two list instances are handed to the adapters below and are afterwards only
        // cleared and refilled, never reassigned, so they stay the instances the adapters were
        // given.
        stops = new ArrayList<>();
        favorites = new ArrayList<>();

        stopAdapter = new How2GoAdapter(getContext(), stops, new How2GoAdapter.How2GoClickListener() {
            @Override
            public void onStopClick(How2GoStop stop) {
                // A search result already carries its points and name, so the tapped object itself
                // becomes the chosen endpoint.
                if (searchMode.equals("Beginig")) {
                    HowToGoFragment2.startStop = stop;
                } else if (searchMode.equals("Arrival")) {
                    HowToGoFragment2.endStop = stop;
                }
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        favoriteAdapter = new FavoritesAdapter(getContext(), favorites, new FavoritesAdapter.FavoriteClickListener() {
            @Override
            public void onFavoriteClick(Favorite item) {
                // Bus line favorites set no endpoint but still close the screen below.
                if (!item.getType().equals("busLine")) {
                    // A bus stop favorite is copied into a new How2GoStop with points in
                    // [latitude, longitude] order, the same order parseCoordinates and the
                    // my-location row produce.
                    if (item.getType().equals("busStop")) {
                        if (searchMode.equals("Beginig")) {
                            HowToGoFragment2.startStop = new How2GoStop();
                            List<Double> points = new ArrayList<>();
                            points.add(item.getBusStop().getLatitude());
                            points.add(item.getBusStop().getLongitude());
                            HowToGoFragment2.startStop.points = points;
                            HowToGoFragment2.startStop.stopName = item.getBusStop().getName();
                        } else if (searchMode.equals("Arrival")) {
                            HowToGoFragment2.endStop = new How2GoStop();
                            List<Double> points = new ArrayList<>();
                            points.add(item.getBusStop().getLatitude());
                            points.add(item.getBusStop().getLongitude());
                            HowToGoFragment2.endStop.points = points;
                            HowToGoFragment2.endStop.stopName = item.getBusStop().getName();
                        }
                    } else {

                        // Other favorites keep their position as "lat;lng" text in getElement; the
                        // endpoint is replaced only when both parts are non-empty, so a
                        // half-filled entry keeps the previous choice.
                        if (item.getElement() != null) {
                            if (searchMode.equals("Beginig")) {
                                List<Double> points = parseCoordinates(item.getElement());
                                if (points.size() > 1) {
                                    HowToGoFragment2.startStop = new How2GoStop();
                                    HowToGoFragment2.startStop.points = points;
                                    HowToGoFragment2.startStop.stopName = item.getName();
                                }
                            } else if (searchMode.equals("Arrival")) {
                                List<Double> points = parseCoordinates(item.getElement());
                                if (points.size() > 1) {
                                    HowToGoFragment2.endStop = new How2GoStop();
                                    HowToGoFragment2.endStop.points = points;
                                    HowToGoFragment2.endStop.stopName = item.getName();
                                }
                            }
                        }
                    }
                }


                // Runs for every favorite type, including bus lines and entries that set nothing.
                getActivity().onBackPressed();
            }
        });
        // Search results are the starting adapter; loadFavorites or an emptied box switch the list
        // to favoriteAdapter.
        resultList.setAdapter(stopAdapter);


        searchBox = findRootViewById(R.id.toolbar_search_box);
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setHint(getResources().getString(R.string.how2go_search_title));

        searchInfoIcon = findRootViewById(R.id.search_info);

        refreshLayout = findRootViewById(R.id.swipeRefreshLayout);

        // Each edit restarts the debounce timer, so typing "kad" quickly sends one request for
        // "kad" a second after the last key. The timer field is read only when an edit happens,
        // which is why it can be assigned after the watcher is registered.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                queryText = s.toString();
                searchDebounceTimer.cancel();
                searchDebounceTimer.start();
            }
        });


        // Runs the search one second after the last text change
        searchDebounceTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Passes the latest text as is; an empty string switches the list back to
                // favorites instead of searching.
                updateSearch(queryText);
            }
        };

        // Favorites are requested only for a logged-in user; otherwise the favorites list stays
        // empty and an empty box shows the info icon.
        if (LoginDialogHelper.isLoggedIn(getContext()))
            loadFavorites();


    }


    /**
     * Turns "lat;lng" into a two-element list, e.g. "41.01;28.97" gives [41.01, 28.97]. The -1
     * limit keeps a trailing empty part, so "41.01;" yields ["41.01", ""], the length check fails
     * and an empty list comes back, which callers test with size() > 1.
     */
    private List<Double> parseCoordinates(String coordinates) {
        List<Double> points = new ArrayList<>();
        String[] parts = coordinates.split(";", -1);
        String latitude = parts[0];
        String longitude = parts[1];
        if (latitude.length() > 0 && longitude.length() > 0) {
            points.add(Double.parseDouble(latitude));
            points.add(Double.parseDouble(longitude));
        }
        return points;
    }

    /**
     * A non-empty query shows a translucent progress overlay (background alpha 75 of 255) and
     * starts a request. An empty one hides the overlay and shows favorites without stopping a
     * request already in flight; searchStops' onCompleted covers that case.
     */
    private void updateSearch(String query) {
        if (query.length() > 0) {
            progressRoot.getBackground().setAlpha(75);
            progressRoot.setVisibility(View.VISIBLE);
            progressView.start();
            searchInfoIcon.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            lastQuery = query;
            searchStops(lastQuery);

        }
        else {
            progressRoot.setVisibility(View.GONE);
            progressView.stop();
            resultList.setAdapter(favoriteAdapter);

            // With no favorites, the list is hidden and only the info icon remains.
            if (favorites.size() == 0) {
                searchInfoIcon.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the soft input mode on the hosting activity's window, so both keyboard methods need the
     * fragment to be attached.
     */
    public void showKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void hideKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * The request runs on the io scheduler and results arrive on the main thread, so the
     * subscriber can touch views directly. Each call subscribes anew and keeps no subscription to
     * earlier ones.
     */
    public void searchStops(String query) {
        api.getApi().getHow2GoSearchData(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<How2GoSearchData>() {
                    @Override
                    public void onNext(How2GoSearchData data) {
                        handleSearchData(data);
                    }

                    @Override
                    public void onCompleted() {
                        stopAdapter.notifyDataSetChanged();
                        progressRoot.setVisibility(View.GONE);

                        // If the box was emptied while this request was in flight, the list goes
                        // back to favorites rather than staying on results for the old text.
                        if (searchBox.getText().length() == 0)
                            updateSearch(searchBox.getText().toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("HowToGoSearchActivity", "" + e.getLocalizedMessage());
                        e.printStackTrace();
                        progressRoot.setVisibility(View.GONE);
                    }

                    // Replaces results in place: stops first, tagged stopType 1, then POIs tagged
                    // 2. The refresh layout ends up hidden only when both lists are empty, because
                    // a non-empty POI list shows it again.
                    public void handleSearchData(How2GoSearchData data) {

                        stops.clear();

                        if (data.getStops().isEmpty()) {
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < data.getStops().size(); i++) {
                                data.getStops().get(i).stopType = 1;
                            }

                            stops.addAll(data.getStops());
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        if (!data.getPois().isEmpty()) {
                            for (int i = 0; i < data.getPois().size(); i++) {
                                data.getPois().get(i).stopType = 2;
                            }
                            stops.addAll(data.getPois());
                            refreshLayout.setVisibility(View.VISIBLE);
                        }


                        if (stops != null) {
                            stopAdapter.notifyDataSetChanged();
                            resultList.setAdapter(stopAdapter);
                        }

                        progressView.stop();
                        progressRoot.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Created in onInitView and used by the text watcher and onPause.
     */
    CountDownTimer searchDebounceTimer;

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);

        updateSearch(searchBox.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps a pending debounce from starting a search after the screen is
        // paused.
        try {
            searchDebounceTimer.cancel();
        } catch (Exception ignored) {

        }
    }


    /**
     * Stores the received location and refreshes the search.
     *
     * @param loc the location reported by the system
     */
    @Override
    public void onLocation(@NonNull android.location.Location loc) {
        currentLocation = Location.createFromAndroidLocation((loc));
        onRefresh();
    }


    /**
     * Handles the result from the location settings check.
     *
     * @param result the location settings result
     * @param what   the status code of the result
     */
    @Override
    public void onLocationSettings(LocationSettingsResult result, int what) {
        // 0: success, 6: resolution required, 8502: settings change unavailable
        switch (what) {
            case LocationSettingsStatusCodes.SUCCESS:
                onRefresh();
                break;

            // Both non-success codes lead to the same rerun as success; any other code is ignored.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                retrySearch();
                break;
        }
    }

    private void retrySearch() {
        onRefresh();
    }


    /**
     * Shows the overlay, fetches favorites for the logged-in user and the selected city on a new
     * thread, and on completion puts them in place of any search results.
     */
    public void loadFavorites() {
        // Without a device no favorites request is sent, and no progress is shown for it.
        if (getDevice() == null) return;
        progressRoot.setVisibility(View.VISIBLE);
        progressView.start();
        getHelper().getApi().getFavorites(AppPreferences.getLoggedInUserGuid(getContext()),
                AppPreferences.getSelectedCityId(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Favorite>>() {

                    @Override
                    public void onNext(ArrayList<Favorite> favorites) {
                        handleFavorites(favorites);
                    }

                    @Override
                    public void onCompleted() {
                        // The list switches to favorites whatever the search box holds by the time
                        // this completes.
                        favoriteAdapter.notifyDataSetChanged();
                        resultList.setAdapter(favoriteAdapter);
                        progressView.stop();
                        progressRoot.setVisibility(View.GONE);
                        searchInfoIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.stop();
                        progressRoot.setVisibility(View.GONE);
                        // On failure the overlay is cleared and a generic error toast shown; the
                        // favorites list keeps its earlier contents because handleFavorites never
                        // ran.
                        Toast.makeText(getContext(), getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        Log.e("PageFavoriteList", "" + e.getLocalizedMessage());
                    }

                    public void handleFavorites(ArrayList<Favorite> favorites) {
                        // The outer field is named explicitly because the parameter shadows it;
                        // sortFavorites reorders the received list before its items are copied in.
                        HowToGoSearchFragment.this.favorites.clear();
                        HowToGoSearchFragment.this.favorites.addAll(HowToGoSearchFragment.this.sortFavorites(favorites));
                    }
                });
    }

    /**
     * Drops bus lines and puts bus stops ahead of every other favorite, keeping each group's
     * order; e.g. [poi A, line L, stop S, poi B] becomes [S, A, B]. The given list is rearranged
     * in place and returned, and null is returned unchanged.
     */
    private ArrayList<Favorite> sortFavorites(ArrayList<Favorite> favorites) {
        ArrayList<Favorite> busStops = new ArrayList<>();
        ArrayList<Favorite> others = new ArrayList<>();
        if (favorites != null) {
            for (Favorite justFavorite : favorites) {
                if (!justFavorite.getType().equals("busLine")) {
                    if (justFavorite.getType().equals("busStop")) {
                        busStops.add(justFavorite);
                    } else {
                        others.add(justFavorite);
                    }
                }
            }
            favorites.clear();
            favorites.addAll(busStops);
            favorites.addAll(others);
            others.clear();
            busStops.clear();
        }
        return favorites;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rel_how2gosearch_my_location) {
            // Uses AppState's default coordinates rather than currentLocation; a zero latitude or
            // longitude counts as no position and shows a toast without leaving the screen.
            if (AppState.DEFAULT_LATITUDE != 0 && AppState.DEFAULT_LONGITUDE != 0) {
                List<Double> points = new ArrayList<>();
                points.add(AppState.DEFAULT_LATITUDE);
                points.add(AppState.DEFAULT_LONGITUDE);

                if (searchMode.equals("Beginig")) {
                    HowToGoFragment2.startStop = new How2GoStop();
                    HowToGoFragment2.startStop.points = points;
                    HowToGoFragment2.startStop.stopName = getString(R.string.my_location);
                } else if (searchMode.equals("Arrival")) {
                    HowToGoFragment2.endStop = new How2GoStop();
                    HowToGoFragment2.endStop.points = points;
                    HowToGoFragment2.endStop.stopName = getString(R.string.my_location);
                }
                getActivity().onBackPressed();

            } else {
                Toast.makeText(getContext(), getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
