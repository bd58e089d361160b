/*
 * Drives the app through Robolectric from launch to check the search tile's combined line-and-stop
 * search with its recent-searches list, the timetable tile's line-only search, and the timetable
 * screen with its day types, direction flip, notes and highlighted next departure. The tests read
 * lists through helpers that build each adapter row afresh with getView, so they see every row's
 * texts whether or not it is laid out. One test moves the process-wide default time zone to fake a
 * local 08:02, and restoreZone puts the zone back after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.Line;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Search (home "search" tile), line search (home "timetables" tile; the alarm editor's line row
 * is AlarmJobTest's) and the timetable, used from the app's start against the backend replacement.
 */
public class SearchJobTest extends AppTestBase {

    /**
     * Captured when the instance is built; JUnit 4 builds a new instance for each test method, so
     * this is the zone in force before that test's body runs.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // setClockTo0802 changes the JVM-wide default TimeZone, so without this the shifted zone
        // would carry into whatever test runs next in the same process.
        TimeZone.setDefault(zone);
    }

    private static ListView waitForRows(ActivityMain main, int listId) {
        ListView list = main.findViewById(listId);
        // An adapter with zero rows counts as not ready, so this helper cannot be used to wait for
        // an empty result; the no-result case is checked through search_empty instead.
        waitUntil("rows in the list", () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Each row is built with a null convertView, so rows outside the viewport are included;
        // all rows' texts are flattened into one list, which loses the row boundaries.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches a whole text of a row, not a substring, and takes the first such row.
            if (visibleTexts(row).contains(text)) {
                // The click gets the freshly built row and the adapter's own id for that position,
                // as a real tap on that row would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // Idling the main looper lets the click's fragment transaction and posted work run
                // before the caller looks for the next screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reports every row text so a failing run shows what the list held instead.
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    private static void back(ActivityMain main) {
        main.onBackPressed();
        // The back step is posted work as well, so the looper is idled before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsLinesAndStopsAndOpensTheChosenOne() {
        ActivityMain main = startApp();
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);

        search(main, "xyz");
        // A keyword matching nothing shows the empty view instead of rows.
        waitUntil("the no-result message", () -> main.findViewById(R.id.search_empty).isShown());
        search(main, "otogar");
        ListView results = waitForRows(main, R.id.search_list);
        List<String> texts = rowTexts(results);
        // One keyword brings both a line row (code and name) and a stop row (name and stop-code
        // label).
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("10", "Otogar - Üniversite Kampüsü", "Otogar", "Stop code: 100401")));

        tapRow(results, "10");
        BusDetailFragment2 line = waitForScreen(main, BusDetailFragment2.class);
        // The line screen receives its Node under the key "node", while the stop screen below
        // reads "Node".
        assertEquals("10", ((Node) line.getArguments().getParcelable("node")).getCode());

        back(main);
        waitForScreen(main, SearchFragment.class);
        search(main, "100501");
        tapRow(waitForRows(main, R.id.search_list), "Devlet Hastanesi");
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals("100501", ((Node) stop.getArguments().getParcelable("Node")).getCode());
        // Opened results are stored newest first: the stop opened second comes before the line; a
        // stop entry ends with its stop code and a line entry with BusLne.
        assertEquals(Arrays.asList("Devlet Hastanesi (Üniversite Kampüsü direction) 100501", "10 Otogar - Üniversite Kampüsü BusLne"),
                AppPreferences.getLastSearches(app));
    }

    @Test
    public void recentSearchesKeepTheLastFiveReopenAndClear() {
        // Six opened results of earlier sessions, one of them opened twice, as the screen stores them.
        for (String entry : new String[]{"R1 Merkez Ring BusLne", "Otogar (Üniversite Kampüsü direction) 100401",
                "14 Kuzeytepe Konutları - Çarşı BusLne", "Otogar (Üniversite Kampüsü direction) 100401",
                "Çarşı (Deniz Feneri direction) 100301", "22K Organize Sanayi - Cumhuriyet Meydanı BusLne",
                "Devlet Hastanesi (Üniversite Kampüsü direction) 100501"}) {
            // Seven adds in order R1, Otogar, 14, Otogar, Çarşı, 22K, Devlet Hastanesi.
            AppPreferences.addLastSearch(app, entry);
        }
        ActivityMain main = startApp();
        clickOn(main, R.id.rl_main_search_button);
        waitForScreen(main, SearchFragment.class);

        ListView recent = waitForRows(main, R.id.last_search_list);
        // The repeated Otogar keeps the place of its first add instead of moving to the front, so
        // newest first the distinct entries are Devlet, 22K, Çarşı, 14, Otogar, R1; the five shown
        // drop R1, and each row hides the BusLne or stop-code suffix.
        assertEquals(Arrays.asList("Devlet Hastanesi (Üniversite Kampüsü direction)", "22K Organize Sanayi - Cumhuriyet Meydanı",
                "Çarşı (Deniz Feneri direction)", "14 Kuzeytepe Konutları - Çarşı", "Otogar (Üniversite Kampüsü direction)"),
                rowTexts(recent));

        tapRow(recent, "14 Kuzeytepe Konutları - Çarşı");
        BusDetailFragment2 line = waitForScreen(main, BusDetailFragment2.class);
        // A recent line entry reopens the line screen with that line's code.
        assertEquals("14", ((Node) line.getArguments().getParcelable("node")).getCode());
        back(main);
        waitForScreen(main, SearchFragment.class);
        tapRow(waitForRows(main, R.id.last_search_list), "Çarşı (Deniz Feneri direction)");
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        // A recent stop entry reopens the stop screen with the code stored at the end of that
        // entry.
        assertEquals("100301", ((Node) stop.getArguments().getParcelable("Node")).getCode());
        back(main);
        waitForScreen(main, SearchFragment.class);

        // A keyword lists results; emptying it takes them away and brings the recent searches back.
        search(main, "devlet");
        waitForRows(main, R.id.search_list);
        search(main, "");
        // Emptying the keyword hides the result list rather than leaving the last results up.
        assertFalse(main.findViewById(R.id.search_list).isShown());
        // The recent list comes back with all five entries.
        assertEquals(5, waitForRows(main, R.id.last_search_list).getAdapter().getCount());

        clickOn(main, R.id.txt_clear_last_search_list);
        assertFalse(main.findViewById(R.id.last_search_list).isShown());
        assertTrue(main.findViewById(R.id.search_info).isShown());
        // Clearing hides the list, shows the info text and empties the stored searches too.
        assertEquals(0, AppPreferences.getLastSearches(app).size());
    }

    @Test
    public void timetableTileSearchesLinesOnlyAndOpensTheLinesTimetable() {
        ActivityMain main = startApp();
        clickOn(main, R.id.ll_sefer_saatleri);
        waitForScreen(main, SearchFragment2.class);

        search(main, "otogar");
        ListView results = waitForRows(main, R.id.search_list);
        // Exactly the line's code and name: the stop row the search tile lists for the same
        // keyword is absent here.
        assertEquals("the stop Otogar is left out", Arrays.asList("10", "Otogar - Üniversite Kampüsü"), rowTexts(results));

        tapRow(results, "10");
        TimeTableFragment timetable = waitForScreen(main, TimeTableFragment.class);
        assertEquals("10", ((Line) timetable.getArguments().getParcelable("liveBusLine")).getCode());
        // The timetable opens on the line as a Line under "liveBusLine", in the DEPARTURE
        // direction.
        assertEquals(DIRECTION_TYPE.DEPARTURE, timetable.getArguments().getParcelable("direction"));

        // The opened line is kept and reopens its timetable from the recent list.
        back(main);
        waitForScreen(main, SearchFragment2.class);
        // The recent row shows code and name joined by a space.
        tapRow(waitForRows(main, R.id.last_search_list), "10 Otogar - Üniversite Kampüsü");
        timetable = waitForScreen(main, TimeTableFragment.class);
        assertEquals("10", ((Line) timetable.getArguments().getParcelable("liveBusLine")).getCode());
    }

    @Test
    public void aRecentSearchLeftBeforeItsAnswerOpensNothing() {
        // One stored line entry gives both tiles' recent lists a row 0 to tap.
        AppPreferences.addLastSearch(app, "10 Otogar - Üniversite Kampüsü BusLne");
        ActivityMain main = startApp();
        // An exception the app does not catch on its main thread ends the app on a handset.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // The recording handler turns a crash in posted work into the assertNull failure below;
        // finally puts the earlier handler back so later tests run with it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The same tap-then-leave sequence is run from the search tile and then from the
            // timetable tile, each starting from home.
            for (int tile : new int[]{R.id.rl_main_search_button, R.id.ll_sefer_saatleri}) {
                clickOn(main, tile);
                ListView recent = waitForRows(main, R.id.last_search_list);
                // The user taps the recent search and goes back before its answer comes.
                recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
                back(main);
                // Lets the pending answer arrive after its screen has gone, which is when a crash
                // would surface.
                settle();
                assertNull("the app goes on", crash[0]);
                waitForScreen(main, MainFragment.class);
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void withoutNetworkTheLineSearchAndTheTimetableSaySoInsteadOfLoadingForever() {
        ActivityMain main = startApp();
        clickOn(main, R.id.ll_sefer_saatleri);
        waitForScreen(main, SearchFragment2.class);
        search(main, "otogar");
        // The first search runs while the server is up, so a results list exists for the tap
        // further down.
        ListView results = waitForRows(main, R.id.search_list);

        // Requests from here on fail.
        server.stop();
        search(main, "14");
        waitUntil("the failure said", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // The spinner is hidden after the failure instead of staying up.
        assertEquals(View.GONE, main.findViewById(R.id.root_progress).getVisibility());

        // Clearing the toast makes the next wait need a new failure toast, not the search's one.
        ShadowToast.reset();
        // The row comes from the list kept from the successful search.
        tapRow(results, "10");
        waitForScreen(main, TimeTableFragment.class);
        waitUntil("the failure said", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.root_progress).getVisibility());
    }

    /**
     * Must be called on home, where the timetable tile is shown; returns only after the spinner is
     * gone.
     */
    private TimeTableFragment openTimetable(ActivityMain main, String keyword, String code) {
        clickOn(main, R.id.ll_sefer_saatleri);
        waitForScreen(main, SearchFragment2.class);
        search(main, keyword);
        tapRow(waitForRows(main, R.id.search_list), code);
        TimeTableFragment timetable = waitForScreen(main, TimeTableFragment.class);
        waitForLoad(main);
        return timetable;
    }

