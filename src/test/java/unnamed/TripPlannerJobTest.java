package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoPathData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoRouteData;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip planner (home tile): choosing the two points, the time and the optimisation, the
 * itineraries found, and one itinerary's legs on the map and in the step list.
 */
@Config(qualifiers = "h1400dp")
public class TripPlannerJobTest extends AppTestBase {

    /** The stop 100901 "Üniversite Kampüsü", across town from the device. */
    static final double CAMPUS_LAT = 41.0262;
    static final double CAMPUS_LON = 29.0318;
    static final String DATE = "04-03-2030";

    @Test
    public void plansATripFromMyLocationToASearchedStop() {
        ActivityMain main = startApp();
        HowToGoFragment2 planner = openPlanner(main);
        assertEquals(app.getString(R.string.my_location), text(main, R.id.how2go_beginnig));

        chooseBySearch(main, R.id.selected_arravial, "Kampüsü", "Üniversite Kampüsü");
        assertEquals("Üniversite Kampüsü", text(main, R.id.how2go_arravial));
        pickTime(main, 8, 30, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.departure) + " - 08:30", text(main, R.id.how2go_time));

        List<List<String>> cards = findRoutes(main);

        // The cards are the answer the server gives to this trip at this time, in its order.
        List<How2GoRouteData> expected = serverRoutes(DEVICE_LAT, DEVICE_LON, CAMPUS_LAT, CAMPUS_LON, false, "time");
        assertEquals(expected.size(), cards.size());
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(cards.get(i).toString(), cards.get(i).get(0 + legCodes(expected.get(i))).startsWith(clock(main, expected.get(i))));
            assertTrue(cards.get(i).contains(expected.get(i).walkDistance + " " + app.getString(R.string.mt)));
        }
        assertEquals("MB", cards.get(0).get(0));
    }

    @Test
    public void pointsComeFromFavouritesTheMapAndTheSwap() {
        logIn();
        // A favourite place ("Spor Salonu") and stop (Fen Lisesi), stored as the app stores them.
        serverAddFavourite("Spor Salonu", "", "", "Spor Salonu", "41.011;28.995");
        serverAddFavourite("busStop", "4", "", "", "");
        ActivityMain main = startApp();
        openPlanner(main);

        // The search screens offer the user's favourite stops first, then places.
        List<View> favourites = openFavourites(main, R.id.selected_begining);
        assertEquals("Fen Lisesi", visibleTexts(favourites.get(0)).get(0));
        assertEquals("SPOR SALONU", visibleTexts(last(favourites)).get(0));
        last(favourites).performClick();
        HowToGoFragment2 planner = waitForScreen(main, HowToGoFragment2.class);
        assertEquals("Spor Salonu", text(main, R.id.how2go_beginnig));
        openFavourites(main, R.id.selected_arravial).get(0).performClick();
        waitForScreen(main, HowToGoFragment2.class);
        assertEquals("Fen Lisesi", text(main, R.id.how2go_arravial));
        GoogleMap map = mapOf(planner.getChildFragmentManager().findFragmentById(R.id.how2go_map));
        assertNear(new LatLng(41.011, 28.995), map.getMarkers().get(0).getPosition());
        assertNear(new LatLng(41.0112, 28.9962), map.getMarkers().get(1).getPosition());

        // A long press on the map offers the point as start or destination.
        map.longClickMap(new LatLng(CAMPUS_LAT, CAMPUS_LON));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", text(main, R.id.how2go_arravial));

        clickOn(main, R.id.lineer_how2go_change);
        assertEquals("B", text(main, R.id.how2go_beginnig));
        assertEquals("Spor Salonu", text(main, R.id.how2go_arravial));
        assertNear(new LatLng(CAMPUS_LAT, CAMPUS_LON), map.getMarkers().get(0).getPosition());
        // The camera frames the two points chosen now, not those they replaced.
        assertNear(new LatLng((CAMPUS_LAT + 41.011) / 2, (CAMPUS_LON + 28.995) / 2), map.getCameraPosition().target);

        pickTime(main, 8, 30, DialogInterface.BUTTON_NEGATIVE);
        List<List<String>> cards = findRoutes(main);
        List<How2GoRouteData> expected = serverRoutes(CAMPUS_LAT, CAMPUS_LON, 41.011, 28.995, false, "time");
        assertEquals(expected.size(), cards.size());
        assertTrue(cards.get(0).toString(), cards.get(0).get(legCodes(expected.get(0))).startsWith(clock(main, expected.get(0))));
    }

    @Test
    public void aKeywordMatchingOnlyPlacesListsThemAndThePlacePickedBecomesThePoint() {
        ActivityMain main = startApp();
        HowToGoFragment2 planner = openPlanner(main);
        chooseBySearch(main, R.id.selected_arravial, "Rektörlüğü", "Üniversite Rektörlüğü");
        assertEquals("Üniversite Rektörlüğü", text(main, R.id.how2go_arravial));
        GoogleMap map = mapOf(planner.getChildFragmentManager().findFragmentById(R.id.how2go_map));
        assertNear(new LatLng(41.027, 29.031), last(map.getMarkers()).getPosition());
    }

    @Test
    public void myLocationArrivesWhileTheSearchScreenIsOpen() {
        // The app started with location off, so it knows no position yet.
        switchLocation(app, false);
        ActivityMain main = startApp();
        // It asked for the permission (held already) and to turn location on, which the user
        // declined; later the user turned location on outside the app.
        main.onRequestPermissionsResult(ActivityMain.REQUEST_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        main.onActivityResult(1, Activity.RESULT_CANCELED, null);
        setDeviceLocation(DEVICE_LAT, DEVICE_LON);
        openPlanner(main);
        assertEquals(app.getString(R.string.choose), text(main, R.id.how2go_beginnig));

        clickOn(main, R.id.selected_begining);
        waitForScreen(main, HowToGoSearchFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        clickOn(main, R.id.rel_how2gosearch_my_location);

        assertFalse(ShadowToast.showedToast(app.getString(R.string.location_not_found)));
        waitForScreen(main, HowToGoFragment2.class);
        assertEquals(app.getString(R.string.my_location), text(main, R.id.how2go_beginnig));
    }

    @Test
    public void anItineraryShowsItsLegsOnTheMapAndAsSteps() {
        ActivityMain main = startApp();
        planTo(main, "Kampüsü", "Üniversite Kampüsü");
        RecyclerView routes = main.findViewById(R.id.recyclerView_how2go_route_list);
        routes.getChildAt(0).performClick();

        RouteDetailFragment detail = waitForScreen(main, RouteDetailFragment.class);
        GoogleMap map = mapOf(detail.getChildFragmentManager().findFragmentById(R.id.draw_route));
        shadowOf(Looper.getMainLooper()).idle();
        // Walk to the metrobus, ride it, walk to the stop: each leg drawn in its colour along its
        // decoded points (the last leg is drawn once more for the arrival row).
        List<Polyline> lines = map.getPolylines();
        int walk = ContextCompat.getColor(app, R.color.walk_color);
        int metrobus = ContextCompat.getColor(app, R.color.metrobus_color);
        assertEquals(4, lines.size());
        assertEquals(walk, lines.get(0).getColor());
        assertEquals(metrobus, lines.get(1).getColor());
        assertEquals(walk, lines.get(2).getColor());
        assertNear(new LatLng(DEVICE_LAT, DEVICE_LON), lines.get(0).getPoints().get(0));
        assertNear(new LatLng(41.0058, 28.9795), lines.get(1).getPoints().get(0));
        assertNear(new LatLng(41.0275, 29.0335), last(lines.get(1).getPoints()));
        assertNear(new LatLng(CAMPUS_LAT, CAMPUS_LON), last(lines.get(2).getPoints()));
        assertEquals(4 + 2, map.getMarkers().size());

        List<String> shown = steps(detail);
        assertTrue(shown.toString(), shown.contains("MB - " + "Organize Sanayi - Üniversite Kampüsü " + app.getString(R.string.get_on_the_metrobus)));
        assertTrue(shown.toString(), shown.contains("3 " + app.getString(R.string.stop)));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.arrive_at_target)));
        assertEquals("Üniversite Kampüsü", last(shown));
        // Away to another screen and back: the same steps, each once.
        drawer(main, R.id.nav_iett_about);
        main.onBackPressed();
        assertEquals(shown, steps(waitForScreen(main, RouteDetailFragment.class)));

        // Back on the planner, the same itineraries at the same time, and their legend.
        main.onBackPressed();
        waitForScreen(main, HowToGoFragment2.class);
        waitUntil("the itineraries again", () -> routes(main).getChildCount() > 0);
        assertEquals(app.getString(R.string.departure) + " - 08:30", text(main, R.id.how2go_time));
        clickOn(main, R.id.rel_route_info);
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        assertTrue(visibleTexts(legend.getWindow().getDecorView()).contains(app.getString(R.string.legend_dialog_title)));
    }

    @Test
    public void theTimeModeAndTheOptimisationShapeTheSearch() {
        ActivityMain main = startApp();
        openPlanner(main);

        // Without a destination no search runs.
        clickOn(main, R.id.btn_how2go_route);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.how2go_error_endnig), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.include_route).getVisibility());
        alert.dismiss();

        chooseBySearch(main, R.id.selected_arravial, "Kampüsü", "Üniversite Kampüsü");
        // "Arrive by" 08:30: itineraries that reach the stop by then.
        pickTime(main, 8, 30, DialogInterface.BUTTON_POSITIVE);
        assertTrue(text(main, R.id.how2go_time).startsWith(app.getString(R.string.arrivalTime)));
        List<List<String>> cards = findRoutes(main);
        List<How2GoRouteData> expected = serverRoutes(DEVICE_LAT, DEVICE_LON, CAMPUS_LAT, CAMPUS_LON, true, "time");
        assertEquals(expected.size(), cards.size());
        assertTrue(cards.get(0).toString(), cards.get(0).get(legCodes(expected.get(0))).startsWith(clock(main, expected.get(0))));

        // The "less walking" tab asks again, for the least walking first.
        clickOn(main, R.id.how2go_tab2);
        List<How2GoRouteData> walkFirst = serverRoutes(DEVICE_LAT, DEVICE_LON, CAMPUS_LAT, CAMPUS_LON, true, "walk");
        waitUntil("the reordered itineraries", () -> routeCards(main).size() == walkFirst.size()
                && routeCards(main).get(0).contains(walkFirst.get(0).walkDistance + " " + app.getString(R.string.mt)));
        assertFalse(walkFirst.get(0).walkDistance == expected.get(0).walkDistance);

        // From an itinerary to the home screen and the planner again: the time kept is still the
        // time to arrive by, for the destination then pressed on the map.
        routes(main).getChildAt(0).performClick();
        waitForScreen(main, RouteDetailFragment.class);
        clickOn(main, R.id.btm_area_1);
        HowToGoFragment2 planner = openPlanner(main);
        assertEquals(app.getString(R.string.arrivalTime) + " - 08:30", text(main, R.id.how2go_time));
        mapOf(planner.getChildFragmentManager().findFragmentById(R.id.how2go_map)).longClickMap(new LatLng(CAMPUS_LAT, CAMPUS_LON));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        cards = findRoutes(main);
        assertTrue(cards.get(0).toString(), cards.get(0).get(legCodes(expected.get(0))).startsWith(clock(main, expected.get(0))));
    }

    @Test
    @Config(qualifiers = "h560dp")
    public void aCardScrolledBackShowsTheLegsOfItsOwnItinerary() {
        ActivityMain main = startApp();
        planTo(main, "Belediye", "Belediye Sarayı");
        List<How2GoRouteData> expected = serverRoutes(DEVICE_LAT, DEVICE_LON, 41.0032, 29.0058, false, "time");
        // The user moves down and up the list; cards leaving the screen are reused for others.
        RecyclerView list = routes(main);
        for (int to : new int[]{2, expected.size() + 1, 0, 3}) {
            list.scrollToPosition(to);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                if (card.findViewById(R.id.txt_how2go_time) == null) continue;
                List<How2GoPathData> path = expected.get(list.getChildAdapterPosition(card)).path;
                List<String> legs = new ArrayList<>();
                List<String> shown = new ArrayList<>();
                int[] slots = {R.id.img_how2go_route1, R.id.img_how2go_route2, R.id.img_how2go_route3, R.id.img_how2go_route4, R.id.img_how2go_route5};
                for (int k = 0; k < slots.length; k++) {
                    TextView slot = card.findViewById(slots[k]);
                    shown.add(slot.getText() + (slot.getBackground() != null ? "+icon" : ""));
                    legs.add(k >= path.size() ? "" : path.get(k).type == null ? "+icon" : path.get(k).lineId + "+icon");
                }
                assertEquals(legs, shown);
            }
        }
    }

    // ----- what the user does -----

    private HowToGoFragment2 openPlanner(ActivityMain main) {
        waitForScreen(main, MainFragment.class);
        clickOn(main, R.id.ll_nasil_giderim);
        return waitForScreen(main, HowToGoFragment2.class);
    }

    /** From the home screen, a trip from the device to the stop searched, leaving at 08:30. */
    private void planTo(ActivityMain main, String query, String name) {
        openPlanner(main);
        chooseBySearch(main, R.id.selected_arravial, query, name);
        pickTime(main, 8, 30, DialogInterface.BUTTON_NEGATIVE);
        findRoutes(main);
    }

    /** Opens the point's search screen, types the query and taps the first result named so. */
    private void chooseBySearch(ActivityMain main, int pointRow, String query, String name) {
        clickOn(main, pointRow);
        HowToGoSearchFragment search = waitForScreen(main, HowToGoSearchFragment.class);
        search(main, query);
        RecyclerView list = search.getView().findViewById(R.id.recyclerView_how2go_search_list);
        waitUntil("the search results", () -> list.getAdapter() instanceof How2GoAdapter && list.getChildCount() > 0);
        assertEquals(name, visibleTexts(list.getChildAt(0)).get(0));
        list.getChildAt(0).performClick();
        waitForScreen(main, HowToGoFragment2.class);
    }

    /** The texts of the itinerary's step rows, once they show. */
    private static List<String> steps(RouteDetailFragment detail) {
        waitUntil("the steps", () -> detail.getView() != null
                && ((ListView) detail.getView().findViewById(R.id.lv_route_sheet_new)).getChildCount() > 0);
        ListView steps = detail.getView().findViewById(R.id.lv_route_sheet_new);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < steps.getChildCount(); i++) shown.addAll(visibleTexts(steps.getChildAt(i)));
        return shown;
    }

    /** Opens the point's search screen and returns the rows of the favourites it lists. */
    private List<View> openFavourites(ActivityMain main, int pointRow) {
        clickOn(main, pointRow);
        HowToGoSearchFragment search = waitForScreen(main, HowToGoSearchFragment.class);
        RecyclerView list = search.getView().findViewById(R.id.recyclerView_how2go_search_list);
        waitUntil("the favourites", () -> list.getAdapter() instanceof FavoritesAdapter && list.getChildCount() >= 2);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Taps the time row and sets the picker to the hour on DATE, then presses the button. */
    private void pickTime(ActivityMain main, int hour, int minute, int button) {
        pickDateTime(main, R.id.lineer_time, 2030, 2, 4, hour, minute, button);
    }

    /** Taps "find route" and returns the texts of the itinerary cards once they show. */
    private List<List<String>> findRoutes(ActivityMain main) {
        clickOn(main, R.id.btn_how2go_route);
        waitUntil("the itineraries", () -> !routeCards(main).isEmpty());
        return routeCards(main);
    }

    private static RecyclerView routes(ActivityMain main) {
        return main.findViewById(R.id.recyclerView_how2go_route_list);
    }

    /** The itinerary cards shown (the two install cards at the end left out). */
    private static List<List<String>> routeCards(ActivityMain main) {
        RecyclerView list = routes(main);
        List<List<String>> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.txt_how2go_time) != null)
                cards.add(visibleTexts(list.getChildAt(i)));
        return cards;
    }

    // ----- what the server answers and what the screens show -----

    /** The server's itineraries for the trip at 08:30 on DATE, asked through the app's own client. */
    private List<How2GoRouteData> serverRoutes(double fromLat, double fromLon, double toLat, double toLon,
                                               boolean arrival, String optimizeFor) {
        return new How2GoClient(app).getApi().getHow2GoRouteListData(fromLat + "," + fromLon, toLat + "," + toLon,
                "08:30", DATE, arrival, optimizeFor).toBlocking().first().getRoutes();
    }

    /** The number of line codes a card shows before its times: one per ridden leg among the first five. */
    private static int legCodes(How2GoRouteData route) {
        int codes = 0;
        for (int i = 0; i < route.path.size() && i < 5; i++)
            if (route.path.get(i).type != null && !route.path.get(i).lineId.equals("")) codes++;
        return codes;
    }

    private static String clock(ActivityMain main, How2GoRouteData route) {
        return DateUtils.formatDateTime(main, route.departureTime, DateUtils.FORMAT_SHOW_TIME) + " - "
                + DateUtils.formatDateTime(main, route.arrivalTime, DateUtils.FORMAT_SHOW_TIME);
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }
}
