/*
 * Shows the stops passed in by the caller as markers on a map view that needs the camera
 * permission. Each marker carries a bitmap bubble with the stop's name and distance. onCreate
 * reads the stop list and an altitude from the intent, caps the list, settles on an altitude and
 * registers one stops provider. Without the permission it only asks for it and rebuilds the
 * activity once it is granted. Each start, location change or refresh hands one job to a
 * single-thread executor, which builds markers from the stored stops for every registered provider
 * and adds them to StopManager.
 */
package com.ralvanex.mobiett.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.LocationListener;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.NearestBusStop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseMapActivity;
import unnamed.MapItem;
import unnamed.PageIndexEvent;
import unnamed.StopManager;
import unnamed.StopMarker;
import unnamed.StopsLoader;
import unnamed.StopsProvider;
import unnamed.WikiStopsProvider;

public class RadarActivity extends BaseMapActivity implements LocationListener {

    private final String TAG = RadarActivity.class.getName();
    /**
     * Capacity one: with the single worker thread this lets at most one download run and one wait.
     * A third request is refused with RejectedExecutionException, which refreshStops logs and
     * drops.
     */
    private final BlockingQueue<Runnable> downloadQueue = new ArrayBlockingQueue<>(1);
    /**
     * One core thread and at most one thread; the 20-second keep-alive applies only to threads
     * above the core size, so the single thread is kept.
     */
    private final ThreadPoolExecutor downloadExecutor =
            new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, downloadQueue);
    /**
     * Keyed by name, so one key holds one provider. It is concurrent because the worker thread
     * iterates it while the main thread may put into it.
     */
    private final Map<String, StopsProvider> providers = new ConcurrentHashMap<>();
    private static final int CAMERA_PERMISSION_REQUEST = 5982;

    /**
     * Links each marker built in populateMarkers to the stop it came from; it is written from the
     * worker thread.
     */
    private Map<MapItem, NearestBusStop> stopsByItem = new HashMap<>();
    private ArrayList<NearestBusStop> busStops;
    /**
     * Fallback altitude, set in onCreate, that populateMarkers uses when it is passed 0.
     */
    private Double altitude = 0D;
    /**
     * Builds the launch intent; its keys "altitude" and "busStop" are the ones onCreate reads
     * back.
     */
    public static Intent newIntent(Context context, ArrayList<NearestBusStop> busStops, Double altitude) {
        return new Intent(context, RadarActivity.class)
                .putExtra("altitude", altitude)
                .putParcelableArrayListExtra("busStop", busStops);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Renders the radar_bubble layout off-screen: it is inflated without a parent, measured with
     * UNSPECIFIED specs so it takes its natural size, laid out at that size and drawn onto an
     * ARGB_8888 canvas. Distance is taken in kilometres and shown as whole metres, so 0.2346
     * becomes 234.6 and then "235 m". A distance of exactly 0 leaves the text empty.
     */
    public static Bitmap createBubbleBitmap(Context context, String name, double distance) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.radar_bubble, null);


        TextView stopName = (TextView) view.findViewById(R.id.stop_name);
        TextView stopDistance = (TextView) view.findViewById(R.id.stop_distance);
        stopName.setText(name);
        stopDistance.setText(distance == 0 ? "" : new DecimalFormat("#").format(distance*1000) + " m");

        //measure
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // Without measure and layout the view has zero size, and createBitmap rejects a zero width
        // or height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
    /**
     * Setup runs only when the camera permission is already granted. Otherwise the permission is
     * requested, and onRequestPermissionsResult recreates the activity if it is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            this.hideSystemUi(); //hide navbar
            EventBus.getDefault().post(new PageIndexEvent(1));

            busStops = getIntent().getParcelableArrayListExtra("busStop");
            // A missing "altitude" extra reads as 0.0, which the check below replaces.
            altitude = getIntent().getExtras().getDouble("altitude");


            // Without a stop list there is nothing to show, so the activity closes before any
            // further setup.
            if (busStops == null) {
                this.finish();
                return;
            }

            // Only the first 15 stops are kept, so 22 stops become stops 0 to 14; the sublist is
            // copied into a new list.
            if (busStops.size() > 15) {
                busStops = new ArrayList<>(busStops.subList(0, 15));
            }


            // 0 stands for an unknown altitude and becomes 100, unless the current location
            // supplies a value just below.
            if (altitude == 0)
                altitude = 100.0;

            StopManager.addMarkers(new StopsLoader(getResources()).getMarkers());

            Location location = StopManager.getCurrentLocation();
            // A location altitude above 1 wins over both the intent value and the 100 default;
            // values of 1 or less are treated as absent.
            if (location.getAltitude() > 1)
                altitude = location.getAltitude();

            loadingView.setVisibility(View.GONE);

            //register the provider under a key for retrieval
            providers.put("wiki", new WikiStopsProvider(getResources()));
        } else {

            ensureCameraPermission();
        }
    }

    /**
     * Hides the navigation bar, using sticky immersive mode where available.
     */
    public void hideSystemUi() {

        int visibility;
        // The sticky immersive flag exists from KitKat on. Older versions get only
        // HIDE_NAVIGATION, which the system clears on the first touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    private void ensureCameraPermission() {
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    /**
     * Runs on every start, including after recreate(), so a marker job is queued as soon as the
     * activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Location location = StopManager.getCurrentLocation();
        refreshStops(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        refreshStops(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    @Override
    public void refresh() {
        super.refresh();

        Location location = StopManager.getCurrentLocation();
        refreshStops(location.getLatitude(), location.getLongitude(), location.getAltitude());

    }

    /**
     * The work goes to the single-thread executor, so provider requests and bitmap drawing stay
     * off the main thread; lat, lon and altitude are captured by the Runnable. A call made while
     * one job runs and another waits is dropped, not queued.
     */
    private void refreshStops(double lat, double lon, double altitude) {

        try {
            downloadExecutor.execute(new Runnable() {
                public void run() {
                    for (StopsProvider provider:providers.values())
                        populateMarkers(RadarActivity.this, provider, lat, lon, altitude);
                }
            });
        }
        catch (RejectedExecutionException ree) {
            Log.w(TAG, "Not running new download Runnable, queue is full.");
        }
        catch (Exception e) {
            Log.e(TAG, "Exception running download Runnable.", e);

        }

    }

    /**
     * Asks the provider for a request URL built from StopManager's radius and "en", then fetches
     * its markers. The list is then emptied and refilled with one red StopMarker per stored stop,
     * indexed from 0, and handed to StopManager. Returns false for a null provider or a
     * NullPointerException while fetching, and true otherwise, even with no stops.
     */
    private boolean populateMarkers(Context ctx, StopsProvider provider, double lat, double lon, double altitude) {

        List<MapItem> list;
        if (provider == null) return false;

        try {
            String url = provider.createRequestUrl(lat, lon, altitude, StopManager.getRadius(), "en");
            list = provider.getMarkers(url);
        }

        catch (NullPointerException ne ) {
            return false;
        }

        MapItem item;
        final int color = Color.RED;

        // A zero altitude argument falls back to the field set in onCreate, so in that case every
        // marker shares one altitude.
        if (altitude==0) altitude = this.altitude;

        list.clear();

        if (busStops != null && !busStops.isEmpty()) {
            int index = 0;
            for (NearestBusStop stop : busStops) {

                item = new StopMarker(index,
                        stop.getBusStop().getName(),
                        stop.getBusStop().getLatitude(),
                        stop.getBusStop().getLongitude(),
                        altitude,
                        color,
                        createBubbleBitmap(ctx, stop.getBusStop().getName(), stop.getDistance())
                        );
                stopsByItem.put(item,stop);
                list.add(item);
                index++;
            }

        }

        StopManager.addMarkers(list);
        return true;

        }

    @Override
    public void onMarkerClick(MapItem item) {
    }

    /**
     * recreate() reruns onCreate, which now takes the granted branch. A denial or an empty result
     * array leaves through onBackPressed, and other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
            Toast.makeText(getApplicationContext(), "KAMERA İZNİ VERİLDİ", Toast.LENGTH_SHORT).show();
        } else {
            onBackPressed();
        }
    }
}
