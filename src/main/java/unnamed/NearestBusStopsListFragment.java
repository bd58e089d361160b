/*
 * Lists the nearest bus stops in a RecyclerView, filled from stop lists delivered over the
 * EventBus rather than loaded here. The fragment is registered on the bus only between onResume
 * and onPause, so a NearestBusStopListEvent posted while it is paused does not reach it. Each
 * delivered list gets a fresh adapter whose clicks post a NearestBusStopEvent. A pull to refresh
 * posts a RefreshBusStopsEvent for another component to answer with a new list. The progress
 * overlay started in onInitView is hidden when a list arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.NearestBusStop;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NearestBusStopsListFragment extends BaseToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ProgressView progressView;

    RecyclerView recyclerView;

    private LinearLayout rootProgress;

    private ProgressView progressBar;

    private Context context;

    private RelativeLayout rootLayout;

    private ArrayList<com.ralvanex.mobiett.models.oldModels.Favorite> favorites;

    ArrayList<com.ralvanex.mobiett.models.oldModels.NearestBusStop> nearestBusStops = new ArrayList<>();

    /**
     * Static, so the method reference handed to the adapter holds no reference to the fragment; it
     * only forwards the clicked stop on the bus.
     */
    private static void onBusStopClicked(NearestBusStop busStop) {
        EventBus.getDefault().post(new NearestBusStopEvent(busStop));
    }

    @Override
    protected void onInitView(Bundle savedState) {
        super.onInitView(savedState);
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootProgress = (LinearLayout) findRootViewById(R.id.root_progress);
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();
        recyclerView = (RecyclerView) findRootViewById(R.id.recyclerView_nearest_bus_stop);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // rootView comes from the base class and is cast here, so the layout root must be a
        // RelativeLayout or this throws ClassCastException. It is the parent for the connectivity
        // snackbar.
        rootLayout = (RelativeLayout) rootView;
        context = getContext();
        if(context != null) {
            context.getApplicationContext();
        }
    }

    public void showNearestBusStops(ArrayList<NearestBusStop> response) {
        // A new adapter per list replaces the previous one instead of updating it in place.
        NearestBusStopAdapter nearestBusStopAdapter = new NearestBusStopAdapter(getContext(), response, NearestBusStopsListFragment::onBusStopClicked);
        // Stops both the pull-to-refresh spinner and the first-load overlay, whichever started the
        // wait.
        swipeRefreshLayout.setRefreshing(false);
        rootProgress.setVisibility(View.GONE);
        progressView.stop();
        recyclerView.setAdapter(nearestBusStopAdapter);
    }

    @Subscribe
    public void onEvent(NearestBusStopListEvent event) {
        Log.e("onEvent", "NearestBusStopsListEvent");
        nearestBusStops = event.getStops();
        // A null list keeps the current adapter and leaves the spinners running.
        if(nearestBusStops != null) {
            showNearestBusStops(nearestBusStops);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the fragment never stays
        // registered while paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Only posts the request; the list and spinner change when the answering
        // NearestBusStopListEvent arrives.
        EventBus.getDefault().post(new RefreshBusStopsEvent());
    }

    /**
     * The rootLayout parameter shadows the field. The action button runs loadFavorites through
     * onSnackbarAction.
     */
    public void showSnackbar(RelativeLayout rootLayout, String text, String action, int color) {
        // Builds a long snackbar on the passed layout with a white action and text, colored with
        // the given background.
        Snackbar snackbar = Snackbar.make(rootLayout, text, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction(action, this::onSnackbarAction);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(color);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void onSnackbarAction(View v) {
        loadFavorites();
    }


    public void onConnectivityChanged(boolean isConnect) {
        if (!isConnect) {
            Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.RED);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.nav_color));
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void loadFavorites() {
        // Without a current device nothing is synced, and favorites keeps its previous value.
        if(AppState.currentDevice != null) {
            FavoritesSync.syncFavorites(getContext());
            // Reads the shared AppState list right after the sync call returns.
            favorites = AppState.favorites;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nearest_bus_stops_list; }
}
