/*
 * Exercises the logged-in user's advanced alarms through the alarm tab: listing, creating,
 * editing, switching off, deleting and the editor's validation. Alarms are seeded by posting
 * straight to the user's alarm path on the server; the app is then started and driven by helpers
 * that tap rows and confirm pickers. Every change is checked at the server with serverAlarms as
 * well as on the list. Three tests stop the server to check that a failed request shows the
 * general error and leaves the screen usable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.JourneySearch;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The logged-in user's advanced alarms, from the bottom bar's alarm tab. */
public class AlarmJobTest extends AppTestBase {

    @Test
    public void theListShowsTheUsersAlarms() {
        seedAlarm(1, 3, "DEPARTURE", 15);
        logIn();
        ActivityMain main = startApp();

        ListView list = openAlarmList(main, 1);

        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("10"));
        assertTrue(texts.toString(), texts.contains("Devlet Hastanesi (" + app.getString(R.string.direction_capitalize, "Üniversite Kampüsü") + ")"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.min, 15)));
        assertTrue(texts.toString(), texts.contains("07:30-09:00"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.weekDays)));
        // The seeded alarm is active, so its switch is on.
        assertTrue(((SwitchCompat) list.getChildAt(0).findViewById(R.id.alarm_switch)).isChecked());
    }

    @Test
    public void aNewAlarmIsCreatedFromTheEditorAndListed() {
        // The seeded id is kept so the new alarm can be told apart from it among the server's
        // alarms.
        int older = seedAlarm(1, 3, "DEPARTURE", 15);
        logIn();
        ActivityMain main = startApp();
        ListView list = openAlarmList(main, 1);
        // Opening an alarm for edit and leaving it must not turn the next new alarm into an edit.
        shadowOf(list).performItemClick(0);
        waitForScreen(main, AlarmEditFragment.class);
        main.onBackPressed();
        waitForScreen(main, DetailAlarmFragment.class);

        // pickLine returns the new editor that carries the line, whose arguments hold it as a
        // JourneySearch node with code 14.
        AlarmEditFragment editor = pickLine(main, openNewAlarm(main), "14");
        assertEquals("14", ((JourneySearch) editor.getArguments().getParcelable("Jsearch")).getNode().getCode());
        assertEquals("14 Kuzeytepe Konutları - Çarşı", text(main, R.id.busline_title));
        pickStop(main, "Devlet Hastanesi");
        // Each index is a day's position in the picker's list.
        pickDays(main, 0, 1, 2, 3, 4);
        pickTime(main, R.id.alarm_start_time, 7, 30);
        pickTime(main, R.id.alarm_end_time, 9, 0);
        ((Spinner) main.findViewById(R.id.add_alarm_time)).setSelection(1);
        clickOn(main, R.id.add_alarm_save);

        list = openedList(main, 2);
        JsonObject created = null;
        // The new alarm is the one whose id differs from the seeded one.
        for (JsonElement alarm : serverAlarms()) {
            if (alarm.getAsJsonObject().get("id").getAsInt() != older) created = alarm.getAsJsonObject();
        }
        // Creating added exactly one alarm to the seeded one.
        assertEquals(2, serverAlarms().size());
        assertEquals("14", created.getAsJsonObject("busLine").get("code").getAsString());
        // The stop picker offered the stops of the direction the alarm is saved with.
        assertEquals("ARRIVAL", created.get("direction").getAsString());
        assertEquals("100502", created.getAsJsonObject("busStop").get("code").getAsString());
        // Days 0 to 4 are saved as one character per day, X for each chosen day: XXXXX__.
        assertEquals("XXXXX__", created.get("repeatedDays").getAsString());
        assertEquals("07:30:00", created.get("startTime").getAsString());
        assertEquals("09:00:00", created.get("endTime").getAsString());
        // Spinner item 1, chosen before saving, is saved as 15 minutes.
        assertEquals(15, created.get("alarmTime").getAsInt());
        assertTrue(created.get("isActive").getAsBoolean());
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains(
                "Devlet Hastanesi (" + app.getString(R.string.direction_capitalize, "Kuzeytepe Konutları") + ")"));
        // Success is also reported with a toast.
        assertEquals(app.getString(R.string.success_alarm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlarmIsEditedInPlace() {
        // Seeded as ARRIVAL at stop 14, which the editor shows as Devlet Hastanesi toward
        // Kuzeytepe Konutları.
        int id = seedAlarm(3, 14, "ARRIVAL", 10);
        logIn();
        ActivityMain main = startApp();
        openAlarmList(main, 1);
        // A line picked for a new alarm that was then left must not change where an edit returns.
        pickLine(main, openNewAlarm(main), "14");
        // Two back presses lead back to the list that still holds the one alarm.
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(openedList(main, 1)).performItemClick(0);
        waitForScreen(main, AlarmEditFragment.class);
        // The editor opens filled with the seeded stop, direction and days.
        assertEquals("Devlet Hastanesi", text(main, R.id.bustop_title));
        assertEquals("Kuzeytepe Konutları", text(main, R.id.bustop_direction));
        assertEquals(app.getString(R.string.weekDays), text(main, R.id.day_title));

        // Turning the direction clears the stop, and the picker offers that direction's stops.
        tapRowOf(main, R.id.bustop_direction);
        assertEquals("Çarşı", text(main, R.id.bustop_direction));
        clickOn(main, R.id.add_alarm_save);
        // Turning the direction emptied the stop, so saving is refused locally with the empty-stop
        // error.
        assertEquals(app.getString(R.string.err_empty_busstop), shownMessage());
        pickStop(main, "Şehir Stadyumu");
        pickTime(main, R.id.alarm_start_time, 8, 0);
        ((Spinner) main.findViewById(R.id.add_alarm_time)).setSelection(2);
        clickOn(main, R.id.add_alarm_save);

        openedList(main, 1);
        JsonArray alarms = serverAlarms();
        // Still one alarm with the same id: the edit updated it in place rather than adding
        // another.
        assertEquals(1, alarms.size());
        JsonObject edited = alarms.get(0).getAsJsonObject();
        assertEquals(id, edited.get("id").getAsInt());
        // Turning the direction made ARRIVAL into DEPARTURE, and 101501 is the code of the stop
        // picked in that direction.
        assertEquals("DEPARTURE", edited.get("direction").getAsString());
        assertEquals("Şehir Stadyumu", edited.getAsJsonObject("busStop").get("name").getAsString());
        assertEquals("101501", edited.getAsJsonObject("busStop").get("code").getAsString());
        assertEquals("08:00:00", edited.get("startTime").getAsString());
        // 20 minutes comes from spinner item 2, just as item 1 gave 15 in the create test.
        assertEquals(20, edited.get("alarmTime").getAsInt());

        // An edit that cannot reach the server is not reported saved, and the form stays usable.
        shadowOf((ListView) main.findViewById(R.id.alarm_list)).performItemClick(0);
        waitForScreen(main, AlarmEditFragment.class);
        server.stop();
        clickOn(main, R.id.add_alarm_save);
        // The button's return to enabled marks the end of the failed request.
        waitUntil("the edit to fail", () -> main.findViewById(R.id.add_alarm_save).isEnabled());
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(main) instanceof AlarmEditFragment);
    }

    @Test
    public void theSwitchTurnsAnAlarmOff() {
        seedAlarm(1, 3, "DEPARTURE", 15);
        logIn();
        ActivityMain main = startApp();
        ListView list = openAlarmList(main, 1);

        // A click toggles the switch and sends the new state to the server.
        list.getChildAt(0).findViewById(R.id.alarm_switch).performClick();

        waitUntil("the alarm to be off at the server", () -> !serverAlarms().get(0).getAsJsonObject().get("isActive").getAsBoolean());
        // The list reloads after the change, so each poll looks the row up again instead of
        // keeping a row view.
        waitUntil("the reloaded list to show it off", () -> list.getChildCount() > 0
                && !((SwitchCompat) list.getChildAt(0).findViewById(R.id.alarm_switch)).isChecked());

        // Turned on without network: the switch goes back to off and the user is told.
        server.stop();
        list.getChildAt(0).findViewById(R.id.alarm_switch).performClick();
        // A failed request turns the switch back, so the screen keeps matching the server.
        waitUntil("the switch back off", () -> !((SwitchCompat) list.getChildAt(0).findViewById(R.id.alarm_switch)).isChecked());
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedAlarmsAreDeleted() {
        seedAlarm(1, 3, "DEPARTURE", 15);
        int kept = seedAlarm(3, 14, "ARRIVAL", 10);
        logIn();
        ActivityMain main = startApp();
        // Two alarms are seeded; the first row is deleted and the alarm with id kept remains.
        ListView list = openAlarmList(main, 2);
        DetailAlarmFragment screen = (DetailAlarmFragment) currentFragment(main);

        // A long press starts the selection mode with the pressed row checked.
        list.setItemChecked(0, true);
        // The delete action runs from the menu of the action mode that the screen keeps in
        // actionMode.
        screen.actionMode.getMenu().performIdentifierAction(R.id.action_delete_alarm, 0);

        waitUntil("the alarm to be deleted at the server", () -> serverAlarms().size() == 1);
        assertEquals(kept, serverAlarms().get(0).getAsJsonObject().get("id").getAsInt());
        // The remaining row lists line code 14.
        waitUntil("the list to show the one left", () -> list.getAdapter().getCount() == 1 && visibleTexts(list).contains("14"));
    }

    @Test
    public void theEditorRefusesAnAlarmWithAPartMissing() {
        logIn();
        ActivityMain main = startApp();
        // With no alarms, openAlarmList waits for the empty page instead of rows.
        openAlarmList(main, 0);
        AlarmEditFragment editor = openNewAlarm(main);

        // Each save shows the error of the first missing part, in this order: line, stop, days,
        // start time, end time, then an end before the start.
        clickOn(main, R.id.add_alarm_save);
        assertEquals(app.getString(R.string.err_empty_busline), shownMessage());
        // The editor variable is reassigned because pickLine brings the line back in a new editor.
        editor = pickLine(main, editor, "14");
        clickOn(main, R.id.add_alarm_save);
        assertEquals(app.getString(R.string.err_empty_busstop), shownMessage());
        pickStop(main, "Çarşı");
        clickOn(main, R.id.add_alarm_save);
        assertEquals(app.getString(R.string.err_empty_alarmDays), shownMessage());
        // Days 5 and 6 alone give the weekends label.
        pickDays(main, 5, 6);
        assertEquals(app.getString(R.string.weekends), text(main, R.id.day_title));
        clickOn(main, R.id.add_alarm_save);
        assertEquals(app.getString(R.string.err_empty_alarmStartTime), shownMessage());
        pickTime(main, R.id.alarm_start_time, 9, 0);
        clickOn(main, R.id.add_alarm_save);
        assertEquals(app.getString(R.string.err_empty_alarmEndTime), shownMessage());
        pickTime(main, R.id.alarm_end_time, 8, 45);
        // An end of 8:45 before the 9:00 start is refused.
        clickOn(main, R.id.add_alarm_save);
        assertEquals(app.getString(R.string.err_alarm_startBeforeEndTime), shownMessage());

        // Every refusal kept the same editor open and sent nothing to the server.
        assertTrue(currentFragment(main) == editor);
        assertEquals(0, serverAlarms().size());

        // A complete alarm that cannot reach the server is not reported saved, and the form stays
        // usable.
        pickTime(main, R.id.alarm_end_time, 9, 45);
        // With the end at 9:45 the alarm is complete, so only the stopped server can make the save
        // fail.
        server.stop();
        clickOn(main, R.id.add_alarm_save);
        waitUntil("the save to fail", () -> main.findViewById(R.id.add_alarm_save).isEnabled());
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // The success toast must not have been shown at any point in this test.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.success_alarm)));
        assertTrue(currentFragment(main) == editor);
    }

    // ----- the user's taps -----

    /** Bottom tab 3; waits until the list shows the given number of alarms (0: the empty view). */
    private ListView openAlarmList(ActivityMain main, int count) {
        clickOn(main, R.id.btm_area_3);
        return openedList(main, count);
    }

    private ListView openedList(ActivityMain main, int count) {
        waitForScreen(main, DetailAlarmFragment.class);
        // Requiring both the adapter count and the child count waits until the rows are laid out,
        // so callers can use getChildAt; count 0 waits for the empty page instead.
        waitUntil(count + " alarms listed", () -> {
            ListView list = (ListView) main.findViewById(R.id.alarm_list);
            return count == 0 ? main.findViewById(R.id.page_detail_alarm).getVisibility() == View.VISIBLE
                    : list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == count && list.getChildCount() == count;
        });
        return (ListView) main.findViewById(R.id.alarm_list);
    }

    private AlarmEditFragment openNewAlarm(ActivityMain main) {
        ((DetailAlarmFragment) currentFragment(main)).getActiveToolbar().getMenu().performIdentifierAction(R.id.action_set_alarm, 0);
        // The new-alarm action runs from the alarm screen's toolbar menu.
        return waitForScreen(main, AlarmEditFragment.class);
    }

    /** The line row opens the line search; the picked line comes back in a new editor. */
    private AlarmEditFragment pickLine(ActivityMain main, AlarmEditFragment editor, String keyword) {
        tapRowOf(main, R.id.busline_title);
        waitForScreen(main, SearchFragment2.class);
        search(main, keyword);
        ListView results = (ListView) main.findViewById(R.id.search_list);
        waitUntil("line search results", () -> results.getAdapter().getCount() > 0);
        shadowOf(results).performItemClick(0);
        // Waits for an editor other than the one passed in, because the search returns the line in
        // a new editor instance; callers must keep the returned one.
        waitUntil("the editor with the line", () -> currentFragment(main) instanceof AlarmEditFragment && currentFragment(main) != editor);
        return (AlarmEditFragment) currentFragment(main);
    }

    /** The stop row opens the picker of the line's stops in the alarm's direction. */
    private void pickStop(ActivityMain main, String name) {
        // The latest dialog is remembered before the tap, so the wait ends only once a new picker
        // is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        tapRowOf(main, R.id.bustop_title);
        waitUntil("the stop picker", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView stops = picker.getListView();
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            // Stops are matched by the adapter item's toString, as the list displays them.
            if (name.equals(stops.getAdapter().getItem(i).toString())) {
                shadowOf(stops).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                // After idling, the chosen stop must appear in the stop row.
                assertEquals(name, text(main, R.id.bustop_title));
                return;
            }
        }
        // Fails the test when the name is not among the stops offered for the alarm's direction.
        throw new AssertionError(name + " is not offered");
    }

    private void pickDays(ActivityMain main, int... days) {
        tapRowOf(main, R.id.day_title);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int day : days) {
            // Each click toggles that day in the picker's list.
            shadowOf(picker.getListView()).performItemClick(day);
        }
        // The positive button confirms the chosen days, and idling then updates the day row.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(ActivityMain main, int button, int hour, int minute) {
        clickOn(main, button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set directly and confirmed, then the main looper is idled so the editor
        // holds the time before the next step.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row a title sits in, as a user taps the row with that label. */
    private static void tapRowOf(ActivityMain main, int title) {
        ((View) main.findViewById(title).getParent()).performClick();
        // Idling runs whatever the click posted, such as a dialog or a screen change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ----- the user's alarms at the server, as another device of the user sees them -----

    private static String alarmsPath() {
        // Alarms are read and written under USER_GUID's path.
        return "/devices/user/" + USER_GUID + "/advancedalarm";
    }

    /** Line and stop by their ids (stop id 3 is the stop coded 100501, 14 is 100502). */
    private static int seedAlarm(int lineId, int stopId, String direction, int minutes) {
        // Only the line and stop ids are sent; the active flag, the 07:30-09:00 times and XXXXX__
        // are fixed, and theListShowsTheUsersAlarms expects exactly these values.
        JsonObject body = new JsonObject();
        JsonObject line = new JsonObject();
        line.addProperty("id", lineId);
        JsonObject stop = new JsonObject();
        stop.addProperty("id", stopId);
        body.add("busLine", line);
        body.add("busStop", stop);
        body.addProperty("direction", direction);
        body.addProperty("isActive", true);
        body.addProperty("alarmTime", minutes);
        body.addProperty("startTime", "07:30:00");
        body.addProperty("endTime", "09:00:00");
        body.addProperty("repeatedDays", "XXXXX__");
        // Returns the id the server assigns, read from its reply.
        return serverCall("POST", alarmsPath(), body.toString()).getAsJsonObject().get("id").getAsInt();
    }

    private static JsonArray serverAlarms() {
        // The alarms as the server holds them, used to check saves, edits, switches and deletions.
        return serverGet(alarmsPath()).getAsJsonArray();
    }
}
