/*
 * Drives two point screens from the app's start, as a user would: the top-up tile and the parking
 * entry of the drawer, each with a list of rows and a map tab in a pager. Rows are read through
 * visibleTexts on the laid-out children, so only rows that have a view count. The map is found by
 * walking the screen's child fragments to the tab and then to the map fragment inside it. Markers
 * and info windows are tapped to check the navigation intent. The parking test also drives the
 * filter dialog from the toolbar menu. Each helper ends with a wait or a main-looper idle, so
 * posted UI work has run before the next assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Card top-up points (home tile) and parking points (drawer) near the user, in a list and on a
 * clustered map, used from the app's start against the backend replacement.
 */
public class PointsJobTest extends AppTestBase {

    @Test
    public void topUpPointsNearTheUserAreListedNearestFirstAndOnTheMapWhichOffersNavigation() {
        ActivityMain main = startApp();
        clickOn(main, R.id.ll_dolum_noktalari);
        TopUpsFragment screen = waitForScreen(main, TopUpsFragment.class);
        // rows returns only after the adapter is set and at least one row is laid out, so the
        // getChildAt calls below have views to read.
        RecyclerView list = rows(screen.getView(), R.id.recyclerView_top_up_points);

        // The device stands by the hospital: the station entrance (445 m) and the hospital gate come first.
        assertEquals(List.of(app.getString(R.string.top_up_points_name), "Tren Garı Giriş Kart Dolum Makinesi", "445 m"),
                visibleTexts(list.getChildAt(0)));
        assertEquals("Devlet Hastanesi Kapı 2 Kart Dolum Makinesi", visibleTexts(list.getChildAt(1)).get(1));
        // Only three rows are laid out here, so three distances come back; a distance of 1000 m or
        // more is shown in km with a comma decimal, as in 1,7 km.
        assertEquals(List.of("445 m", "898 m", "1,7 km"), texts(list, R.id.txt_top_ups_distance));

        // The wait inside map ends once any marker is drawn; 8 is the count of top-up points on
        // the map, while the list lays out fewer rows.
        GoogleMap map = map(screen, TopUpMapFragment.class, R.id.map_container_top_up_points);
        assertEquals(8, map.getMarkers().size());
        // Tapping a row pages the ViewPager to that row's position and moves the camera to its
        // point; the idle runs the posted paging and camera work first.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.getView().findViewById(R.id.vpager_top_up_points)).getCurrentItem());
        assertEquals(new LatLng(41.0085, 28.9897), map.getCameraPosition().target);
        // Zoom 17 is the level a row tap sets; the delta of 0 demands an exact match.
        assertEquals(17f, map.getCameraPosition().zoom, 0);

        navigate(main, map, "Devlet Hastanesi Kapı 2 Kart Dolum Makinesi", "41.008500,28.989700");
    }

    @Test
    public void parkingPointsNearTheUserAreFilteredByTypeInTheListAndOnTheMap() {
        // By the sea front this time.
        setDeviceLocation(40.9870, 29.0260);
        ActivityMain main = startApp();
        drawer(main, R.id.nav_ispark);
        ParkingPointsFragment screen = waitForScreen(main, ParkingPointsFragment.class);
        RecyclerView list = rows(screen.getView(), R.id.recyclerView_isparklist);
        assertEquals(List.of("Sahil Yol Üstü Park Alanı", "YOL ÜSTÜ", app.getString(R.string.ispark_capacity) + " 60", "95 m"),
                visibleTexts(list.getChildAt(0)));
        assertEquals("Sahil Bisiklet İstasyonu", visibleTexts(list.getChildAt(1)).get(0));
        GoogleMap map = map(screen, ParkingMapFragment.class, R.id.map_container_ispark);
        // The message records the split: the map holds all 12 points, while the adapter holds 10.
        assertEquals("every point on the map, ten in the list", 12, map.getMarkers().size());
        assertEquals(10, list.getAdapter().getItemCount());

        // Index 4 is the fifth entry of the type dialog; the waits below show it keeps the two
        // bicycle stations.
        filter(screen, 4);
        waitUntil("the bicycle points", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Sahil Bisiklet İstasyonu", "Meydan Bisiklet İstasyonu"), texts(list, R.id.txt_ispark_title));
        // The marker titles match the list rows, in the same order.
        assertEquals(List.of("Sahil Bisiklet İstasyonu", "Meydan Bisiklet İstasyonu"), markerTitles(map));

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.getView().findViewById(R.id.vpager_ispark)).getCurrentItem());
        assertEquals(new LatLng(41.0006, 28.9991), map.getCameraPosition().target);
        navigate(main, map, "Meydan Bisiklet İstasyonu", "41.000600,28.999100");

        // The choice is kept: "all" preselected next time brings back every type.
        assertEquals(4, filter(screen, 0));
        waitUntil("every type again", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(12, map.getMarkers().size());

        // Without network the filter cannot apply, and the user is told so.
        server.stop();
        filter(screen, 2);
        waitUntil("the failure shown", () -> ShadowToast.showedToast(app.getString(R.string.general_error)));
    }

    // ----- the user's hands -----

    private static RecyclerView rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // waitUntil polls the lambda, so the adapter may be set on a later pass than the first
        // rows.
        waitUntil("the points", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The texts of that view in each row. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.addAll(visibleTexts(list.getChildAt(i).findViewById(id)));
        return texts;
    }

    private static List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Titles come in the map's marker order, which the assertion above compares to the list
        // order.
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /** The map of the screen's map tab, once its markers are drawn. */
    private static GoogleMap map(Fragment screen, Class<? extends Fragment> tab, int mapId) {
        GoogleMap map = null;
        for (Fragment page : screen.getChildFragmentManager().getFragments())
            if (tab.isInstance(page)) map = mapOf(page.getChildFragmentManager().findFragmentById(mapId));
        // The effectively final copy is needed because the lambda below cannot read the reassigned
        // local.
        GoogleMap shown = map;
        waitUntil("the map's markers", () -> !shown.getMarkers().isEmpty());
        return shown;
    }

    /** Taps the point's marker, then its info window: the maps app is asked for the way there. */
    private static void navigate(ActivityMain main, GoogleMap map, String title, String destination) {
        Marker marker = null;
        // A linear search; if two markers share the title, the later one is used.
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) marker = m;
        // Clicking the marker opens its info window, and only then does getInfoWindowView return
        // the view that is clicked below.
        map.clickMarker(marker);
        shadowOf(Looper.getMainLooper()).idle();
        map.getInfoWindowView().performClick();
        // getNextStartedActivity hands back the view intent the info window click started, not the
        // screen change.
        Intent way = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        // The destination is checked as six-decimal latitude,longitude with the title in
        // parentheses, as in 41.008500,28.989700.
        assertTrue(way.getDataString(), way.getDataString().contains("daddr=" + destination + " (" + title + ")"));
    }

    /** Picks the type at that place in the filter dialog and applies it; returns the place preselected. */
    private static int filter(ParkingPointsFragment screen, int type) {
        // The filter dialog opens from the first item of the active toolbar's menu, fired by its
        // id with no flags.
        screen.getActiveToolbar().getMenu().performIdentifierAction(screen.getActiveToolbar().getMenu().getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = dialog.getListView();
        // The checked position is read before the click, so it reports the type kept from the
        // previous run.
        int preselected = types.getCheckedItemPosition();
        // Position and id are both the type index; the row view comes from the dialog's laid-out
        // children.
        types.performItemClick(types.getChildAt(type), type, type);
        // The choice applies only on the positive button, and the idle after it runs the request
        // and the redraw.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preselected;
    }
}
