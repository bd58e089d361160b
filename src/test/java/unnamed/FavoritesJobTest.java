/*
 * Drives the favourites tab of a logged-in user from the app's start through the test server. It
 * covers the list and its reload, adding a stop or line through search, adding a place by moving
 * the map, deleting by multi-select, and late server answers. Every test uses the main field.
 * openFavourites sets it and waits until the list has finished loading. The other helpers read it,
 * so they are only called after it is set. Results are checked on screen, in toasts, in
 * AppPreferences flags and in the favourites stored on the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Favourites, as a logged-in user uses them from the app's start: the list of tab 2, adding a
 * stop or line by search, adding a place on the map, deleting by multi-select.
 */
public class FavoritesJobTest extends AppTestBase {

    /**
     * Set by openFavourites or directly by a test before any helper runs; every helper reads the
     * current screen through it.
     */
    private ActivityMain main;

    @Before
    public void loggedIn() {
        logIn();
    }

    @Test
    public void listShowsLinesStopsAndPlacesAfterAPullAndOpensThem() {
        openFavourites();
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_favorite).getVisibility());

        // Added meanwhile from elsewhere; pulling the list down reloads it.
        serverAddFavourite("busStop", "3", "", "", "");
        serverAddFavourite("Work", "", "", "Work", "41.01;28.98");
        serverAddFavourite("busLine", "", "1", "", "");
        pullDown(main.findViewById(R.id.swipeRefreshLayout));
        // Both counts are awaited: the adapter has the data, and the rows are laid out, which
        // visibleTexts needs.
        waitUntil("the reloaded list", () -> listView().getAdapter().getCount() == 3 && listView().getChildCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.page_favorite).getVisibility());

        // Lines first, then stops, then places: a stop with its code and the first side of its
        // direction, a place by its name in capitals.
        assertTrue(visibleTexts(listView().getChildAt(0)).contains("10"));
        List<String> stopRow = visibleTexts(listView().getChildAt(1));
        assertEquals("Devlet Hastanesi", stopRow.get(0));
        assertTrue(stopRow.toString(), stopRow.contains(app.getString(R.string.direction_capitalize, "Üniversite Kampüsü")));
        assertTrue(stopRow.contains(app.getString(R.string.stop_code) + " 100501"));
        // The place added with the name "Work" is shown in capitals as "WORK".
        assertEquals(Collections.singletonList("WORK"), visibleTexts(listView().getChildAt(2)));
        // What the stop and line screens read to show their star.
        assertTrue(FavoritesSync.hasBusLine("1") && FavoritesSync.hasBusStop("3"));

        // Given the order lines, stops, places, row 1 is the stop; it was added by id "3" and
        // opens with code 100501.
        tapRow(1);
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals("100501", ((BusStop) stop.getArguments().getParcelable("busStop")).getCode());

        main.onBackPressed();
        waitForList();
        tapRow(0);
        BusDetailFragment2 line = waitForScreen(main, BusDetailFragment2.class);
        assertEquals("1", ((BusLine) line.getArguments().getParcelable("busLine")).getId());
    }

    @Test
    public void addsAStopAndALineBySearchAndRefusesADuplicate() throws Exception {
        openFavourites();
        openFabItem(R.string.page_favori_mobiett);
        waitForScreen(main, FavoriteAddBusStopFragment.class);
        tapSearchResult("Devlet", "Devlet Hastanesi");
        waitForList();
        waitUntil("the stop in the list", () -> listView().getAdapter().getCount() == 1);
        assertEquals(app.getString(R.string.added_to_favs), ShadowToast.getTextOfLatestToast());

        openFabItem(R.string.page_favori_mobiett);
        waitForScreen(main, FavoriteAddBusStopFragment.class);
        tapSearchResult("R1", "R1");
        waitForList();
        waitUntil("the line in the list", () -> listView().getAdapter().getCount() == 2);
        // The line was added second but sits in row 0 because lines are listed first.
        assertTrue(visibleTexts(listView().getChildAt(0)).contains("R1"));

        // The server keeps insertion order: index 0 is the stop, and index 1 is the line, with no
        // non-null busStop.
        JsonArray saved = serverFavourites();
        assertEquals(2, saved.size());
        assertEquals("100501", saved.get(0).getAsJsonObject().getAsJsonObject("busStop").get("code").getAsString());
        assertFalse(saved.get(1).getAsJsonObject().has("busStop") && !saved.get(1).getAsJsonObject().get("busStop").isJsonNull());
        assertEquals("5", saved.get(1).getAsJsonObject().getAsJsonObject("busLine").get("id").getAsString());

        // A second add of the same stop is refused on the phone.
        openFabItem(R.string.page_favori_mobiett);
        FavoriteAddBusStopFragment add = waitForScreen(main, FavoriteAddBusStopFragment.class);
        // The screen checks against the favourites it loads on opening; a user is slower than that.
        java.lang.reflect.Field loaded = FavoriteAddBusStopFragment.class.getDeclaredField("favorites");
        loaded.setAccessible(true);
        waitUntil("the screen's favourites", () -> {
            try {
                return loaded.get(add) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Cleared so the latest toast can only come from this duplicate attempt.
        ShadowToast.reset();
        tapSearchResult("Devlet", "Devlet Hastanesi");
        assertEquals("Devlet Hastanesi " + app.getString(R.string.error_favoried), ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(main) instanceof FavoriteAddBusStopFragment);
        assertEquals(2, serverFavourites().size());
        // Counts the prompt views under the window; the first-time prompt must have appeared once
        // across all three adds.
        assertEquals("the first-time prompt, once", 1, prompts(main.getWindow().getDecorView()));
    }

    @Test
    public void multiSelectDeletesTheChosenFavouritesAndClearsTheHomeFlag() {
        String home = app.getString(R.string.how2go_favorite_home);
        serverAddFavourite("busLine", "", "1", "", "");
        serverAddFavourite("busStop", "3", "", "", "");
        serverAddFavourite(home, "", "", home, "41.01;28.98");
        AppPreferences.setHome(app, true);
        openFavourites();

        // A long press starts the selection mode with the pressed row checked (as a touch, it would
        // race the list's second load, which the tab makes on opening and again on resuming).
        // A selection the user closes again is forgotten.
        listView().setItemChecked(1, true);
        ((FavoriteListFragment) currentFragment(main)).actionMode.finish();
        // Checking row 0 starts selection with the line; tapping row 2 then adds the home place
        // instead of opening it.
        listView().setItemChecked(0, true);
        tapRow(2);
        View delete = main.findViewById(R.id.action_delete_alarm);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The deletes reach the server asynchronously, so the server is polled before the list is
        // checked.
        waitUntil("the deletes to reach the server", () -> serverFavourites().size() == 1);
        waitUntil("the list to reload", () -> !AppPreferences.isHome(app) && listView().getAdapter().getCount() == 1);
        assertEquals("100501", serverFavourites().get(0).getAsJsonObject().getAsJsonObject("busStop").get("code").getAsString());
        assertTrue(visibleTexts(listView()).contains("Devlet Hastanesi"));
        assertEquals(app.getString(R.string.removed_from_favs), ShadowToast.getTextOfLatestToast());

        // A delete without network is not reported done.
        server.stop();
        listView().setItemChecked(0, true);
        main.findViewById(R.id.action_delete_alarm).performClick();
        waitUntil("the error", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addsHomeAndANamedPlacePickedOnTheMap() {
        openFavourites();
        openFabItem(R.string.page_favori_how2go);
        GoogleMap map = placeMap();
        // The map first follows the user to where the phone is.
        waitUntil("the map at the user", () -> Math.abs(map.getCameraPosition().target.latitude - DEVICE_LAT) < 1e-6);

        dragMapTo(map, 41.0123, 28.9701);
        clickOn(main, R.id.cb_home);
        clickOn(main, R.id.btn_save);
        waitForList();
        waitUntil("home in the list", () -> listView().getAdapter().getCount() == 1);
        assertEquals("HOME", visibleTexts(listView()).get(0));
        assertTrue(AppPreferences.isHome(app));

        openFabItem(R.string.page_favori_how2go);
        GoogleMap second = placeMap();
        CheckBox savedHome = main.findViewById(R.id.cb_home);
        assertTrue("the saved home stays chosen and locked", savedHome.isChecked() && !savedHome.isEnabled());
        dragMapTo(second, 41.0200, 28.9900);
        clickOn(main, R.id.cb_other);
        ((EditText) main.findViewById(R.id.etxt_input)).setText("Gym");
        clickOn(main, R.id.btn_save);
        waitForList();
        waitUntil("the place in the list", () -> listView().getAdapter().getCount() == 2);
        assertTrue(visibleTexts(listView()).contains("GYM"));

        JsonArray saved = serverFavourites();
        JsonObject home = saved.get(0).getAsJsonObject();
        assertEquals("Home", home.get("type").getAsString());
        assertEquals("Home", home.get("name").getAsString());
        assertEquals("41.0123;28.9701", home.get("element").getAsString());
        JsonObject gym = saved.get(1).getAsJsonObject();
        assertEquals("Gym", gym.get("type").getAsString());
        // Coordinates are sent as "lat;lon" without trailing zeros: 41.0200 and 28.9900 become
        // "41.02;28.99".
        assertEquals("41.02;28.99", gym.get("element").getAsString());
    }

    @Test
    public void answersThatComeAfterTheUserLeftStillSetTheHomeAndWorkFlags() {
        String home = app.getString(R.string.how2go_favorite_home);
        serverAddFavourite(home, "", "", home, "41.01;28.98");
        AppPreferences.setHome(app, true);
        openFavourites();

        // Work saved, and the screen left before the answer: work is kept as saved, and the list
        // the user went back to stays.
        openFabItem(R.string.page_favori_how2go);
        dragMapTo(placeMap(), 41.0300, 28.9500);
        clickOn(main, R.id.cb_work);
        main.findViewById(R.id.btn_save).performClick();
        main.onBackPressed();
        waitUntil("work kept as saved", () -> AppPreferences.isWork(app));
        // Lets any remaining posted work run, so a late navigation would show before the screen
        // check.
        settle();
        assertTrue(currentFragment(main) instanceof FavoriteListFragment);

        // Home deleted, and the list left before the answer: home can be chosen again.
        waitForList();
        listView().setItemChecked(0, true);
        main.findViewById(R.id.action_delete_alarm).performClick();
        main.onBackPressed();
        waitUntil("home free again", () -> !AppPreferences.isHome(app));
        assertTrue(currentFragment(main) instanceof MainFragment);
    }

    @Test
    public void withoutADeviceTheListAndThePlaceScreenDoNotStayBusy() {
        // Android brings the app back after ending it in the background: the main screen opens
        // without the splash, so no device is known.
        AppPreferences.setTutorialShown(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.btm_area_2);
        waitForScreen(main, FavoriteListFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.root_progress).getVisibility());

        openFabItem(R.string.page_favori_how2go);
        dragMapTo(placeMap(), 41.0123, 28.9701);
        clickOn(main, R.id.cb_home);
        clickOn(main, R.id.btn_save);
        assertEquals(View.GONE, main.findViewById(R.id.root_progress).getVisibility());
    }

    @Test
    public void theStopSearchLeftOrWithoutNetworkNeitherCrashesNorStaysBusy() {
        openFavourites();
        openFabItem(R.string.page_favori_mobiett);
        waitForScreen(main, FavoriteAddBusStopFragment.class);
        // Typed, and left before the typing pause is over.
        ((EditText) main.findViewById(R.id.toolbar_search_box)).setText("Devlet");
        main.onBackPressed();
        // Advances past the typing pause with the search screen already gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForList();

        openFabItem(R.string.page_favori_mobiett);
        waitForScreen(main, FavoriteAddBusStopFragment.class);
        server.stop();
        search(main, "Devlet");
        waitUntil("the search to end", () -> main.findViewById(R.id.root_progress).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStopAndALineSavedBeforeThisStartShowAsFavouritesOnTheirFirstOpening() {
        serverAddFavourite("busStop", "3", "", "", "");
        serverAddFavourite("busLine", "", "1", "", "");
        main = startApp();
        waitForScreen(main, MainFragment.class);
        // Waits until the favourites are known to the app before the detail screens read them.
        waitUntil("the favourites known", () -> FavoritesSync.hasBusStop("3"));
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);

        tapSearchResult("100501", "Devlet Hastanesi");
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals(app.getString(R.string.action_favorites_remove), stop.getActiveToolbar().getMenu().getItem(0).getTitle());

        main.onBackPressed();
        waitForScreen(main, SearchFragment.class);
        tapSearchResult("otogar", "10");
        BusDetailFragment2 line = waitForScreen(main, BusDetailFragment2.class);
        assertEquals(app.getString(R.string.action_favorites_remove), line.getActiveToolbar().getMenu().getItem(0).getTitle());
    }

    @Test
    public void aPlaceIsNotSavedWithoutAKindOrWithoutAName() {
        openFavourites();
        openFabItem(R.string.page_favori_how2go);
        dragMapTo(placeMap(), 41.0123, 28.9701);

        clickOn(main, R.id.btn_save);
        assertEquals(app.getString(R.string.how2go_error_other), shownMessage());

        clickOn(main, R.id.cb_other);
        clickOn(main, R.id.btn_save);
        assertEquals(app.getString(R.string.how2go_error_other_title), shownMessage());

        assertTrue(currentFragment(main) instanceof FavoriteAddPlaceFragment);
        assertEquals(0, serverFavourites().size());
    }

    // ----- helpers -----

    private GoogleMap placeMap() {
        // The map fragment is added to map_container asynchronously, so it is awaited before the
        // map is taken from it.
        waitForScreen(main, FavoriteAddPlaceFragment.class);
        waitUntil("the map", () -> main.getSupportFragmentManager().findFragmentById(R.id.map_container) != null);
        return mapOf(main.getSupportFragmentManager().findFragmentById(R.id.map_container));
    }

    /** The user drags the map until the point is under its centre. */
    private void dragMapTo(GoogleMap map, double lat, double lon) {
        // Idling before and after lets the map finish setting up and then run its camera-move
        // listeners, which pick up the centre point.
        shadowOf(Looper.getMainLooper()).idle();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openFavourites() {
        // Replaces main with a fresh start, so it must run before any other helper in a test.
        main = startApp();
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.btm_area_2);
        waitForList();
    }

    private void waitForList() {
        waitForScreen(main, FavoriteListFragment.class);
        // The list counts as loaded once the shared progress view is gone.
        waitUntil("the favourites to load", () -> main.findViewById(R.id.root_progress).getVisibility() == View.GONE);
    }

    private ListView listView() {
        return main.findViewById(R.id.lv_favorite_list);
    }

    private void tapRow(int position) {
        ListView list = listView();
        // getChildAt uses the on-screen index, which matches the position only while the list is
        // scrolled to the top, as it is in these short lists.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the star menu and taps the item with the given label. */
    private void openFabItem(int label) {
        FloatingActionMenu fab = main.findViewById(R.id.menu_favori);
        // The menu's own button sits right before its icon view.
        fab.getChildAt(fab.indexOfChild(fab.getMenuIconView()) - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Menu items are matched by content description against the label's string; a missing item
        // fails the test.
        for (int i = 0; i < fab.getChildCount(); i++) {
            View child = fab.getChildAt(i);
            if (app.getString(label).equals(child.getContentDescription())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + app.getString(label));
    }

    /** Types into the search box, waits out the typing pause and taps the row showing the text. */
    private void tapSearchResult(String typed, String rowText) {
        search(main, typed);
        ListView results = main.findViewById(R.id.search_list);
        // Waits for results both in the adapter and laid out, since rows are matched by their
        // visible texts.
        waitUntil("search results", () -> results.getAdapter().getCount() > 0 && results.getChildCount() > 0);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (visibleTexts(results.getChildAt(i)).contains(rowText)) {
                // The row index doubles as the item id passed to the click.
                results.performItemClick(results.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no result " + rowText + " in " + visibleTexts(results));
    }
}
