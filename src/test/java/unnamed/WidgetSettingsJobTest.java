/*
 * Tests a path from the settings screen's widget row into WidgetSettingsActivity: a stop is found
 * by search and picked, then two line rows are each filled from a dialog listing that stop's
 * lines. The rows helper reads a ListView's items as joined text, and chooseLine taps a row, waits
 * for the new dialog, checks its offered lines and picks one. Each activity that gets started is
 * built by hand from the intent its predecessor started, so the test goes on with that new
 * instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.WidgetSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Widget settings: reached from the settings' widget row, against the backend replacement. */
public class WidgetSettingsJobTest extends AppTestBase {

    /**
     * Each row view is built fresh with getView(i, null, list), so every item is read, not just
     * the rows laid out on screen; a row's texts are joined with " | ", giving e.g. "Towards
     * Otogar | Fen Lisesi".
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(String.join(" | ", visibleTexts(list.getAdapter().getView(i, null, list))));
        }
        return texts;
    }

    /** Taps a row of the line dialog that the row's tap opened, once the stop's lines are in. */
    private static void chooseLine(WidgetSettingsActivity widget, int row, int choice, List<String> expected) {
        // The dialog already shown is kept so the wait can tell the new line dialog apart; for the
        // second line row, the first row's dialog would otherwise satisfy it at once.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        clickOn(widget, row);
        waitUntil("the stop's lines", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView lines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            offered.add(lines.getAdapter().getItem(i).toString());
        }
        assertEquals(expected, offered);
        // Idling the main looper after the click lets the choice's posted work run before the
        // caller reads the row titles.
        lines.performItemClick(lines.getAdapter().getView(choice, null, lines), choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStopRowFindsAStopAndTheLineRowsOfferItsLines() {
        ActivityMain main = startApp();
        drawer(main, R.id.nav_settings);
        waitForScreen(main, SettingsFragment.class);
        clickOn(main, R.id.ll_widget);
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent and set up here.
        WidgetSettingsActivity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        clickOn(settings, R.id.selected_busstop);
        waitForScreen(settings, SearchFragment2.class);
        search(settings, "fen");
        ListView results = settings.findViewById(R.id.search_list);
        waitUntil("the search results", () -> results.getAdapter().getCount() > 0);
        // The stops found, one per direction; not the line 11A "... - Deniz Feneri".
        assertEquals(Arrays.asList("Towards Üniversite Kampüsü | Fen Lisesi", "Towards Otogar | Fen Lisesi",
                "Towards Deniz Feneri | Deniz Feneri", "Towards Cumhuriyet Meydanı | Deniz Feneri"), rows(results));
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a stop starts a fresh WidgetSettingsActivity; that instance, not settings,
        // carries the chosen stop.
        WidgetSettingsActivity widget = Robolectric.buildActivity(WidgetSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Fen Lisesi", text(widget, R.id.bustop_title));

        List<String> lines = Arrays.asList("10 Otogar - Üniversite Kampüsü", "R1 Merkez Ring");
        // The first row takes index 1 and the second index 0, so the checks below show each row
        // keeps its own choice.
        chooseLine(widget, R.id.selected_busline_first, 1, lines);
        chooseLine(widget, R.id.selected_busline_second, 0, lines);

        assertEquals("R1 Merkez Ring", text(widget, R.id.busline_title_first));
        assertEquals("10 Otogar - Üniversite Kampüsü", text(widget, R.id.busline_title_second));
        // The stop has two lines, so the third row is gone.
        assertFalse(widget.findViewById(R.id.selected_busline_thrid).isShown());
    }
}
