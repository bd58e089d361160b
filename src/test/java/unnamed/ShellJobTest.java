/*
 * Drives the main activity's shell from launch: bottom tabs, drawer entries and adverts, home
 * tiles, launch extras from a notification, Back, connectivity toasts, location switching and
 * shake-to-reload. A tab is judged selected by its background colour, and drawer work relies on
 * drawFrames because the drawer slides and lays out only on drawn frames. Tests that change
 * network or location state use the shadows of the system services and then idle or advance the
 * main looper so broadcasts and posted work run before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main shell — bottom bar, drawer, home tiles, launch extras, back, connectivity, shake, location. */
public class ShellJobTest extends AppTestBase {

    @Test
    public void theTabsAndTheHomeTilesOpenTheirScreens() {
        // A camera allowed, for the QR tile.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        logIn();
        ActivityMain main = startApp();
        // Home's tab is selected at launch.
        assertTrue(tabSelected(main, 1));

        clickOn(main, R.id.btm_area_2);
        waitForScreen(main, FavoriteListFragment.class);
        assertTrue(tabSelected(main, 2));
        clickOn(main, R.id.btm_area_3);
        waitForScreen(main, DetailAlarmFragment.class);
        assertTrue(tabSelected(main, 3));
        clickOn(main, R.id.btm_area_5);
        waitForScreen(main, ProfileFragment.class);
        assertTrue(tabSelected(main, 5));
        // Only one tab is coloured at a time.
        assertFalse(tabSelected(main, 3));
        // A logged-in user gets no login dialog from the profile tab.
        assertNull("a logged-in user is not asked to log in", ShadowDialog.getLatestDialog());
        clickOn(main, R.id.btm_area_1);
        waitForScreen(main, MainFragment.class);
        assertTrue(tabSelected(main, 1));

        openTile(main, R.id.ll_nasil_giderim, HowToGoFragment2.class);
        openTile(main, R.id.ll_dolum_noktalari, TopUpsFragment.class);
        openTile(main, R.id.rl_main_search_button, SearchFragment.class);
        openTile(main, R.id.ll_evaluation, EvaluationFragment.class);
        openTile(main, R.id.ll_yakinimdaki_duraklaralari, NearestBusStopFragment.class);
        openTile(main, R.id.ll_qr_code_reader, QrReaderFragment.class);
        Fragment timetables = openTile(main, R.id.ll_sefer_saatleri, SearchFragment2.class);
        // The timetable tile tells its screen it was opened from home.
        assertEquals("FragmentMain", timetables.getArguments().getString("editAlarmPageCode"));
    }

