/*
 * Shows at most ten parking points in a RecyclerView behind a progress overlay that stays up until
 * the first list arrives. Lists come in as ParkingPointsListEvent while the fragment is resumed.
 * Tapping an entry posts a ParkingPointsEvent carrying that point.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;

import java.util.ArrayList;
import java.util.List;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ParkingListFragment extends BaseToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    List<ParkingPointsData> parkingPoints;
    private LinearLayout rootProgress;
    private ProgressView progressView;
    private Context context;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        progressView = findRootViewById(R.id.progress_view);
        rootProgress = findRootViewById(R.id.root_progress);
        // setAlpha takes 0 to 255, so 75 leaves the overlay background mostly transparent. The
        // overlay is shown here and hidden in showParkingPoints.
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();


        recyclerView = findRootViewById(R.id.recyclerView_isparklist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        context = getContext();
        if (context != null)
            context.getApplicationContext();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ispark_list;
    }


    /**
     * Keeps the first ten points in received order: 25 points give indexes 0 to 9, while 10 or
     * fewer pass through unchanged. Every call builds a new adapter, so a refresh or a new event
     * replaces the whole list.
     */
    public void showParkingPoints(List<ParkingPointsData> points) {
        List<ParkingPointsData> limitedList = new ArrayList<>();
        if (points.size()>10){
            for (int i = 0; i < 10; i++) {
                limitedList.add(points.get(i));
            }
            points = limitedList;
        }

        ParkingListAdapter adapter = new ParkingListAdapter(getContext(), points, new ParkingListAdapter.ParkingClickListener() {
            @Override
            public void onParkingSelected(ParkingPointsData parkingPointsData) {
                // The tap is published on the default EventBus, so every registered
                // ParkingPointsEvent subscriber can react.
                ParkingPointsEvent event = new ParkingPointsEvent(parkingPointsData);
                EventBus.getDefault().post(event);
            }
        });
        rootProgress.setVisibility(View.GONE);
        progressView.stop();
        recyclerView.setAdapter(adapter);
    }

    @Subscribe
    public void onEvent(ParkingPointsListEvent event) {
        parkingPoints = event.getParkingPoints();
        showParkingPoints(parkingPoints);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only from onResume to onPause, so lists posted while the fragment is paused
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws the last received list. Before any list has arrived it does nothing, and
     * setRefreshing is not called.
     */
    @Override
    public void onRefresh() {
        if (parkingPoints != null) {
            showParkingPoints(parkingPoints);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