    private static void waitForLoad(ActivityMain main) {
        // Done once the spinner is GONE; a spinner never shown would satisfy this at once.
        waitUntil("the timetable", () -> main.findViewById(R.id.root_progress).getVisibility() == View.GONE);
    }

    private static void flipDirection(ActivityMain main, TimeTableFragment timetable) {
        TextView notes = main.findViewById(R.id.note_text);
        String before = notes.getText().toString();
        timetable.getActiveToolbar().getMenu().performIdentifierAction(R.id.action_change_direction, 0);
        // Completion is detected by the note text changing, so it relies on the two directions
        // having different notes; with equal notes the condition never holds.
        waitUntil("the other direction's timetable", () -> !notes.getText().toString().equals(before));
    }

    /** The departures listed, hour by hour, as the user reads them. */
    private static List<String> departures(ActivityMain main) {
        List<String> times = new ArrayList<>();
        for (TextView cell : cells(main)) {
            times.add(cell.getText().toString());
        }
        return times;
    }

    private static List<TextView> cells(ActivityMain main) {
        ListView list = main.findViewById(R.id.timetable_list);
        List<TextView> cells = new ArrayList<>();
        // The adapter positions below getHeaderViewsCount are header views, so counting starts
        // after them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            collectCells(list.getAdapter().getView(i, null, list), cells);
        }
        return cells;
    }

    private static void collectCells(View view, List<TextView> cells) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty TextViews are taken, in depth-first order, and the time_first_item view
        // is left out.
        if (view instanceof TextView && view.getId() != R.id.time_first_item && ((TextView) view).getText().length() > 0) {
            cells.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    @Test
    public void timetableShowsTheDayTypesDeparturesAndNotesPerDirection() {
        ActivityMain main = startApp();
        TimeTableFragment timetable = openTimetable(main, "otogar", "10");
        List<String> screen = visibleTexts(timetable.getView());
        // The header shows the line name cut to fit, then which end the times depart from.
        assertTrue(screen.toString(), screen.contains("10 Otogar - Üni...\nDeparture time: Otogar"));
        assertEquals("Otogar kalkış saatleridir.\n\nTam: 15,00 TL - Öğrenci: 7,50 TL",
                ((TextView) main.findViewById(R.id.note_text)).getText().toString());

        clickOn(main, R.id.workdays);
        List<String> workdays = departures(main);
        assertEquals(Arrays.asList("06:00", "06:15", "06:30"), workdays.subList(0, 3));
        assertEquals("23:00", workdays.get(workdays.size() - 1));
        // Workdays run from 06:00 every 15 minutes at first, end at 23:00 and hold 69 departures
        // in all.
        assertEquals(69, workdays.size());
        clickOn(main, R.id.saturdays);
        // Saturdays start later and every 20 minutes.
        assertEquals(Arrays.asList("06:30", "06:50", "07:10"), departures(main).subList(0, 3));
        clickOn(main, R.id.holidays);
        assertEquals(Arrays.asList("07:00", "07:30", "08:00"), departures(main).subList(0, 3));

        flipDirection(main, timetable);
        screen = visibleTexts(timetable.getView());
        assertTrue(screen.toString(), screen.contains("10 Otogar - Üni...\nDeparture time: Üniversite Kampüsü"));
        assertEquals("Üniversite Kampüsü kalkış saatleridir.\n\nTam: 15,00 TL - Öğrenci: 7,50 TL",
                ((TextView) main.findViewById(R.id.note_text)).getText().toString());
        // After the flip the holidays tab chosen before is still the one shown.
        assertEquals("the chosen day stays", Arrays.asList("07:00", "07:30", "08:00"), departures(main).subList(0, 3));
    }

    /**
     * Puts the device clock at 08:02 local time, on a weekday when one is in reach: there line 14
     * leaves at 08:06 outward (an extra trip) and at 08:12 back.
     */
    private DayOfWeek setClockTo0802() {
        // Trace with now at Monday 20:00:00 UTC: day -1 is about -1317 minutes away, out of range;
        // day 0 gives -717 and is taken as first; day 1 gives 722, a weekday, and replaces it, so
        // the zone becomes GMT+12:02 and the local time Tuesday 08:02.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        int best = Integer.MAX_VALUE;
        for (int day = -1; day <= 1; day++) {
            // The extra 30 seconds offset the truncation of toMinutes, keeping the resulting local
            // clock within a minute of 08:02:30 and before the 08:06 departure.
            LocalDateTime target = now.toLocalDate().plusDays(day).atTime(8, 2, 30);
            int minutes = (int) Duration.between(now, target).toMinutes();
            boolean weekday = target.getDayOfWeek().getValue() <= 5;
            // The first in-range day is always kept, and any later in-range weekday replaces it;
            // one of the three targets always lies within about 12 hours of now, so best is always
            // set.
            if (Math.abs(minutes) < 18 * 60 && (best == Integer.MAX_VALUE || weekday)) {
                best = minutes;
            }
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", best < 0 ? "-" : "+", Math.abs(best) / 60, Math.abs(best) % 60)));
        // Returns the local day of week under the new offset, which can differ from the UTC day.
        return LocalDateTime.now(ZoneOffset.UTC).plusMinutes(best).getDayOfWeek();
    }

    private static List<String> marked(ActivityMain main) {
        List<String> marked = new ArrayList<>();
        for (TextView cell : cells(main)) {
            // The next departure is the cell drawn in white.
            if (cell.getCurrentTextColor() == Color.WHITE) {
                marked.add(cell.getText().toString());
            }
        }
        return marked;
    }

    @Test
    public void theNextDepartureOfTodayIsMarkedInEitherDirection() {
        DayOfWeek today = setClockTo0802();
        boolean weekday = today.getValue() <= 5;
        // Per day type: a weekday expects 08:06 outward and 08:12 back, Saturday 08:10 and Sunday
        // 08:30 in both directions.
        String outward = weekday ? "08:06" : today == DayOfWeek.SATURDAY ? "08:10" : "08:30";
        String back = weekday ? "08:12" : outward;

        ActivityMain main = startApp();
        TimeTableFragment timetable = openTimetable(main, "14", "14");
        assertEquals(Arrays.asList(outward), marked(main));

        flipDirection(main, timetable);
        assertEquals(Arrays.asList(back), marked(main));

        // Another day type than today's marks nothing.
        clickOn(main, today == DayOfWeek.SUNDAY ? R.id.saturdays : R.id.holidays);
        assertEquals(new ArrayList<String>(), marked(main));
    }
}
