/*
 * Robolectric tests that start the main activity, walk a user's way through search to one bus
 * line's detail screen and on to its timetable, quick alarm, route map, live bus map and the
 * metrobus map, and check the screens against a local BackendServer. The tests read back what the
 * server was asked and what it stored, such as line status readers, fast alarms and outrun bus
 * reads. Timed map refreshes are fired by advancing the main looper with idleFor, and settle is
 * called before a snapshot so pending work does not blur the before/after comparison. Network loss
 * is played by stopping the shared static server, and networkBack replaces it with a new one on
 * the same port, so any later server calls go to the new instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.Bus;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * The line's screens as a user reaches them from the app's start: the line detail (from search),
 * its quick alarm, route map and live bus, and the metrobus map of the drawer.
 */
public class LineDetailJobTest extends AppTestBase {

    /**
     * Expected first visible text of both the line detail and the live bus sheet: the line's code,
     * then its two ends.
     */
    private static final String LINE_10 = "10 Otogar - Üniversite Kampüsü";

    @Test
    public void lineFromSearchShowsItsStopsAndAnnouncementsAndOpensAStop() {
        // Logging in before startApp is what makes the announcement request carry USER_PHONE,
        // checked a few lines below; the logged-out test expects null instead.
        logIn();
        ActivityMain main = startApp();
        BusDetailFragment2 detail = openLineFromSearch(main, "10");

        List<String> texts = visibleTexts(detail.getView());
        assertEquals(LINE_10, texts.get(0));
        // The direction header names the destination of the line's first direction.
        assertTrue(texts.contains(app.getString(R.string.bu_detail_direction_x, "Üniversite Kampüsü")));
        // The level "3" announcement pops up on its own; the request carried the user's phone.
        AlertDialog warning = waitForDialog();
        // Texts are read from the whole decor view, so the message is found wherever the dialog
        // lays it out.
        List<String> warned = visibleTexts(warning.getWindow().getDecorView());
        assertTrue(warned.toString(), warned.contains("Fen Lisesi önündeki yol çalışması nedeniyle seferlerde 10 dakikaya varan gecikmeler olabilir."));
        // The second announcement is kept out of the pop-up, yet it is counted in the badge and
        // listed once the announcement row is tapped.
        assertFalse(warned.contains("Üniversite Kampüsü son durağında bekleme süresi 5 dakikadır."));
        assertEquals(USER_PHONE, last(server.lineStatusReaders()));
        warning.dismiss();
        // The badge counts both announcements, including the one that did not pop up.
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_busline_announcement_size)).getText().toString());
        clickOn(main, R.id.ll_busline_announcement);
        assertTrue(visibleTexts(waitForDialog().getWindow().getDecorView()).contains("Üniversite Kampüsü son durağında bekleme süresi 5 dakikadır."));

        // Favourite on, then off again, each confirmed by the server.
        String lineName = "Otogar - Üniversite Kampüsü";
        // The toast text is the line name without its code, a space, then the added or removed
        // string; waiting on the latest toast covers the server round trip.
        tapFavourite(detail);
        waitUntil("the favourite added", () -> (lineName + " " + app.getString(R.string.added_to_favs)).equals(ShadowToast.getTextOfLatestToast()));
        tapFavourite(detail);
        waitUntil("the favourite removed", () -> (lineName + " " + app.getString(R.string.removed_from_favs)).equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView stops = main.findViewById(R.id.recycler_bus_detail);
        // The first laid-out row; its shown name must match the BusStop handed to the stop screen
        // as the "busStop" argument.
        View row = stops.getChildAt(0);
        String stopName = ((TextView) row.findViewById(R.id.txt_line_name)).getText().toString();
        row.performClick();
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals(stopName, ((BusStop) stop.getArguments().getParcelable("busStop")).getName());
    }

    @Test
    public void withoutNetworkTheLineAndTheMetrobusMapLetTheUserGoOn() {
        // No logIn here, so this runs as a logged-out user.
        ActivityMain main = startApp();
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);
        search(main, "10");
        ListView results = main.findViewById(R.id.search_list);
        waitUntil("the search results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // The server is stopped only after the search results are in, so the search succeeds and
        // the line detail's own request is the one that fails.
        server.stop();
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        waitForScreen(main, BusDetailFragment2.class);
        waitUntil("the error message", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress view must be gone and the route button still usable, so
        // the user is not stuck on a spinner.
        assertEquals(View.GONE, main.findViewById(R.id.root_progress).getVisibility());
        assertTrue(main.findViewById(R.id.route_info).isEnabled());

        // Clearing the toasts keeps the next wait from matching the error toast already shown by
        // the line detail.
        ShadowToast.reset();
        // The bottom tab and then the drawer item lead to the metrobus map, whose load fails the
        // same way.
        clickOn(main, R.id.btm_area_4);
        drawer(main, R.id.nav_metrobus_stop);
        waitForScreen(main, MetrobusLineFragment.class);
        waitUntil("the error message", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.root_progress).getVisibility());
    }

    @Test
    public void theNearestStopIsScrolledIntoViewInEitherDirection() {
        // Next to the end of line 10's first direction, which is the start of its second.
        setDeviceLocation(41.0260, 29.0310);
        ActivityMain main = startApp();
        BusDetailFragment2 detail = openLineFromSearch(main, "10");
        RecyclerView stops = main.findViewById(R.id.recycler_bus_detail);

        // In the first direction this stop is the last one, so the list must have scrolled to its
        // end for the row to be wholly on screen.
        assertEquals("Üniversite Kampüsü", nearestRowOnScreen(stops));
        // Logged out, the announcement request carries no phone.
        assertNull(last(server.lineStatusReaders()));

        // A direction change installs a new adapter, so a different adapter object marks the
        // reload as done.
        RecyclerView.Adapter<?> before = stops.getAdapter();
        clickOn(main, R.id.txt_change);
        waitUntil("the other direction's stops", () -> stops.getAdapter() != before);
        assertTrue(visibleTexts(detail.getView()).contains(app.getString(R.string.bu_detail_direction_x, "Otogar")));
        assertEquals("Üniversite Kampüsü", nearestRowOnScreen(stops));
        // In the second direction the same stop starts the list, so the nearest row is adapter
        // position 0.
        assertEquals(0, stops.getChildAdapterPosition(stops.getChildAt(0)));
        assertEquals("Üniversite Kampüsü", ((TextView) stops.getChildAt(0).findViewById(R.id.txt_line_name)).getText().toString());

        clickOn(main, R.id.line_info);
        // The timetable opened while the second direction is shown receives ARRIVAL as its
        // "direction" argument.
        assertEquals(DIRECTION_TYPE.ARRIVAL, waitForScreen(main, TimeTableFragment.class).getArguments().getParcelable("direction"));
        main.onBackPressed();
        waitForScreen(main, BusDetailFragment2.class);
        // The list is looked up again instead of reusing stops, since a fragment's view can be
        // rebuilt when it returns from the back stack.
        RecyclerView shown = main.findViewById(R.id.recycler_bus_detail);
        waitUntil("the line's stops", () -> shown.getAdapter() != null);

        RecyclerView.Adapter<?> reversed = shown.getAdapter();
        clickOn(main, R.id.txt_change);
        waitUntil("the first direction again", () -> shown.getAdapter() != reversed);
        assertTrue(visibleTexts(detail.getView()).contains(app.getString(R.string.bu_detail_direction_x, "Üniversite Kampüsü")));
        assertEquals("Üniversite Kampüsü", nearestRowOnScreen(shown));

        // The quick alarm asks a logged-out user to log in first.
        clickOn(main, R.id.create_alarm);
        // A logged-out tap must not open the quick alarm dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof FastAlarmDialog);
    }

    @Test
    public void quickAlarmIsStoredAtTheServerAndTheUserIsTold() {
        logIn();
        ActivityMain main = startApp();
        openLineFromSearch(main, "10");
        // The automatic announcement pop-up is closed first, so the latest dialog taken below is
        // the alarm's.
        waitForDialog().dismiss();

        clickOn(main, R.id.create_alarm);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm instanceof FastAlarmDialog);
        Spinner stopChoice = alarm.findViewById(R.id.add_alarm_time);
        // Eight entries, one for each stop of the shown direction.
        waitUntil("the line's stops", () -> stopChoice.getAdapter() != null && stopChoice.getAdapter().getCount() == 8);
        // Picks the fourth stop; idling lets the spinner's selection reach the dialog before the
        // time is chosen.
        stopChoice.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The third time option is the one stored as "15", checked below.
        alarm.findViewById(R.id.time_third_item).performClick();
        // Counting before the tap lets the wait spot the new record whatever alarms the server
        // already holds.
        int before = server.fastAlarms(USER_GUID).size();
        alarm.findViewById(R.id.create_alarm).performClick();

        waitUntil("the alarm at the server", () -> server.fastAlarms(USER_GUID).size() > before);
        JsonObject stored = last(server.fastAlarms(USER_GUID));
        // The stored record names line id 1 and the stop chosen in the spinner.
        assertEquals(1, stored.getAsJsonObject("busLine").get("id").getAsInt());
        assertEquals(((Bus) stopChoice.getSelectedItem()).getBusStop().getId(), stored.getAsJsonObject("busStop").get("id").getAsInt());
        assertEquals("15", stored.get("alarmTime").getAsString());
        waitUntil("the success message", () -> app.getString(R.string.success_alarm).equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes itself after the success toast.
        assertFalse(alarm.isShowing());
    }

    @Test
    public void routeMapShowsTheOutrunWithOrWithoutBusesAndTheMetrobusStops() {
        ActivityMain main = startApp();
        openLineFromSearch(main, "10");
        clickOn(main, R.id.route_info);
        waitForScreen(main, BusMapFragment.class);
        // mapIn waits for the map fragment to be attached before the map's markers are read.
        GoogleMap map = mapIn(main.getSupportFragmentManager(), R.id.map_container);

        Spinner outruns = main.findViewById(R.id.spinner);
        waitUntil("the line's outruns", () -> outruns.getAdapter() != null);
        // Three outruns, with the outgoing one selected first.
        assertEquals(3, outruns.getAdapter().getCount());
        assertEquals("Otogar - Üniversite Kampüsü (Gidiş)", outruns.getSelectedItem());
        // 8 stops and the buses of the direction.
        waitUntil("stops and buses", () -> map.getMarkers().size() > 8);

        Spinner show = main.findViewById(R.id.spinner2);
        assertEquals(app.getString(R.string.show_all_buses), show.getSelectedItem());
        show.setSelection(1);
        // The second choice hides the buses, leaving exactly the 8 stop markers.
        waitUntil("the stops alone", () -> map.getMarkers().size() == 8);

        // The metrobus stops join the line's (a reload still on its way may draw them twice).
        clickOn(main, R.id.img_btn_hide_metro_bus_stops);
        waitUntil("the metrobus stops too", () -> map.getMarkers().size() >= 8 + 12);

        settle();
        // Snapshot of the drawn markers; after the 15 s period a redraw replaces them, so the
        // first old marker disappears.
        List<Marker> shown = map.getMarkers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil("the redraw after 15 s", () -> !map.getMarkers().contains(shown.get(0)) && map.getMarkers().size() >= 20);

        // A refresh that fails does not end refreshing: once the network is back, the next one comes.
        settle();
        // With the server down, the next 15 s refresh fails.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle();
        // The network is restored before the following period, whose redraw must still come.
        networkBack();
        List<Marker> before = map.getMarkers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil("the redraw after the failed one", () -> !map.getMarkers().contains(before.get(0)) && map.getMarkers().size() >= 20);

        // Leaving while a refresh is on its way ends refreshing: the gone screen asks for nothing more.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        main.onBackPressed();
        waitForScreen(main, BusDetailFragment2.class);
        settle();
        // Reads counted once the route map is left; two further 15 s periods must add none.
        int asked = server.outrunBusReads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals(asked, server.outrunBusReads());
    }

    @Test
    public void liveBusIsFollowedOnTheMapAndOpensEvaluationAndStops() {
        ActivityMain main = startApp();
        openLineFromSearch(main, "10");
        LiveBusInfoFragment live = openLiveBus(main);
        String doorNo = live.getArguments().getString("doorNo");
        // Door numbers of live buses here start with "A-".
        assertTrue(doorNo, doorNo.startsWith("A-"));
        waitUntil("the info sheet", () -> visibleTexts(live.getView()).contains(app.getString(R.string.door_no) + ": " + doorNo));
        assertEquals(LINE_10, visibleTexts(live.getView()).get(0));

        // Leaving while the 8 s refresh is on its way does not bring the app down.
        mapIn(main.getSupportFragmentManager(), R.id.map_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        main.onBackPressed();
        waitForScreen(main, BusDetailFragment2.class);
        settle();

        // The line's 8 stops and the bus, drawn at the latest on the 8 s refresh.
        openLiveBus(main);
        GoogleMap map = mapIn(main.getSupportFragmentManager(), R.id.map_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Nine markers: the line's 8 stops and the one followed bus.
        waitUntil("stops and bus", () -> map.getMarkers().size() == 9);
        // Refreshing goes on every 8 s; a failed one warns the user and refreshing still goes on.
        settle();
        List<Marker> drawn = map.getMarkers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // A later refresh redraws every marker, so the first old one is gone while the count stays
        // 9.
        waitUntil("the next refresh", () -> !map.getMarkers().contains(drawn.get(0)) && map.getMarkers().size() == 9);
        settle();
        // With the server down, the next 8 s refresh fails and must raise the live bus warning
        // dialog.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.warning_message_live_bus_info)));
        ShadowDialog.getLatestDialog().dismiss();
        networkBack();
        // Markers before the restored refresh; their replacement shows refreshing resumed.
        List<Marker> stale = map.getMarkers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil("the refresh after the failed one", () -> !map.getMarkers().contains(stale.get(0)) && map.getMarkers().size() == 9);
        clickOn(main, R.id.img_btn_hide_metro_bus_stops);
        // Exactly 12 metrobus stops are added here, unlike the route map's lower bound.
        waitUntil("the metrobus stops too", () -> map.getMarkers().size() == 9 + 12);

        // The marker at index 1 is taken as a stop: the first text of its info window is the name
        // expected on the stop screen.
        Marker stopMarker = map.getMarkers().get(1);
        map.clickMarker(stopMarker);
        String stopName = visibleTexts(map.getInfoWindowView()).get(0);
        map.clickInfoWindow(stopMarker);
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals(stopName, ((BusStop) stop.getArguments().getParcelable("busStop")).getName());

        main.onBackPressed();
        // Going back returns to the live bus screen, whose first toolbar item opens the
        // evaluation.
        Toolbar toolbar = waitForScreen(main, LiveBusInfoFragment.class).getActiveToolbar();
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        EvaluationFragment evaluation = waitForScreen(main, EvaluationFragment.class);
        // The evaluation receives the line code, the line name without code and the followed bus's
        // door number.
        assertEquals("10", evaluation.getArguments().getString("lineCode"));
        assertEquals("Otogar - Üniversite Kampüsü", evaluation.getArguments().getString("lineName"));
        assertEquals(doorNo, evaluation.getArguments().getString("doorNo"));
    }

    @Test
    public void metrobusMapFromTheDrawerOpensAStop() {
        ActivityMain main = startApp();
        waitForScreen(main, MainFragment.class);
        // The stops come also to a user who has not allowed location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        clickOn(main, R.id.btm_area_4);
        drawer(main, R.id.nav_metrobus_stop);
        MetrobusLineFragment metrobus = waitForScreen(main, MetrobusLineFragment.class);
        GoogleMap map = mapIn(metrobus.getChildFragmentManager(), R.id.map_container_bus_detail);

        // The same 12 metrobus stops that are added on the line maps, each titled with "Metrobüs".
        waitUntil("the metrobus stops", () -> map.getMarkers().size() == 12);
        for (Marker marker : map.getMarkers()) {
            assertTrue(marker.getTitle(), marker.getTitle().contains("Metrobüs"));
        }
        // Any stop works; its title must reach the stop screen as the BusStop's name.
        Marker marker = map.getMarkers().get(2);
        map.clickMarker(marker);
        map.clickInfoWindow(marker);
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals(marker.getTitle(), ((BusStop) stop.getArguments().getParcelable("busStop")).getName());
    }

    // ----- how a user gets there -----

    /** Home tile "search", the keyword, the first hit: the line detail once its stops are shown. */
    private static BusDetailFragment2 openLineFromSearch(ActivityMain main, String keyword) {
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);
        search(main, keyword);
        ListView results = main.findViewById(R.id.search_list);
        waitUntil("the search results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Clicks the first hit by passing the adapter's view for position 0 to the list.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        BusDetailFragment2 detail = waitForScreen(main, BusDetailFragment2.class);
        RecyclerView stops = main.findViewById(R.id.recycler_bus_detail);
        // Waiting for at least one stop means callers can read the rows right away.
        waitUntil("the line's stops", () -> stops.getAdapter() != null && stops.getAdapter().getItemCount() > 0);
        return detail;
    }

    /** The live bus icon of the first stop row that has one. */
    private static LiveBusInfoFragment openLiveBus(ActivityMain main) {
        RecyclerView stops = main.findViewById(R.id.recycler_bus_detail);
        waitUntil("the line's stops", () -> stops.getAdapter() != null);
        // Rows are tried in order until the live bus screen is current; rows whose icon opens
        // nothing just move the loop on.
        for (int i = 0; !(currentFragment(main) instanceof LiveBusInfoFragment); i++) {
            // Scrolling and idling bind the row's view holder, so findViewHolderForAdapterPosition
            // has a view to click.
            stops.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            stops.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.bus_detail_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return waitForScreen(main, LiveBusInfoFragment.class);
    }

    /** The name on the row marked nearest, once the list has scrolled; that row must be wholly on screen. */
    private static String nearestRowOnScreen(RecyclerView stops) {
        // Two seconds of idling give the list time to finish scrolling to the nearest row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String nearest = stops.getContext().getString(R.string.close_stop);
        for (int i = 0; i < stops.getChildCount(); i++) {
            View row = stops.getChildAt(i);
            // The nearest row is the only one whose txt_near shows the close_stop text.
            if (nearest.contentEquals(((TextView) row.findViewById(R.id.txt_near)).getText())) {
                // Wholly on screen means top at or below 0 and bottom within the list's height.
                assertTrue("the nearest row is on screen", row.getTop() >= 0 && row.getBottom() <= stops.getHeight());
                return ((TextView) row.findViewById(R.id.txt_line_name)).getText().toString();
            }
        }
        // Null when no laid-out row is marked, which fails the callers' assertEquals.
        return null;
    }

    private static void tapFavourite(BusDetailFragment2 detail) {
        Toolbar toolbar = detail.getActiveToolbar();
        // The first toolbar menu item toggles the favourite; each call flips it once.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
    }

    /** The network comes back: a server at the same address, fresh from its data file. */
    private static void networkBack() {
        // The greedy pattern strips everything up to the last colon, so a URL ending ":8080"
        // leaves "8080"; the new server takes over the static field that later checks read.
        server = BackendServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
    }

    private static AlertDialog waitForDialog() {
        // Waits for an AlertDialog that is actually showing, not one already dismissed.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static GoogleMap mapIn(FragmentManager fragments, int id) {
        // The map fragment must exist, have a view and be attached before its map is handed back.
        waitUntil("the map on screen", () -> fragments.findFragmentById(id) instanceof SupportMapFragment
                && fragments.findFragmentById(id).getView() != null && fragments.findFragmentById(id).getView().isAttachedToWindow());
        return mapOf(fragments.findFragmentById(id));
    }
}
