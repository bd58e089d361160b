/*
 * Shows one stop's bus lines. It reads a BusStop, or else a Node, from the arguments, then fetches
 * the stop's static line list into a paged grid, its live arrivals into a list, and a banner
 * image. Every network call runs on the io scheduler and delivers on the main thread, where each
 * subscriber stores its result in a field and acts on it only in onCompleted. Tapping grid cells
 * toggles codes in selectedCodes, which both adapters read: the grid uses it to colour cells and
 * updateLiveBusLineList uses it to filter the live list. The content stays disabled under a
 * progress overlay until the first live request ends.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.Advertisement;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DutyCycle;
import com.ralvanex.mobiett.models.oldModels.Favorite;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.ui.customviews.CircleView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class BusStopDetailFragment extends BaseToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    private BusStop busStop;
    private Node node;
    private BusLineListAdapter listAdapter;
    private BusLineGridAdapter gridAdapter;
    private ProgressView progressView;
    private Advertisement advertisement;
    private double occupancy;
    private DutyCycle dutyCycle;
    private int busColor;
    private static ArrayList<Favorite> favorites;
    private String stopName;
    private boolean initialized = false;
    /**
     * Written only by onGridItemClick and read while rendering grid cells and while filtering the
     * live list, so both views always reflect the same picks.
     */
    private ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * Last live result, kept unfiltered so that a change in the grid selection can refilter it
     * without a new request.
     */
    private ArrayList<LiveBusLine> liveBusLines;
    private LinearLayout rootProgress, contentLayout;
    private ImageView adImage;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stop_detail_bus_list;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(1));

        // The stop arrives either as a parcelable under "busStop" or as a Node under "Node"; if
        // both are set, the BusStop wins below.
        if (getArguments() != null) {
            busStop = getArguments().getParcelable("busStop");
            node = getArguments().getParcelable("Node");
        }

        ListView listBusLine = findRootViewById(R.id.list_bus_line);
        listAdapter = new BusLineListAdapter();

        listBusLine.setAdapter(listAdapter);

        listBusLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object listaItem = adapterView.getItemAtPosition(i);
                LiveBusLine busLine = listAdapter.getItem(i);
            }
        });


        progressView = findRootViewById(R.id.progress_view);
        rootProgress = findRootViewById(R.id.root_progress);

        gridAdapter = new BusLineGridAdapter();
        ViewPager busLinePager = findRootViewById(R.id.busline_view_pager);
        busLinePager.setAdapter(gridAdapter);

        adImage = findRootViewById(R.id.stop_details_ad);

        // Alpha 75 out of 255 keeps the overlay background mostly transparent, so the content
        // stays visible under the spinner.
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();

        contentLayout = findRootViewById(R.id.root_view);

        // The tap-target hint appears once, because the flag is saved right after it is first
        // shown.
        if (!AppPreferences.isStopDetailShowcaseShown(getActivity())) {
            showFavoriteShowcase();
            AppPreferences.setStopDetailShowcaseShown(getActivity(), true);
        }

        loadBanners();

        // Input stays off until the live-line request completes or fails; either one also removes
        // the progress overlay.
        setEnabledRecursive(contentLayout, false);

        // Favourites are synced only when AppState holds a current device.
        if (AppState.currentDevice != null)
            FavoritesSync.syncFavorites(getContext());

        // Both loaders take the same code. With neither argument present no request is made, and
        // the overlay stays up with input disabled.
        if (busStop != null) {
            loadBusLines(busStop.getCode());
            setTitle(busStop.getName());
            loadLiveBusLines(busStop.getCode());
        } else if (node != null) {
            loadBusLines(node.getCode());
            setTitle(node.getName());
            loadLiveBusLines(node.getCode());
        }


    }

    /**
     * Points the prompt at the view with id showcase, using the favourites texts and nav colour,
     * and shows it at once; onInitView limits it to one showing.
     */
    public void showFavoriteShowcase() {
        new MaterialTapTargetPrompt.Builder(getActivity(), R.style.MaterialTapTargetPromptTheme_FabTarget)
                .setPrimaryText(getResources().getString(R.string.bottom_favori)).setSecondaryText(getResources().getString(R.string.page_stopdetail_showcase))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setIcon(R.drawable.icon_favori)
                .setTarget(R.id.showcase)
                .setBackgroundColour(getResources().getColor(R.color.nav_color))
                .setPrimaryTextColour(Color.WHITE).
                show();

    }

    /**
     * Requests the banner for the selected city. onNext only stores the result in the
     * advertisement field, and onCompleted then shows whatever that field holds; on error only a
     * log line is written and nothing is shown.
     */
    public void loadBanners() {
        getHelper().getApi().getBanners(AppPreferences.getSelectedCityId(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Advertisement>() {
                    @Override
                    public void onNext(Advertisement result) {
                        setAdvertisement(result);
                    }

                    @Override
                    public void onCompleted() {
                        BusStopDetailFragment.this.showAdvertisement(advertisement);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("StopDetailBannersError", "" + e);

                    }

                    public void setAdvertisement(Advertisement advertisement) {
                        BusStopDetailFragment.this.advertisement = advertisement;
                    }


                });
    }

    /**
     * Does nothing for null. Otherwise it makes the image visible, loads it through Picasso after
     * applyServerHost rewrites its URL, and makes a tap open the same advertisement.
     */
    public void showAdvertisement(Advertisement advertisement) {


        if (advertisement != null) {
            adImage.setVisibility(View.VISIBLE);
            PicassoProvider.getPicasso(getActivity()).load(AppUtils.applyServerHost(advertisement.getUrl())).into(adImage);
            adImage.setOnClickListener(view -> this.openAdvertisementUrl(advertisement, view));
        }
    }

    /**
     * Opens the raw advertisement URL with an ACTION_VIEW intent, not the host-rewritten URL used
     * for the image; a null or empty URL makes the tap do nothing.
     */
    private void openAdvertisementUrl(Advertisement advertisement, View view) {
        if (!(advertisement.getUrl() == null || advertisement.getUrl().isEmpty())) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(advertisement.getUrl())));
        }
    }

    /**
     * Shows a long snackbar anchored on contentLayout, with the nav colour as background and white
     * text, found through the library's snackbar_text id.
     */
    public void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(contentLayout, message, Snackbar.LENGTH_LONG).setActionTextColor(Color.BLACK);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.nav_color));
        TextView snackbarTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Fetches the static lines serving this stop for the grid. The city id preference must be a
     * numeric string, because Integer.parseInt throws otherwise. The result is held in the
     * subscriber until onCompleted hands it to the grid adapter; errors are ignored, and the grid
     * keeps zero pages.
     */
    public void loadBusLines(String code) {


        getHelper().getApi().getBusline(Integer.parseInt(AppPreferences.getSelectedCityId(getActivity().getBaseContext())), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<BusLine>>() {
                    // Starts as an empty list, so a completion without any onNext still gives the
                    // grid a list, which setBusLines pads to one blank page of 12 cells.
                    ArrayList<BusLine> busLines = new ArrayList<>();

                    @Override
                    public void onNext(ArrayList<BusLine> result) {
                        setBusLines(result);
                    }

                    @Override
                    public void onCompleted() {

                        BusStopDetailFragment.this.gridAdapter.setBusLines(busLines);


                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void setBusLines(ArrayList<BusLine> busLines) {
                        this.busLines = busLines;
                    }
                });

    }


    /**
     * Fetches live arrivals for the code. Success and failure both re-enable the content and hide
     * the overlay. Only success refreshes the list, applying the current grid selection; failure
     * logs the error and shows a short general error toast.
     */
    protected void loadLiveBusLines(String code) {
        getHelper().getApi().getLiveBusLine(Integer.parseInt(AppPreferences.getSelectedCityId(getActivity().getBaseContext())), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<LiveBusLine>>() {

                    @Override
                    public void onNext(ArrayList<LiveBusLine> result) {
                        setLiveBusLines(result);

                    }

                    @Override
                    public void onCompleted() {

                        setEnabledRecursive(contentLayout, true);
                        updateLiveBusLineList();
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(tag, "onErrorGetLiveBusLine", e);
                        setEnabledRecursive(contentLayout, true);
                        rootProgress.setVisibility(View.GONE);
                        progressView.stop();
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();

                    }

                    public void setLiveBusLines(ArrayList<LiveBusLine> liveBusLines) {
                        BusStopDetailFragment.this.liveBusLines = liveBusLines;
                    }
                });

    }

    /**
     * Walks the view tree depth first, setting the flag on the view itself and then on every
     * descendant.
     */
    public static void setEnabledRecursive(View v, boolean enable) {
        v.setEnabled(enable);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); i++)
                setEnabledRecursive(vg.getChildAt(i), enable);
        }
    }

    /**
     * Hides the swipe spinner at once instead of waiting for the reload. A refresh reloads only
     * the live arrivals, not the grid, and prefers busStop over node just as onInitView does.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        if (busStop != null)
            loadLiveBusLines(busStop.getCode());
        else if (node != null)
            loadLiveBusLines(node.getCode());
    }

    /**
     * Requests the counting size for a code and, on completion, colours the three given circles by
     * it, storing the value and colour in the occupancy and busColor fields.
     */
    public double loadOccupancy(String code, CircleView circleFirst, CircleView circleSecond, CircleView circleThird) {

        occupancy = 0;

        getHelper().getApi().getCountingSize(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DutyCycle>() {
                    @Override
                    public void onNext(DutyCycle result) {
                        setDutyCycle(result);
                    }

                    @Override
                    public void onCompleted() {

                        occupancy = dutyCycle.getData();

                        // A value of zero or below hides all three circles. Above zero, a value
                        // under 35 picks the empty colour, 35 up to below 80 the not-full colour,
                        // and above 80 the full colour; at exactly 80 no branch matches and
                        // busColor keeps its previous value. For example, 50 fails 35 > 50 but
                        // passes 80 > 50, giving the not-full colour.
                        if (occupancy > 0) {

                            if (35 > occupancy) {
                                busColor = getResources().getColor(R.color.bus_empty_color);

                            } else if (80 > occupancy) {
                                busColor = getResources().getColor(R.color.bus_not_full_color);

                            } else if (80 < occupancy) {
                                busColor = getResources().getColor(R.color.bus_full_color);

                            }

                            circleFirst.setVisibility(View.VISIBLE);
                            circleSecond.setVisibility(View.VISIBLE);
                            circleThird.setVisibility(View.VISIBLE);

                            circleFirst.setColor(busColor);
                            circleSecond.setColor(busColor);
                            circleThird.setColor(busColor);

                        } else {
                            circleFirst.setVisibility(View.GONE);
                            circleSecond.setVisibility(View.GONE);
                            circleThird.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void setDutyCycle(DutyCycle dutyCycle) {
                        BusStopDetailFragment.this.dutyCycle = dutyCycle;
                    }
                });
        return occupancy;
    }

    // Shows only the lines picked in the grid, or all lines when none is picked.
    public void updateLiveBusLineList() {
        // Filtering needs both a live result and at least one picked code. Otherwise the raw live
        // list is handed over, which is still null before the first result arrives.
        if (liveBusLines != null && selectedCodes != null && !selectedCodes.isEmpty()) {

            ArrayList<LiveBusLine> liveBusLinesList = new ArrayList<>();

            for (LiveBusLine busLine : liveBusLines) {


                if (selectedCodes.contains(busLine.getLine().getCode())) {


                    liveBusLinesList.add(busLine);


                }

            }

            listAdapter.setItems(liveBusLinesList);


        } else {
            listAdapter.setItems(liveBusLines);

        }
    }


    /**
     * Renders one live arrival per row, reusing rows through a view holder kept in the row's tag.
     */
    class BusLineListAdapter extends ItemListAdapter<LiveBusLine> {

        int selectedIndex;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            BusLineViewHolder holder;
            View rowView = convertView;

            // A fresh row looks its views up once and caches them in the tag; a recycled row takes
            // them back from the tag. So every field set below must be set for each item, or it
            // shows the earlier item's value.
            if (rowView == null) {
                holder = new BusLineViewHolder();

                rowView = getActivity().getLayoutInflater().inflate(R.layout.list_item_bus_line, parent, false);
                holder.busLineName = (TextView) rowView.findViewById(R.id.item_busline_name);
                holder.doorNo = (TextView) rowView.findViewById(R.id.item_busline_door_no);
                holder.busLineCode = (TextView) rowView.findViewById(R.id.item_busline_code);
                holder.distance = (TextView) rowView.findViewById(R.id.item_busline_distance);
                holder.extraInfo = (TextView) rowView.findViewById(R.id.item_extra_info);
                holder.circleFirst = (CircleView) rowView.findViewById(R.id.circle_first);
                holder.circleSecond = (CircleView) rowView.findViewById(R.id.circle_second);
                holder.circleThird = (CircleView) rowView.findViewById(R.id.circle_three);
                holder.propertiesContainer = (LinearLayout) rowView.findViewById(R.id.item_busline_property);


                rowView.setTag(holder);
            } else {
                holder = (BusLineViewHolder) rowView.getTag();
            }

            LiveBusLine liveBusLine = getItem(position);

            // A line without a door number shows none, not the one of the row bound before.
            holder.doorNo.setText("");
            // Lines with an outrun show the outrun's name in the near-text colour; other lines
            // show their own name in the regular detail colour. The code and door number use the
            // same colour as the name in each branch.
            if (liveBusLine.getBusOutrun() != null) {
                holder.busLineName.setText(liveBusLine.getBusOutrun().getOutrun().getName());
                holder.busLineName.setTextColor(getResources().getColor(R.color.color_near_text_color));
                holder.busLineCode.setTextColor(getResources().getColor(R.color.color_near_text_color));
                holder.busLineCode.setText(liveBusLine.getLine().getCode());

                if (liveBusLine.getDoorNo() != null) {
                    holder.doorNo.setTextColor(getResources().getColor(R.color.color_near_text_color));
                    holder.doorNo.setText(String.format("%s: %s", getResources().getString(R.string.door_no), liveBusLine.getDoorNo()));
                }
            } else {

                holder.busLineName.setText(liveBusLine.getLine().getName());
                holder.busLineCode.setText(liveBusLine.getLine().getCode());
                holder.busLineName.setTextColor(getResources().getColor(R.color.busDetailTextColor));
                holder.busLineCode.setTextColor(getResources().getColor(R.color.busDetailTextColor));

                if (liveBusLine.getDoorNo() != null) {
                    holder.doorNo.setTextColor(getResources().getColor(R.color.busDetailTextColor));
                    holder.doorNo.setText(String.format("%s: %s", getResources().getString(R.string.door_no), liveBusLine.getDoorNo()));
                }
            }

            // Schedule-based rows hide the minutes and show the timetable notice. Other rows take
            // their notice from guessType: 1 hides it, 0 shows the passive-journey warning and 2
            // the cancelled-journey warning.
            if (liveBusLine.getDataType().equals("BATCH")) {
                holder.distance.setVisibility(View.GONE);
                holder.extraInfo.setVisibility(View.VISIBLE);
                holder.extraInfo.setText(R.string.time_schedule);
            } else {


                if (liveBusLine.getGuessType() == 1) {
                    holder.extraInfo.setVisibility(View.GONE);
                } else if (liveBusLine.getGuessType() == 0) {
                    holder.extraInfo.setVisibility(View.VISIBLE);
                    holder.extraInfo.setText(R.string.warning_journey_status_passive);
                } else if (liveBusLine.getGuessType() == 2) {
                    holder.extraInfo.setVisibility(View.VISIBLE);
                    holder.extraInfo.setText(R.string.warning_journey_status_cancelled);
                }

                // Minutes are shown only for a positive timeToStop, formatted through the min
                // string resource.
                if (liveBusLine.getTimeToStop() > 0) {
                    holder.distance.setText(getString(R.string.min, liveBusLine.getTimeToStop()));
                    holder.distance.setVisibility(View.VISIBLE);
                } else {
                    holder.distance.setVisibility(View.GONE);
                }
            }

            // Clears the icons added for the previous item before this item's property icons are
            // added.
            holder.propertiesContainer.removeAllViews();

            // Only LIVE rows may keep their occupancy circles; every other data type hides all
            // three.
            if (!liveBusLine.getDataType().equals("LIVE")) {
                holder.circleFirst.setVisibility(View.GONE);
                holder.circleSecond.setVisibility(View.GONE);
                holder.circleThird.setVisibility(View.GONE);
            }


            ArrayList<String> properties = liveBusLine.getProperties();
            ImageView propertyView;
            if (properties != null && !(properties.isEmpty())) {
                holder.propertiesContainer.setVisibility(View.VISIBLE);
                for (String property : properties) {
                    propertyView = new ImageView(getActivity());
                    // Each icon gets 30 px of left padding and 10 px of top padding, in raw pixels
                    // rather than dp.
                    propertyView.setPadding(30, 10, 0, 0);

                    PicassoProvider.getPicasso(getActivity()).load(AppUtils.applyServerHost(property)).into(propertyView);
                    holder.propertiesContainer.addView(propertyView);
                }
            } else {
                holder.propertiesContainer.setVisibility(View.GONE);
            }


            return rowView;
        }

        class BusLineViewHolder {

            TextView busLineName;
            TextView doorNo;
            TextView busLineCode;
            TextView distance;
            TextView extraInfo;
            CircleView circleFirst;
            CircleView circleSecond;
            CircleView circleThird;
            LinearLayout propertiesContainer;
        }

    }

    /**
     * Pages the static line list into grids of 4 columns and 12 cells. The pager shows ceil(size /
     * 12) pages, and each page builds its own GridView, whose adapter reads its twelve cells by
     * offset from the shared padded list.
     */
    class BusLineGridAdapter extends PagerAdapter {

        private static final int PAGE_SIZE = 12;
        private static final int COLUMNS = 4;

        private ArrayList<BusLine> busLines;
        private int textColor = BusStopDetailFragment.this.getResources().getColor(R.color.menu_setting_color);
        /**
         * Shared by all pages. Each getView assigns it before using it, so it only ever holds the
         * cell currently being bound.
         */
        private TextView gridItemView;

        void setBusLines(ArrayList<BusLine> busLines) {
            this.busLines = busLines;
            // Pads the list with empty lines so the last page is filled;
            // a list that already ends on a page boundary gets a whole empty page.
            int listSize = busLines.size();
            // Worked example: 14 lines give count 12, emptyFullCount 2 and total 10, so 10 blanks
            // are added and the list grows to 24, which is two full pages. The list passed in is
            // changed in place.
            int count = (listSize / PAGE_SIZE) * PAGE_SIZE;
            int emptyFullCount = listSize - count;
            int total = PAGE_SIZE - emptyFullCount;
            for (int i = 0; i < total; i++) {
                this.busLines.add(new BusLine());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            if (busLines == null) return 0;

            // Ceiling division. After the padding in setBusLines the size is a multiple of 12, so
            // this equals size / 12.
            return (busLines.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Spacing is converted from dp to pixels through AppUtils.
            GridView gridView = new GridView(getActivity());
            gridView.setVerticalSpacing((int) AppUtils.dpToPx(getActivity(), 3));
            gridView.setHorizontalSpacing((int) AppUtils.dpToPx(getActivity(), 4));
            gridView.setNumColumns(COLUMNS);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setDrawSelectorOnTop(true);


            // getItem and getBusLine capture the page number from instantiateItem, so cell index 3
            // on page 1 reads entry 1 * 12 + 3 = 15 of the list.
            ItemListAdapter<BusLine> gridItemAdapter = new ItemListAdapter<BusLine>() {
                @Override
                public BusLine getItem(int index) {
                    return getBusLine(index);
                }

                public BusLine getBusLine(int index) {
                    return super.getItem((position * PAGE_SIZE) + index);
                }

                // Here position is the cell index within the page and hides the page number;
                // getBusLine adds the page offset.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View rowView = convertView;
                    if (rowView == null) {
                        rowView = gridItemView
                                = (TextView) getLayoutInflater().inflate(R.layout.grid_item_bus_line, parent, false);

                    } else {
                        gridItemView = (TextView) rowView;
                    }

                    BusLine busLine = getBusLine(position);
                    gridItemView.setText(busLine.getCode());
                    gridItemView.setTag(busLine);
                    gridItemView.setTextColor(textColor);
                    // Cells whose code is in selectedCodes get the red background and the rest the
                    // white one, so a page the pager rebuilds shows the current selection.
                    gridItemView.setBackgroundResource(selectedCodes.contains(busLine.getCode()) ? R.drawable.rounded_rectangle_solid_red : R.drawable.rounded_rectangle_solid_white);

                    return gridItemView;
                }

                @Override
                public int getCount() {
                    // Always twelve cells; the padding in setBusLines ensures the last page has
                    // twelve entries to read.
                    return PAGE_SIZE;
                }

            };

            // Every page receives the whole list, and the page offset in getBusLine selects its
            // slice.
            gridItemAdapter.setItems(busLines);


            gridView.setAdapter(gridItemAdapter);
            gridView.setOnItemClickListener((adapterView, view, index, id) -> this.onGridItemClick(adapterView, view, index, id));

            container.addView(gridView);
            return gridView;
        }

        /**
         * Toggles the tapped line's code in selectedCodes, using the BusLine stored in the cell's
         * tag. A code already present is removed, and a new code is added only if it is non-null,
         * so cells whose line has no code never become selected. The cell's background is then
         * redrawn directly and the live list is refiltered.
         */
        private void onGridItemClick(AdapterView adapterView, View view, int index, long id) {

            BusLine item = (BusLine) view.getTag();
            if (selectedCodes.contains(item.getCode())) {
                selectedCodes.remove(item.getCode());

            } else if (item.getCode() != null) {
                selectedCodes.add(item.getCode());
            }
            view.setBackgroundResource(selectedCodes.contains(item.getCode()) ? R.drawable.rounded_rectangle_solid_red : R.drawable.rounded_rectangle_solid_white);
            updateLiveBusLineList();
        }

        /**
         * Pages are the GridViews themselves, so removing the view and matching by identity is
         * enough.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
