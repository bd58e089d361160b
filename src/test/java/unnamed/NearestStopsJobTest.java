package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.RadarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stops near me: the list, the map and the camera radar of NearestBusStopFragment, from
 * the home tile, against the backend replacement.
 */
public class NearestStopsJobTest extends AppTestBase {

    /** A stop of the made-up city with twenty stops within the server's 1.5 km. */
    private static final double ADLIYE_LAT = 41.0062;
    private static final double ADLIYE_LON = 29.0122;

    @Test
    public void listShowsTheNearestStopsFirstRefreshesWhereTheDeviceIsAndOpensTheTappedStop() {
        ActivityMain main = startApp();
        RecyclerView list = openNearestList(main);

        List<String> rows = rowTexts(list);
        assertEquals("Tren Garı Metrobüs", rows.get(0).split("\\|")[0]);
        assertTrue(rows.get(0), rows.get(0).endsWith("|290 m"));
        assertInDistanceOrder(rows);
        assertTrue(rows.toString(), rows.contains("Devlet Hastanesi|Stop code: 100501|10 14 R1|940 m"));

        // The user walks to another part of the city and pulls the list down.
        setDeviceLocation(ADLIYE_LAT, ADLIYE_LON);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(main.findViewById(R.id.swipeRefreshLayout));
        waitUntil("the stops near the new place", () -> rowTexts(list).get(0).startsWith("Adliye|"));
        rows = rowTexts(list);
        assertEquals(20, rows.size());
        assertInDistanceOrder(rows);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StopDetailFragment detail = waitForScreen(main, StopDetailFragment.class);
        assertEquals("Adliye", ((BusStop) detail.getArguments().getParcelable("busStop")).getName());
    }

