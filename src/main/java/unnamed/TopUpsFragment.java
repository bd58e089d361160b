/*
 * Top-up screen container: it holds a two-tab pager with the list page at index 0 and the map page
 * at index 1, plus a button that opens a partner app by package name. onInitView builds the pager
 * and calls loadTopUps. That method fetches the points near the default coordinates on an IO
 * thread and, on completion, posts them as a TopUpsListEvent for the pages. When a TopUpsEvent
 * arrives, meaning a point was picked, it switches to the map tab.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.TopUpsData;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TopUpsFragment extends BaseToolbarFragment {

    TitledPagerAdapter pagerAdapter;
    ViewPager viewPager;

    List<TopUpsData> topUps;

    TextView istanbulKartButton;





    @Override
    protected int getLayoutId() {
        return R.layout.fragment_istanbulkart;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(1));

        setTitle(getString(R.string.page_istanbulkart));

        pagerAdapter = new TitledPagerAdapter(getChildFragmentManager());

        // Starts empty, so a request that completes without onNext still posts an empty list.
        topUps = new ArrayList<TopUpsData>();

        istanbulKartButton = (TextView) findRootViewById(R.id.txt_install_istanbulkart);

        istanbulKartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPartnerApp(getActivity(), "com.belbim.istanbulkart");
            }
        });

        // Index 0 is the list page and index 1 the map page; onEvent(TopUpsEvent) relies on this
        // order.
        pagerAdapter.addPage(new TopUpListFragment(), getString(R.string.frag_isparklist));
        pagerAdapter.addPage(new TopUpMapFragment(), getString(R.string.frag_isparkmaps));

        viewPager = (ViewPager) findRootViewById(R.id.vpager_top_up_points);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = (TabLayout) findRootViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        loadTopUps();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered between start and stop, so a point tapped in the list switches tabs while
        // this screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TopUpsListEvent topUpsListEvent) {

    }

    @Subscribe
    public void onEvent(TopUpsEvent topUpsEvent){
        // Switches to the map page with animation; TopUpMapFragment centres on the same point from
        // the same event.
        viewPager.setCurrentItem(1, true);
    }

    public void loadTopUps() {



        // Runs on the IO scheduler and delivers the callbacks on the main thread.
        getHelper().getApi().getTopUpPoints(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TopUpsData>>() {

                    @Override public void onNext(List<TopUpsData> topUpsData) {
                        storeTopUps(topUpsData);
                    }

                    // A failed request posts no list event, so the pages keep what they showed
                    // before.
                    @Override public void onError(Throwable e) { }

                    // Posts whatever storeTopUps last saved, or the empty list from onInitView
                    // when nothing arrived.
                    @Override public void onCompleted() {EventBus.getDefault().post(new TopUpsListEvent(topUps));}

                    /**
                     * Used for storing data received from server
                     *
                     * @param topUpsData
                     *         received top-up points
                     */
                    public void storeTopUps(List<TopUpsData> topUpsData) {
                        // Stores the reference as received, with no null check.
                        topUps = topUpsData;
                    }


                });

    }

}
