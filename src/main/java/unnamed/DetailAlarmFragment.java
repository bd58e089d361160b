/*
 * Lists the logged-in user's advance alarms, lets each be switched on or off, opened for edit or
 * added from the toolbar menu, and deletes the rows picked in a multi-choice action mode.
 * onInitView builds the views only when the user is logged in, and a posted onRefresh then loads
 * the list through loadAlarms. A switch change or a delete goes to the API on the IO scheduler,
 * and its onCompleted calls onRefresh to reload the list. Opening the editor sets the static
 * isEditMode, editingAlarmId and AlarmEditFragment.popOnSave before a new AlarmEditFragment is
 * pushed. EventBus registration is tied to onResume and onPause.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.AdvanceAlarm;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.models.oldModels.Line;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class DetailAlarmFragment extends BaseToolbarFragment implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shown in place of the list when the loaded list is empty.
     */
    private RelativeLayout emptyView;
    ListView alarmList;
    private AlarmAdapter adapter;
    /**
     * Holds the latest action mode passed to any of the multi-choice callbacks; onPause finishes
     * it if it is set.
     */
    ActionMode actionMode;
    /**
     * Set by onNext of the load request and read in its onCompleted.
     */
    private ArrayList<AdvanceAlarm> alarms;


    // add edit alarm
    public static boolean isEditMode;
    /**
     * Id of the alarm last opened for edit, written only in openEditAlarm; being static, it is
     * shared across instances and outlives this fragment.
     */
    public static int editingAlarmId;
    /**
     * Replaced by a new instance each time the add or edit screen is opened.
     */
    AlarmEditFragment addEditFragment = new AlarmEditFragment();
    private RelativeLayout rootLayout;


    @Override
    public void onPause() {
        // End the contextual delete bar before pausing so it does not stay open over another
        // screen. This call pairs with EventBus.getDefault().unregister(this) below, undoing the
        // register(this) made in onResume.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {

        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(3));

        setTitle(getResources().getString(R.string.detail_alarm));
        // When not logged in no views are looked up, so the fields set in setupViews stay null.
        if(LoginDialogHelper.isLoggedIn(getContext())) {
            setupViews();
        }else{
            LoginDialogHelper.showLoginIfNeeded(getContext(),getFragmentManager());
        }
    }

    void setupViews() {

        // Any toolbar menu item goes to onMenuItemSelected, which opens the add screen whatever
        // the item id.
        getActiveToolbar().inflateMenu(R.menu.menu_set_alarm);
        getActiveToolbar().setOnMenuItemClickListener((item) -> onMenuItemSelected(item));
        emptyView = (RelativeLayout) findRootViewById(R.id.page_detail_alarm);

        alarmList = (ListView) findRootViewById(R.id.alarm_list);

        adapter = new AlarmAdapter();
        alarmList.setAdapter(adapter);
        rootLayout = (RelativeLayout) findRootViewById(R.id.root_view);

        // In modal multiple choice a long press starts the action mode handled by this class,
        // while a plain tap still reaches onItemClick.
        alarmList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        alarmList.setMultiChoiceModeListener(this);
        alarmList.setOnItemClickListener(this);

        // Posted rather than called directly, so the first load starts after the current setup
        // pass on the main thread has finished.
        swipeRefreshLayout.post(this::onRefresh);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        openAddAlarm();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to the adapter item, since no header views are added to this
        // list.
        AdvanceAlarm alarm = adapter.getItem(position);
        openEditAlarm(alarm);
    }

    private void openAddAlarm() {
        // A new alarm is created, not the last one opened for edit; the editor sits on this list.
        isEditMode = false;
        AlarmEditFragment.popOnSave = false;
        addEditFragment = new AlarmEditFragment();
        pushFragment(addEditFragment, AppState.Screen.ADD_EDIT_ALARM.getLabel());
    }

    private void openEditAlarm(AdvanceAlarm alarm) {
        isEditMode = true;
        editingAlarmId = alarm.getId();
        AlarmEditFragment.popOnSave = false;
        // open edit page
        addEditFragment = new AlarmEditFragment();

        // The alarm goes to the editor as a Parcelable under "advancedAlarm"; the add path passes
        // no arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("advancedAlarm", alarm);
        addEditFragment.setArguments(bundle);

        pushFragment(addEditFragment, AppState.Screen.ADD_EDIT_ALARM.getLabel());
    }

    public void loadAlarms() {
        Device device = getDevice();

        // Returns without a request or a refresh indicator when there is no device, its id is 0,
        // or the stored user guid is null or empty.
        if (device == null || device.getId() == 0 || AppPreferences.getLoggedInUserGuid(getContext()) == null || AppPreferences.getLoggedInUserGuid(getContext()).equals(""))
            return;

        // Both onError and onCompleted turn the indicator off again.
        swipeRefreshLayout.setRefreshing(true);
        getHelper().getApi().getAdvanceAlarm(AppPreferences.getLoggedInUserGuid(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        // Cast from the raw subscriber's Object; the list is only stored here and
                        // shown in onCompleted.
                        setAlarms((ArrayList<AdvanceAlarm>) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCompleted() {
                        // For example, an empty list hides the ListView and shows emptyView; one
                        // or more alarms do the reverse.
                        if (alarms.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            alarmList.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            alarmList.setVisibility(View.GONE);
                        }

                        adapter.setItems(alarms);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadAlarms();
    }

    /**
     * The alarm is changed in place before the request is sent. The adapter item shows the new
     * state even if the request is skipped; a failed request turns it back.
     */
    public void saveAlarm(AdvanceAlarm alarm, boolean isEnabled) {
        // The returned device is not used here.
        getDevice();
        alarm.setIsActive(isEnabled);

        // Without a stored user guid no request is sent and the alarm keeps the state set above.
        if (AppPreferences.getLoggedInUserGuid(getContext()) != null && !AppPreferences.getLoggedInUserGuid(getContext()).equals(""))
            getHelper().getApi().editAlarm(AppPreferences.getLoggedInUserGuid(getContext()), alarm.getId(), alarm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        // The response body is cast to a JSON object and passed to handleResponse,
                        // which does nothing with it.
                        JsonObject resp = (JsonObject) data;

                        handleResponse(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error whose message contains this 204 text is handled as success, so
                        // the list reloads. Any other error turns the switch back.
                        if(e.getMessage() != null && e.getMessage().contains("HTTP 204 had non-zero Content-Length")) {
                            // Calls this subscriber's own onCompleted, so the list reloads as
                            // after a normal success.
                            onCompleted();
                        } else {
                            // For example, switching on sets isEnabled true; on failure the alarm
                            // goes back to false and the adapter redraws the switch off.
                            alarm.setIsActive(!isEnabled);
                            adapter.notifyDataSetChanged();
                            if (getActivity() != null) Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // alarm updated; a list the user has left is not reloaded
                        if (getActivity() != null) onRefresh();
                    }

                    public void handleResponse(JsonObject response){

                    }
                });
    }

    /**
     * Only forwards to showInternetError; a toast appears only when isAvailable is false.
     */
    public void checkInternetConnection(boolean isAvailable){
        showInternetError(isAvailable);
    }

    public void showInternetError(boolean isAvailable) {
        if(!isAvailable){
            Toast.makeText(getContext(),getResources().getString(R.string.check_internet_connection),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each alarm to a recycled row and sends switch changes to saveAlarm.
     */
    class AlarmAdapter extends ItemListAdapter<AdvanceAlarm> {
        private AlarmAdapter() {}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated once and its views cached in a ViewHolder on the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_detail_alarm, parent, false);

                holder = new ViewHolder();
                holder.lineCode = (TextView) convertView.findViewById(R.id.alarm_busline_code);
                holder.lineName = (TextView) convertView.findViewById(R.id.alarm_busline_name);
                holder.stopName = (TextView) convertView.findViewById(R.id.alarm_busline_stop);
                holder.duration = (TextView) convertView.findViewById(R.id.alarm_busline_duration);
                holder.time = (TextView) convertView.findViewById(R.id.alarm_busline_time);
                holder.days = (TextView) convertView.findViewById(R.id.alarm_busline_dates);
                holder.alarmSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_switch);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AdvanceAlarm alarm = getItem(position);
            Line line = alarm.getBusLine();
            // Text fields are filled only when the alarm has a bus line; the switch below is bound
            // in both cases.
            if (line != null) {
                holder.lineCode.setText(line.getCode());
                String lineTitle = line.getName();
                lineTitle.split("-");
                holder.lineName.setText(lineTitle);

                String stopName = alarm.getBusStop().getName();
                // The direction label is the part of the line name chosen by getDirectionPart, for
                // example "B" for a departure on "A - B".
                String direction = getDirectionPart(lineTitle, alarm.getDirection());
                stopName += " (" + getString(R.string.direction_capitalize,direction) + ")";

                holder.stopName.setText(stopName);

                // The minute label is shown only for a positive alarm time; zero or less hides it.
                if (alarm.getAlarmTime() > 0) {
                    holder.duration.setVisibility(View.VISIBLE);
                    holder.duration.setText(getString(R.string.min, alarm.getAlarmTime()));
                } else
                    holder.duration.setVisibility(View.GONE);

                // Keeps the first five characters of each time, for example "07:30:00" and
                // "09:00:00" give "07:30-09:00".
                holder.time.setText(String.format("%s-%s", alarm.getStartTime().substring(0, 5), alarm.getEndTime().substring(0, 5)));
                // A null repeat pattern becomes empty, which produces an empty day list.
                String repeatedDays = alarm.getRepeatedDays() != null ? alarm.getRepeatedDays() : "";

                String[] days = getResources().getStringArray(R.array.days);

                StringBuilder dates = new StringBuilder();
                // Each character stands for one day, and an 'X' at index i adds days[i]; for
                // example "X_X____" gives days[0] + ", " + days[2].
                for (int i = 0; i < repeatedDays.length(); i++) {
                    if (repeatedDays.charAt(i) == 'X') {
                        if (dates.length() > 0)
                            dates.append(", ");
                        dates.append(days[i]);
                    }
                }

                // Three exact patterns are shown as a single label; any other pattern uses the
                // list built above.
                switch (repeatedDays) {
                    case "XXXXXXX":
                        holder.days.setText(R.string.everyDay);
                        break;
                    case "_____XX":
                        holder.days.setText(R.string.weekends);
                        break;
                    case "XXXXX__":
                        holder.days.setText(R.string.weekDays);
                        break;

                    default:
                        holder.days.setText(dates.toString());
                        break;
                }
            }

            // The listener is cleared before setChecked so that binding a recycled row does not
            // fire the previous alarm's listener and send a save.
            holder.alarmSwitch.setOnCheckedChangeListener(null);
            holder.alarmSwitch.setChecked(alarm.getIsActive());
            holder.alarmSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
                onAlarmToggled(alarm, compoundButton, checked);
            });

            return convertView;
        }

        /**
         * The button itself is not used; only the alarm and the new state go to saveAlarm.
         */
        private void onAlarmToggled(AdvanceAlarm alarm, CompoundButton compoundButton, boolean isActive) {
            saveAlarm(alarm, isActive);
        }

        class ViewHolder {
            TextView lineCode;
            TextView lineName;
            TextView stopName;
            TextView duration;
            TextView time;
            TextView days;
            SwitchCompat alarmSwitch;
        }
    }

    private void setAlarms(ArrayList<AdvanceAlarm> body) {
        alarms = body;
    }

    // Picks the part of "A-B" that matches the direction, falling back to the only part
    String getDirectionPart(String name, DIRECTION_TYPE direction) {
        // DEPARTURE takes the second part and any other direction the first; split with limit 2
        // turns "A-B-C" into "A" and "B-C", and for "A", Math.min(1, 0) picks index 0.
        int index = direction == DIRECTION_TYPE.DEPARTURE ? 1 : 0;
        String[] stops = name.split("-",2);
        return "" + stops[Math.min(index, stops.length - 1)].trim();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        actionMode = mode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.setTitle(R.string.delete);
        mode.getMenuInflater().inflate(R.menu.menu_advanced_alarm, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        actionMode = mode;
        switch (item.getItemId()) {

            case R.id.action_delete_alarm:
                // Every adapter position is checked against the list's checked positions, and the
                // ids of the checked alarms are collected.
                SparseBooleanArray checkedItems = alarmList.getCheckedItemPositions();
                ArrayList<Integer> selectedAlarmIds = new ArrayList<>();
                int cnt = adapter.getCount();
                for (int i = 0; i < cnt; i++) {
                    if (checkedItems.get(i)) {
                        AdvanceAlarm alarm = adapter.getItem(i);
                        selectedAlarmIds.add(alarm.getId());
                    }
                }

                if (AppPreferences.getLoggedInUserGuid(getContext()) != null && !AppPreferences.getLoggedInUserGuid(getContext()).equals(""))
                    for (int i = 0; i < selectedAlarmIds.size(); i++) {
                    getHelper().getApi().deleteAdvanceAlarm(AppPreferences.getLoggedInUserGuid(getContext()), selectedAlarmIds.get(i))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object data) {
                                        AdvanceAlarm resp = (AdvanceAlarm) data;

                                        handleDeleted(resp);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onCompleted() {
                                        if (getActivity() != null) onRefresh();
                                    }

                                    public void handleDeleted(AdvanceAlarm alarm){

                                    }
                                });
                    }

                mode.finish(); //exit action mode
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = mode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_alarm;
    }

    @Subscribe
    public void onEvent(PageIndexEvent event) {

    }
}