    @Test
    public void locationSwitchedOffIsAskedForAndSwitchedOnThroughTheSettingsThenTheListIsNearTheDevice() {
        // A fresh start with the device's location switched off.
        switchLocation(app, false);

        ActivityMain main = startApp();
        switchLocation(main, false);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(ActivityMain.REQUEST_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The app opens the location settings; the user switches location on and comes back.
        shadowOf(main).getLastIntentSenderRequest().send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        switchLocation(app, true);
        switchLocation(main, true);
        setDeviceLocation(DEVICE_LAT, DEVICE_LON);
        main.onActivityResult(1, Activity.RESULT_OK, null);

        RecyclerView list = openNearestList(main);
        assertTrue(rowTexts(list).get(0), rowTexts(list).get(0).startsWith("Tren Garı Metrobüs|"));
    }

    @Test
    public void mapShowsTheStopsInsideTheVisibleRegionOnceZoomedInAndOpensTheStopOfAnInfoWindow() {
        ActivityMain main = startApp();
        openNearestList(main);
        NearestBusStopMapFragment tab = openMapTab(main);
        GoogleMap map = tab.googleMap;
        View getCloser = main.findViewById(R.id.get_closer);
        // The map follows the device to zoom 16.
        waitUntil("the map at the device", () -> map.getCameraPosition().zoom == 16f);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0083, 28.9900), 16.5f));
        waitUntil("the stops in view", () -> map.getMarkers().size() == 2);
        assertEquals(View.GONE, getCloser.getVisibility());
        // Moving a little asks again for what is in view; a stop already shown keeps its one marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0084, 28.9899), 16.5f));
        settle();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals("[Devlet Hastanesi Üniversite Kampüsü, Devlet Hastanesi Otogar]", titles.toString());

        // Zoomed out below 16 the stops go and the user is asked to come closer.
        map.moveCamera(CameraUpdateFactory.zoomOut());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map.getMarkers().size());
        assertEquals(View.VISIBLE, getCloser.getVisibility());
        map.moveCamera(CameraUpdateFactory.zoomIn());
        waitUntil("the stops in view again", () -> map.getMarkers().size() == 2);

        map.clickInfoWindow(map.getMarkers().get(0));
        StopDetailFragment detail = waitForScreen(main, StopDetailFragment.class);
        assertEquals("100501", ((BusStop) detail.getArguments().getParcelable("busStop")).getCode());
    }

    @Test
    public void radarAsksForTheCameraClosesWhenRefusedAndShowsTheFifteenNearestStopsWhereTheDeviceLooks() {
        setDeviceLocation(ADLIYE_LAT, ADLIYE_LON);
        ActivityMain main = startApp();
        RecyclerView list = openNearestList(main);
        waitUntil("the stops near the device", () -> rowTexts(list).get(0).startsWith("Adliye|"));

        // Refused: the radar closes.
        RadarActivity radar = openRadar(main).get();
        answerCameraRequest(radar, PackageManager.PERMISSION_DENIED);
        assertTrue(radar.isFinishing());

        // Allowed: the radar starts again and shows the fifteen nearest stops of the list over the
        // camera view.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(compass);
        ActivityController<RadarActivity> controller = openRadar(main);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(controller.get(), PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        radar = controller.get();
        waitForRadarDownloads(radar);
        assertEquals(15, StopManager.getMarkers().size());
        List<String> shown = new ArrayList<>();
        for (MapItem item : StopManager.getMarkers()) {
            shown.add(item.getName() + "@" + item.getLatitude());
        }
        List<String> nearest = new ArrayList<>();
        NearestBusStopFragment host = (NearestBusStopFragment) currentFragment(main);
        for (int i = 0; i < 15; i++) {
            BusStop stop = host.getNearestBusStops().get(i).getBusStop();
            nearest.add(stop.getName() + "@" + stop.getLatitude());
        }
        assertTrue(shown.containsAll(nearest));

        // Held upright facing north, then turned to face south-west: the compass reads the field,
        // which points north and down, along the screen's right, up and out axes.
        turnDevice(sensors, accelerometer, compass, new float[]{0f, -40f, -20f});
        List<MapItem> visible = drawRadar(radar);
        assertFalse(visible.isEmpty());
        for (MapItem item : visible) {
            assertTrue(item.getName(), item.getLatitude() > ADLIYE_LAT);
        }
        turnDevice(sensors, accelerometer, compass, new float[]{14.14f, -40f, 14.14f});
        visible = drawRadar(radar);
        assertFalse(visible.isEmpty());
        for (MapItem item : visible) {
            assertTrue(item.getName(), item.getLatitude() < ADLIYE_LAT && item.getLongitude() < ADLIYE_LON);
        }
    }

    @Test
    public void mapWithoutNetworkStopsLoadingAndSaysSo() {
        ActivityMain main = startApp();
        waitForScreen(main, MainFragment.class);
        server.stop();
        clickOn(main, R.id.ll_yakinimdaki_duraklaralari);
        waitForScreen(main, NearestBusStopFragment.class);
        // The map follows the device to zoom 16 and asks for the stops in view, which cannot come.
        NearestBusStopMapFragment tab = openMapTab(main);
        View loading = tab.getView().findViewById(R.id.root_progress);
        waitUntil("the loading overlay to go", () -> loading.getVisibility() == View.GONE);
        assertEquals(16f, tab.googleMap.getCameraPosition().zoom, 0);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.general_error)));
    }

    /** Selects the map tab and returns it once its map is ready. */
    private static NearestBusStopMapFragment openMapTab(ActivityMain main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        NearestBusStopMapFragment tab = null;
        for (Fragment page : currentFragment(main).getChildFragmentManager().getFragments())
            if (page instanceof NearestBusStopMapFragment) tab = (NearestBusStopMapFragment) page;
        NearestBusStopMapFragment shown = tab;
        waitUntil("the map", () -> shown.googleMap != null);
        return shown;
    }

    private RecyclerView openNearestList(ActivityMain main) {
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.ll_yakinimdaki_duraklaralari);
        waitForScreen(main, NearestBusStopFragment.class);
        RecyclerView list = main.findViewById(R.id.recyclerView_nearest_bus_stop);
        waitUntil("the nearest stops", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Each row as name|code|lines|distance, laid out tall enough to hold them all. */
    private static List<String> rowTexts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.list_item_busstop_name).trim() + "|" + text(row, R.id.list_item_code).trim() + "|"
                    + text(row, R.id.list_item_busstop_codes).trim() + "|" + text(row, R.id.list_item_busstop_distance).trim());
        }
        return rows;
    }

    /** Distances grow down the list; a stop right at the device shows none. */
    private static void assertInDistanceOrder(List<String> rows) {
        int previous = 0;
        for (String row : rows) {
            String distance = row.substring(row.lastIndexOf('|') + 1);
            int metres = distance.isEmpty() ? 0 : Integer.parseInt(distance.replace(" m", ""));
            assertTrue(rows.toString(), metres >= previous);
            previous = metres;
        }
    }

    /** Taps the toolbar's radar button and starts the activity it asked for. */
    private ActivityController<RadarActivity> openRadar(ActivityMain main) {
        clickOn(main, R.id.btn_favorites_radar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RadarActivity.class, intent).setup();
    }

    /** The user answers the radar's request for the camera. */
    private static void answerCameraRequest(RadarActivity radar, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(radar).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        radar.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
    }

    /** The radar makes its markers on its own thread; waits until that has no work left. */
    private static void waitForRadarDownloads(RadarActivity radar) {
        try {
            Field field = RadarActivity.class.getDeclaredField("downloadExecutor");
            field.setAccessible(true);
            ThreadPoolExecutor downloads = (ThreadPoolExecutor) field.get(radar);
            waitUntil("the radar's markers", () -> downloads.getCompletedTaskCount() == downloads.getTaskCount());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void turnDevice(SensorManager sensors, Sensor accelerometer, Sensor compass, float[] field) {
        // The radar smooths the readings, so the sensors report for a while.
        for (int i = 0; i < 80; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 9.81f, 0f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(compass).setValues(field).build());
        }
    }

    /** Draws the radar screen and returns the items it placed on it. */
    private static List<MapItem> drawRadar(Activity radar) {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = radar.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        List<MapItem> visible = new ArrayList<>();
        for (MapItem item : StopManager.getMarkers()) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        return visible;
    }
}