    @Test
    public void theDrawerOpensItsScreensTheHelpDeskAndTheAdverts() {
        ActivityMain main = startApp();

        clickOn(main, R.id.btm_area_4);
        // Frames must be drawn before the drawer counts as open.
        drawFrames(main);
        // The drawer opens from the END side.
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.END));
        assertTrue(tabSelected(main, 4));

        tapInDrawer(main, main.getString(R.string.nav_setting));
        waitForScreen(main, SettingsFragment.class);
        tapInDrawer(main, main.getString(R.string.metrobusline_title));
        waitForScreen(main, MetrobusLineFragment.class);
        tapInDrawer(main, main.getString(R.string.announcements));
        waitForScreen(main, AnnouncementsFragment.class);
        tapInDrawer(main, main.getString(R.string.about));
        waitForScreen(main, AboutFragment.class);
        tapInDrawer(main, main.getString(R.string.page_ispark));
        waitForScreen(main, ParkingPointsFragment.class);
        tapInDrawer(main, main.getString(R.string.layout_nav_news));
        // The app's language is Turkish until the user picks another.
        assertEquals("https://www.transit.example/tr/main/news", webPage(main));
        tapInDrawer(main, main.getString(R.string.layout_nav_twitter));
        assertEquals("https://twitter.com/transitagency", webPage(main));

        tapInDrawer(main, main.getString(R.string.layout_nav_white_desk));
        // Option 0 of the help desk dialog dials the help line.
        helpDeskOption(0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:153", dial.getDataString());
        tapInDrawer(main, main.getString(R.string.layout_nav_white_desk));
        // Option 1 opens the online form.
        helpDeskOption(1);
        assertEquals("https://helpdesk.city.example/application/new", shadowOf(main).getNextStartedActivity().getDataString());

        // The adverts of getMenuAdvertisement: their titles in the app's language, their images as icons.
        waitUntil("the adverts' images", () -> {
            // Each check advances the looper 100 ms so the adverts' image loads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return advertIcons(main) == 2;
        });
        tapInDrawer(main, "Kart Kampanyası");
        // The first advert opens in the app's web page.
        assertEquals("http://news.transit.example/kart-kampanyasi", webPage(main));
        tapInDrawer(main, "İnovasyon Merkezi");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The second advert opens an outside browser instead.
        assertEquals("http://innovation.transit.example", browser.getDataString());
    }

    @Test
    public void favouritesAndAlarmsAskALoggedOutUserToLogIn() {
        ActivityMain main = startApp();

        clickOn(main, R.id.btm_area_2);
        waitForScreen(main, FavoriteListFragment.class);
        AlertDialog dialog = loginDialog();
        // Declining the login dialog returns to home with its tab selected.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitForScreen(main, MainFragment.class);
        assertTrue(tabSelected(main, 1));

        clickOn(main, R.id.btm_area_3);
        waitForScreen(main, DetailAlarmFragment.class);
        // Accepting opens the login screen, which selects the profile tab.
        loginDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForScreen(main, PhoneForLoginFragment.class);
        assertTrue("the login screen's page event selects its tab", tabSelected(main, 5));

        // Asked again right after the login screen, "log in" only goes back to it.
        int depth = BaseDrawerActivity.backStack.size();
        clickOn(main, R.id.btm_area_2);
        waitForScreen(main, FavoriteListFragment.class);
        loginDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForScreen(main, PhoneForLoginFragment.class);
        // Neither the app's own stack nor the fragment manager grows, so no second login screen is
        // stacked.
        assertEquals(depth, BaseDrawerActivity.backStack.size());
        assertEquals(depth, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backWalksTheAppsOwnStackAndLeavesFromHome() {
        ActivityMain main = startApp();
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);
        clickOn(main, R.id.btm_area_4);
        drawFrames(main);
        tapInDrawer(main, main.getString(R.string.about));
        waitForScreen(main, AboutFragment.class);

        // About pops back to the search screen it was opened over.
        main.onBackPressed();
        waitForScreen(main, SearchFragment.class);
        main.onBackPressed();
        waitForScreen(main, MainFragment.class);
        assertTrue(tabSelected(main, 1));
        // Back reached home through the stack, so the activity stays.
        assertFalse(main.isFinishing());

        // Home reached again through its tab: Back leaves instead of walking into the older screens.
        clickOn(main, R.id.btm_area_5);
        waitForScreen(main, PhoneForLoginFragment.class);
        clickOn(main, R.id.btm_area_1);
        waitForScreen(main, MainFragment.class);
        main.onBackPressed();
        // Home reached through its tab, so Back finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNotificationsUrlOrLineOpensThatScreenOverHome() {
        // A notification carrying a url opens that page over home, and Back returns home.
        ActivityMain main = startApp(new Intent().putExtra("notification", "bildirim").putExtra("url", "http://news.transit.example/duyuru"));
        assertEquals("http://news.transit.example/duyuru", webPage(main));
        main.onBackPressed();
        waitForScreen(main, MainFragment.class);

        // A line with both directions, sent in the extras as a notification would.
        BusLine line = new BusLine();
        line.id = "1";
        line.code = "10";
        line.name = "Otogar - Üniversite Kampüsü";
        line.directions = new ArrayList<>();
        line.directions.add(DIRECTION_TYPE.DEPARTURE);
        line.directions.add(DIRECTION_TYPE.ARRIVAL);
        main = startApp(new Intent().putExtra("notification", "bildirim").putExtra("busline", "busline").putExtra("busLine", line));
        BusDetailFragment2 detail = waitForScreen(main, BusDetailFragment2.class);
        waitUntil("the line's stops", () -> visibleTexts(detail.getView()).contains("Devlet Hastanesi"));
        // The detail screen shows the line's code and name together.
        assertTrue(visibleTexts(detail.getView()).toString(), visibleTexts(detail.getView()).contains("10 Otogar - Üniversite Kampüsü"));
    }

    @Test
    public void aDroppedNetworkIsToldOnceInTenSeconds() {
        ActivityMain main = startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means no network.
        shadowOf(cm).setActiveNetworkInfo(null);

        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A second drop within ten seconds shows no toast.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // After eleven seconds the ten-second window has passed, so the next drop is told again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkChangeJustBeforeTheAppIsLeftBringsNoToastWhileItIsAway() {
        AppPreferences.setTutorialShown(app, true);
        // Built by hand instead of through startApp to keep the controller for pausing and
        // resuming; the tutorial flag is set first.
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class, launchFromLauncher(null)).setup();
        ActivityMain main = screen.get();
        // A broadcast while the network is still up.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop();

        // Eleven seconds pass first, so the quiet window is not what keeps the toast away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // No toast while the activity is stopped.
        assertNull(ShadowToast.getLatestToast());

        // Back in the app, the drop is told.
        screen.start().resume();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationOffAtTheStartIsSwitchedOnFromTheSettingsPromptAndReachesTheApp() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        ActivityMain main = startApp();
        shadowOf(Looper.getMainLooper()).idle();
        // The app asks to switch location on in the settings; the user does and comes back.
        assertEquals(1, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(lm).setLocationEnabled(true);
        setDeviceLocation(DEVICE_LAT, DEVICE_LON);
        // The prompt's answer is delivered by hand with the same request code 1.
        main.onActivityResult(1, Activity.RESULT_OK, null);

        // Exact comparison: the device's coordinates are copied into AppState unchanged.
        waitUntil("the device's place in the app", () -> AppState.DEFAULT_LATITUDE == DEVICE_LAT && AppState.DEFAULT_LONGITUDE == DEVICE_LON);
        assertTrue(ActivityMain.locationEnabled);
    }

    @Test
    public void theLocationReachesTheAppAndAShakeReloadsTheOpenScreen() {
        AccessibilityManager accessibility = canShake();
        ActivityMain main = startApp();
        // At launch the device's place is in AppState.
        assertEquals(DEVICE_LAT, AppState.DEFAULT_LATITUDE, 1e-9);
        assertEquals(DEVICE_LON, AppState.DEFAULT_LONGITUDE, 1e-9);
        clickOn(main, R.id.ll_yakinimdaki_duraklaralari);
        NearestBusStopFragment nearest = waitForScreen(main, NearestBusStopFragment.class);
        waitUntil("the nearest stops", () -> visibleTexts(nearest.getView()).contains("Tren Garı Metrobüs"));

        // The user walks to the square: the fix reaches AppState through LocationTracker.
        setDeviceLocation(41.0, 29.0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41.0, AppState.DEFAULT_LATITUDE, 1e-9);
        assertEquals(29.0, AppState.DEFAULT_LONGITUDE, 1e-9);
        // Moving alone does not reload the nearest stops.
        assertFalse(visibleTexts(nearest.getView()).contains("Cumhuriyet Meydanı"));

        shake();
        List<String> announced = new ArrayList<>();
        for (AccessibilityEvent event : shadowOf(accessibility).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) announced.add(event.getText().toString());
        }
        // getText is a list of texts, so one announcement prints as a list inside a list; exactly
        // one refreshing announcement is expected.
        assertEquals("[[" + main.getString(R.string.base_activity_screen_is_refreshing) + "]]", announced.toString());
        // After the shake the stops near the new place are loaded.
        waitUntil("the stops near the square", () -> visibleTexts(nearest.getView()).contains("Cumhuriyet Meydanı"));
    }

    // ----- helpers -----

    private Fragment openTile(ActivityMain main, int tile, Class<? extends Fragment> screen) {
        // Opens one tile from home, goes back and waits for home, so each call leaves the app on
        // home.
        clickOn(main, tile);
        Fragment opened = waitForScreen(main, screen);
        main.onBackPressed();
        waitForScreen(main, MainFragment.class);
        return opened;
    }

    private static boolean tabSelected(ActivityMain main, int tab) {
        int[] areas = {R.id.btm_area_1, R.id.btm_area_2, R.id.btm_area_3, R.id.btm_area_4, R.id.btm_area_5};
        // tab is 1-based; a tab is selected when its background is a ColorDrawable of the
        // bottomBarPink colour, and any other background type throws.
        return ((ColorDrawable) main.findViewById(areas[tab - 1]).getBackground()).getColor()
                == main.getResources().getColor(R.color.bottomBarPink);
    }

    /** Robolectric draws no frames by itself; the drawer slides (and its list lays out) on drawn frames. */
    private static void drawFrames(ActivityMain main) {
        View root = main.getWindow().getDecorView();
        // The decor view must already have a non-zero size, since a bitmap of zero width or height
        // cannot be made.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty passes of measure, layout and draw, each followed by 50 ms of looper time, give
        // about one second of frames.
        for (int i = 0; i < 20; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            root.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the drawer with tab 4 when it is closed and taps the entry with that title. */
    private static void tapInDrawer(ActivityMain main, String title) {
        if (!main.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            clickOn(main, R.id.btm_area_4);
        }
        drawFrames(main);
        View entry = findText(main.navigationView, title);
        assertNotNull("no drawer entry " + title + " in " + visibleTexts(main.navigationView), entry);
        // The title text itself may not take clicks, so the walk goes up to the nearest clickable
        // ancestor.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Frames after the tap let the drawer slide shut and the new screen lay out.
        drawFrames(main);
    }

    private static View findText(View view, String text) {
        // Depth-first, returns the first TextView whose text equals the title exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String webPage(ActivityMain main) {
        // Waits for the web page screen and returns the URL it was handed.
        return waitForScreen(main, WebViewFragment.class).getArguments().getString("webViewUrl");
    }

    private static int advertIcons(ActivityMain main) {
        int loaded = 0;
        for (int i = 0; i < main.navigationView.getMenu().size(); i++) {
            MenuItem item = main.navigationView.getMenu().getItem(i);
            // A loaded advert image is set as a 24 px icon in place of the bulb.
            if (item.getItemId() == 0 && item.getIcon().getBounds().width() == 24) loaded++;
        }
        return loaded;
    }

    private static void helpDeskOption(int option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The help desk dialog must be the latest one and on screen.
        assertTrue(dialog.isShowing());
        // Clicks the option by position through the list's shadow, then idles so its intent
        // starts.
        shadowOf(dialog.getListView()).performItemClick(option);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
