/*
 * Shows the detail screen for one stop, given either a BusStop or a Node in the fragment
 * arguments. Everything it shows comes from RxJava calls on the app API that run on the io
 * scheduler and report back on the main thread. onInitView wires the views, keeps the content
 * disabled behind a progress overlay, and starts the requests for banners, the stop's lines, its
 * live arrivals and its announcements; the live response re-enables the content. A paged grid of
 * the stop's line codes acts as a filter: tapping codes toggles them in selectedLines, and
 * filterBusLines rebuilds the live list adapter from liveBusLines and that selection. The toolbar
 * toggles the stop as a favourite through add and delete calls, using ids from FavoritesSync or
 * the add response, and opens the stop on a map.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.newmodels.PassengerWaiting.PassengerWaitingPost;
import com.ralvanex.mobiett.models.newmodels.PassengerWaiting.PassengerWaitingResponse;
import com.ralvanex.mobiett.models.oldModels.Advertisement;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DutyCycle;
import com.ralvanex.mobiett.models.oldModels.Favorite;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.models.oldModels.StopAnnouncement;
import com.ralvanex.mobiett.ui.customviews.CirclePageIndicator;
import com.ralvanex.mobiett.ui.customviews.CircleView;
import com.ralvanex.mobiett.ui.customviews.WrapContentHeightViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements OnRefreshListener so a pull-to-refresh reloads only the live arrivals; the stop's
 * lines, banners and announcements are requested in onInitView.
 */
