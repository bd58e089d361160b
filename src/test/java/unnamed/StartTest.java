/*
 * Runs the app's start-up under Robolectric against the backend replacement in server and checks
 * where each kind of user lands. A returning user reaches the home fragment with the device
 * registered, and a first run reaches the tutorial. A failed registration ends in a toast, a
 * logged-in user who loses the network mid-start still reaches home, and an offline handset is
 * stopped at a dialog. Failure conditions are set before the splash is built, except in the
 * logged-in test, which stops the server between the location-permission request and its answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.SplashActivity;
import com.ralvanex.mobiett.ui.activities.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void returningUserRegistersTheDeviceAndReachesHome() {
        ActivityMain main = startApp();

        // The home fragment is waited for first, so the device and the search label are checked on
        // the settled home screen.
        waitForScreen(main, MainFragment.class);
        assertNotNull("the device registered at the server", AppState.currentDevice);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(app.getString(R.string.layout_main_search)));
    }

    @Test
    public void firstRunOpensTheTutorial() {
        // Nothing here marks the tutorial as shown, so the activity the launcher starts next is
        // expected to be the tutorial.
        Intent next = launchFromLauncher(null);

        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // With no push token stored yet, one is fetched and registered with the device.
        assertNotEquals("-1", AppState.currentDevice.getToken());
        // The token on the device must be the same one now stored in preferences.
        assertEquals(AppPreferences.getFcmToken(app), AppState.currentDevice.getToken());

        // On to the second page, then a slow swipe onto the third, which fades its ship in.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        // Each two-second idle runs the main looper's posted work and animations, so the pager
        // settles before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Jumps to the second page without a smooth scroll, so only the swipe below animates.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fake drag moves 10 pixels and idles, then moves a further 80 percent of the width
        // leftward, far enough that endFakeDrag settles on the third page, index 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(-10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, pager.getCurrentItem());
        ImageView ship = tutorial.findViewById(R.id.ship);
        // The view alpha and the image alpha both at full mean the fade-in has finished rather
        // than stopped partway.
        assertEquals(1f, ship.getAlpha(), 0);
        assertEquals(255, ship.getImageAlpha());
    }

    @Test
    public void aDeviceThatCannotBeRegisteredIsToldSo() {
        // The server cannot be reached ...
        server.stop();
        // The splash starts registration during setup, and with the server gone it ends in the
        // generic unknown-error toast.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil("the error", () -> app.getString(R.string.dialog_unknow_error).equals(ShadowToast.getTextOfLatestToast()));

        // ... or the handset has no hardware id.
        ShadowToast.reset();
        // A null ANDROID_ID leaves the handset with no hardware id. The toast record was reset
        // just above, so the wait can only pass on a toast from this second splash.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil("the error", () -> app.getString(R.string.dialog_unknow_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLoggedInUserWhoseProfileCannotBeCheckedReachesHomeStillLoggedIn() {
        logIn();
        // With the tutorial marked as shown, the splash goes on past it and asks for location
        // permission.
        AppPreferences.setTutorialShown(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the location permission asked for", () -> shadowOf(splash).getLastRequestedPermission() != null);
        // Clearing the started activities means the check below sees only what the splash starts
        // after the permission answer.
        shadowOf(splash).clearNextStartedActivities();

        // The network goes while the user answers.
        server.stop();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The callback is called directly with the permissions the splash asked for and one
        // granted result for each of the two granted above.
        splash.onRequestPermissionsResult(SplashActivity.LOCATION_PERMISSION_REQUEST, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        waitUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The login survives the failed profile check: the flag and the same user guid stay
        // stored.
        assertTrue(AppPreferences.isUserLoggedIn(app));
        assertEquals(USER_GUID, AppPreferences.getLoggedInUserGuid(app));
    }

    @Test
    public void withoutNetworkTheSplashAsksToCheckTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the handset look offline to ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.check_internet_connection),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No next activity is started, so the splash stays on the dialog.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
