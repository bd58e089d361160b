/*
 * Runs a line search screen: text typed in the toolbar box is sent to the journey search API for
 * the selected city after a one-second pause, and the results fill a list, while an empty box
 * shows the stored recent searches instead. The editAlarmPageCode argument, kept in editPageCode,
 * decides both how result rows look and what a tap opens: the alarm editor, widget settings or a
 * timetable. Recent searches are read from AppPreferences once when the view is built and split
 * into index-aligned names and labels. searchTimer is created after the text watcher is attached,
 * and both the timer and the Rx subscribers use views looked up in onInitView, so those lookups
 * must stay in that method.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.JourneySearch;
import com.ralvanex.mobiett.ui.activities.WidgetSettingsActivity;
import com.ralvanex.mobiett.ui.customviews.SwipeRefreshLayout;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the swipe-to-refresh listener, clearing the list and running the current query
 * again.
 */
public class SearchFragment2 extends BaseToolbarFragment implements OnRefreshListener {
    ListView searchList, lastSearchList;
    EditText searchBox;
    SearchAdapter searchAdapter;
    ArrayList<JourneySearch> searchResults;
    protected SwipeRefreshLayout swipeRefresh;
    ProgressView progressView;
    /**
     * Latest text from the search box, read when the timer fires and on refresh; it stays null
     * until the user first types.
     */
    String searchText;
    /**
     * Restarted on every keystroke, so its onFinish runs only after a full second without typing.
     */
    CountDownTimer searchTimer;
    ImageView searchInfo;
    private LinearLayout rootProgress;
    /**
     * Null when the fragment has no arguments, in which case tapping a result opens nothing and
     * result rows keep their inflated icon and detail text.
     */
    private String editPageCode = null;
    private TextView searchEmpty;
    private RelativeLayout rootLayout;
    private RelativeLayout lastSearchLayout;
    private TextView clearLastSearch;
    /**
     * After onInitView this points to the same list object as lastSearchNames; after the clear
     * action it is the raw list from preferences.
     */
    private ArrayList<String> lastSearches;
    /**
     * lastSearchNames and lastSearchLabels are filled by index in step with the stored entries, so
     * position i refers to the same search in both.
     */
    private ArrayList<String> lastSearchNames;
    private ArrayList<String> lastSearchLabels;

    private LastSearchAdapter lastSearchAdapter;
    /**
     * The last search being opened. Dropped when the screen's view goes, so an answer that comes
     * after the user left opens nothing.
     */
    private Subscription openSubscription;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Posts page index 1 on the default EventBus each time the view is built.
        EventBus.getDefault().post(new PageIndexEvent(1));
        setHasOptionsMenu(true);
        if (getArguments() != null)
            editPageCode = getArguments().getString("editAlarmPageCode");

        searchEmpty = (TextView) findRootViewById(R.id.search_empty);
        lastSearchLayout = (RelativeLayout) findRootViewById(R.id.rel_last_search);
        clearLastSearch = (TextView) findRootViewById(R.id.txt_clear_last_search_list);
        searchInfo = (ImageView) findRootViewById(R.id.search_info);
        rootLayout = (RelativeLayout) findRootViewById(R.id.root_view);
        final EditText searchBox = (EditText) findRootViewById(R.id.toolbar_search_box);

        // Posting to the view's queue delays the focus request and keyboard call until the box is
        // attached and laid out.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();

                // Cancel then start restarts the full second, so typing "3", "34" and "34A" less
                // than a second apart leads to one search, for "34A".
                searchTimer.cancel();

                searchTimer.start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Searches one second after the last text change
        searchTimer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // An empty box (for example after deleting every character) switches back to the
                // recent-search panel instead of searching.
                if (searchText.length() > 0) {
                    searchInfo.setVisibility(View.GONE);
                    lastSearchLayout.setVisibility(View.GONE);
                    lastSearchList.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);

                    // Alpha 75 out of 255 keeps the overlay mostly see-through while the request
                    // runs; onCompleted or onError hides it again.
                    rootProgress.getBackground().setAlpha(75);
                    rootProgress.setVisibility(View.VISIBLE);
                    progressView.start();

