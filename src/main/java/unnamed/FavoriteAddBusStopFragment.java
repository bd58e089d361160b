/*
 * Lets the user type a query, waits for a one-second pause, sends the text and the selected city
 * to the search API, and lists the returned stops and lines; tapping a row adds it as a favorite.
 * The text watcher stores the query and restarts the shared timer. When the timer finishes, it
 * switches between the hint image and the result list and starts the progress overlay before
 * searching. Favorites fetched by loadFavorites are kept in a field so onItemClick can refuse a
 * duplicate before building a request. A successful add reloads favorites, posts an event, runs
 * the search again and leaves the screen; every network call subscribes on the io scheduler and
 * delivers on the main thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.models.oldModels.Favorite;
import com.ralvanex.mobiett.models.oldModels.Search;
import com.ralvanex.mobiett.ui.customviews.SwipeRefreshLayout;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;

/**
 * Fragment for searching bus stops and bus lines and adding them to favorites
 */
public class FavoriteAddBusStopFragment extends BaseToolbarFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
    /**
     * Latest query text, written on every edit and read when the timer finishes and on
     * pull-to-refresh; it starts empty, so a refresh before any typing searches for the empty
     * string.
     */
    String searchText = "";
    /**
     * Debounce timer restarted by each text change; its onFinish starts the search.
     */
    CountDownTimer timer;
    private EditText searchBox;
    private ListView searchList;
    private SearchAdapter adapter;
    private ImageView searchInfo;
    private LinearLayout progressLayout;
    private ProgressView progressView;
    private RelativeLayout rootLayout;
    /**
     * Last list returned by the search API; the adapter's getView reads rows from this field by
     * position, so onNext sets it together with the adapter items.
     */
    private ArrayList<Search> searchResults;
    /**
     * Favorites of the logged-in user for the stored city id, filled asynchronously by
     * loadFavorites; while it is still null, onItemClick skips the duplicate check and sends the
     * request.
     */
    private ArrayList<Favorite> favorites;
    private ListView favoriteList;

    ProgressDialog progressDialog;
    /**
     * Read once during init; it is null when that read throws, and is then passed as is to
     * getFavorites.
     */
    String cityId;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Announces page index 2 on the default event bus as soon as the view is initialised.
        EventBus.getDefault().post(new PageIndexEvent(2));
        rootLayout = (RelativeLayout) findRootViewById(R.id.root_view);
        // Non-cancelable spinner dialog using the loading text from resources.
        progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading_text));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // A failure reading the city id is logged and leaves cityId null instead of aborting init.
        try {
            cityId = AppPreferences.getSelectedCityId(getActivity());
        } catch (Exception e) {
            Log.e(tag, "getFavoriteList: ", e);
        }

        ((EditText) findRootViewById(R.id.toolbar_search_box)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit stores the text and restarts the countdown, so the search fires only
                // after the text has stayed unchanged for a full second; quickly typing a, ab, abc
                // gives one search for abc.
                searchText = s.toString();
                timer.cancel();
                timer.start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        timer = new CountDownTimer(1000, 1000) {  // 1000 ms waiting before searching.

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Empty text shows the hint image and hides the list without any request.
                // Non-empty text dims the overlay background to alpha 75 of 255 and starts the
                // spinner, which searchStops stops again on completion or error.
                if (searchText.length() > 0) {
                    searchInfo.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                    progressLayout.getBackground().setAlpha(75);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressView.start();
                    searchStops(searchText);
                } else {
                    searchInfo.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }
            }
        };

        // Favorites are requested early so the duplicate check in onItemClick has data; the answer
        // arrives later on the main thread.
        loadFavorites();

        // These views are read by the timer's onFinish and by the search callbacks, so they are
        // bound here in the same init pass.
        searchInfo = (ImageView) findRootViewById(R.id.search_info);
        progressLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        searchResults = new ArrayList<>();
        searchList = (ListView) findRootViewById(R.id.search_list);
        searchList.setOnItemClickListener(this);
        adapter = new SearchAdapter();
        searchList.setAdapter(adapter);
        // Inherited field; onRefresh uses it to stop the pull-to-refresh spinner.
        swipeRefreshLayout = (SwipeRefreshLayout) findRootViewById(R.id.swipeRefreshLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting for the typing pause is dropped with the view it would fill.
        timer.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row comes from the adapter's items; its node id is a string, which is
        // compared as an int for stops and as a string for lines.
        Search search = adapter.getItem(position);
        String nodeId = search.getNode().getId();

        boolean isFavorited = false;

        if (favorites != null) {


            // Every favorite is checked against the tapped item, with the type matched by
            // substring. A stop matches when its integer id equals the parsed node id, so node id
            // "42" matches a saved stop with id 42. A match shows a toast and sets the flag, and
            // the loop does not stop early, so several matches give several toasts.
            for (int i = 0; i < favorites.size(); i++) {
                if (search.getType().contains("BusStop")) {
                    if (favorites.get(i).getBusStop() != null) {

                        if (favorites.get(i).getBusStop().getId() == Integer.parseInt(nodeId)) {

                            Toast.makeText(getContext(), search.getNode().getName() + " " + getResources().getString(R.string.error_favoried), Toast.LENGTH_SHORT).show();
                            isFavorited = true;
                        }
                    }
                } else if (search.getType().contains("BusLine")) {
                    if (favorites.get(i).getBusLine() != null) {

                        // A line counts as saved when its id equals the selected id.
                        if (favorites.get(i).getBusLine().getId().equals(nodeId)) {

                            Toast.makeText(getContext(), search.getNode().getCode() + " " + getResources().getString(R.string.error_favoried), Toast.LENGTH_SHORT).show();
                            isFavorited = true;
                        }
                    }
                }
            }
        }

        // Only unsaved items are sent: a line fills the busLine id and leaves busStop empty, and a
        // stop does the reverse. A type containing neither substring sends nothing.
        if (!isFavorited) {
            if (search.getType().contains("BusLine")) {

                JsonObject params = buildFavoriteRequest("", search.getNode().getId(), "busLine");

                if (!isFavorited) {
                    addFavorite(params);
                }
            } else if (search.getType().contains("BusStop")) {

                JsonObject params = buildFavoriteRequest(search.getNode().getId(), "", "busStop");
                if (!isFavorited) {
                    addFavorite(params);
                }
            }
        }
    }

    /**
     * Builds the JSON body for putFavorites. Both the busStop and busLine objects are always
     * present with an id, and element and name are empty strings; for example ("", "17",
     * "busLine") gives busStop.id "", busLine.id "17" and type "busLine".
     */
    public JsonObject buildFavoriteRequest(String stopId, String lineId, String type) {
        JsonObject data = new JsonObject();
        JsonObject busstop = new JsonObject();
        JsonObject busline = new JsonObject();

        busstop.addProperty("id", stopId);
        busline.addProperty("id", lineId);
        data.add("busStop", busstop);
        data.add("busLine", busline);
        data.addProperty("element", "");
        data.addProperty("type", type);
        data.addProperty("name", "");

        return data;
    }


    /**
     * Sends the body to putFavorites for the logged-in user and the city id read from preferences
     * at call time. When getDevice returns null, nothing is sent and no callback runs.
     */
    public void addFavorite(JsonObject params) {
        Subscriber addFavoriteResult = new Subscriber<Favorite>() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onCompleted() {
                // Reload, toast, event, search refresh and back navigation all run on completion,
                // in this order; leaving the screen is last. A user who has left it gets none of them.
                if (getActivity() == null) return;
                loadFavorites();
                Toast.makeText(getContext(), getResources().getString(R.string.added_to_favs), Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new FavoriteRemovedEvent());
                onRefresh();
                getActivity().onBackPressed();
            }

            @Override
            public void onNext(Favorite favorite) {

            }
        };

        if (getDevice() != null) {
            getHelper().getApi().putFavorites(
                    AppPreferences.getLoggedInUserGuid(getContext()),
                    params, AppPreferences.getSelectedCityId(getActivity())
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(addFavoriteResult);
        }
    }

    /**
     * Long snackbar on the root layout with the nav_color background and white message text.
     */
    public void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(rootLayout, message, Snackbar.LENGTH_LONG).setActionTextColor(Color.BLACK);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.nav_color));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Replaces the favorites field with the list from getFavorites. Errors are only logged and
     * keep the previous list, and a null device skips the request entirely.
     */
    public void loadFavorites() {
        Device currentDevice = getDevice();
        if (currentDevice != null) {
            String deviceID = String.valueOf(currentDevice.getId());

            Subscriber favoriteListResult = new Subscriber<ArrayList<Favorite>>() {
                @Override
                public void onNext(ArrayList<Favorite> t) {
                    // Each emitted list replaces the whole field rather than being merged into it.
                    favorites = t;
                }

                @Override
                public void onError(Throwable error) {
                    Log.e("PageFavoriteList", "" + error.getLocalizedMessage());
                }

                @Override
                public void onCompleted() {

                }

            };

            // cityId holds the value read from getSelectedCityId at init, or null if that read
            // threw.
            getHelper().getApi().getFavorites(AppPreferences.getLoggedInUserGuid(getContext()), cityId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(favoriteListResult);

        }
    }


    @Override
    public void onRefresh() {
        // Stops the pull spinner at once, before the request. Unlike the timer path, this path
        // does not show the progress overlay.
        swipeRefreshLayout.setRefreshing(false);
        searchStops(searchText);
    }

    /**
     * Perform search process
     *
     * @param searchText the text to be searched
     */
    public void searchStops(String searchText) {


        // The city id is read from preferences on every call rather than taken from cityId, so a
        // city change applies to the next search.
        getHelper().getApi().getSearch(AppPreferences.getSelectedCityId(getActivity().getBaseContext()), searchText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Search>>() {

                    @Override
                    public void onNext(ArrayList<Search> t) {
                        // The field and the adapter receive the same list, because getView reads
                        // the field by position while getItem uses the adapter's items.
                        searchResults = t;
                        adapter.setItems(searchResults);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On error the overlay is hidden, and the toast is shown only while the
                        // fragment is still attached to an activity.
                        progressLayout.setVisibility(View.GONE);
                        progressView.stop();
                        if (getActivity() != null) {
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        progressLayout.setVisibility(View.GONE);
                        progressView.stop();
                    }
                });
    }

    /**
     * Format direction text
     *
     * @param direction raw direction text
     * @param location  location of item on direction text
     */
    private String formatDirection(String direction, int location) {
        // Splits on the first dash only, then takes the part at location, clamped to the last
        // part. With "A - B - C", location 0 gives "A" and location 5 gives "B - C"; text without
        // a dash gives the whole string trimmed. The result is then placed into the
        // direction_capitalize string.
        String[] dirPhrases = direction.split("-", 2);

        String text = dirPhrases[Math.min(location, dirPhrases.length - 1)].trim();
        return getString(R.string.direction_capitalize, text);
    }

    /**
     * Shows the no-connection snackbar only when connected is false; a reconnect shows nothing.
     */
    public void onConnectionChanged(boolean connected) {

        showNoConnectionMessage(connected);
    }

    /**
     * Show snackbar message no connection
     *
     * @param connected connection state
     */
    public void showNoConnectionMessage(boolean connected) {
        // Same styling as showSnackbar but with the connection message and a red action colour.
        if (!connected) {
            Snackbar snackbar = Snackbar
                    .make(rootLayout, getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.nav_color));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favourite_add_bus_stop_search;
    }

    /**
     * Row adapter for the result list; getView takes each row's data from the enclosing fragment's
     * searchResults field, not from the adapter's own items.
     */
    public class SearchAdapter extends ItemListAdapter<Search> {

        /**
         * Holds a row's child views in the row's tag so that recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView upText;
            TextView underText;
            ImageView image;
            TextView county;
            ImageView favoriteIcon;
            RelativeLayout border;
            ImageView statusIcon;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView inflates and binds a new row; otherwise the holder stored in its
            // tag is reused.
            if (convertView == null) {
                holder = new SearchAdapter.ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_favori_search, parent, false);
                holder.upText = (TextView) convertView.findViewById(R.id.search_up_text);
                holder.underText = (TextView) convertView.findViewById(R.id.search_under_text);
                holder.image = (ImageView) convertView.findViewById(R.id.item_search_image);
                holder.county = (TextView) convertView.findViewById(R.id.search_county);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_favorite);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.img_favourite_status);
                holder.border = (RelativeLayout) convertView.findViewById(R.id.favourite_img_border);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An exact type match picks the row content: a line shows its name over its code, and
            // a stop shows its name, the first part of its direction and its county.
            if (searchResults.get(position).getType().equals("BusLine")) {
                holder.image.setImageResource(R.drawable.icon_global_bus);
                holder.upText.setText(searchResults.get(position).getNode().getName());
                holder.underText.setText(searchResults.get(position).getNode().getCode());

                // FavoritesSync picks the icon: icon_favori when the line is not saved,
                // icon_favori_remove when it is. The border is white in both cases.
                if (!FavoritesSync.hasBusLine(searchResults.get(position).getNode().getId())) {
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_favori));
                    holder.border.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_favori_remove));
                    holder.border.setBackgroundColor(getResources().getColor(R.color.white));
                }
            } else if (searchResults.get(position).getType().equals("BusStop")) {
                holder.image.setImageResource(R.drawable.icon_global_busstop);
                holder.upText.setText(searchResults.get(position).getNode().getName());
                // Location 0 keeps only the text before the first dash of the direction
                // description.
                holder.underText.setText(formatDirection(searchResults.get(position).getNode().getDirectionDescription(), 0));
                holder.county.setText(searchResults.get(position).getNode().getCounty());

                // Same icon rule as for lines, using the stop lookup of FavoritesSync.
                if (!FavoritesSync.hasBusStop(searchResults.get(position).getNode().getId())) {
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_favori));
                    holder.border.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_favori_remove));
                    holder.border.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

            return convertView;
        }
    }
}
