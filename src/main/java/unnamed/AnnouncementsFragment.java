/*
 * Shows the announcements for the user's selected city in a toolbar screen, and opens an
 * announcement's URL when its row is tapped. onInitView wires the list to an adapter, shows a
 * translucent progress overlay and then calls loadAnnouncements. The Rx subscriber stores the
 * received list in onNext and hands it to the adapter only in onCompleted, hiding the overlay
 * there or in onError. A row tap looks up that position's item in the adapter and starts an
 * ACTION_VIEW intent for its URL.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Announcement;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AnnouncementsFragment extends BaseToolbarFragment{

    public static final String TAG = "AnnouncementsActivity";

    /**
     * Created in onInitView before the request starts, so the subscriber callbacks and the click
     * listener can use it.
     */
    private AnnouncementAdapter adapter;

    private LinearLayout progressLayout;
    private ProgressView progressView;

    /**
     * Set by onNext and read by onCompleted; it holds the last list the API returned.
     */
    private ArrayList<Announcement> announcements;
    RelativeLayout announcementsRoot;


    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // Sends page index 4 on the default EventBus each time the view is set up.
        EventBus.getDefault().post(new PageIndexEvent(4));

         ListView listView = (ListView) findRootViewById(R.id.announcement_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    // Any exception, such as a null URL or no app able to handle the intent, is
                    // caught and printed, so one bad row does not close the screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getUrl())));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        setTitle(getResources().getString(R.string.announcements));

        progressLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        adapter = new AnnouncementAdapter(getActivity());
        listView.setAdapter(adapter);

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        announcementsRoot = (RelativeLayout) findRootViewById(R.id.rootview_anouncements);

        // Drawable alpha runs from 0 to 255, so 75 makes the overlay background about 29 percent
        // opaque (75 / 255).
        progressLayout.getBackground().setAlpha(75);
        // The overlay appears before the request starts and is hidden in onCompleted or onError.
        progressLayout.setVisibility(View.VISIBLE);
        progressView.start();
        loadAnnouncements();
    }

    public void loadAnnouncements() {
        // The city id comes from saved preferences, read through the application context.
        String city = AppPreferences.getSelectedCityId(getActivity().getApplicationContext());

        // The request runs on the IO scheduler and its callbacks on the main thread, so they may
        // touch views directly.
        getHelper().getApi().getAnnouncements(city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        // The subscriber is raw, so the data arrives as Object and is cast to the
                        // announcement list; the adapter is not updated until onCompleted.
                        setAnnouncements((ArrayList<Announcement>) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Prefixing "" turns a null message into the text "null" instead of
                        // passing null to the logger.
                        Log.e(TAG, "" + e.getLocalizedMessage());
                        progressView.stop();
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        adapter.setItems(announcements);
                        progressView.stop();
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    private void setAnnouncements(ArrayList<Announcement> body) {
        announcements = body;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_announcement;
    }
}