                    searchJourneys(searchText);
                } else {
                    searchEmpty.setVisibility(View.GONE);
                    searchInfo.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                    showLastSearches(lastSearches);
                }

            }
        };

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootProgress = (LinearLayout) findRootViewById(R.id.root_progress);

        searchResults = new ArrayList<>();
        searchList = (ListView) findRootViewById(R.id.search_list);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                JourneySearch journey = searchAdapter.getItem(position);

                // Uses the node's first direction, or null when the node has no directions or an
                // empty list.
                final DIRECTION_TYPE directionType = (journey.getNode().getDirections() != null && journey.getNode().getDirections().size() > 0 ? journey.getNode().getDirections().get(0) : null);

                if (editPageCode != null) {
                    if (editPageCode.equals(AlarmEditFragment.pageCode)) { //START FROM ALARM FRAGMENT
                        AppUtils.trackLineClick(journey.getNode()); //TRACK
                        AlarmEditFragment alarmEditFragment = new AlarmEditFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Jsearch", journey);
                        alarmEditFragment.setArguments(bundle);

                        // Set on the class before the editor is pushed, so the new instance reads
                        // it when it saves.
                        AlarmEditFragment.popOnSave = true;

                        // Pops the top back-stack entry first, then pushes the editor in its
                        // place.
                        getFragmentManager().popBackStack();
                        pushFragment(alarmEditFragment, AppState.Screen.ADD_EDIT_ALARM.getLabel());
                    } else if (editPageCode.equals(WidgetSettingsActivity.TAG)) {//START FROM WIDGET SETTINGS
                        // In widget mode the tapped item goes to WidgetSettingsActivity and
                        // nothing is pushed on this back stack.
                        startActivity(WidgetSettingsActivity.createIntent(getActivity(), journey));
                    } else if (editPageCode.equals("FragmentMain")) {

                        //START FROM MAIN FRAGMENT
                        AppUtils.trackLineClick(journey.getNode()); //TRACK
                        // Stored as code, a space, name, a space and the six-character suffix
                        // "BusLne", which is the suffix the loop in onInitView strips off again.
                        AppPreferences.addLastSearch(getContext(), journey.getNode().getCode() + " " + journey.getNode().getName() + " BusLne");

                        TimeTableFragment mainTimeTableFragment = new TimeTableFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("liveBusLine", journey.getNode());
                        bundle.putParcelable("node", null);
                        bundle.putParcelable("busLine", null);
                        bundle.putParcelable("direction", directionType);
                        mainTimeTableFragment.setArguments(bundle);

                        pushFragment(mainTimeTableFragment, AppState.Screen.TIME_TABLE.getLabel());
                    }
                }
            }
        });
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);

        lastSearchList = (ListView) findRootViewById(R.id.last_search_list);
        lastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a recent search starts a new query with that entry's label, not its
                // display name, and opens the first result.
                if (lastSearches.get(position) != null && lastSearchLabels.get(position) != null)
                    openFirstResult(lastSearchLabels.get(position));
            }
        });
        lastSearchAdapter = new LastSearchAdapter();

        lastSearches = new ArrayList<>();
        lastSearches = AppPreferences.getLastSearches(getContext());
        lastSearchLabels = new ArrayList<>();
        lastSearchNames = new ArrayList<>();
        // Stored entries end with a six character type suffix
        for (int i=0; i<lastSearches.size(); i++) {
            // For the entry "500T Tuzla BusLne" the suffix is "BusLne", so both the label and the
            // name become "500T Tuzla " with its trailing space. For any other suffix the name is
            // the text before it and the label is the suffix itself.
            String suffix = lastSearches.get(i).substring(lastSearches.get(i).length() - 6);
            if (suffix.equals("BusLne")) {
                lastSearchLabels.add(i, lastSearches.get(i).substring(0, lastSearches.get(i).length() - 6));
                lastSearchNames.add(i, lastSearches.get(i).substring(0, lastSearches.get(i).length() - 6));
            } else {
                lastSearchLabels.add(i, suffix);
                lastSearchNames.add(i, lastSearches.get(i).substring(0, lastSearches.get(i).length() - 6));
            }
        }
        // From here on, the adapter and the click handler read names through lastSearches and
        // labels through lastSearchLabels at the same position.
        lastSearches = lastSearchNames;

        showLastSearches(lastSearches);

        clearLastSearch.setOnClickListener(view -> onClearLastSearchesClick(view));

        swipeRefresh = (SwipeRefreshLayout) findRootViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Clears the stored list and reads it back, so the panel hides if the store is now empty.
     */
    private void onClearLastSearchesClick(View view) {
        AppPreferences.clearLastSearches(getContext());
        lastSearches = AppPreferences.getLastSearches(getContext());
        showLastSearches(lastSearches);
    }

    /**
     * The parameter shadows the field. A non-empty list replaces the result list and info icon
     * with the recent panel, while null or empty shows the info icon and leaves searchList's
     * visibility unchanged.
     */
    private void showLastSearches(ArrayList<String> lastSearches) {
        if (lastSearches != null && lastSearches.size() != 0) {
            lastSearchAdapter.setItems(lastSearches);
            lastSearchList.setAdapter(lastSearchAdapter);

            searchInfo.setVisibility(View.GONE);
            searchEmpty.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);

            lastSearchLayout.setVisibility(View.VISIBLE);
            lastSearchList.setVisibility(View.VISIBLE);
        } else {
            searchInfo.setVisibility(View.VISIBLE);
            lastSearchLayout.setVisibility(View.GONE);
            lastSearchList.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the activity window's soft input mode to visible; the window applies this state when
     * it takes focus.
     */
    public void showSoftInput() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Same as showSoftInput but requests the hidden state.
     */
    public void hideSoftInput() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Clears the results and stops the spinner at once, then runs a new search if the user has
     * ever typed, including an empty string after deleting everything.
     */
    @Override
    public void onRefresh() {
        searchAdapter.setItems(null);
        swipeRefresh.setRefreshing(false);

        showLastSearches(lastSearches);

        if (searchText != null)
            searchJourneys(searchText);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops a pending search from firing while the fragment is paused; any exception from
            // cancel is swallowed.
            searchTimer.cancel();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (openSubscription != null) openSubscription.unsubscribe();
    }

    /**
     * The request runs on the io scheduler and its callbacks run on the main thread. onNext stores
     * the raw list and toggles the empty view, and the adapter is filled only in onCompleted, so
     * an error leaves the previous rows in place.
     */
    public void searchJourneys(final String filter) {
        getHelper().getApi().getJourneySearch(AppPreferences.getSelectedCityId(getActivity().getBaseContext()), filter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onError(Throwable e) {
                rootProgress.setVisibility(View.GONE);
                progressView.stop();
                Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object journeys) {
                setResults((ArrayList) journeys);
            }

            @Override
            public void onCompleted() {
                rootProgress.setVisibility(View.GONE);
                progressView.stop();
                // The adapter gets only bus-line entries, while searchResults keeps every type the
                // server returned.
                // In widget mode it gets the bus stops instead.
                searchAdapter.setItems(WidgetSettingsActivity.TAG.equals(editPageCode) ? filterBusStops(searchResults) : filterBusLines(searchResults));
            }

            // An empty list hides the whole swipe container and shows the empty text; any rows
            // make the container visible again.
            public void setResults(ArrayList<JourneySearch> results) {

                if (results.isEmpty()) {
                    swipeRefresh.setVisibility(View.GONE);
                    searchEmpty.setVisibility(View.VISIBLE);
                } else {
                    swipeRefresh.setVisibility(View.VISIBLE);
                    searchEmpty.setVisibility(View.GONE);
                }

                searchResults = results;
            }
        });
    }

    /**
     * Runs the same search but acts only on the first item: nothing when there are no results
     * besides a toast, an error toast when the first item's type is not exactly "BusLine". Errors
     * are ignored without any message, and the subscription is kept so onDestroyView can drop it.
     */
    public void openFirstResult(String filter) {

        openSubscription = getHelper().getApi().getJourneySearch(AppPreferences.getSelectedCityId(getActivity().getBaseContext()), filter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            ArrayList<JourneySearch> journeys;

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object journeys) {
                setJourneys((ArrayList) journeys);
            }

            @Override
            public void onCompleted() {
                // The first test catches an empty list, so the type check only runs when at least
                // one item exists.
                if(journeys.isEmpty() || journeys.get(0).getType().equals("BusLine")) {
                    if (journeys.isEmpty()) {
                        Toast.makeText(getContext(), getString(R.string.empty_search), Toast.LENGTH_SHORT).show();
                    } else {
                        final DIRECTION_TYPE directionType = (journeys.get(0).getNode().getDirections() != null && journeys.get(0).getNode().getDirections().size() > 0 ? journeys.get(0).getNode().getDirections().get(0) : null);

                        if (editPageCode != null) {
                            if (editPageCode.equals(AlarmEditFragment.pageCode)) { //START FROM ALARM FRAGMENT
                                AppUtils.trackLineClick(journeys.get(0).getNode()); //TRACK
                                AlarmEditFragment alarmEditFragment = new AlarmEditFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Jsearch", journeys.get(0));
                                alarmEditFragment.setArguments(bundle);

                                AlarmEditFragment.popOnSave = true;

                                getFragmentManager().popBackStack();
                                pushFragment(alarmEditFragment, AppState.Screen.ADD_EDIT_ALARM.getLabel());
                            } else if (editPageCode.equals("FragmentMain")) {

                                //START FROM MAIN FRAGMENT
                                AppUtils.trackLineClick(journeys.get(0).getNode()); //TRACK

                                TimeTableFragment mainTimeTableFragment = new TimeTableFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("liveBusLine", journeys.get(0).getNode());
                                bundle.putParcelable("node", null);
                                bundle.putParcelable("busLine", null);
                                bundle.putParcelable("direction", directionType);
                                mainTimeTableFragment.setArguments(bundle);

                                pushFragment(mainTimeTableFragment, AppState.Screen.TIME_TABLE.getLabel());
                            }
                        }
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.err_empty_busline), Toast.LENGTH_SHORT).show();
                }
            }

            public void setJourneys(ArrayList<JourneySearch> journeys) {
                this.journeys = journeys;
            }
        });
    }

    /**
     * Returns a new list, in server order, of the items whose type contains "BusLine"; the input
     * list is not changed.
     */
    public ArrayList<JourneySearch> filterBusLines(ArrayList<JourneySearch> journeySearch) {
        ArrayList<JourneySearch> busLines = new ArrayList<>();
        for (int i = 0; i < journeySearch.size(); i++) {
            if (journeySearch.get(i).getType().contains("BusLine")) {
                busLines.add(journeySearch.get(i));
            }
        }
        return busLines;
    }

    /**
     * Same as filterBusLines, matching types that contain "BusStop".
     */
    public ArrayList<JourneySearch> filterBusStops(ArrayList<JourneySearch> journeySearch) {
        ArrayList<JourneySearch> busStops = new ArrayList<>();
        for (int i = 0; i < journeySearch.size(); i++) {
            if (journeySearch.get(i).getType().contains("BusStop")) {
                busStops.add(journeySearch.get(i));
            }
        }
        return busStops;
    }

    /**
     * Splits only at the first "-" and clamps the index to the last piece: "A - B - C" with index
     * 1 gives "B - C", and "A" with index 1 gives "A", each trimmed and placed into the
     * direction_capitalize string.
     */
    private String getDirectionLabel(String directionDescription, int index) {
        String[] splitValues = directionDescription.split("-", 2);
        return getString(R.string.direction_capitalize, splitValues[Math.min(index, splitValues.length - 1)].trim());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * Reuses row views through a holder stored in the view's tag, so findViewById runs only when a
     * row is first inflated.
     */
    public class SearchAdapter extends ItemListAdapter<JourneySearch> {
        class SearchViewHolder {
            TextView nameText;
            TextView detailText;
            ImageView icon;
            TextView countyText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder holder;
            if (convertView == null) {
                holder = new SearchViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_search, parent, false);

                holder.nameText = (TextView) convertView.findViewById(R.id.search_under_text);
                holder.detailText = (TextView) convertView.findViewById(R.id.search_up_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_search_image);
                holder.countyText = (TextView) convertView.findViewById(R.id.search_county);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }

            final JourneySearch item = searchAdapter.getItem(position);

            // Alarm and main modes show a bus icon and the line code; widget mode shows a stop
            // icon and the first part of the direction description; any other code leaves both
            // untouched.
            if (AlarmEditFragment.pageCode.equals(editPageCode) || "FragmentMain".equals(editPageCode)) {
                holder.icon.setImageResource(R.drawable.icon_global_bus);
                holder.detailText.setText(item.getNode().getCode());
            } else if (WidgetSettingsActivity.TAG.equals(editPageCode)) {
                holder.icon.setImageResource(R.drawable.icon_global_busstop);
                holder.detailText.setText(getDirectionLabel(item.getNode().getDirectionDescription(), 0));
            }
            holder.nameText.setText(item.getNode().getName());

            return convertView;
        }
    }

    public class LastSearchAdapter extends ItemListAdapter<String> {

        class LastSearchHolder {
            TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LastSearchHolder holder;
            if (convertView == null) {
                holder = new LastSearchHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_last_search, parent, false);

                holder.label = (TextView) convertView.findViewById(R.id.txt_last_search);
                convertView.setTag(holder);
            } else {
                holder = (LastSearchHolder) convertView.getTag();
            }

            // Reads the fragment's lastSearches by position rather than the adapter's own items;
            // showLastSearches passes that same list to setItems, so the two match.
            holder.label.setText(lastSearches.get(position));

            return convertView;
        }
    }
}
