/*
 * Lists the cities returned by the API and lets the user pick one. loadCities stores the response
 * in cities, then on completion looks up the stored city id in that list, saves the matching
 * city's code and posts a CityListEvent. A new adapter is then set, and it ticks the row whose
 * code equals the saved code. Tapping a row saves the new id and name and calls loadCities again,
 * so the tick moves only after that reload completes and saves the new code.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.City;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SelectCityFragment extends BaseToolbarFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Replaced wholesale by each response in setCities; the click handler reads rows from it by
     * position.
     */
    ArrayList<City> cities = new ArrayList<City>();
    ListView cityList;
    LinearLayout rootProgress;
    ProgressView progressView;
    private RelativeLayout citySelectRoot;

    /**
     * Builds a new API holder on every call, including the reload after each tap.
     */
    void loadCities() {
        new MobiettOldApiHolder(getContext()).getApi().getCities().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onError(Throwable e) {
                rootProgress.setVisibility(View.GONE);
                progressView.stop();
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object cities) {
                setCities((ArrayList) cities);
            }

            @Override
            public void onCompleted() {
                String selectedCity = AppPreferences.getSelectedCityId(getActivity());
                // Runs the rest only if onNext supplied a list; the progress overlay is hidden
                // only at the end of this branch or in onError.
                if (cities != null) {
                    for (City city : cities) {
                        // The event carries the whole list and is posted once for each city whose
                        // id equals the stored one.
                        if (city.getId().equals(selectedCity)) {
                            AppPreferences.setSelectedCityCode(getActivity(), city.getCode());
                            EventBus.getDefault().post(new CityListEvent(cities));
                        }
                    }

                    // A fresh adapter and click listener are attached on every load, so the list
                    // shows the latest response.
                    CityAdapter cityAdapter = new CityAdapter();
                    cityAdapter.setItems(cities);
                    cityList.setAdapter(cityAdapter);
                    cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // The overlay stays up until the reload started below completes.
                            rootProgress.setVisibility(View.VISIBLE);
                            progressView.start();



                            if (cities != null) {
                                AppUtils.trackCityClick(cities.get(position));
                                AppPreferences.setSelectedCityId(getActivity(), cities.get(position).getId());
                                AppPreferences.setSelectedCityName(getActivity(), cities.get(position).getName());
                                loadCities();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    rootProgress.setVisibility(View.GONE);
                    progressView.stop();
                }
            }

            public void setCities(ArrayList<City> cities) {
                SelectCityFragment.this.cities = cities;
            }
        });
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(4));

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootProgress = (LinearLayout) findRootViewById(R.id.root_progress);
        // Alpha 75 out of 255 makes the overlay translucent over the list while cities load.
        rootProgress.getBackground().setAlpha(75);
        rootProgress.setVisibility(View.VISIBLE);
        progressView.start();

        cityList = (ListView) findRootViewById(R.id.selected_city_list);

        loadCities();

        setTitle(getResources().getString(R.string.nav_setting));

        citySelectRoot = (RelativeLayout) findRootViewById(R.id.root_view_of_city_select);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_selected_city;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    public class CityAdapter extends ItemListAdapter<City> {
        class CityHolder {
            TextView nameText;
            ImageView checkIcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CityHolder holder;

            if (convertView == null) {
                holder = new CityHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_city, parent, false);

                holder.nameText = (TextView) convertView.findViewById(R.id.txt_city);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.btn_check);
                convertView.setTag(holder);
            } else {
                holder = (CityHolder) convertView.getTag();
            }
            // Reset first because recycled rows may still show the tick from another city.
            holder.checkIcon.setVisibility(View.GONE);
            holder.nameText.setText(getItem(position).getName());
            if (AppPreferences.getSelectedCityCode(getActivity()).equals(getItem(position).getCode())) {
                holder.checkIcon.setVisibility(View.VISIBLE);

            }

            return convertView;
        }
    }

}
