package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Favourites, as a logged-in user uses them from the app's start: the list of tab 2, adding a
 * stop or line by search, adding a place on the map, deleting by multi-select.
 */
public class FavoritesJobTest extends AppTestBase {

    private ActivityMain main;

    @Before
    public void loggedInWithNoFavourites() throws Exception {
        clearServerFavourites();
        logIn();
    }

    /** The server outlives the test; other job tests expect the user without favourites. */
    @After
    public void clearServerFavourites() throws Exception {
        for (JsonElement favourite : serverFavourites()) {
            http("DELETE", "/" + favourite.getAsJsonObject().get("id").getAsString(), null);
        }
    }

    @Test
    public void listShowsLinesStopsAndPlacesAfterAPullAndOpensThem() throws Exception {
        openFavourites();
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_favorite).getVisibility());

        // Added meanwhile from elsewhere; pulling the list down reloads it.
        serverAdd("busStop", "3", "", "busStop", "");
        serverAdd("place", "", "", "Work", "41.01;28.98");
        serverAdd("busLine", "", "1", "busLine", "");
        pullDown(main.findViewById(R.id.swipeRefreshLayout));
        waitUntil("the reloaded list", () -> listView().getAdapter().getCount() == 3 && listView().getChildCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.page_favorite).getVisibility());

        // Lines first, then stops, then places: a stop with its code and the first side of its
        // direction, a place by its name in capitals.
        assertTrue(visibleTexts(listView().getChildAt(0)).contains("10"));
        List<String> stopRow = visibleTexts(listView().getChildAt(1));
        assertEquals("Devlet Hastanesi", stopRow.get(0));
        assertTrue(stopRow.toString(), stopRow.contains(app.getString(R.string.direction_capitalize, "Üniversite Kampüsü")));
        assertTrue(stopRow.contains(app.getString(R.string.stop_code) + " 100501"));
        assertEquals(Collections.singletonList("WORK"), visibleTexts(listView().getChildAt(2)));
        // What the stop and line screens read to show their star.
        assertTrue(FavoritesSync.hasBusLine("1") && FavoritesSync.hasBusStop("3"));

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
        assertTrue(visibleTexts(listView().getChildAt(0)).contains("R1"));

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
        ShadowToast.reset();
        tapSearchResult("Devlet", "Devlet Hastanesi");
        assertEquals("Devlet Hastanesi " + app.getString(R.string.error_favoried), ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(main) instanceof FavoriteAddBusStopFragment);
        assertEquals(2, serverFavourites().size());
        assertEquals("the first-time prompt, once", 1, promptsShown());
    }

    @Test
    public void multiSelectDeletesTheChosenFavouritesAndClearsTheHomeFlag() throws Exception {
        serverAdd("busLine", "", "1", "busLine", "");
        serverAdd("busStop", "3", "", "busStop", "");
        serverAdd("place", "", "", app.getString(R.string.how2go_favorite_home), "41.01;28.98");
        AppPreferences.setHome(app, true);
        openFavourites();

        longPressRow(0);
        tapRow(2);
        View delete = main.findViewById(R.id.action_delete_alarm);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitUntil("the deletes to reach the server", () -> {
            try {
                return serverFavourites().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitUntil("the list to reload", () -> !AppPreferences.isHome(app) && listView().getAdapter().getCount() == 1);
        assertEquals("100501", serverFavourites().get(0).getAsJsonObject().getAsJsonObject("busStop").get("code").getAsString());
        assertTrue(visibleTexts(listView()).contains("Devlet Hastanesi"));
        assertEquals(app.getString(R.string.removed_from_favs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsHomeAndANamedPlacePickedOnTheMap() throws Exception {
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
        assertEquals("41.02;28.99", gym.get("element").getAsString());
    }

    @Test
    public void aPlaceIsNotSavedWithoutAKindOrWithoutAName() throws Exception {
        openFavourites();
        openFabItem(R.string.page_favori_how2go);
        dragMapTo(placeMap(), 41.0123, 28.9701);

        clickOn(main, R.id.btn_save);
        assertEquals(app.getString(R.string.how2go_error_other), dialogMessage());

        clickOn(main, R.id.cb_other);
        clickOn(main, R.id.btn_save);
        assertEquals(app.getString(R.string.how2go_error_other_title), dialogMessage());

        assertTrue(currentFragment(main) instanceof FavoriteAddPlaceFragment);
        assertEquals(0, serverFavourites().size());
    }

    // ----- helpers -----

    /** The first-time prompts on screen (the prompt library's view in the window). */
    private int promptsShown() {
        android.view.ViewGroup decor = (android.view.ViewGroup) main.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getName().startsWith(MaterialTapTargetPrompt.class.getName())) {
                count++;
            }
        }
        return count;
    }

    private GoogleMap placeMap() {
        waitForScreen(main, FavoriteAddPlaceFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        waitUntil("the map", () -> main.getSupportFragmentManager().findFragmentById(R.id.map_container) != null);
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        waitUntil("the map to be ready", () -> map[0] != null);
        return map[0];
    }

    /** The user drags the map until the point is under its centre. */
    private void dragMapTo(GoogleMap map, double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idle();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private void longPressRow(int position) {
        View row = listView().getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        listView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = android.os.SystemClock.uptimeMillis();
        listView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openFavourites() {
        main = startApp();
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.btm_area_2);
        waitForList();
    }

    private void waitForList() {
        waitForScreen(main, FavoriteListFragment.class);
        waitUntil("the favourites to load", () -> main.findViewById(R.id.root_progress).getVisibility() == View.GONE);
    }

    private ListView listView() {
        return main.findViewById(R.id.lv_favorite_list);
    }

    private void tapRow(int position) {
        ListView list = listView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the star menu and taps the item with the given label. */
    private void openFabItem(int label) {
        FloatingActionMenu fab = main.findViewById(R.id.menu_favori);
        // The menu's own button sits right before its icon view.
        fab.getChildAt(fab.indexOfChild(fab.getMenuIconView()) - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        ((EditText) main.findViewById(R.id.toolbar_search_box)).setText(typed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ListView results = main.findViewById(R.id.search_list);
        waitUntil("search results", () -> results.getAdapter().getCount() > 0 && results.getChildCount() > 0);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (visibleTexts(results.getChildAt(i)).contains(rowText)) {
                results.performItemClick(results.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no result " + rowText + " in " + visibleTexts(results));
    }

    private void pullDown(androidx.swiperefreshlayout.widget.SwipeRefreshLayout view) {
        // Robolectric's window has laid the list out; a long downward drag from its top.
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 40) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, x, 800, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the pull starts the spinner", view.isRefreshing());
        // The spinner calls its listener when the screen draws its settle animation's end, which
        // Robolectric does not draw; call it as the spinner does.
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private JsonArray serverFavourites() throws Exception {
        return new JsonParser().parse(http("GET", "?cityId=1", null)).getAsJsonArray();
    }

    /** Adds a favourite at the server with the body the app's add screens send. */
    private void serverAdd(String what, String stopId, String lineId, String type, String element) throws Exception {
        JsonObject body = new JsonObject();
        JsonObject stop = new JsonObject();
        stop.addProperty("id", stopId);
        JsonObject line = new JsonObject();
        line.addProperty("id", lineId);
        body.add("busStop", stop);
        body.add("busLine", line);
        body.addProperty("element", element);
        body.addProperty("type", type);
        body.addProperty("name", what.equals("place") ? type : "");
        http("POST", "?cityId=1", body.toString());
    }

    private String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/devices/user/" + USER_GUID + "/favorites" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
