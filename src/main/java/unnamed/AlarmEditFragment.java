/*
 * Lets the user create or edit a bus alarm by choosing a line and its direction, a stop, the
 * repeated days, a start and end time and how many minutes ahead to alert, then sends it to the
 * server. onInitView reads an optional journey search and an optional saved alarm from the
 * arguments, builds the views, and either seeds a new alarm or fills the form from the saved one.
 * Clicks go through onClick to pickers whose results write straight into the shared alarm object,
 * and a chosen stop comes back through onStopSelected. saveAlarm validates the form, picks create
 * or edit from a static flag on DetailAlarmFragment, and pops the back stack once the call
 * completes.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.AdvanceAlarm;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.JourneySearch;
import com.ralvanex.mobiett.models.oldModels.LanguageCode;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppState.Screen;

public class AlarmEditFragment extends BaseToolbarFragment implements
        View.OnClickListener, StopLineSelectionListener {

    public static String isAlarmSaved;
    private LinearLayout rootLayout;
    private TextView busLineTitle;
    private TextView busStopTitle;
    private TextView dayTitle;
    /**
     * Loaded in initViews from the days array and indexed in step with repeatedDayFlags, so
     * position i names the day whose flag is at i.
     */
    private String[] dayNames;
    private Button startTimeButton;
    private Button endTimeButton;
    private Spinner alarmTimeSpinner;
    private DIRECTION_TYPE direction;
    private TextView directionTitle;

    private JourneySearch journeySearch;
    private AdvanceAlarm alarm;

    /**
     * One flag per day, in the order of the days array. The day dialog takes it as its checked
     * state and its listener writes each toggle back here.
     */
    private final boolean[] repeatedDayFlags = new boolean[7];

    String[] alarmTimes;
    /**
     * Passed to the stop search and to the direction picker so they know which screen opened them.
     */
    public static String pageCode = "FragmentAlarmEdit";
    /**
     * Static, so it outlives this fragment. A successful save pops one extra back stack entry
     * while it is true and then resets it to false.
     */
    public static Boolean popOnSave = false;
    public static boolean emptyStopShown = false;
    /**
     * Set only by onStopSelected. buildCreateRequest reads its id.
     */
    BusStop selectedStop;
    private TextView toolbar2;

    /**
     * Both times are "HH:mm:ss" strings set by onTimeSet and stay null until the user picks a time
     * on this screen. buildCreateRequest sends each one only when it is non-null.
     */
    private String endTime;
    private String startTime;
    /**
     * Seven-character day mask built by updateRepeatedDays, for example "XXXXX__" for the first
     * five days.
     */
    String repeatedDaysText = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_alarm;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // Announces page index 3 on the default EventBus for any subscriber that tracks the
        // current page.
        EventBus.getDefault().post(new PageIndexEvent(3));

        // "Jsearch" holds the journey search when the screen is opened from a line, and
        // "advancedAlarm" holds the alarm being edited. Either one may be absent.
        if (getArguments() != null) {
            journeySearch = getArguments().getParcelable("Jsearch");
            alarm = getArguments().getParcelable("advancedAlarm");
        }

        // Must run before the branches below: the views are null until it runs, and it loads
        // dayNames and alarmTimes, which both branches read.
        initViews();


        // No saved alarm means a new one. It takes its line from the journey search when there is
        // one and otherwise leaves the line empty for validation to report.
        if (alarm == null) {
            alarm = new AdvanceAlarm();
            if (journeySearch != null) {
                alarm.setBusLine(journeySearch.getNode());
                alarm.setDirection(journeySearch.getNode().getLineDirection());
                busLineTitle.setText(journeySearch.getNode().getCode() + " " + journeySearch.getNode().getName());
                busLineTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));

                direction = journeySearch.getNode().getDirections().get(0);

            }
            alarm.setLanguageCode(LanguageCode.getDefaults(getActivity()));
            alarm.setDirection(DIRECTION_TYPE.ARRIVAL);
            // The stop picker lists the stops of the direction the alarm is saved with.
            direction = alarm.getDirection();

        } else if (alarm.getBusLine() != null) {

            // Editing branch: copies every saved field into the form so that an unchanged save
            // sends the same values back.
            busLineTitle.setText(alarm.getBusLine().getName());
            busLineTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));
            // The line name is split at its first hyphen. For a name "A - B", DEPARTURE shows "B"
            // and ARRIVAL shows "A".
            directionTitle.setText(getDirectionPart(alarm.getBusLine().getName(), alarm.getDirection()));
            directionTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));

            busStopTitle.setText(alarm.getBusStop().getName());
            busStopTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));

            // The spinner holds the minute values as strings, so the stored int is turned into a
            // string before it is looked up.
            String alarmTime = String.valueOf(alarm.getAlarmTime());
            // Arrays.binarySearch expects alarmTimes sorted in String order. A negative result
            // (not found) falls back to the first entry.
            int pos = Arrays.binarySearch(alarmTimes, alarmTime);
            if (pos >= 0) {
                alarmTimeSpinner.setSelection(pos);
            } else {
                alarmTimeSpinner.setSelection(0);
            }


            // Stored times look like "07:30:00". When both are longer than five characters, the
            // buttons show only the "HH:mm" prefix, here "07:30".
            if (alarm.getStartTime().length() > 5 && alarm.getEndTime().length() > 5) {
                startTimeButton.setText(alarm.getStartTime().substring(0, 5));
                endTimeButton.setText(alarm.getEndTime().substring(0, 5));
            }

            // Reads one character per day name, so the stored mask needs at least dayNames.length
            // characters. 'X' at index i selects day i.
            if (alarm.getRepeatedDays() != null) {
                String repeatedDays = alarm.getRepeatedDays();
                for (int i = 0; i < dayNames.length; i++)
                    repeatedDayFlags[i] = repeatedDays.charAt(i) == 'X';
                // Rebuilds the day title and repeatedDaysText from the restored flags.
                updateRepeatedDays();
            }
        }
    }

    /**
     * Splits the line name at its first hyphen only. DEPARTURE takes the second part and any other
     * direction takes the first. A name with no hyphen yields one part, and Math.min clamps the
     * index to 0, so the whole trimmed name comes back. For example, "A-B" with DEPARTURE gives
     * "B".
     */
    String getDirectionPart(String name, DIRECTION_TYPE direction) {
        int index = (direction == DIRECTION_TYPE.DEPARTURE) ? 1 : 0;
        String directions[] = name.split("-", 2);
        String directionText = "";
        directionText = directionText + (directions[Math.min(index, directions.length - 1)]).trim();
        return directionText;
    }

    /**
     * Same split as getDirectionPart: 0 picks the first part and 1 picks the second. With no
     * journey search it shows the "choose" text.
     */
    private String getDirectionLabel(int direction) {
        String uiDirection = "";
        if (journeySearch != null) {
            // With a limit of 2, any later hyphens stay in the second part: "A-B-C" gives "A" and
            // "B-C".
            String directions[] = journeySearch.getNode().getName().split("-", 2);
            uiDirection = uiDirection + (directions[Math.min(direction, directions.length - 1)]).trim();
        } else {
            uiDirection = getResources().getString(R.string.choose);
        }

        return uiDirection;
    }

    /**
     * Depth-first walk that sets the view first and then every child of a ViewGroup. A leaf view
     * ends the recursion.
     */
    public static void setEnabledRecursive(View viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        if (viewGroup instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) viewGroup).getChildCount(); i++)
                setEnabledRecursive(((ViewGroup) viewGroup).getChildAt(i), enabled);
    }

    /**
     * Looks up the form's views, routes their clicks to onClick, adds a Save toolbar item and
     * fills the minutes spinner. onInitView depends on all of these fields being set here.
     */
    public void initViews() {
        setTitle(getResources().getString(R.string.set_alarm));
        LinearLayout busStop = (LinearLayout) findRootViewById(R.id.selected_busstop);
        LinearLayout busLine = (LinearLayout) findRootViewById(R.id.selected_busline);
        LinearLayout chooseBusLineDirection = (LinearLayout) findRootViewById(R.id.selected_busline_direction);
        LinearLayout selectDay = (LinearLayout) findRootViewById(R.id.selected_day);
        rootLayout = (LinearLayout) findRootViewById(R.id.rootview);
        busLineTitle = (TextView) findRootViewById(R.id.busline_title);
        busStopTitle = (TextView) findRootViewById(R.id.bustop_title);
        dayTitle = (TextView) findRootViewById(R.id.day_title);
        startTimeButton = (Button) findRootViewById(R.id.alarm_start_time);
        endTimeButton = (Button) findRootViewById(R.id.alarm_end_time);
        Button saveAlarmButton = (Button) findRootViewById(R.id.add_alarm_save);
        alarmTimeSpinner = (Spinner) findRootViewById(R.id.add_alarm_time);

        directionTitle = (TextView) findRootViewById(R.id.bustop_direction);

        busLine.setOnClickListener(this);
        busStop.setOnClickListener(this);
        chooseBusLineDirection.setOnClickListener(this);
        selectDay.setOnClickListener(this);
        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
        saveAlarmButton.setOnClickListener(this);

        // The toolbar item is created in code with an empty title and then given the save text. A
        // click on it calls saveAlarm, just like the save button.
        MenuItem item = getActiveToolbar().getMenu().add("");
        item.setTitle(R.string.save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setOnMenuItemClickListener(menuItem -> onSaveMenuItem(menuItem));

        // Both arrays are resource string arrays. alarmTimes entries are later parsed with
        // Integer.parseInt, so each must be a plain integer.
        dayNames = getResources().getStringArray(R.array.days);
        alarmTimes = getResources().getStringArray(R.array.alarm_times);
        MinutesSpinnerAdapter adapter = new MinutesSpinnerAdapter(getActivity(), alarmTimes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmTimeSpinner.setAdapter(adapter);
    }

    private boolean onSaveMenuItem(MenuItem item) {
        saveAlarm();
        return true;
    }

    /**
     * Dispatches on the clicked view's id. Views with no case do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_alarm_save:
                saveAlarm();
                break;
            case R.id.alarm_end_time:
                // Both time buttons pass a null date, so the picker opens at the current hour and
                // minute rather than at the shown time.
                showTimePicker((Button) view, null);
                break;
            case R.id.alarm_start_time:
                showTimePicker((Button) view, null);
                break;
            // Opens the stop search and tags it with pageCode under "editAlarmPageCode". The
            // chosen stop returns through onStopSelected.
            case R.id.selected_busstop:
                SearchFragment2 fragment = new SearchFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("editAlarmPageCode", pageCode);
                fragment.setArguments(bundle);
                pushFragment(fragment, Screen.STOP_SEARCH.getLabel());
                break;
            case R.id.selected_day:
                showDayPicker();
                break;
            // Toggles between DEPARTURE and ARRIVAL. The stop is cleared first because the stop
            // list depends on the direction. This needs both a line and a direction, and otherwise
            // it shows the empty-line message.
            case R.id.selected_busline_direction:
                if (alarm.getBusLine() != null && alarm.getDirection() != null) {
                    busStopTitle.setText(getString(R.string.choose));
                    alarm.setBusStop(null);

                    if (alarm.getDirection().equals(DIRECTION_TYPE.DEPARTURE)) {
                        alarm.setDirection(DIRECTION_TYPE.ARRIVAL);
                        direction = DIRECTION_TYPE.ARRIVAL;
                        directionTitle.setText(getDirectionPart(alarm.getBusLine().getName(), DIRECTION_TYPE.ARRIVAL));
                        directionTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));

                    } else {
                        alarm.setDirection(DIRECTION_TYPE.DEPARTURE);
                        direction = DIRECTION_TYPE.DEPARTURE;
                        directionTitle.setText(getDirectionPart(alarm.getBusLine().getName(), DIRECTION_TYPE.DEPARTURE));
                        directionTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));
                    }
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.err_empty_busline))
                            .show();
                }
                break;
            // Without journey search directions, the picker uses the alarm's own line and
            // direction. Otherwise it uses the journey search line and the current direction
            // field.
            case R.id.selected_busline:
                if (journeySearch == null || journeySearch.getNode().getDirections() == null) {
                    if (alarm != null) {
                        if (alarm.getBusLine() != null && alarm.getDirection() != null) {
                            showDirectionPicker(alarm.getBusLine().getId(), alarm.getDirection());
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getResources().getString(R.string.err_empty_busline))
                                    .show();
                        }
                    }
                } else {
                    showDirectionPicker(journeySearch.getNode().getId(), direction);
                }
                break;
        }
    }

    /**
     * Static setup must come before the dialog is built. This fragment is passed as its listener.
     */
    public void showDirectionPicker(int lineId, DIRECTION_TYPE lineDirection) {
        DirectionPickerDialog.setup(lineId, lineDirection, pageCode);
        new DirectionPickerDialog(getActivity(), this).show();
    }

    public void showEmptyBusStopError() {
        // Clears the static flag each time the dialog is shown.
        emptyStopShown = false;
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(R.string.dialog_empty_bus_stop)
                .show();
    }


    /**
     * Builds the create body: isActive true, the direction enum as a string, the minutes from the
     * spinner, optional start and end times, the device language code, the day mask, and nested
     * busLine and busStop objects that carry only ids. The line id comes from journeySearch and
     * the stop id from selectedStop, so both must be set before calling.
     */
    public JsonObject buildCreateRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("isActive", true);
        request.addProperty("direction", String.valueOf(alarm.getDirection()));

        JsonObject busLine = new JsonObject();
        busLine.addProperty("id", journeySearch.getNode().getId());

        JsonObject busStop = new JsonObject();
        busStop.addProperty("id", selectedStop.getId());

        // Throws NumberFormatException if the selected spinner item is not a plain integer.
        request.addProperty("alarmTime", Integer.parseInt(alarmTimeSpinner.getSelectedItem().toString()));
        if (endTime != null) {
            request.addProperty("endTime", endTime);
        }
        if (startTime != null) {
            request.addProperty("startTime", startTime);

        }
        request.addProperty("languageCode", String.valueOf(LanguageCode.getDefaults(getActivity())));

        request.addProperty("repeatedDays", repeatedDaysText);

        request.add("busLine", busLine);
        request.add("busStop", busStop);

        return request;
    }

    /**
     * Same shape as buildCreateRequest, but the line and stop ids come from the alarm and both
     * times are always added. A null time is stored by Gson as a JSON null.
     */
    public JsonObject buildEditRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("isActive", true);
        request.addProperty("direction", String.valueOf(alarm.getDirection()));

        JsonObject busLine = new JsonObject();
        busLine.addProperty("id", alarm.getBusLine().getId());

        JsonObject busStop = new JsonObject();
        busStop.addProperty("id", alarm.getBusStop().getId());

        request.addProperty("alarmTime", Integer.parseInt(alarmTimeSpinner.getSelectedItem().toString()));
        request.addProperty("endTime", alarm.getEndTime());
        request.addProperty("startTime", alarm.getStartTime());
        request.addProperty("languageCode", String.valueOf(LanguageCode.getDefaults(getActivity())));

        request.addProperty("repeatedDays", repeatedDaysText);

        request.add("busLine", busLine);
        request.add("busStop", busStop);

        return request;
    }

    /**
     * Returns silently when there is no device or no logged-in user guid, so nothing is validated
     * or sent.
     */
    private void saveAlarm() {
        if (getDevice() == null ||
                AppPreferences.getLoggedInUserGuid(getContext()) == null ||
                AppPreferences.getLoggedInUserGuid(getContext()).equals(""))
            return;

        // -1 means valid. Any other value is the string resource id of the first failed check.
        int errMessage = validateAlarm();


        if (errMessage == -1) {
            // Copies the spinner minutes, the active state, the language and the device into the
            // alarm before either request is built or sent.
            alarm.setAlarmTime(Integer.parseInt(alarmTimeSpinner.getSelectedItem().toString()));
            alarm.setIsActive(true);
            alarm.setLanguageCode(LanguageCode.getDefaults(getActivity()));
            alarm.setDevice(getDevice());

            // The static flag set by DetailAlarmFragment chooses between create and edit, and the
            // edit sends to the static editingAlarmId.
            if (!DetailAlarmFragment.isEditMode) {
                // Disables every control in the form while the request runs. A failed request
                // enables it again.
                setEnabledRecursive(rootLayout, false);
                // The network call runs on the io scheduler and its callbacks run on the Android
                // main thread, so the views can be touched inside them.
                getHelper().getApi().createAlarm(
                        AppPreferences.getLoggedInUserGuid(getContext()),
                        buildCreateRequest())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AdvanceAlarm>() {
                            // The returned alarm is ignored. Only completion or error decides what
                            // happens next.
                            @Override
                            public void onNext(AdvanceAlarm advanceAlarm) {
                            }

                            @Override
                            public void onCompleted() {
                                // A user who has left the editor already has nothing to go back from.
                                if (getActivity() == null) return;
                                Toast.makeText(getContext(), getResources().getString(R.string.success_alarm), Toast.LENGTH_SHORT).show();
                                // With popOnSave set, the back stack is popped twice, which also
                                // removes the screen below this one.
                                if (popOnSave) getFragmentManager().popBackStack();
                                popOnSave = false;
                                getFragmentManager().popBackStack();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("EditAlarmActivity", "Alex_error" + e);
                                setEnabledRecursive(rootLayout, true);
                                if (getActivity() != null) Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                setEnabledRecursive(rootLayout, false);
                // The edit sends the whole alarm object as its body rather than the JSON from
                // buildEditRequest.
                getHelper().getApi().editAlarm(
                        AppPreferences.getLoggedInUserGuid(getContext()),
                        DetailAlarmFragment.editingAlarmId,
                        alarm)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject advanceAlarm) {
                            }

                            @Override
                            public void onCompleted() {
                                if (getActivity() == null) return;
                                Toast.makeText(getContext(), getResources().getString(R.string.success_alarm), Toast.LENGTH_SHORT).show();
                                // Resets the flag so the next time this screen opens it creates a
                                // new alarm.
                                DetailAlarmFragment.isEditMode = false;
                                if (popOnSave) getFragmentManager().popBackStack();
                                popOnSave = false;
                                getFragmentManager().popBackStack();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A 204 answer with a body still means the edit went through
                                if (e.getMessage() != null && e.getMessage().contains("HTTP 204 had non-zero Content-Length")) {
                                    // Goes through onCompleted, so this case gets the same toast,
                                    // flag reset and back navigation as a normal success.
                                    onCompleted();
                                } else {
                                    setEnabledRecursive(rootLayout, true);
                                    if (getActivity() != null) Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        } else {
            // The message dialog is shown only while isAlive() returns true.
            if (isAlive()) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(errMessage)
                        .show();
            }

            return;
        }
    }

    /**
     * Runs its checks in a fixed order and returns the first failure. The days check reads the
     * title text, so an empty title or the "choose" text counts as no days selected.
     */
    public int validateAlarm() {
        if (alarm.getBusLine() == null) {

            return R.string.err_empty_busline;
        }
        if (alarm.getBusStop() == null) {
            return R.string.err_empty_busstop;
        }
        if (dayTitle.getText().equals("") || dayTitle.getText().equals(getString(R.string.choose))) {
            return R.string.err_empty_alarmDays;
        }
        if (alarm.getStartTime() == null) {
            return R.string.err_empty_alarmStartTime;
        }
        if (alarm.getEndTime() == null) {
            return R.string.err_empty_alarmEndTime;
        }
        if (alarm.getDirection() == null) {
            return R.string.error_empty_direction;
        }
        // Compares the zero-padded "HH:mm" button texts as strings, which matches clock order.
        // "09:00" against "17:30" passes, while equal times or a later start fail.
        if (startTimeButton.getText().toString().compareTo(endTimeButton.getText().toString()) >= 0) {
            return R.string.err_alarm_startBeforeEndTime;
        }
        return -1;
    }

    /**
     * Each toggle updates the flags and the title right away. OK has no listener and just closes
     * the dialog.
     */
    private void showDayPicker() {
        new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(R.array.days, repeatedDayFlags, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        repeatedDayFlags[which] = isChecked;
                        updateRepeatedDays();
                    }
                }).setTitle(R.string.select_day).setPositiveButton(R.string.OK, null)
                .show();

    }

    /**
     * Builds two results from the flags: a comma-separated list of day names for the title and the
     * 'X'/'_' mask. For example, days 0 and 2 give "Mon, Wed" with day names like those, and the
     * mask "X_X____".
     */
    private void updateRepeatedDays() {
        StringBuilder days = new StringBuilder();
        repeatedDaysText = "";

        // One character per day: 'X' when selected, '_' otherwise
        for (int i = 0; i < repeatedDayFlags.length; i++) {
            if (repeatedDayFlags[i]) {
                if (days.length() > 0) days.append(", ");
                days.append(dayNames[i]);
                repeatedDaysText = repeatedDaysText + "X";
            } else {
                repeatedDaysText = repeatedDaysText + "_";
            }

        }

        if (repeatedDayFlags.length == 0)
            days.append(getString(R.string.choose));


        // Known masks get a short label instead of the list: all seven days, the first five only,
        // or the last two only.
        switch (repeatedDaysText) {
            case "XXXXXXX":
                dayTitle.setText(R.string.everyDay);
                break;
            case "XXXXX__":
                dayTitle.setText(R.string.weekDays);
                break;
            case "_____XX":
                dayTitle.setText(R.string.weekends);
                break;
            default:
                dayTitle.setText(days.toString());
        }
        dayTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));

        // Stores the mask on the alarm, which both requests send as repeatedDays.
        alarm.setRepeatedDays(String.valueOf(this.repeatedDaysText));
    }

    /**
     * A null stop shows the empty-stop dialog. Otherwise the field, the title and the alarm all
     * take the new stop, and buildCreateRequest and buildEditRequest rely on it.
     */
    @Override
    public void onStopSelected(BusStop selectedStop) {
        if (selectedStop != null) {
            this.selectedStop = selectedStop;
            busStopTitle.setText(selectedStop.getName());
            busStopTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));
            alarm.setBusStop(selectedStop);
        } else {
            showEmptyBusStopError();
        }
    }

    @Override
    public void onLineSelected(LiveBusLine selectedBus, int direction) {

    }

    /**
     * Shows a long success snackbar over the form with a themed background and white text.
     */
    public void showSuccessSnackbar() {
        Snackbar snackbar = Snackbar
                .make(rootLayout, R.string.success_alarm, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.RED);

        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.nav_color));
        // Finds the snackbar's message view by the Material library's snackbar_text id to recolor
        // it.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * A date of "HH:mm" presets the dialog. If either part fails to parse, the current time is
     * kept for it. Passing false asks for 12-hour display, but the callback still delivers hours 0
     * to 23.
     */
    private void showTimePicker(Button button, String date) {
        int hour;
        int minute;
        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        if (date != null) {
            String str_hour_minute[] = date.split("[:]");
            try {
                hour = Integer.parseInt(str_hour_minute[0]);
                minute = Integer.parseInt(str_hour_minute[1]);
            } catch (NumberFormatException e) {
            }
        }
        new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> onTimeSet(button, timePicker, selectedHour, selectedMinute), hour, minute, false).show();
    }

    /**
     * Formats the time zero-padded, so hour 7 and minute 5 become "07:05", and stores it as
     * "07:05:00". The start button sets startTime, and any other button sets the end time.
     */
    private void onTimeSet(Button button, TimePicker timePicker, int hour, int minute) {
        String time = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        button.setText(time);

        if (button == startTimeButton) {
            startTime = time + ":00";
            alarm.setStartTime(time + ":00");
        } else {
            alarm.setEndTime(time + ":00");
            endTime = time + ":00";

        }
    }
}