public class StopDetailFragment extends BaseToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static ArrayList<Favorite> favorites;
    RecyclerView busLineList;
    private ProgressView progressView;
    private LinearLayout progressLayout;
    private LinearLayout announcementButton;
    public static final String TAG = "StopDetail";
    /**
     * Latest occupancy response; written in onNext of loadOccupancy and read in its onCompleted.
     */
    private DutyCycle dutyCycle;
    /**
     * Occupancy value taken from dutyCycle; reset to 0 at the start of each loadOccupancy call.
     */
    private double occupancy;
    /**
     * Built anew each time the announcement dialog opens.
     */
    StopAnnouncementAdapter announcementDialogAdapter;
    /**
     * Set from the "Node" argument; onInitView uses it only when busStop is null.
     */
    private Node node;
    /**
     * Circle colour chosen by the latest occupancy response and applied to all three circles of
     * that row.
     */
    private int color;
    /**
     * Whether the stop is a favourite. It is set from FavoritesSync at start and changes only when
     * an add or remove call completes, and it decides which of the two calls a toolbar tap makes.
     */
    private boolean isFavorite = false;
    private boolean initialized = false;

    /**
     * Returns true when a user is logged in. Otherwise it opens the login dialog and returns
     * false, so the favourite toggle does nothing until the user logs in.
     */
    boolean checkLoggedIn() {

        if (LoginDialogHelper.isLoggedIn(getContext())) {
            return true;
        }
        LoginDialogHelper.showLogin(getContext(), getFragmentManager());
        return false;
    }

    /**
     * Sets up the screen in a fixed order: arguments, views, the progress overlay, then the
     * requests. The favourite state must be known before the toolbar icon is chosen below, and the
     * content is disabled before the live request is sent, so no tap reaches it before arrivals
     * load.
     */
    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Posts page index 1 on the default EventBus for any subscriber that tracks the current
        // page.
        EventBus.getDefault().post(new PageIndexEvent(1));
        // Without arguments, both busStop and node stay null, and none of the stop-specific
        // requests below are sent.
        if (getArguments() != null) {
            busStop = getArguments().getParcelable("busStop");
            node = getArguments().getParcelable("Node");
        }

        progressView = findRootViewById(R.id.progress_view);
        progressLayout = findRootViewById(R.id.root_progress);


        busLineList = findRootViewById(R.id.list_bus_line);
        // Vertical list for the live arrivals; its adapter is set by setLiveBusLineAdapter.
        busLineList.setLayoutManager(new LinearLayoutManager(getContext()));

        WrapContentHeightViewPager busLineViewPager = findRootViewById(R.id.busline_view_pager);
        CirclePageIndicator busLineIndicator = findRootViewById(R.id.busline_indicator);
        // The pager shows the stop's line codes 12 per page, and the indicator dots follow the
        // pager.
        busLinePagerAdapter = new BusLinePagerAdapter();
        busLineViewPager.setAdapter(busLinePagerAdapter);
        busLineIndicator.setViewPager(busLineViewPager);

        adImage = findRootViewById(R.id.stop_details_ad);

        // Alpha 75 of 255 makes the overlay background about 29% opaque, so the content shows
        // through.
        progressLayout.getBackground().setAlpha(75);
        progressLayout.setVisibility(View.VISIBLE);
        progressView.start();

        contentLayout = findRootViewById(R.id.root_view);

        // Captured once here and passed to every LiveBusLineAdapter this fragment builds.
        loggedIn = false;

        if (LoginDialogHelper.isLoggedIn(getContext())) {
            loggedIn = true;
        }


        // The favourite tap-target prompt shows only on the first visit; the flag is stored right
        // after.
        if (!AppPreferences.isStopDetailShowcaseShown(getActivity())){
            showFavoriteShowcase();
            AppPreferences.setStopDetailShowcaseShown(getActivity(),true);
        }

        loadBanners();
        // Views stay disabled until the live bus line request in loadLiveBusLines completes or
        // fails.
        setViewsEnabled(contentLayout, false);

        // Favourites are refreshed only when AppState.currentDevice is set; the membership checks
        // below read FavoritesSync's current data.
        if (AppState.currentDevice != null) {
            FavoritesSync.syncFavorites(getContext());
        }

        // A BusStop argument wins over a Node when both are present. Either branch sets stopCode,
        // the favourite state and the titles, and starts the line and live requests.
        if (busStop != null) {
            stopCode = busStop.getCode();

            // BusStop ids are numeric, so they are turned into strings for the FavoritesSync
            // lookup.
            if (FavoritesSync.hasBusStop(String.valueOf(busStop.getId()))) {
                isFavorite = true;
                favoriteId = FavoritesSync.getBusStopFavoriteId(String.valueOf(busStop.getId()));
            } else {
                isFavorite = false;
            }
            loadBusLines(busStop.getCode());
            showStopInfo(busStop.getName(), busStop.getdirectionDescription(), busStop.getCode());
            loadLiveBusLines(busStop.getCode());
            stopName = busStop.getName();
        } else if (node != null) {
            stopCode = node.getCode();

            // For a Node, membership and the favourite id are both looked up by its id.
            if (FavoritesSync.hasBusStop(node.getId())) {
                isFavorite = true;
                favoriteId = FavoritesSync.getBusStopFavoriteId(node.getId());
            } else {
                isFavorite = false;
            }
            loadBusLines(stopCode);
            showStopInfo(node.getName(), node.getDirectionDescription(), stopCode);
            loadLiveBusLines(stopCode);
            stopName = node.getName();
        }


        // The first item of this menu is the favourite toggle. Its icon and title show the action
        // a tap will take: add when the stop is not a favourite, remove when it is.
        getActiveToolbar().inflateMenu(R.menu.menu_favori_map);

        MenuItem item = getActiveToolbar().getMenu().getItem(0);
        if (!isFavorite) {
            item.setIcon(R.drawable.icon_favori);
            item.setTitle(R.string.action_favorites_add);
        } else {
            item.setIcon(R.drawable.icon_favori_remove);
            item.setTitle(R.string.action_favorites_remove);
        }

        // Toolbar taps go to onOptionsMenuAction.
        getActiveToolbar().setOnMenuItemClickListener(menuItem -> onOptionsMenuAction(menuItem));

        // The count badge and the dialog both read stopAnnouncements, which this request replaces
        // when it answers.
        loadStopAnnouncements();

        announcementLayout = findRootViewById(R.id.rel_stops_announcement);
        // Hidden until the live arrivals load; loadLiveBusLines shows it only on success.
        announcementLayout.setVisibility(View.GONE);
        announcementButton = findRootViewById(R.id.ll_stops_announcement);
        announcementCountView = findRootViewById(R.id.txt_stop_announcement_size);

        announcementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With announcements, a list dialog shows them through a fresh
                // StopAnnouncementAdapter; with none, a separate empty-announcement dialog is
                // shown instead.
                if (stopAnnouncements.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.announcementAlertStyle);
                    builder.setTitle(getContext().getResources().getString(R.string.stop_announcement));
                    builder.setNegativeButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
                    announcementDialogAdapter = new StopAnnouncementAdapter(getContext());
                    announcementDialogAdapter.setItems(stopAnnouncements);
                    // Item taps in the list do nothing; the dialog closes through its OK button.
                    builder.setAdapter(announcementDialogAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    AlertUtils.showEmptyAnnouncementDialog(getActivity());
                }


            }
        });
    }

    /**
     * Handles the toolbar items. The favourite icon flips at the tap, before the server answers;
     * the add or remove request follows, and its error handler flips the icon back. isFavorite
     * itself changes only when the request completes.
     */
    private boolean onOptionsMenuAction(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.icon_favori:

                if (checkLoggedIn()) {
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

            // The map screen receives the same object this screen got, under "busStop" or "node".
            case R.id.icon_showonmap:

                if (busStop != null) {

                    StopMapFragment fragment = new StopMapFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("busStop", busStop);
                    fragment.setArguments(args);
                    pushFragment(fragment, AppState.Screen.STOP_DETAIL_MAP.getLabel());
                } else if (node != null) {
                    StopMapFragment fragment = new StopMapFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("node", node);
                    fragment.setArguments(args);
                    pushFragment(fragment, AppState.Screen.STOP_DETAIL_MAP.getLabel());
                }

                return true;

            // Other ids fall through to the Fragment's default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the stop's announcements into stopAnnouncements and shows their count in the badge.
     * With no stored phone number, the request carries only the stop code; otherwise the phone
     * number is sent too. Both branches use the same callbacks.
     */
    private void loadStopAnnouncements() {

        // Unlike onInitView, this prefers a Node over a BusStop; with neither, the code is an
        // empty string.
        final String stopCode = node != null ? node.getCode() : (busStop != null ? busStop.getCode() : "");

        if (AppPreferences.getUserPhone(getContext()).equals("")) {

            getHelper().getApi().getStopAnnouncement(stopCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onNext(Object response) {
                            setStopAnnouncements((ArrayList<StopAnnouncement>) response);
                        }

                        @Override
                        public void onCompleted() {
                            // The badge shows the list size, e.g. 3 announcements give "3".
                            // onCompleted also hides the progress overlay, while onError only
                            // resets the badge to "0".
                            if (stopAnnouncements.size() > 0) {
                                announcementCount = "" + stopAnnouncements.size();
                                announcementCountView.setText(announcementCount);

                            } else {
                                announcementCountView.setText("0");
                            }
                            progressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable error) {

                            Log.e(TAG, error.getLocalizedMessage());

                            announcementCountView.setText("0");
                        }

                        public void setStopAnnouncements(final ArrayList<StopAnnouncement> _stopAnnouncements) {

                            stopAnnouncements.clear();
                            stopAnnouncements = _stopAnnouncements;
                        }
                    });

        } else {

            getHelper().getApi().getStopAnnouncement(stopCode, AppPreferences.getUserPhone(getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onNext(Object response) {
                            setStopAnnouncements((ArrayList<StopAnnouncement>) response);
                        }

                        @Override
                        public void onCompleted() {
                            // Same handling as the phone-less branch: the size goes to the badge
                            // and the overlay is hidden.
                            if (stopAnnouncements.size() > 0) {
                                announcementCount = "" + stopAnnouncements.size();
                                announcementCountView.setText(announcementCount);

                            } else {
                                announcementCountView.setText("0");
                            }
                            progressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable error) {

                            Log.e(TAG, error.getLocalizedMessage());

                            announcementCountView.setText("0");
                        }

                        public void setStopAnnouncements(final ArrayList<StopAnnouncement> _stopAnnouncements) {

                            stopAnnouncements.clear();
                            stopAnnouncements = _stopAnnouncements;
                        }
                    });


        }

    }

    /**
     * Formats the toolbar titles. For direction "X" and code "1234", the second title is "(X
     * <direction label>)" and the third is "<stop code label> 1234", passed with the name to
     * setTitles.
     */
    private void showStopInfo(String name, String stopDirection, String stopCode) {
        String direction = String.format("(%s %s)", stopDirection, getString(R.string.direction));

        String code = String.format("%s %s", getString(R.string.stop_code), stopCode);
        setTitles(name, direction, code);
    }

    /**
     * Points a tap-target prompt, with the favourite icon, at the showcase view; onInitView calls
     * it on the first visit only.
     */
    public void showFavoriteShowcase() {
        new MaterialTapTargetPrompt.Builder(getActivity(), R.style.MaterialTapTargetPromptTheme_FabTarget)
                .setPrimaryText(getResources().getString(R.string.bottom_favori))
                .setSecondaryText(getResources().getString(R.string.page_stopdetail_showcase))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setIcon(R.drawable.icon_favori)
                .setTarget(findRootViewById(R.id.showcase))
                .setBackgroundColour(getResources().getColor(R.color.nav_color))
                .setPrimaryTextColour(Color.WHITE)
                .show();
    }

    /**
     * Builds the body for the favourite add call:
     * {"busStop":{"id":id},"busLine":{"id":""},"element":"","type":"busStop","name":""}. The body
     * is marked with type "busStop", and the line id, element and name stay empty strings.
     */
    public JsonObject buildFavoriteRequest(String id, double latitude, double longitude) {

        JsonObject favoriteBody = new JsonObject();
        JsonObject busStopBody = new JsonObject();
        JsonObject busLineBody = new JsonObject();
        busStopBody.addProperty("id", id);
        busLineBody.addProperty("id", "");

        favoriteBody.add("busStop", busStopBody);
        favoriteBody.add("busLine", busLineBody);
        favoriteBody.addProperty("element", "");
        favoriteBody.addProperty("type", "busStop");
        favoriteBody.addProperty("name", "");

        return favoriteBody;
    }

    /**
     * Adds the current stop as a favourite for the logged-in user's guid in the selected city. The
     * response's id is kept in favoriteId, which removeFavorite needs later. On completion,
     * favourites are resynced, isFavorite becomes true and a toast names the stop.
     */
    public void addFavorite() {

        JsonObject putFavoriteBody = null;

        if (busStop != null) {
            putFavoriteBody = buildFavoriteRequest(String.valueOf(busStop.getId()), busStop.getLatitude(), busStop.getLongitude());
        } else if (node != null) {
            putFavoriteBody = buildFavoriteRequest(node.getId(), node.getLatitude(), node.getLongitude());
        }

        // The request is sent only when getDevice returns a device.
        if (getDevice() != null) {

            getHelper().getApi().putFavorites(AppPreferences.getLoggedInUserGuid(getContext()), putFavoriteBody, AppPreferences.getSelectedCityId(getActivity()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onNext(Object response) {
                            setFavorite((Favorite) response);
                        }

                        @Override
                        public void onCompleted() {

                            // Resyncs so that FavoritesSync matches the server for later lookups.
                            FavoritesSync.syncFavorites(getContext());

                            isFavorite = true;

                            showToast(stopName + " " + getResources().getString(R.string.added_to_favs));
                        }

                        @Override
                        public void onError(Throwable error) {

                            error.printStackTrace();
                            // Nothing was added, so the icon flipped at the tap goes back.
                            MenuItem item = getActiveToolbar().getMenu().findItem(R.id.icon_favori);
                            item.setIcon(R.drawable.icon_favori);
                            item.setTitle(R.string.action_favorites_add);
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        public void setFavorite(final Favorite _favorite) {

                            favoriteId = _favorite.getId();
                        }
                    });
        }
    }


    /**
     * Fetches the city's banner: onNext stores it and onCompleted passes it to showAdvertisement.
     * On error, the ad view is left as it was.
     */
    public void loadBanners() {

        getHelper().getApi().getBanners(AppPreferences.getSelectedCityId(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object response) {
                        setAdvertisement((Advertisement) response);
                    }

                    @Override
                    public void onCompleted() {

                        showAdvertisement(advertisement);
                    }

                    @Override
                    public void onError(Throwable error) {

                        error.printStackTrace();
                    }

                    public void setAdvertisement(final Advertisement _advertisement) {

                        advertisement = _advertisement;
                    }
                });
    }

    /**
     * With no advertisement nothing changes. Otherwise the image is loaded with Picasso and made
     * visible, and a click goes to onAdClicked.
     */
    public void showAdvertisement(final Advertisement advertisement) {

        if (advertisement != null) {
            adImage.setVisibility(View.VISIBLE);
            // The image URL goes through applyServerHost, and so does the URL a click opens.
            Picasso.with(getActivity()).load(AppUtils.applyServerHost(advertisement.getUrl())).into(adImage);

            adImage.setOnClickListener(view -> onAdClicked(advertisement, view));
        }
    }

    /**
     * A null or empty URL makes the click do nothing; otherwise an ACTION_VIEW intent hands the
     * URI to whichever app handles it.
     */
    private void onAdClicked(final Advertisement advertisement, final View view) {

        if (advertisement.getUrl() != null && !advertisement.getUrl().isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppUtils.applyServerHost(advertisement.getUrl()))));
        }
    }

    /**
     * Deletes the favourite stored in favoriteId for the logged-in user's guid. On completion,
     * favourites are resynced, isFavorite becomes false, a toast names the stop and a
     * FavoriteRemovedEvent is posted for any EventBus subscriber.
     */
    public void removeFavorite() {

        if (AppState.currentDevice != null) {

            getHelper().getApi().deleteFavori(AppPreferences.getLoggedInUserGuid(getContext()), favoriteId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onNext(Object response) {
                            handleRemoveResponse((JsonObject) response);
                        }

                        @Override
                        public void onCompleted() {

                            FavoritesSync.syncFavorites(getContext());

                            isFavorite = false;

                            showToast(stopName + " " + getResources().getString(R.string.removed_from_favs));

                            EventBus.getDefault().post(new FavoriteRemovedEvent());
                        }

                        @Override
                        public void onError(Throwable error) {

                            error.printStackTrace();
                            // Nothing was removed, so the icon flipped at the tap goes back.
                            MenuItem item = getActiveToolbar().getMenu().findItem(R.id.icon_favori);
                            item.setIcon(R.drawable.icon_favori_remove);
                            item.setTitle(R.string.action_favorites_remove);
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        public void handleRemoveResponse(final JsonObject res) {

                        }
                    });
        }
    }

    /**
     * Shows text as a short toast; used for the add and remove confirmations.
     */
    public void showToast(final String text) {

        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the lines serving the stop in the selected city and hands them to the pager. The
     * city id preference goes through Integer.parseInt, which throws NumberFormatException if it
     * is not a whole number. The pager pads this same list, so it may gain placeholder BusLine
     * entries.
     */
    public void loadBusLines(String stopCode) {

        getHelper().getApi().getBusline(Integer.parseInt(AppPreferences.getSelectedCityId(getActivity().getBaseContext())), stopCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    ArrayList<BusLine> busLines = new ArrayList<>();

                    @Override
                    public void onNext(Object response) {
                        setBusLines((ArrayList<BusLine>) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {

                        error.printStackTrace();
                    }

                    public void setBusLines(final ArrayList<BusLine> _busLines) {

                        busLines = _busLines;
                        busLinePagerAdapter.setBusLines(_busLines);
                    }
                });
    }

    /**
     * Fetches live arrivals for the stop. onNext stores them in liveBusLines and runs
     * filterBusLines, so the current line selection still applies. onCompleted and onError both
     * re-enable the content and stop the overlay; only success shows the announcement strip, and
     * only failure shows an error toast.
     */
    protected void loadLiveBusLines(final String stopCode) {

        getHelper().getApi().getLiveBusLine(Integer.parseInt(AppPreferences.getSelectedCityId(getActivity().getBaseContext())), stopCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object response) {
                        setLiveBusLines((ArrayList<LiveBusLine>) response);
                    }

                    @Override
                    public void onCompleted() {

                        setViewsEnabled(contentLayout, true);
                        announcementLayout.setVisibility(View.VISIBLE);

                        progressLayout.setVisibility(View.GONE);
                        progressView.stop();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        setViewsEnabled(contentLayout, true);
                        progressLayout.setVisibility(View.GONE);
                        progressView.stop();
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();

                    }

                    public void setLiveBusLines(final ArrayList<LiveBusLine> _liveBusLines) {

                        liveBusLines = _liveBusLines;
                        filterBusLines();
                    }
                });
    }

    /**
     * Stops the swipe spinner at once and reloads only the live arrivals. Both branches make the
     * same call with the stopCode set in onInitView; with neither object, nothing is requested.
     */
    @Override
    public void onRefresh() {

        swipeRefreshLayout.setRefreshing(false);

        if (busStop != null) {
            loadLiveBusLines(stopCode);
        } else if (node != null) {
            loadLiveBusLines(stopCode);
        }
    }

    /**
     * Colours one live row's three occupancy circles from the counting service. A positive value
     * shows all three circles in one colour: below 35 the empty colour, from 35 to below 80 the
     * not-full colour, above 80 the full colour, so 50 picks the not-full colour. Zero or a
     * negative value hides the circles.
     */
    public void loadOccupancy(final String stopCode, final CircleView firstCircle, final CircleView secondCircle, final CircleView thirdCircle) {

        occupancy = 0;

        getHelper().getApi().getCountingSize(stopCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(final Object response) {
                        setDutyCycle((DutyCycle) response);
                    }

                    @Override
                    public void onCompleted() {
                        occupancy = dutyCycle.getData();

                        if (occupancy > 0) {

                            if (35.0 > occupancy) {
                                color = getResources().getColor(R.color.bus_empty_color);
                            } else if (80.0 > occupancy) {
                                color = getResources().getColor(R.color.bus_not_full_color);
                            } else if (80.0 < occupancy) {
                                color = getResources().getColor(R.color.bus_full_color);
                            }
                            firstCircle.setVisibility(View.VISIBLE);
                            secondCircle.setVisibility(View.VISIBLE);
                            thirdCircle.setVisibility(View.VISIBLE);

                            firstCircle.setColor(color);
                            secondCircle.setColor(color);
                            thirdCircle.setColor(color);

                        } else {
                            firstCircle.setVisibility(View.GONE);
                            secondCircle.setVisibility(View.GONE);
                            thirdCircle.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }

                    public void setDutyCycle(final DutyCycle _dutyCycle) {

                        dutyCycle = _dutyCycle;
                    }
                });
    }

    /**
     * Replaces the live list's adapter with a new one over the given list, so every filter change
     * builds a fresh adapter. The listener routes row events back into this fragment.
     */
    private void setLiveBusLineAdapter(final ArrayList<LiveBusLine> liveBusLines) {
        liveBusLineAdapter = new LiveBusLineAdapter(getContext(), liveBusLines, loggedIn, new LiveBusLineAdapter.LiveBusLineListener() {
            @Override
            public void onLineClick(LiveBusLine lbl) {
                // A line tap opens the line detail screen with the whole LiveBusLine under
                // "liveBusLine".
                BusDetailFragment2 busDetailFragment = new BusDetailFragment2();
                Bundle args = new Bundle();
                args.putParcelable("liveBusLine", lbl);
                busDetailFragment.setArguments(args);
                pushFragment(busDetailFragment, AppState.Screen.BUSLINE_DETAIL.getLabel());
            }

            @Override
            public void onWaitingStopClick(LiveBusLine lbl, int index) {

                // A tap on the waiting-stop control asks for confirmation before a report is
                // posted.
                showReportDialog(lbl);
            }

            @Override
            public void onOccupancyBind(LiveBusLine lbl, CircleView first, CircleView second, CircleView third) {
                // The counting path takes the bus's door number.
                loadOccupancy(lbl.getDoorNo(), first, second, third);
            }

            @Override
            public void onBusIconClick(LiveBusLine lbl) {
                // Bus details open only when the data type is not "BATCH" and the guess type is 0
                // or 1; other taps do nothing.
                if (!lbl.getDataType().equals("BATCH") && (lbl.getGuessType() == 1 || lbl.getGuessType() == 0)) {

                    LiveBusInfoFragment liveBusInfoFragment = new LiveBusInfoFragment();
                    Bundle args = new Bundle();
                    args.putString("doorNo", lbl.getDoorNo());
                    // outrunCode is added only when present, so the receiving screen may get no
                    // value for it.
                    if (lbl.getOutrunCode() != null)
                        args.putString("outrunCode", lbl.getOutrunCode());
                    args.putString("lineId", lbl.getLine().getId() + "");
                    args.putString("direction", String.valueOf(lbl.getLine().getLineDirection()));
                    if (lbl.getLine() != null) {
                        args.putString("lineCode", lbl.getLine().getCode());
                        args.putString("lineName", lbl.getLine().getName());
                    }

                    liveBusInfoFragment.setArguments(args);
                    pushFragment(liveBusInfoFragment, AppState.Screen.LIVE_BUS_INFO.getLabel());
                }
            }
        });
        busLineList.setAdapter(liveBusLineAdapter);
    }

    /**
     * Yes posts the report and closes the dialog; Cancel only closes it.
     */
    private void showReportDialog(final LiveBusLine lbl) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .content(getContext().getResources().getString(R.string.dialog_info_report_waiting))
                .positiveText(R.string.yes)
                .negativeText(R.string.cancel)
                .onPositive((dialog, action) -> reportLine(lbl, dialog, action))
                .onNegative((dialog, action) -> dismissDialog(dialog, action))
                .show();
    }


    /**
     * Sends the report first, then closes the dialog; the result arrives later through
     * postPassengerWaiting's callbacks.
     */
    private void reportLine(final LiveBusLine lbl, final MaterialDialog dialog, final DialogAction action) {
        postPassengerWaiting(lbl);

        dialog.dismiss();
    }

    private static void dismissDialog(final MaterialDialog dialog, final DialogAction action) {
        dialog.dismiss();
    }

    /**
     * Shows the server's message in a dialog whose OK button only closes it.
     */
    private void showPassengerMessage(final String message) {

        new MaterialDialog.Builder(getActivity())
                .content(message)
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> dismissAndClose(dialog, action))
                .show();
    }

    private static void dismissAndClose(final MaterialDialog dialog, final DialogAction action) {

        dialog.dismiss();
    }


    /**
     * Pages the stop's line codes into grids of 4 columns and 12 cells. setBusLines pads the list
     * to a multiple of 12 so that every page holds exactly 12 items, which the per-page adapter's
     * fixed count relies on.
     */
    class BusLinePagerAdapter extends PagerAdapter {

        private static final int PAGE_SIZE = 12;
        private static final int COLUMNS = 4;

        private ArrayList<BusLine> busLines;
        /**
         * Cell view last bound by getView; one field shared by all pages.
         */
        private TextView currentView;
        private int textColor;

        private BusLinePagerAdapter() {

            textColor = getResources().getColor(R.color.menu_setting_color);
        }

        /**
         * Stores the list and pads it in place. For example, 14 lines leave 14 - 12 = 2 on the
         * last page, so (12 - 2) % 12 = 10 empty BusLines are added, 24 in all, filling two pages.
         * 12 lines give (12 - 0) % 12 = 0, so nothing is added.
         */
        void setBusLines(final ArrayList<BusLine> busLines) {

            this.busLines = busLines;
            int size = busLines.size();
            // Pad with empty lines so that the last page is full
            int reminder = (PAGE_SIZE - (size - (size / PAGE_SIZE) * PAGE_SIZE)) % PAGE_SIZE;
            for (int i = 0; i < reminder; i++) {
                busLines.add(new BusLine());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // Rounds up to whole pages: 24 items give (24 + 11) / 12 = 2. An empty list, or no
            // list set yet, gives 0 pages.
            return busLines == null ? 0 : (busLines.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {

            GridView gridView = new GridView(getActivity());
            gridView.setVerticalSpacing((int) AppUtils.dpToPx(getActivity(), 3));
            gridView.setHorizontalSpacing((int) AppUtils.dpToPx(getActivity(), 4));
            gridView.setNumColumns(COLUMNS);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setDrawSelectorOnTop(true);

            ItemListAdapter<BusLine> adapter = new ItemListAdapter<BusLine>() {

                private BusLine getBusLine(final int index) {

                    // Maps a cell to the shared list: page 1, cell 3 reads item 1 * 12 + 3 = 15.
                    return super.getItem(position * PAGE_SIZE + index);
                }

                @Override
                public BusLine getItem(final int index) {

                    return getBusLine(index);
                }

                @Override
                public int getCount() {

                    return PAGE_SIZE;
                }

                @Override
                public View getView(final int index, final View view, final ViewGroup parent) {

                    if (view == null) {

                        currentView = (TextView) getLayoutInflater().inflate(R.layout.grid_item_bus_line, parent, false);
                    } else {

                        currentView = (TextView) view;
                    }

                    final BusLine busLine = getBusLine(index);
                    currentView.setText(busLine.getCode());
                    currentView.setTag(busLine);
                    currentView.setTextColor(textColor);
                    // Selected codes draw on the red background and others on white, so cells that
                    // are bound again keep showing the selection.
                    currentView.setBackgroundResource(selectedLines.contains(busLine.getCode()) ? R.drawable.rounded_rectangle_solid_red : R.drawable.rounded_rectangle_solid_white);

                    return currentView;
                }
            };
            adapter.setItems(busLines);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener((parent, view, index, id) -> onBusLineClick(parent, view, index, id));

            container.addView(gridView);

            return gridView;
        }

        /**
         * Toggles the tapped code in selectedLines, redraws the cell and refilters the live list.
         * A cell whose code is null is never added to the selection.
         */
        private void onBusLineClick(final AdapterView<?> parent, final View view, final int index, final long id) {

            BusLine busLine = (BusLine) view.getTag();
            if (selectedLines.contains(busLine.getCode())) {
                selectedLines.remove(busLine.getCode());
            } else {
                if (busLine.getCode() != null) {
                    selectedLines.add(busLine.getCode());
                }
            }

            view.setBackgroundResource(selectedLines.contains(busLine.getCode()) ? R.drawable.rounded_rectangle_solid_red : R.drawable.rounded_rectangle_solid_white);

            filterBusLines();
        }

        /**
         * Removes the page's GridView, which instantiateItem added to the container.
         */
        @Override
        public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {

            container.removeView((View) object);
        }

        /**
         * The page key returned by instantiateItem is the GridView itself, so the match is by
         * identity.
         */
        @Override
        public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {

            return view == object;
        }
    }

    /**
     * Sets enabled on the view and then, recursively, on every descendant; a layout holding a list
     * and two buttons has all four changed.
     */
    public static void setViewsEnabled(final View view, final boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewsEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    /**
     * With no selection, or no live data yet, the adapter gets liveBusLines unchanged. Otherwise
     * only arrivals whose line code is selected are kept, in their original order: selecting "A"
     * from arrivals for A, B and A keeps both A rows.
     */
    public void filterBusLines() {

        if (liveBusLines != null && selectedLines != null && !selectedLines.isEmpty()) {

            ArrayList<LiveBusLine> filteredLines = new ArrayList<>();
            for (LiveBusLine liveBusLine : liveBusLines) {

                if (selectedLines.contains(liveBusLine.getLine().getCode())) {
                    filteredLines.add(liveBusLine);
                }
            }

            setLiveBusLineAdapter(filteredLines);
        } else {
            setLiveBusLineAdapter(liveBusLines);
        }
    }

    /**
     * Posts a passenger-waiting report for a live row when a network is available; otherwise it
     * shows a connection toast. The location sent is AppState's default coordinates, joined as
     * "lat,lon", together with the stored card number, the stored phone number and the stop code.
     */
    private void postPassengerWaiting(final LiveBusLine busLine) {
        if (NetworkUtils.isConnected(getContext())) {

            latitudeText = "" + AppState.DEFAULT_LATITUDE;
            longitudeText = "" + AppState.DEFAULT_LONGITUDE;

            PassengerWaitingPost post = new PassengerWaitingPost();

            post.setDoorNo(busLine.getDoorNo());
            post.setIstanbulCartNo(AppPreferences.getUserIstanbulkartNo(getContext()));
            post.setLineCode(busLine.getLine().getCode());
            post.setLocation(latitudeText + "," + longitudeText);
            post.setPhoneNumber(AppPreferences.getUserPhone(getContext()));
            post.setStopCode(stopCode);

            // A saved language matching "tr" in any case sends "tr"; every other language sends
            // "en", so "de" gives "en".
            if (LocaleManager.getSavedLanguage(getContext()).toLowerCase().equals("tr")) {
                language = "tr";
            } else {
                language = "en";
            }

            post.setLang(language);

            getHelper().getApi().postPassengerWaiting(post)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        PassengerWaitingResponse response = new PassengerWaitingResponse();

                        @Override
                        public void onNext(Object object) {
                            setResponse((PassengerWaitingResponse) object);
                        }

                        @Override
                        public void onCompleted() {
                            // Only the result code "SCC_200" shows the server's message; any other
                            // code gives a generic error toast. Request errors are only logged.
                            if (response.getResultCode().equals("SCC_200")) {

                                showPassengerMessage(response.getMessage());

                            } else {

                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("postPassengerWaiting", error.getLocalizedMessage());
                        }

                        public void setResponse(final PassengerWaitingResponse _response) {

                            response = _response;
                        }
                    });
        } else {

            Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Layout resource this fragment supplies for its views.
     */
    @Override
    protected int getLayoutId() {

        return R.layout.fragment_stop_detail;
    }

    /**
     * Id of the server-side favourite for this stop, from FavoritesSync at start or from the add
     * response; removeFavorite deletes by it.
     */
    private String favoriteId;
    private BusStop busStop;
    private ImageView adImage;
    private Advertisement advertisement;
    private BusLinePagerAdapter busLinePagerAdapter;
    /**
     * Latest live arrivals; null until the first live response arrives.
     */
    private ArrayList<LiveBusLine> liveBusLines;
    /**
     * Line codes picked in the grid; an empty list means no filter.
     */
    private ArrayList<String> selectedLines = new ArrayList<String>();
    /**
     * Set in onInitView from the BusStop or Node; used by refresh and by the waiting report.
     */
    private String stopCode = "";
    private String stopName;
    /**
     * Holds the announcement button; made visible after the live arrivals load.
     */
    RelativeLayout announcementLayout;
    private String announcementCount;
    private TextView announcementCountView;

    /**
     * Announcements listed by the dialog; replaced by each announcement response.
     */
    ArrayList<StopAnnouncement> stopAnnouncements = new ArrayList<StopAnnouncement>();

    /**
     * language, latitudeText and longitudeText are rewritten by postPassengerWaiting before each
     * report.
     */
    String language = "";
    String latitudeText = "";
    String longitudeText = "";
    private LinearLayout contentLayout;
    private LiveBusLineAdapter liveBusLineAdapter;
    /**
     * Login state captured in onInitView and passed to the live list adapter.
     */
    boolean loggedIn;

}
