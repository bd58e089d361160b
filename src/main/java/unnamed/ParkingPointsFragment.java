/*
 * Hosts a two-tab pager holding the parking list and the parking map, fetches parking points and
 * broadcasts them to both tabs over EventBus. loadParkingPoints runs the API call on an IO thread
 * and keeps the result. When the call completes, it posts a ParkingPointsListEvent on the main
 * thread, from which the tabs redraw. A ParkingPointsEvent from the list tab switches the pager to
 * the map tab, which focuses the chosen point. The toolbar filter dialog reloads the points with a
 * type string from a fixed table.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;
import androidx.appcompat.app.AlertDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ParkingPointsFragment extends BaseToolbarFragment {

    ViewPager viewPager;

    TitledPagerAdapter pagerAdapter;

    List<ParkingPointsData> parkingPoints;

    int filterIndex = 0;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        PageIndexEvent event = new PageIndexEvent(4);
        EventBus.getDefault().post(event);
        setTitle(getString(R.string.page_ispark));
        getActiveToolbar().inflateMenu(R.menu.menu_filter_parkpoints);
        getActiveToolbar().setOnMenuItemClickListener(this::onFilterMenuItemClick);

        pagerAdapter = new TitledPagerAdapter(getChildFragmentManager());
        parkingPoints = new ArrayList<>();

        // Page order sets the pager indexes: the list is index 0 and the map is index 1, which
        // onEvent relies on.
        pagerAdapter.addPage(new ParkingListFragment(), getString(R.string.frag_isparklist));

        pagerAdapter.addPage(new ParkingMapFragment(), getString(R.string.frag_isparkmaps));

        viewPager = findRootViewById(R.id.vpager_ispark);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findRootViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // The first load uses an empty type string, the same value the first filter choice sends.
        loadParkingPoints("");
    }


    private boolean onFilterMenuItemClick(MenuItem menuItem) {
        showFilterDialog();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, a wider window than the tabs, which register only
        // while resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ispark_points;
    }

    @Subscribe
    public void onEvent(ParkingPointsEvent event) {
        // Switches to the map tab with a scroll animation; the map fragment handles the same event
        // by moving its camera.
        viewPager.setCurrentItem(1, true);
    }

    public void showFilterDialog() {
        // items holds the shown labels and requestTypes the request values at the same indexes, so
        // both arrays must keep the same order and length.
        final CharSequence[] items = {getResources().getString(R.string.park_type_all), getResources().getString(R.string.park_type_open), getResources().getString(R.string.park_type_build),
                getResources().getString(R.string.park_type_way), getResources().getString(R.string.park_type_bike)
        };
        final CharSequence[] requestTypes = {"TÜMÜ", "AÇIK OTOPARK", "KATLI", "YOL ÜSTÜ", "BİSİKLET"
        };


        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.filter_parking));
        builder.setSingleChoiceItems(items, filterIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // filterIndex changes on each tap before Apply is pressed, so a choice that is
                // then cancelled stays selected the next time the dialog opens.
                filterIndex = i;
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removing the first entry's text turns index 0 into an empty string and leaves
                // the others unchanged, since none of them contains it. Index 0 sends "" and index
                // 2 sends requestTypes[2] as is.
                loadParkingPoints(requestTypes[filterIndex].toString().replace(requestTypes[0].toString(), ""));
                dialogInterface.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void loadParkingPoints(String parkingType) {
        // Results are observed on the main thread, so the EventBus post in onCompleted runs there
        // too. With the default posting mode, the subscribers therefore update their views on the
        // main thread.
        getHelper().getApi().getParkingPoints(AppState.DEFAULT_LATITUDE, AppState.DEFAULT_LONGITUDE, parkingType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ParkingPointsData>>() {


                    @Override
                    public void onNext(List<ParkingPointsData> parkingPointsData) {
                        // storeParkingPoints is a helper, not an override. It stores the received
                        // list for the broadcast below.
                        storeParkingPoints(parkingPointsData);
                    }

                    @Override
                    public void onCompleted() {

                        // parkingPoints starts as an empty list in onInitView and keeps the last
                        // stored result, so a call that completes without onNext posts whatever
                        // was there before.
                        if (parkingPoints != null) {
                            EventBus.getDefault().post(new ParkingPointsListEvent(parkingPoints));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The answer can come after the user has left the screen.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void storeParkingPoints(List<ParkingPointsData> parkingPointsData) {
                        parkingPoints = parkingPointsData;
                    }
                });
    }

}
