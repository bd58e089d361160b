/*
 * List page of the top-up screen: it waits behind a loading overlay until a TopUpsListEvent
 * arrives, then shows up to ten points in a RecyclerView. Tapping a row posts a TopUpsEvent for
 * that point, and swipe-to-refresh redraws the last received list. Events are received only
 * between onResume and onPause.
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
import com.ralvanex.mobiett.models.newmodels.TopUpsData;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import java.util.ArrayList;
import java.util.List;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopUpListFragment extends BaseToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Full list from the last list event; showTopUps trims only what it displays, so this field
     * keeps every point.
     */
    List<TopUpsData> topUps;

    RecyclerView recyclerView;

    private LinearLayout loadingContainer;
    private ProgressView progressView;


    private Context context;

    @Override protected int getLayoutId() {
        return R.layout.fragment_istanbulkart_list;
    }

    @Override protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        loadingContainer = (LinearLayout) findRootViewById(R.id.root_progress);
        // Drawable alpha runs from 0 to 255, so 75 leaves the overlay background mostly
        // transparent.
        loadingContainer.getBackground().setAlpha(75);

        loadingContainer.setVisibility(View.VISIBLE);
        // The overlay stays visible until showTopUps runs for the first time.
        progressView.start();

        recyclerView = (RecyclerView) findRootViewById(R.id.recyclerView_top_up_points);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        context = getContext();

        if (context != null) {
            context.getApplicationContext();
        }

    }

    /**
     * Builds a new adapter on each call rather than updating the old one, then hides the loader.
     */
    public void showTopUps(List<TopUpsData> topUpList){

        List<TopUpsData> copy = new ArrayList<TopUpsData>();

        // show at most the first 10 points
        if (topUpList.size() > 10){

            // A list of 25 points yields the first ten, indexes 0 to 9; the caller's list itself
            // is not altered, because the trimmed points go into a new list.
            for (int i = 0; i < 10; i++){
                copy.add(topUpList.get(i));
            }

            topUpList = copy;
        }

        TopUpAdapter topUpAdapter = new TopUpAdapter(getContext(), topUpList, new TopUpAdapter.TopUpClickListener() {
            @Override
            public void onTopUpSelected(TopUpsData topUp) {
                // The tapped point is posted as a TopUpsEvent rather than handled here.
                EventBus.getDefault().post(new TopUpsEvent(topUp));
            }
        });

        loadingContainer.setVisibility(View.GONE);
        progressView.stop();

        recyclerView.setAdapter(topUpAdapter);
    }



    @Subscribe
    public void onEvent(TopUpsListEvent topUpsListEvent){
        topUps = topUpsListEvent.getTopUps();
        showTopUps(topUps);
    }

    @Override public void onResume() {
        super.onResume();
        // Registered only while resumed; a list event posted while this page is paused is missed.
        EventBus.getDefault().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onRefresh() {

        // Does nothing until a first list has arrived; after that it redraws the same list without
        // fetching anything.
        if (topUps != null) {
            showTopUps(topUps);
            ((ActivityMain) getActivity()).ensureLocationAvailable();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
