/*
 * Lets the user search stops and bus lines by typing, shows the results and keeps a list of recent
 * picks. Typing restarts a one-second debounce timer. When it finishes, it either runs searchFor
 * with the current text or, for empty text, shows the recent searches. searchFor writes hits into
 * searchResults, which SearchResultsAdapter reads by position; tapping a hit saves a recent-search
 * entry and pushes a stop or line detail screen. Recent entries come from AppPreferences and are
 * split into display names and queries held in index-aligned lists; tapping one calls
 * openSearchResult, which opens the first hit directly.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Search;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SearchFragment extends BaseToolbarFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout rootLayout;
    private LinearLayout progressRoot;
    private ProgressView progressView;
    private TextView emptyView;

    /**
     * Shared with SearchResultsAdapter.getView and onItemClick, which both index it by list
     * position. setResults clears and refills this same list instead of replacing it.
     */
    private ArrayList<Search> searchResults;
    private ListView searchList;
    private SearchResultsAdapter searchAdapter;
    /**
     * Latest text from the search box, set on every change; it is null until the user first types.
     */
    String query;
    EditText searchBox;

    /**
     * After onInitView this holds the display names, index-aligned with lastSearchTypes, and
     * LastSearchAdapter reads it by position.
     */
    private ArrayList<String> lastSearches;
    private ArrayList<String> lastSearchNames;
    /**
     * Query text for each recent entry, passed to openSearchResult when that entry is tapped.
     */
    private ArrayList<String> lastSearchTypes;
    private LastSearchAdapter lastSearchAdapter;
    private ListView lastSearchList;
    private ImageView searchInfoImage;
    private RelativeLayout lastSearchLayout;
    private TextView clearLastSearchButton;

    /**
     * Each text change cancels and restarts this timer, so a search runs only after 1000 ms with
     * no typing.
     */
    CountDownTimer debounceTimer;
    /**
     * The saved search being opened. Dropped when the screen's view goes, so an answer that
     * comes after the user left opens nothing.
     */
    private Subscription openSubscription;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(1));

        AppUtils.hideKeyboard(getActivity());

        rootLayout = (RelativeLayout) findRootViewById(R.id.root_view);
        lastSearchLayout = (RelativeLayout) findRootViewById(R.id.rel_last_search);
        emptyView = (TextView) findRootViewById(R.id.search_empty);
        searchInfoImage = (ImageView) findRootViewById(R.id.search_info);
        clearLastSearchButton = (TextView) findRootViewById(R.id.txt_clear_last_search_list);

        searchBox = (EditText) findRootViewById(R.id.toolbar_search_box);
        // Posted so that focus and the soft keyboard are requested after the view is attached and
        // laid out.
        searchBox.post(new Runnable() {
            @Override
            public void run() {
                searchBox.requestFocusFromTouch();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchBox, 0);
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = s.toString();

                // debounceTimer is assigned further down in onInitView; the watcher reads the
                // field only when the text changes.
                debounceTimer.cancel();

                debounceTimer.start();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Because the interval equals the total, onTick has nothing to do and onFinish fires once,
        // one second after the last restart.
        debounceTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                if (query.length() > 0) {
                    searchInfoImage.setVisibility(View.GONE);
                    lastSearchLayout.setVisibility(View.GONE);
                    lastSearchList.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                    searchList.setAdapter(searchAdapter);
                    // Alpha 75 of 255 dims the overlay background while the query runs.
                    progressRoot.getBackground().setAlpha(75);
                    progressRoot.setVisibility(View.VISIBLE);
                    progressView.start();
                    searchFor(query);
                } else {
                    emptyView.setVisibility(View.GONE);
                    searchInfoImage.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                    showLastSearches(lastSearches);
                }
            }
        };

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressRoot = (LinearLayout) findRootViewById(R.id.root_progress);

        searchResults = new ArrayList<>();
        searchList = (ListView) findRootViewById(R.id.search_list);
        searchAdapter = new SearchResultsAdapter();
        searchList.setOnItemClickListener(this);
        searchList.setAdapter(searchAdapter);

        lastSearchList = (ListView) findRootViewById(R.id.last_search_list);
        lastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the parsed lists, so position indexes names and types alike. The
                // value searched is the entry's type string, not its display name.
                if (lastSearches.get(position) != null && lastSearchTypes.get(position) != null)
                    openSearchResult(lastSearchTypes.get(position));
            }
        });

        lastSearchAdapter = new LastSearchAdapter();
        lastSearches = new ArrayList<>();
        lastSearches = AppPreferences.getLastSearches(getContext());
        lastSearchTypes = new ArrayList<>();
        lastSearchNames = new ArrayList<>();
        // Each saved entry ends with a 6-character suffix: "BusLne" for lines, otherwise the stop code
        for (int i = 0; i < lastSearches.size(); i++) {
            String suffix = lastSearches.get(i).substring(lastSearches.get(i).length() - 6);
            if (suffix.equals("BusLne")) {
                lastSearchTypes.add(i, lastSearches.get(i).substring(0, lastSearches.get(i).length() - 6));
                lastSearchNames.add(i, lastSearches.get(i).substring(0, lastSearches.get(i).length() - 6));
            } else {
                lastSearchTypes.add(i, suffix);
                lastSearchNames.add(i, lastSearches.get(i).substring(0, lastSearches.get(i).length() - 6));
            }
        }
        // From here lastSearches is the name list, so the adapter shows names while
        // lastSearchTypes, at the same indexes, supplies the queries.
        lastSearches = lastSearchNames;
        showLastSearches(lastSearches);

        clearLastSearchButton.setOnClickListener(v -> onClearLastSearchesClick(v));

        // Inherited field; searchFor and onRefresh show it, hide it and stop its refresh
        // indicator.
        swipeRefreshLayout = (com.ralvanex.mobiett.ui.customviews.SwipeRefreshLayout) findRootViewById(R.id.swipeRefreshLayout);

    }

    private void onClearLastSearchesClick(View view) {
        // After clearing, the list is reloaded from AppPreferences, so it shows whatever the store
        // now returns.
        AppPreferences.clearLastSearches(getContext());
        lastSearches = AppPreferences.getLastSearches(getContext());
        showLastSearches(lastSearches);
    }

    /**
     * A null or empty list shows the info image instead of the recent list. A non-empty list also
     * hides the results list and the empty view.
     */
    private void showLastSearches(ArrayList<String> lastSearches) {
        if (lastSearches != null) {
            if (lastSearches.size() != 0) {
                lastSearchAdapter.setItems(lastSearches);
                lastSearchList.setAdapter(lastSearchAdapter);
                searchInfoImage.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchList.setVisibility(View.GONE);
                lastSearchLayout.setVisibility(View.VISIBLE);
                lastSearchList.setVisibility(View.VISIBLE);
            } else {
                searchInfoImage.setVisibility(View.VISIBLE);
                lastSearchLayout.setVisibility(View.GONE);
                lastSearchList.setVisibility(View.GONE);
            }
        } else {
            searchInfoImage.setVisibility(View.VISIBLE);
            lastSearchLayout.setVisibility(View.GONE);
            lastSearchList.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int iItemId = item.getItemId();

        // The home item is consumed and does nothing else, and returning true stops further
        // handling. Every other item goes to super.
        switch (iItemId) {
            case android.R.id.home:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancelling keeps a pending debounce from starting a search after the screen is
            // paused; any exception from cancel is ignored.
            debounceTimer.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (openSubscription != null) openSubscription.unsubscribe();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Only the "BusStop" and "BusLine" types do anything; a tap on any other type is ignored.
        if (searchResults.get(position).getType().equals("BusStop")) {
            AppUtils.trackNodeClick(getActivity(), "BusStop", searchResults.get(position).getNode());

            String query = searchResults.get(position).getNode().getCode();

            // Saved as "name (directionDescription direction-text) code". onInitView later uses
            // the last six characters of this string, the end of the code, as the query that
            // reopens it.
            AppPreferences.addLastSearch(getContext(), String.format("%s (%s %s) %s", searchResults.get(position).getNode().getName(), searchResults.get(position).getNode().getDirectionDescription(), getResources().getString(R.string.direction), query));

            StopDetailFragment fragment = new StopDetailFragment();
            Bundle bundle = new Bundle();
            // StopDetailFragment gets the node under "Node", while BusDetailFragment2 below gets
            // it under lowercase "node"; Bundle keys are case-sensitive.
            bundle.putParcelable("Node", searchResults.get(position).getNode());
            fragment.setArguments(bundle);
            pushFragment(fragment, AppState.Screen.STOP_DETAIL.getLabel());
        } else if (searchResults.get(position).getType().equals("BusLine")) {
            AppUtils.trackNodeClick(getActivity(), "BusLine", searchResults.get(position).getNode());

            // The literal "BusLne" ending is the six-character marker that onInitView checks to
            // tell line entries from stop entries.
            AppPreferences.addLastSearch(getContext(), String.format("%s %s BusLne", searchResults.get(position).getNode().getCode(), searchResults.get(position).getNode().getName()));

            BusDetailFragment2 fragment = new BusDetailFragment2();
            Bundle bundle = new Bundle();
            bundle.putParcelable("node", searchResults.get(position).getNode());
            fragment.setArguments(bundle);
            pushFragment(fragment, AppState.Screen.BUSLINE_DETAIL.getLabel());
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh clears the list, stops the spinner at once and shows the recent
        // searches, then repeats the last query. For empty text, searchFor just hides the results
        // again.
        searchAdapter.setItems(null);

        swipeRefreshLayout.setRefreshing(false);

        showLastSearches(lastSearches);

        if (query != null) searchFor(query);
    }

    public void searchFor(String query) {

        // Empty text skips the request and returns to the recent searches.
        if (query.length() > 0) {
            getHelper().getApi().getSearch(AppPreferences.getSelectedCityId(getContext()), query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<Search>>() {
                        @Override
                        public void onNext(ArrayList<Search> value) {
                            // Each emitted list replaces the results on screen.
                            setResults(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the results area is shown again with whatever it held
                            // before and the overlay is removed; no message is shown.
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            progressRoot.setVisibility(View.GONE);
                            progressView.stop();
                        }

                        @Override
                        public void onCompleted() {
                            progressRoot.setVisibility(View.GONE);
                            progressView.stop();
                        }

                        private void setResults(ArrayList<Search> results) {
                            // An empty reply hides the results area and shows the empty view.
                            if (results.isEmpty()) {
                                swipeRefreshLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            // The same searchResults list is refilled because getView reads that
                            // field directly by position.
                            searchResults.clear();
                            searchResults.addAll(results);
                            searchAdapter.notifyDataSetChanged();
                            searchAdapter.setItems(searchResults);
                        }

                    });

        } else {
            searchAdapter.setItems(null);
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            showLastSearches(lastSearches);
        }
    }

    /**
     * Used for recent-search taps: it searches the saved query and opens the first hit as a stop
     * or line detail. The subscription is kept so onDestroyView can drop it. An empty query does
     * nothing, and a failed request is silently ignored.
     */
    public void openSearchResult(String query) {

        if (query.length() > 0) {
            openSubscription = getHelper().getApi().getSearch(AppPreferences.getSelectedCityId(getContext()), query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<Search>>() {
                        ArrayList<Search> results;

                        @Override
                        public void onNext(ArrayList<Search> value) {
                            results = value;
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onCompleted() {

                            // If the first hit is neither "BusStop" nor "BusLine", nothing opens.
                            if (results.isEmpty()) {
                                Toast.makeText(getContext(), getString(R.string.empty_search), Toast.LENGTH_SHORT).show();
                            } else {
                                if (results.get(0).getType().equals("BusStop")) {
                                    AppUtils.trackNodeClick(getActivity(), "BusStop", results.get(0).getNode());
                                    StopDetailFragment fragment = new StopDetailFragment();
                                    Bundle extras = new Bundle();
                                    extras.putParcelable("Node", results.get(0).getNode());
                                    fragment.setArguments(extras);

                                    pushFragment(fragment, AppState.Screen.STOP_DETAIL.getLabel());
                                } else if (results.get(0).getType().equals("BusLine")) {
                                    AppUtils.trackNodeClick(getActivity(), "BusLine", results.get(0).getNode());
                                    BusDetailFragment2 fragment = new BusDetailFragment2();
                                    Bundle extras = new Bundle();
                                    extras.putParcelable("node", results.get(0).getNode());
                                    fragment.setArguments(extras);

                                    pushFragment(fragment, AppState.Screen.BUSLINE_DETAIL.getLabel());
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Splits at the first '-' only and returns part index, clamped to the last part. Example: "A -
     * B - C" with index 0 gives "A", and with index 5 gives "B - C". Text without '-' gives the
     * whole string, trimmed.
     */
    private String formatDirection(String destinationDesc, int index) {
        String[] destinationTemp = destinationDesc.split("-", 2);
        int idx = Math.min(index, destinationTemp.length - 1);
        return getString(R.string.direction_capitalize, destinationTemp[idx].trim());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * Row views are reused through a view holder stored as the row's tag; row data comes from the
     * fragment's searchResults by position.
     */
    public class SearchResultsAdapter extends ItemListAdapter<Search> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView;
            SearchResultViewHolder holder;

            if (convertView == null) {
                holder = new SearchResultViewHolder();
                rowView = getLayoutInflater().inflate(R.layout.list_item_search, parent, false);
                holder.subtitle = (TextView) rowView.findViewById(R.id.search_under_text);
                holder.title = (TextView) rowView.findViewById(R.id.search_up_text);
                holder.icon = (ImageView) rowView.findViewById(R.id.item_search_image);
                holder.stopCode = (TextView) rowView.findViewById(R.id.search_code);
                holder.county = (TextView) rowView.findViewById(R.id.search_county);

                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (SearchResultViewHolder) convertView.getTag();
            }

            // Lines show the code as the title with the name below, and hide stop code and county.
            // Stops show the name, a stop-code line, the direction text and the county.
            if (searchResults.get(position).getType().equals("BusLine")) {
                holder.icon.setImageResource(R.drawable.icon_global_bus);
                holder.stopCode.setVisibility(View.GONE);
                holder.county.setVisibility(View.GONE);
                holder.subtitle.setText(searchResults.get(position).getNode().getName());
                holder.title.setText(searchResults.get(position).getNode().getCode());
            } else if (searchResults.get(position).getType().equals("BusStop")) {
                holder.icon.setImageResource(R.drawable.icon_global_busstop);
                holder.stopCode.setVisibility(View.VISIBLE);
                holder.county.setVisibility(View.VISIBLE);
                holder.title.setText(searchResults.get(position).getNode().getName());
                holder.stopCode.setText(String.format("%s %s", getResources().getString(R.string.stop_code), String.valueOf(searchResults.get(position).getNode().getCode())));
                // Index 0 picks the direction text before the first '-'.
                holder.subtitle.setText(formatDirection(searchResults.get(position).getNode().getDirectionDescription(), 0));
                holder.county.setText(searchResults.get(position).getNode().getCounty());
            }

            return rowView;
        }

        class SearchResultViewHolder {
            TextView subtitle;
            TextView title;
            ImageView icon;
            TextView stopCode;
            TextView county;
        }

    }

    /**
     * Reads the fragment's lastSearches by position, which after onInitView holds the display
     * names.
     */
    public class LastSearchAdapter extends ItemListAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView;
            LastSearchViewHolder holder;

            if (convertView == null) {
                holder = new LastSearchViewHolder();
                rowView = getLayoutInflater().inflate(R.layout.list_item_last_search, parent, false);
                holder.text = (TextView) rowView.findViewById(R.id.txt_last_search);

                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (LastSearchViewHolder) convertView.getTag();
            }

            holder.text.setText(lastSearches.get(position));


            return rowView;
        }

        class LastSearchViewHolder {
            TextView text;
        }

    }
}
