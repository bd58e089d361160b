/*
 * Main menu screen whose tiles each push another screen through pushFragment, some with arguments
 * telling the new screen where it was opened from. The click listeners are set when the view is
 * inflated in onCreateView. The fragment registers with the default EventBus in onResume and
 * unregisters in onPause, so it receives PageIndexEvent only while resumed; the onEvent handler
 * keeps the class registrable.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvanex.mobiett.R;

import unnamed.AppState.Screen;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends BaseToolbarFragment {

    public static final String TAG = "FragmentMain";

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Hides the soft keyboard as the screen is created, before its view exists.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        AppUtils.hideKeyboard(getActivity());
	}


    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register in onResume; registering twice without this would throw.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Listeners are set on the freshly inflated view, so each new view gets its own.
        setupClickListeners(view);

		return view;
	}

    void setupClickListeners(View view) {

        // Posts page index 1 each time the view is built.
        EventBus.getDefault().post(new PageIndexEvent(1));

        LinearLayout howToGo = (LinearLayout) view.findViewById(R.id.ll_nasil_giderim);
        howToGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HowToGoFragment2 howToGoFragment = new HowToGoFragment2();

                // These static endpoints outlive any one screen, so they are cleared to open route
                // planning with no stops chosen.
                HowToGoFragment2.startStop = null;
                HowToGoFragment2.endStop = null;

                pushFragment(howToGoFragment, Screen.HOW_TO_GO_MAP.getLabel());

            }

        });

        LinearLayout topUps = (LinearLayout) view.findViewById(R.id.ll_dolum_noktalari);
        topUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TopUpsFragment topUpsFragment = new TopUpsFragment();
                pushFragment(topUpsFragment, Screen.ISTANBULKART.getLabel());

            }
        });

        RelativeLayout search = (RelativeLayout)view.findViewById(R.id.rl_main_search_button);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchFragment searchFragment = new SearchFragment();
                Bundle args = new Bundle();
                // Tells the search screen it was opened from the centre search button.
                args.putString("from", "center_search");
                searchFragment.setArguments(args);
                pushFragment(searchFragment, Screen.SEARCH.getLabel());

            }
        });

        LinearLayout evaluation = (LinearLayout) view.findViewById(R.id.ll_evaluation);
        evaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EvaluationFragment evaluationFragment = new EvaluationFragment();
                pushFragment(evaluationFragment, Screen.EVALUATION.getLabel());

            }
        });

        LinearLayout nearestStops = (LinearLayout) view.findViewById(R.id.ll_yakinimdaki_duraklaralari);
        nearestStops.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NearestBusStopFragment nearestBusStopFragment = new NearestBusStopFragment();
                pushFragment(nearestBusStopFragment, Screen.NEAREST_STOP.getLabel());
            }

        });

        LinearLayout qr = (LinearLayout) view.findViewById(R.id.ll_qr_code_reader);
        qr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QrReaderFragment qrReaderFragment = new QrReaderFragment();
                pushFragment(qrReaderFragment, Screen.QR_READER.getLabel());
            }

        });

        LinearLayout stopSearch = (LinearLayout) view.findViewById(R.id.ll_sefer_saatleri);
        stopSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SearchFragment2 stopSearchFragment = new SearchFragment2();
                Bundle args = new Bundle();
                // The value matches TAG, telling the stop search screen it was opened from here.
                args.putString("editAlarmPageCode", "FragmentMain");
                stopSearchFragment.setArguments(args);
                pushFragment(stopSearchFragment, Screen.STOP_SEARCH.getLabel());

            }

        });


    }


    @Override
	public void onDetach() {

		super.onDetach();
	}

    @Subscribe
    public void onEvent(PageIndexEvent event) {

    }


    @Override
    protected int getLayoutId() {

        // Same layout that onCreateView inflates directly.
        return R.layout.fragment_main;
    }

}
