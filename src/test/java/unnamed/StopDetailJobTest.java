/*
 * Walks a user through the stop detail screen, reached from home via search, against the backend
 * replacement. It checks lines, arrivals, occupancy colours, announcements, the banner, waiting
 * reports, onward navigation, favourites, line filtering and offline behaviour. openStop and
 * searchAndOpen do the navigation and hand back the fragment only once arrivals are listed and the
 * progress view is gone, so every check after them runs on a loaded screen. The other private
 * helpers read the fragment's view tree: arrival rows come from the list_bus_line RecyclerView and
 * line codes from the grid that is the line pager's first child. The occupancy colour is read from
 * CircleView's private paint field by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.customviews.CircleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Stop detail: reached from home through the search screen, against the backend replacement. */
public class StopDetailJobTest extends AppTestBase {

    /** Stop 100601 "Fen Lisesi": lines 10 and R1, two announcements; stop 100501: lines 10, 14, R1, none. */
    private static final String STOP = "100601";
    /**
     * The stop's id as the server's favourites and FavoritesSync hold it, while STOP is the code
     * typed into search. The favourite test opens the stop by STOP and waits on STOP_ID.
     */
    private static final String STOP_ID = "4";

    @Test
    public void aStopFromSearchShowsItsLinesArrivalsAnnouncementsAndBannerAndTakesAWaitingReport() {
        logIn();
        ActivityMain main = startApp();
        StopDetailFragment stop = openStop(main, STOP);
        View root = stop.getView();

        List<String> texts = visibleTexts(root);
        // The header's first three texts are the stop name, a second line and a text ending in the
        // stop code.
        assertEquals("Fen Lisesi", texts.get(0));
        assertTrue(texts.get(1).contains("Üniversite Kampüsü"));
        assertTrue(texts.get(2).endsWith(STOP));
        // The stop's lines, its announcements and its banner each come in an answer of their own.
        waitUntil("the stop's lines", () -> !gridCodes(root).isEmpty());
        assertEquals(List.of("10", "R1"), gridCodes(root));
        View bus = row(root, "A-1004");
        // The row of bus A-1004 shows its arrival through the R.string.min format filled with 2.
        assertTrue(visibleTexts(bus).contains(app.getString(R.string.min, 2)));
        // The bus's occupancy (10 of 100) colours its circles "empty"; A-1001's (42) "not full".
        assertEquals(app.getResources().getColor(R.color.bus_empty_color), circleColor(bus));
        assertEquals(app.getResources().getColor(R.color.bus_not_full_color), circleColor(row(root, "A-1001")));

        // Two announcements, as the class comment gives for this stop. Tapping the button opens
        // them in a dialog whose texts include the R1 notice and 10.
        assertEquals("2", announcementCount(root));
        root.findViewById(R.id.ll_stops_announcement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> popup = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(popup.contains("R1 seferleri bu durakta kısa süreli duruş yapmaktadır."));
        assertTrue(popup.contains("10"));
        ShadowDialog.getLatestDialog().dismiss();

        View banner = root.findViewById(R.id.stop_details_ad);
        // The banner comes in its own answer, so it is waited for before the tap. The tap opens
        // the banner image's URL at the server in a VIEW intent.
        waitUntil("the banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "/images/banner_yesilkent.png", link.getDataString());

        // The report count before the tap is the index of the new report, so the check reads
        // exactly the one this tap sent.
        int reports = server.passengerWaitingReports().size();
        row(root, "A-3001").findViewById(R.id.img_btn_waiting_stop).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the MaterialDialog sends the report. The wait ends when a different dialog,
        // the server's answer, is the latest one.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the waiting report's answer", () -> ShadowDialog.getLatestDialog() != ask);
        assertEquals(reports + 1, server.passengerWaitingReports().size());
        String report = server.passengerWaitingReports().get(reports).toString();
        // The report must carry the stop code, the row's line R1 and door A-3001, and the
        // logged-in user's phone.
        for (String part : new String[]{"\"stopCode\":\"100601\"", "\"lineCode\":\"R1\"", "\"doorNo\":\"A-3001\"", USER_PHONE})
            assertTrue(report, report.contains(part));
        // The answer dialog's first text names the bus.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).contains("A-3001"));
    }

    @Test
    public void theStopOpensTheLiveBusTheLineAndTheMap() {
        ActivityMain main = startApp();
        StopDetailFragment stop = openStop(main, STOP);

        // Tapping the bus image, not the row, opens the live bus screen with the row's door number
        // and line code as arguments.
        row(stop.getView(), "A-1004").findViewById(R.id.img_bus).performClick();
        LiveBusInfoFragment liveBus = waitForScreen(main, LiveBusInfoFragment.class);
        assertEquals("A-1004", liveBus.getArguments().getString("doorNo"));
        assertEquals("10", liveBus.getArguments().getString("lineCode"));

        // After back, the stop fragment is looked up afresh and waited on until its arrivals show.
        // The returned reference replaces the old one before the next row is found.
        stop = back(main);
        // Tapping the row itself opens the line detail, which carries the row's line in a
        // LiveBusLine parcelable.
        row(stop.getView(), "A-3001").performClick();
        BusDetailFragment2 line = waitForScreen(main, BusDetailFragment2.class);
        LiveBusLine picked = line.getArguments().getParcelable("liveBusLine");
        assertEquals("R1", picked.getLine().getCode());

        stop = back(main);
        // The show-on-map item opens a map with exactly one marker, titled with the stop's name.
        menu(stop, R.id.icon_showonmap);
        StopMapFragment map = waitForScreen(main, StopMapFragment.class);
        List<Marker> markers = markers(map);
        assertEquals(1, markers.size());
        assertEquals("Fen Lisesi", markers.get(0).getTitle());
    }

    @Test
    public void theFavouriteToggleFollowsTheServerAndTheShowcaseShowsOnce() {
        logIn();
        ActivityMain main = startApp();
        StopDetailFragment stop = openStop(main, STOP);
        // The first-time favourite prompt counts 1 on the first visit and still counts 1 after the
        // stop is reopened.
        assertEquals("the first-time favourite prompt", 1, prompts(main.getWindow().getDecorView()));
        assertEquals(app.getString(R.string.action_favorites_add), menuItem(stop, R.id.icon_favori).getTitle());

        menu(stop, R.id.icon_favori);
        // The menu title is checked once the server holds the favourite, and the local
        // FavoritesSync copy is waited on separately.
        waitUntil("the favourite at the server", () -> serverFavoriteStops().contains(STOP_ID));
        assertEquals(app.getString(R.string.action_favorites_remove), menuItem(stop, R.id.icon_favori).getTitle());
        waitUntil("the favourites synced", () -> FavoritesSync.hasBusStop(STOP_ID));

        // Opened again, the stop shows as a favourite and the toggle removes that very favourite.
        main.onBackPressed();
        stop = searchAndOpen(main, STOP);
        assertEquals("the prompt shows once", 1, prompts(main.getWindow().getDecorView()));
        assertEquals(app.getString(R.string.action_favorites_remove), menuItem(stop, R.id.icon_favori).getTitle());
        menu(stop, R.id.icon_favori);
        waitUntil("the favourite removed at the server", () -> !serverFavoriteStops().contains(STOP_ID));
        // String.valueOf turns a missing toast into the text null, so the wait keeps polling
        // instead of failing on null.
        waitUntil("the removal said", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(app.getString(R.string.removed_from_favs)));
        waitUntil("the favourites synced", () -> !FavoritesSync.hasBusStop(STOP_ID));
        assertEquals(app.getString(R.string.action_favorites_add), menuItem(stop, R.id.icon_favori).getTitle());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInAndAStopWithoutAnnouncementsSaysSo() {
        ActivityMain main = startApp();
        StopDetailFragment stop = openStop(main, "100501");

        // Logged out, the waiting button is hidden on the rows. The favourite item brings up a
        // login dialog while its title stays on add.
        assertEquals(View.GONE, row(stop.getView(), "A-1001").findViewById(R.id.img_btn_waiting_stop).getVisibility());
        menu(stop, R.id.icon_favori);
        AlertDialog login = loginDialog();
        assertEquals(app.getString(R.string.action_favorites_add), menuItem(stop, R.id.icon_favori).getTitle());
        login.dismiss();

        // Stop 100501 has no announcements: the count reads 0, and the tap shows the
        // empty-announcement message.
        assertEquals("0", announcementCount(stop.getView()));
        stop.getView().findViewById(R.id.ll_stops_announcement).performClick();
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.empty_announcement_dialog_message), ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theLineFilterHoldsOverPullToRefreshAndShake() {
        // Shaking is made available before the app starts, so shake below can reload the arrivals.
        canShake();
        ActivityMain main = startApp();
        StopDetailFragment stop = openStop(main, "100501");
        View root = stop.getView();
        assertEquals(List.of("10", "14", "R1"), lineCodesListed(root));

        // Grid taps toggle lines in and out of the filter. All three are listed unfiltered, then
        // 14 alone, then 14 and R1, then R1 alone once 14 is tapped again.
        tapGridLine(root, "14");
        assertEquals(List.of("14"), lineCodesListed(root));
        tapGridLine(root, "R1");
        assertEquals(List.of("14", "R1"), lineCodesListed(root));
        tapGridLine(root, "14");
        assertEquals(List.of("R1"), lineCodesListed(root));

        // The adapter in place before the pull marks the old list, so a different adapter instance
        // means the arrivals were reloaded. The filter must still show only R1.
        RecyclerView.Adapter<?> shown = ((RecyclerView) root.findViewById(R.id.list_bus_line)).getAdapter();
        pullDown(root.findViewById(R.id.swipeRefreshLayout));
        waitUntil("the arrivals reloaded", () -> ((RecyclerView) root.findViewById(R.id.list_bus_line)).getAdapter() != shown);
        assertEquals(List.of("R1"), lineCodesListed(root));

        // The same check for a shake, against the adapter the pull left.
        RecyclerView.Adapter<?> pulled = ((RecyclerView) root.findViewById(R.id.list_bus_line)).getAdapter();
        shake();
        waitUntil("the arrivals reloaded on shake", () -> ((RecyclerView) root.findViewById(R.id.list_bus_line)).getAdapter() != pulled);
        assertEquals(List.of("R1"), lineCodesListed(root));
    }

    @Test
    public void aStopWithFiveLinesShowsThemAllInTheGridAndTheFifthFilters() {
        ActivityMain main = startApp();
        View root = openStop(main, "100101").getView();
        waitUntil("the stop's lines", () -> !gridCodes(root).isEmpty());
        assertEquals(List.of("11A", "14", "22K", "R1", "30"), gridCodes(root));

        tapGridLine(root, "30");
        assertEquals(List.of("30"), lineCodesListed(root));
    }

    @Test
    public void withoutNetworkTheStopSaysSoAndStaysUsable() {
        logIn();
        ActivityMain main = startApp();
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);
        // The search runs while the server is up. Only the tap on the result comes after it stops,
        // so the stop screen opens and its own loads fail.
        search(main, STOP);
        ListView results = main.findViewById(R.id.search_list);
        waitUntil("search results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);

        server.stop();
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        View root = stop.getView();
        waitUntil("the failure said", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress view is gone and the list is enabled again, so the screen
        // is not left blocked.
        assertEquals(View.GONE, root.findViewById(R.id.root_progress).getVisibility());
        assertTrue("the screen takes input again", root.findViewById(R.id.list_bus_line).isEnabled());

        // A favourite that cannot be saved is not shown as saved.
        ShadowToast.reset();
        // The toast record was reset first, so the wait passes only on the favourite's own
        // failure. The title must stay on add.
        menu(stop, R.id.icon_favori);
        waitUntil("the failure said", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.action_favorites_add), menuItem(stop, R.id.icon_favori).getTitle());
    }

    // ----- the user's hands -----

    /** From home: the search tile, the stop code typed, the stop's result tapped; returns once the arrivals show. */
    private StopDetailFragment openStop(ActivityMain main, String code) {
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.rl_main_search_button);
        return searchAndOpen(main, code);
    }

    /**
     * Waits for the search screen, types the code, waits for at least one result and taps the
     * first, taking it to be the stop. The result view is built from the adapter because
     * performItemClick takes a view for position 0.
     */
    private StopDetailFragment searchAndOpen(ActivityMain main, String code) {
        waitForScreen(main, SearchFragment.class);
        search(main, code);
        ListView results = main.findViewById(R.id.search_list);
        waitUntil("search results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        return arrivalsShown(waitForScreen(main, StopDetailFragment.class));
    }

    private StopDetailFragment arrivalsShown(StopDetailFragment stop) {
        // Ready means the view exists, at least one arrival row is attached and the progress view
        // is gone. A stop without arrivals would never pass this wait.
        waitUntil("the arrivals", () -> stop.getView() != null
                && ((RecyclerView) stop.getView().findViewById(R.id.list_bus_line)).getChildCount() > 0
                && stop.getView().findViewById(R.id.root_progress).getVisibility() == View.GONE);
        return stop;
    }

    /**
     * The fragment is looked up again after back and returned only once its arrivals show. Callers
     * replace their old reference with it.
     */
    private StopDetailFragment back(ActivityMain main) {
        main.onBackPressed();
        return arrivalsShown(waitForScreen(main, StopDetailFragment.class));
    }

    private static MenuItem menuItem(StopDetailFragment stop, int id) {
        return ((Toolbar) stop.getView().findViewById(R.id.toolbar_multiple)).getMenu().findItem(id);
    }

    /**
     * performIdentifierAction fires the item as a tap would. Idling the main looper then runs what
     * the tap posted before the caller checks the result.
     */
    private static void menu(StopDetailFragment stop, int id) {
        ((Toolbar) stop.getView().findViewById(R.id.toolbar_multiple)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number on the announcements button, once the stop's announcements have come. */
    private static String announcementCount(View root) {
        TextView count = root.findViewById(R.id.txt_stop_announcement_size);
        // Any non-empty text ends the wait, so a stop without announcements returns its count of 0
        // too.
        waitUntil("the announcements", () -> count.getText().length() > 0);
        return count.getText().toString();
    }

    /** The arrival row showing that door number. */
    private static View row(View root, String doorNo) {
        RecyclerView list = root.findViewById(R.id.list_bus_line);
        // Only rows attached to the RecyclerView are scanned, and the first row with a text ending
        // in the door number wins. If none matches, the test fails with the texts seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String text : visibleTexts(list.getChildAt(i)))
                if (text.endsWith(doorNo)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + doorNo + " in " + visibleTexts(list));
    }

    private static List<String> lineCodesListed(View root) {
        RecyclerView list = root.findViewById(R.id.list_bus_line);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            codes.add(((TextView) list.getChildAt(i).findViewById(R.id.item_busline_code)).getText().toString());
        return codes;
    }

    private static GridView grid(View root) {
        // The grid is taken as the pager's first child, so only the lines on its first page are
        // read.
        return (GridView) ((ViewPager) root.findViewById(R.id.busline_view_pager)).getChildAt(0);
    }

    private static List<String> gridCodes(View root) {
        return visibleTexts(grid(root));
    }

    private static void tapGridLine(View root, String code) {
        GridView grid = grid(root);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Matches the code exactly and clicks with the child index as both position and id. It
            // then idles so the filtered list is redrawn before returning.
            if (code.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no line " + code + " in the grid");
    }

    /** The colour the occupancy circles of a row are painted in, once the occupancy has come. */
    private static int circleColor(View row) {
        // Gray is taken as the colour before the occupancy arrives. Any other colour ends the
        // wait, and the colour is then read again for the result.
        waitUntil("the occupancy colour", () -> paintColor(row.findViewById(R.id.circle_first)) != Color.GRAY);
        return paintColor(row.findViewById(R.id.circle_first));
    }

    private static int paintColor(CircleView circle) {
        try {
            // The colour is held only in the private paint field, so it is read by reflection. A
            // reflective failure becomes an AssertionError and fails the test.
            Field paint = CircleView.class.getDeclaredField("paint");
            paint.setAccessible(true);
            return ((Paint) paint.get(circle)).getColor();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Marker> markers(StopMapFragment map) {
        // The map is the child fragment at map_container_bus_detail, and the wait lasts until it
        // holds at least one marker.
        GoogleMap shown = mapOf(map.getChildFragmentManager().findFragmentById(R.id.map_container_bus_detail));
        waitUntil("the map's markers", () -> !shown.getMarkers().isEmpty());
        return shown.getMarkers();
    }

    /** The ids of the stops among the logged-in user's favourites at the server. */
    private static List<String> serverFavoriteStops() {
        List<String> ids = new ArrayList<>();
        // Only favourites whose busStop is a JSON object are counted. The id is read as a string,
        // so a numeric id still compares with STOP_ID.
        for (JsonElement favorite : serverFavourites())
            if (favorite.getAsJsonObject().has("busStop") && favorite.getAsJsonObject().get("busStop").isJsonObject())
                ids.add(favorite.getAsJsonObject().getAsJsonObject("busStop").get("id").getAsString());
        return ids;
    }
}
