package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the job tests: starts the backend replacement once, points the app's setting at it,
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

    @Before
    public void startBackendAndDevice() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        AppConfig.PROD_HOST = server.url();
        AppConfig.TEST_HOST = server.url();
        app = RuntimeEnvironment.getApplication();
        AppState.currentDevice = null;
        // A real handset has an ANDROID_ID; Robolectric's starts without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        setDeviceLocation(DEVICE_LAT, DEVICE_LON);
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

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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
        grantLocation();
        Intent next = launchFromLauncher(extras);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        waitUntil("the first screen", () -> currentFragment(main) != null);
        return main;
    }

    /** The screen shown in the app's content frame. */
    public static Fragment currentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(com.ralvanex.mobiett.R.id.new_fragment_frame);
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
}
