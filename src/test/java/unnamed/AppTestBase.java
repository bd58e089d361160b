package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.SplashActivity;
import com.ralvanex.mobiett.ui.activities.TutorialActivity;
import com.ralvanex.mobiett.ui.activities.WidgetSettingsActivity;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Base of the job tests: starts the backend replacement for each test, points the app's setting at it,
 * puts the device at a known place, and walks the app from its launcher activity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A place in the server's made-up city, near the stop 100501. */
    public static final double DEVICE_LAT = 41.0085;
    public static final double DEVICE_LON = 28.9790;
    /** The user the server's data knows as logged in. */
    public static final String USER_PHONE = "5321234567";
    public static final String USER_GUID = "7d3f9a52-1c4e-4b8a-9f06-5e2d8c1b7a40";

    protected static BackendServer server;
    protected Application app;
    /** The activities the test's app created, in order. */
    protected final List<Activity> screens = new ArrayList<>();

    @Before
    public void startBackendAndDevice() throws ReflectiveOperationException {
        // Each test gets a server fresh from its data file (started before the last one stops, so on
        // another port) and the app's process-wide state as a new process has it.
        BackendServer previous = server;
        server = BackendServer.start(0);
        if (previous != null) {
            previous.stop();
        }
        AppConfig.PROD_HOST = server.url();
        AppConfig.TEST_HOST = server.url();
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Screens(screens));
        freshProcess();
        // A real handset has an ANDROID_ID; Robolectric's starts without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // ... a camera, and a default notification sound (the settings screen shows its title).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        playable(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        setDeviceLocation(DEVICE_LAT, DEVICE_LON);
    }

    /** Robolectric keeps one process for all tests; puts back the static state the app starts with. */
    private static void freshProcess() throws ReflectiveOperationException {
        AppState.DEFAULT_LATITUDE = 0;
        AppState.DEFAULT_LONGITUDE = 0;
        AppState.currentDevice = null;
        AppState.isDebugMode = false;
        AppState.isFirstLaunch = false;
        AppState.currentPosition = 0;
        AppState.favorites = new ArrayList<>();
        BaseDrawerActivity.backStack = null;
        BaseDrawerActivity.mainActivity = null;
        ActivityMain.locationEnabled = false;
        TutorialActivity.launchMainOnClose = false;
        DetailAlarmFragment.isEditMode = false;
        AlarmEditFragment.popOnSave = false;
        HowToGoFragment2.startStop = null;
        HowToGoFragment2.endStop = null;
        HowToGoFragment2.fromRouteDetail = false;
        HowToGoFragment2.preferredRouteType = null;
        LineSelectionDialog.selectedLines = new ArrayList<>();
        WidgetSettingsActivity.selectedStopCode = null;
        // Kept privately: the language, resolved once per process, and the image loaders, whose
        // delayed work stays timed by the clock of the test that made them.
        forget(LocaleManager.class, "cachedLocale");
        forget(PicassoProvider.class, "picasso");
        forget(Picasso.class, "singleton");
    }

    /**
     * The test's screens never stop: answers still on their way reach them after the test, and
     * they stay subscribed to the process's event bus and local broadcasts. Their windows go, so
     * nothing of theirs is laid out again, and the next test's application starts with a new bus
     * and broadcast manager, as a new process would.
     */
    @After
    public void closeTheScreens() throws ReflectiveOperationException {
        for (Activity screen : screens) {
            View window = screen.getWindow().peekDecorView();
            if (window != null && window.isAttachedToWindow()) {
                screen.getWindowManager().removeViewImmediate(window);
            }
        }
        forget(EventBus.class, "defaultInstance");
        forget(LocalBroadcastManager.class, "mInstance");
    }

    private static final class Screens implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> created;

        Screens(List<Activity> created) {
            this.created = created;
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {
            created.add(activity);
        }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    private static void forget(Class<?> owner, String staticField) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A sound the handset can play. */
    protected void playable(Uri sound) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected void setDeviceLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Stores the login the server's data has, as the SMS login would. */
    protected void logIn() {
        AppPreferences.setLoggedInUserGuid(app, USER_GUID);
        AppPreferences.setUserLoggedIn(app, true);
        AppPreferences.setUserPhone(app, USER_PHONE);
    }

    /** Runs the main looper until the condition holds, giving the app's network calls time. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches SplashActivity as the launcher does and returns the activity it opens next. */
    protected Intent launchFromLauncher(Intent extras) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        waitUntil("the splash to open the next screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** A returning user with location allowed: from the launcher to the home screen of ActivityMain. */
    protected ActivityMain startApp() {
        return startApp(null);
    }

    protected ActivityMain startApp(Intent extras) {
        AppPreferences.setTutorialShown(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = launchFromLauncher(extras);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        waitUntil("the first screen", () -> currentFragment(main) != null);
        return main;
    }

    /** The screen shown in the app's content frame. */
    public static Fragment currentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.new_fragment_frame);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForScreen(FragmentActivity activity, Class<T> screen) {
        waitUntil(screen.getSimpleName() + " to show", () -> screen.isInstance(currentFragment(activity)));
        return (T) currentFragment(activity);
    }

    /** The texts on screen, in layout order, for assertions and for the start command's print. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static View clickOn(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static <T> T last(List<T> list) {
        assertFalse("nothing there", list.isEmpty());
        return list.get(list.size() - 1);
    }

    /** The first view of that type in the tree. */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first-time prompts in the tree (the prompt library's views). */
    public static int prompts(View view) {
        int count = view.getClass().getName().startsWith(MaterialTapTargetPrompt.class.getName()) ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                count += prompts(((ViewGroup) view).getChildAt(i));
        return count;
    }

    /** Taps the drawer's entry. */
    public static void drawer(ActivityMain main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the toolbar's search box and lets pass the pause the search screens wait for. */
    public static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.toolbar_search_box)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Lets the requests still on their way arrive, without moving the clock. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    /** The map of a map fragment, once it is ready. */
    public static GoogleMap mapOf(Fragment mapFragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(ready -> map[0] = ready);
        waitUntil("the map to be ready", () -> map[0] != null);
        return map[0];
    }

    /** The message of the alert shown last, which the user then closes. */
    public static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The alert shown last, which asks the user to log in. */
    protected AlertDialog loginDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_login_content), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Taps the row that opens the date-time picker, sets it and presses the button. */
    public static void pickDateTime(FragmentActivity activity, int row, int year, int month, int day, int hour, int minute, int button) {
        clickOn(activity, row);
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("TAG_DATETIME_FRAGMENT");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) picker).getDialog();
        View content = dialog.getWindow().getDecorView();
        find(content, DatePicker.class).updateDate(year, month, day);
        TimePicker time = find(content, TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's location switch, on the manager of that context (Robolectric keeps one per context). */
    public static void switchLocation(Context context, boolean on) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * A finger drags the list down well past the refresh distance and lets go. The spinner calls
     * the layout's refresh listener when its animation into place ends, which happens only as
     * frames are drawn on a device; the test calls that listener itself.
     */
    public static void pullDown(SwipeRefreshLayout layout) {
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 40, 0));
        for (int y = 60; y <= 300; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 320, MotionEvent.ACTION_UP, 160, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the pull starts the spinner", layout.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Shake to refresh listens only while accessibility with touch exploration is on, with an accelerometer. */
    protected AccessibilityManager canShake() {
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return accessibility;
    }

    /** A third of a second of strong acceleration, as seismic's detector counts one shake. */
    protected void shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long start = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < 10; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 20, 20})
                    .setTimestamp(start + i * 40_000_000L).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the server directly, as another device of the user would, and returns its JSON answer. */
    public static JsonElement serverCall(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(method + " " + path, 200, connection.getResponseCode());
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static JsonElement serverGet(String path) {
        return serverCall("GET", path, null);
    }

    /** The user's favourites at the server. */
    public static JsonArray serverFavourites() {
        return serverGet("/devices/user/" + USER_GUID + "/favorites?cityId=1").getAsJsonArray();
    }

    /** Adds a favourite at the server with the body the app's add screens send ("" for no stop, line or name). */
    public static void serverAddFavourite(String type, String stopId, String lineId, String name, String element) {
        JsonObject body = new JsonObject();
        JsonObject stop = new JsonObject();
        stop.addProperty("id", stopId);
        JsonObject line = new JsonObject();
        line.addProperty("id", lineId);
        body.add("busStop", stop);
        body.add("busLine", line);
        body.addProperty("element", element);
        body.addProperty("type", type);
        body.addProperty("name", name);
        serverCall("POST", "/devices/user/" + USER_GUID + "/favorites?cityId=1", body.toString());
    }
}
