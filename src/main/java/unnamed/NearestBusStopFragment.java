/*
 * Shows the bus stops near a fixed default position in a two-tab pager with a list page and a map
 * page, and opens stop details or the radar screen from them. onInitView builds the toolbar and
 * pager, then calls loadNearestBusStops. That method asks the API on an IO thread for the selected
 * city's stops and, once the stream completes, posts the result as a NearestBusStopListEvent. This
 * fragment receives that event itself and keeps the list in nearestBusStops, which openRadar later
 * hands to the radar screen. Stop-click events from the event bus push a stop detail screen, and a
 * refresh event repeats the load.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.NearestBusStop;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.RadarActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearestBusStopFragment extends BaseToolbarFragment {

    /**
     * Last list delivered by a NearestBusStopListEvent, and the list openRadar passes on; it is
     * empty until the first load completes.
     */
    ArrayList<NearestBusStop> nearestBusStops;
    TitledPagerAdapter tabPagerAdapter;
    ViewPager viewPager;

    public ArrayList<NearestBusStop> getNearestBusStops() {
        return nearestBusStops;
    }

    public void setNearestBusStops(ArrayList<NearestBusStop> nearestBusStops) {
        this.nearestBusStops = nearestBusStops;
    }

    @Override protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(1));

        ((ActivityMain) getActivity()).ensureLocationAvailable();

        setTitle(getString(R.string.mobiett_main_nearest_bus_stops_title));

        getActiveToolbar().inflateMenu(R.menu.menu_radar_nearest_map);
        getActiveToolbar().setOnMenuItemClickListener(item -> onMenuItemSelected(item));

        tabPagerAdapter = new TitledPagerAdapter(getChildFragmentManager());

        // Reset to empty so openRadar passes an empty list rather than null before any answer
        // arrives.
        nearestBusStops = new ArrayList<>();

        // Page order matters: index 0 is the list and index 1 the map, and the tab titles follow
        // the same order.
        tabPagerAdapter.addPage(new NearestBusStopsListFragment(), getString(R.string.frag_isparklist));
        tabPagerAdapter.addPage(new NearestBusStopMapFragment(), getString(R.string.frag_isparkmaps));

        viewPager = (ViewPager) findRootViewById(R.id.vpager_nearest_bus_stop);
        viewPager.setAdapter(tabPagerAdapter);

        final TabLayout tabLayout = (TabLayout) findRootViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Loading starts only after the toolbar, pager and tabs are built.
        loadNearestBusStops();
    }

    /**
     * The radar item opens the radar screen and reports the click as consumed; any other item goes
     * to the standard options handler.
     */
    private boolean onMenuItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_favorites_radar:
                openRadar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Registration lasts from start to stop; a list event posted while the fragment is stopped
        // is not delivered, so nearestBusStops keeps its previous value.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe public void onEvent(NearestBusStopListEvent nearestBusStopListEvent) {
        nearestBusStops = nearestBusStopListEvent.getStops();
    }

    /**
     * A stop chosen from the nearest list arrives wrapped, so its inner bus stop is tracked and
     * passed as the "busStop" argument of the detail screen.
     */
    @Subscribe public void onEvent(NearestBusStopEvent nearestBusStopEvent) {
        AppUtils.trackStopClick(getActivity(), nearestBusStopEvent.getStop().getBusStop());
        StopDetailFragment stopDetailFragment = new StopDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("busStop",nearestBusStopEvent.getStop().getBusStop());
        stopDetailFragment.setArguments(args);
        pushFragment(stopDetailFragment, AppState.Screen.STOP_DETAIL.getLabel());
    }

    /**
     * Same detail flow as above, for events that carry a bus stop directly.
     */
    @Subscribe public void onEvent(BusStopEvent busStopEvent) {
        AppUtils.trackStopClick(getActivity(), busStopEvent.getStop());
        StopDetailFragment stopDetailFragment = new StopDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("busStop",busStopEvent.getStop());
        stopDetailFragment.setArguments(args);
        pushFragment(stopDetailFragment, AppState.Screen.STOP_DETAIL.getLabel());
    }

    @Subscribe public void onEvent(RefreshBusStopsEvent refreshBusStopsEvent) {
        loadNearestBusStops();
    }

    /**
     * Queries the API with the selected city id and the default coordinates; the request runs on
     * the IO scheduler and every callback runs on the main thread, so the callbacks may touch
     * views.
     */
    public void loadNearestBusStops() {

        getHelper().getApi().getNearestBusStop(AppPreferences.getSelectedCityId(getContext()), AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<NearestBusStop>>() {

                    // Collects the answer for onCompleted; if onNext never delivers a non-null
                    // list, it stays empty and an empty list is posted.
                    ArrayList<NearestBusStop> stops = new ArrayList<>();

                    @Override public void onNext(ArrayList<NearestBusStop> nearestBusStopList) {
                        updateStops(nearestBusStopList);
                    }

                    @Override public void onCompleted() {
                        Log.e("NearestBusStopData", "GetNearestBusStopData");
                        // Posted only on success, because onError and onCompleted never both run;
                        // after an error no list event is sent and nearestBusStops keeps its old
                        // value.
                        EventBus.getDefault().post(new NearestBusStopListEvent(stops));
                    }

                    @Override public void onError(Throwable e) {
                        Log.e("NearestBusStopData", "onErrorGetNearestBusStopData", e);
                        // The answer can come after the user has left the screen.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }


                    /**
                     * Used for storing data received from server
                     *
                     * @param nearestBusStopList
                     *         - Bus stops that are closest to user location
                     */
                    public void updateStops(ArrayList<NearestBusStop> nearestBusStopList) {
                        // A null answer is logged and ignored, leaving the previously collected
                        // list in place.
                        if (nearestBusStopList != null) {
                            stops = nearestBusStopList;
                        } else
                            Log.e("getNearestBusStopData", "nearestBusStops : null");
                    }

                });
    }

    /**
     * Opens the radar screen with whatever list the last list event delivered, which may be empty.
     */
    public void openRadar() {
        ArrayList<NearestBusStop> nearestBusStopList = getNearestBusStops();
        Location myLocation = new Location("radar");
        myLocation.setLatitude(AppState.DEFAULT_LATITUDE);
        myLocation.setLongitude(AppState.DEFAULT_LONGITUDE);
        startActivity(RadarActivity.newIntent(getActivity(), nearestBusStopList, myLocation.getAltitude()));
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_nearest_bus_stop;
    }
}
