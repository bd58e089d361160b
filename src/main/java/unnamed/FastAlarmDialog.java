/*
 * Dialog that creates an alarm for a bus line at a chosen stop. It works from a LiveBusLine, a
 * Node or a BusLine, checked in that order; on create it shows the line code and name, fetches the
 * line's buses for the first direction and fills a spinner with their stops. The user picks an
 * alarm time of 5, 10, 15 or 30 and a stop, and the create button sends those with the line id to
 * the old API under the logged-in user's GUID, then dismisses. It also posts itself over EventBus
 * as a location callback and stores any location it is given.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.Bus;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.models.oldModels.Location;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FastAlarmDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, LocationTracker.LocationCallback2 {

    private Context context;
    /**
     * Line sources; loadLineInfo and createAlarm both use the first non-null of liveBusLine, node
     * and busLine, in that order.
     */
    private LiveBusLine liveBusLine = null;
    private BusLine busLine;
    private Node node = null;
    private TextView directionView, secondTimeView, thirdTimeView, fourthTimeView;
    private CheckBox inBusStopCheckBox;
    private MobiettOldApiHolder service;
    /**
     * Sent as a string, one of "5", "10", "15" or "30"; initViews sets "5" so a value exists
     * before any time button is clicked.
     */
    private String alarmTime = null;
    private BusStopAdapter adapter;
    private Spinner stopSpinner;
    /**
     * Buses whose positions match the spinner rows; loadBusLineBuses replaces the constructor's
     * list with the fetched one.
     */
    private ArrayList<Bus> buses;
    /**
     * Stop id sent with the alarm; it stays 0 until a spinner selection sets it.
     */
    private int busStopId;
    private ArrayList<BusStop> busStops;
    /**
     * Mirrors the in-bus-stop checkbox, which also hides the price row while checked.
     */
    private boolean inBusStop = false;
    private LinearLayout priceLayout;
    /**
     * First direction of the chosen line, set in loadLineInfo before the bus request that sends
     * it.
     */
    private DIRECTION_TYPE directionType;
    private Button firstTimeItem;
    /**
     * App-model location converted in onLocation; null until the first call.
     */
    private Location location;

    public FastAlarmDialog(Context context, Node node, ArrayList<Bus> buses) {
        super(context);
        this.context = context;
        this.node = node;
        this.buses = buses;
        // Each constructor builds its own API holder; loadBusLineBuses uses this one for the bus
        // fetch.
        service = new MobiettOldApiHolder(this.context);
    }

    public FastAlarmDialog(Context context, BusLine busLine, ArrayList<Bus> buses) {
        super(context);
        this.context = context;
        this.busLine = busLine;
        this.buses = buses;
        service = new MobiettOldApiHolder(this.context);

    }

    public FastAlarmDialog(Context context, LiveBusLine selectedLiveBusLine, ArrayList<Bus> buses) {
        super(context);
        this.context = context;
        this.liveBusLine = selectedLiveBusLine;
        this.buses = buses;
        service = new MobiettOldApiHolder(this.context);
    }

    /**
     * These setters replace a source and its buses but do not reload anything, so they only show
     * up in the views if called before onCreate runs loadLineInfo.
     */
    public void setLiveBusLine(LiveBusLine liveBusLine, ArrayList<Bus> buses) {
        this.liveBusLine = liveBusLine;
        this.buses = buses;
    }

    public void setNode(Node node, ArrayList<Bus> buses) {
        this.node = node;
        this.buses = buses;
    }

    public void setBusLine(BusLine busLine, ArrayList<Bus> buses) {
        this.busLine = busLine;
        this.buses = buses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Passes this dialog, as a LocationCallback2, to EventBus subscribers, so one of them can
        // deliver positions to onLocation.
        EventBus.getDefault().post(new ActivityCallbackHolder(this));

    }

    public void initViews() {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fast_alarm);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setCanceledOnTouchOutside(true);
        getWindow().isFloating();
        ImageButton close = (ImageButton) findViewById(R.id.alarm_close);
        directionView = (TextView) findViewById(R.id.alarm_direction);
        firstTimeItem = (Button) findViewById(R.id.time_first_item);
        secondTimeView = (TextView) findViewById(R.id.time_second_item);
        thirdTimeView = (TextView) findViewById(R.id.time_third_item);
        fourthTimeView = (TextView) findViewById(R.id.time_fourth_item);
        TextView createAlarmTextView = (TextView) findViewById(R.id.create_alarm);
        inBusStopCheckBox = (CheckBox) findViewById(R.id.cb_in_busstop);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price);
        LinearLayout ll_in_bus = (LinearLayout) findViewById(R.id.ll_in_bus);
        // Highlights the first time button to match the default alarmTime of "5" set below, the
        // same look selectTime gives it.
        firstTimeItem.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable_pressed));
        firstTimeItem.setTextColor(getContext().getResources().getColor(R.color.white));
        alarmTime = "5";


        // The spinner gets its adapter and item listener only after the bus fetch completes.
        stopSpinner = (Spinner) findViewById(R.id.add_alarm_time);

        close.setOnClickListener(this);

        firstTimeItem.setOnClickListener(this);
        secondTimeView.setOnClickListener(this);
        thirdTimeView.setOnClickListener(this);
        fourthTimeView.setOnClickListener(this);
        createAlarmTextView.setOnClickListener(this);
        inBusStopCheckBox.setOnClickListener(this);

        // Runs last because it writes to directionView and starts the fetch that fills
        // stopSpinner, both looked up above.
        loadLineInfo();

    }

    /**
     * Takes the first non-null source, shows its code and name, keeps its first direction and
     * fetches its buses; with all three null nothing is shown or fetched. Each source needs at
     * least one direction, since get(0) is read unconditionally.
     */
    private void loadLineInfo() {
        if (liveBusLine != null) {
            setDirectionText(liveBusLine.getLine().getName(), liveBusLine.getLine().getCode(), liveBusLine.getLine().getCode().length());
            directionType = liveBusLine.getLine().getDirections().get(0);
            loadBusLineBuses(liveBusLine.getLine().getCode());
        } else if (node != null) {
            setDirectionText(node.getName(), node.getCode(), node.getCode().length());
            directionType = node.getDirections().get(0);
            loadBusLineBuses(node.getCode());
        } else if (busLine != null) {
            setDirectionText(busLine.getName(), busLine.getCode(), busLine.getCode().length());
            directionType = busLine.getDirections().get(0);
            loadBusLineBuses(busLine.getCode());
        }
    }

    /**
     * Builds "code name" with the first length characters, the code, in toolbar_title_color and
     * the rest, including the space, in toolbar_title_black. Names longer than
     * AppState.MAP_ZOOM_MAX characters are cut to that many and get "..." appended. For code "34A"
     * and name "Kadikoy" the text is "34A Kadikoy": characters 0 to 3 take the first colour, 3 to
     * 11 the second.
     */
    private void setDirectionText(String name, String code, int length) {
        if (name.length() > AppState.MAP_ZOOM_MAX) {
            name = name.substring(0, AppState.MAP_ZOOM_MAX) + "...";
        }
        String text = String.format("%s %s", code, name);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.toolbar_title_color)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.toolbar_title_black)), length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        directionView.setText(spannableString);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // selectTime runs for every click and ignores ids other than the four time buttons, so the
        // switch below only handles close, the checkbox and create.
        selectTime(v);
        switch (v.getId()) {

            case R.id.alarm_close:
                dismiss();

                break;

            case R.id.cb_in_busstop:
                if (inBusStopCheckBox.isChecked()) {
                    inBusStop = true;
                    priceLayout.setVisibility(View.GONE);
                } else if (!inBusStopCheckBox.isChecked()) {
                    inBusStop = false;
                    priceLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.create_alarm:
                // createAlarm only starts an async request, so the dialog closes before the reply
                // arrives; success is reported through a ToastMessageEvent, not through this
                // dialog.
                createAlarm();
                dismiss();
                break;

        }
    }

    /**
     * Sets alarmTime from the clicked time button and gives that button the pressed background
     * with white text, the others the plain background with color_alarm_text; clicking the third
     * button, for example, sets "15".
     */
    private void selectTime(View v) {
        switch (v.getId()) {

            case R.id.time_first_item:
                alarmTime = "5";
                firstTimeItem.setTextColor(getContext().getResources().getColor(R.color.white));
                secondTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                thirdTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                fourthTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                firstTimeItem.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable_pressed));
                secondTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                thirdTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                fourthTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));

                break;

            case R.id.time_second_item:
                alarmTime = "10";
                firstTimeItem.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                secondTimeView.setTextColor(getContext().getResources().getColor(R.color.white));
                firstTimeItem.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                thirdTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                fourthTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                secondTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable_pressed));
                thirdTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                fourthTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));

                break;

            case R.id.time_third_item:
                alarmTime = "15";
                firstTimeItem.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                secondTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                thirdTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable_pressed));

                thirdTimeView.setTextColor(getContext().getResources().getColor(R.color.white));
                firstTimeItem.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                fourthTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                secondTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                secondTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                fourthTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));

                break;

            case R.id.time_fourth_item:
                alarmTime = "30";
                firstTimeItem.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                secondTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                thirdTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));
                fourthTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable_pressed));

                fourthTimeView.setTextColor(getContext().getResources().getColor(R.color.white));
                thirdTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                firstTimeItem.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                secondTimeView.setTextColor(getContext().getResources().getColor(R.color.color_alarm_text));
                secondTimeView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_grid_item_timetable));

                break;
        }
    }

    /**
     * Picks the line id in the same source order as loadLineInfo; node and busLine ids are strings
     * parsed with Integer.parseInt, which throws NumberFormatException for non-numeric text, and
     * the id stays 0 when no source is set.
     */
    private void createAlarm() {
        int id = 0;
        if (liveBusLine != null) {
            id = liveBusLine.getLine().getId();
        } else if (node != null) {
            id = Integer.parseInt(node.getId());
        } else if (busLine != null) {
            id = Integer.parseInt(busLine.getId());
        }

        // Body for alarm time "10":
        // {"busLine":{"id":id},"busStop":{"id":busStopId},"alarmTime":"10","languageCode":"tr"}.
        JsonObject params = new JsonObject();
        JsonObject busLineParam = new JsonObject();
        busLineParam.addProperty("id", id);

        JsonObject busStopParam = new JsonObject();
        busStopParam.addProperty("id", busStopId);
        params.add("busLine", busLineParam);
        params.add("busStop", busStopParam);
        params.addProperty("alarmTime", alarmTime);
        params.addProperty("languageCode", "tr");
        MobiettOldApiHolder instance = new MobiettOldApiHolder(context);
        // With an empty stored user GUID only the error toast is shown and no request is sent.
        if (AppPreferences.getLoggedInUserGuid(getContext()).equals(""))
            Toast.makeText(context, context.getResources().getString(R.string.dialog_unknow_error),
                    Toast.LENGTH_SHORT).show();
        else
            instance.getApi().createdFastAlarm(AppPreferences.getLoggedInUserGuid(getContext()), params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonObject>() {
                        // The response body is ignored; only completion or error affects what
                        // happens next.
                        @Override
                        public void onNext(JsonObject apiResponse) {

                        }

                        @Override
                        public void onCompleted() {
                            // The success text goes out as a ToastMessageEvent for an EventBus
                            // subscriber to display.
                            String success = FastAlarmDialog.this.getContext().getResources().getString(R.string.success_alarm);
                            EventBus.getDefault().post(new ToastMessageEvent(success));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged; no message reaches the user.
                            Log.e("FastAlarmDialog", "" + e);
                        }
                    });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position);
        // Position indexes buses directly, so buses must stay in the same order as the adapter's
        // items.
        busStopId = buses.get(position).getBusStop().getId();
    }

    @Override
    public void onLocation(@NonNull android.location.Location location) {
        // Converts the platform location into the app's Location model before storing it.
        this.location = Location.createFromAndroidLocation(location);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Fetches buses for the line code in the selected city and direction, subscribing on an io
     * thread and observing on the main thread so the spinner can be updated. directionType must
     * already be set, which loadLineInfo does before calling this.
     */
    private void loadBusLineBuses(String code) {
        // The selected city id is stored as a string and parsed here; non-numeric text throws
        // NumberFormatException.
        service.getApi().getBusLineBuses(Integer.parseInt(AppPreferences.getSelectedCityId(getContext())), code, directionType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Bus>>() {
                    @Override
                    public void onNext(ArrayList<Bus> fetchedBuses) {
                        // Replaces the buses passed to the constructor with the fetched list.
                        setBuses(fetchedBuses);
                    }

                    @Override
                    public void onCompleted() {
                        // Built only on completion, from whatever buses now holds: the fetched
                        // list, or the constructor's list if onNext never ran.
                        adapter = new BusStopAdapter();
                        adapter.setItems(buses);
                        stopSpinner.setAdapter(adapter);
                        // Same mapping as the dialog's own onItemSelected: the spinner position
                        // indexes buses.
                        stopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                parent.getItemAtPosition(position);
                                busStopId = buses.get(position).getBusStop().getId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // FastAlarmDialog.this is needed because the parameter named buses shadows the
                    // outer field.
                    public void setBuses(ArrayList<Bus> buses) {
                        FastAlarmDialog.this.buses = buses;
                    }

                });
    }


    /**
     * Spinner adapter that labels each bus row with the select_stop text, a space and that bus's
     * stop name.
     */
    public class BusStopAdapter extends ItemListAdapter<Bus> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Bus info = getItem(position);
            ViewHolder viewHolder;
            View view;

            // A row is inflated only when no recycled view is offered, with its TextView cached in
            // a ViewHolder tag; recycled views reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Passing parent with attachToRoot false applies the parent's layout params
                // without adding the row, which the spinner does itself.
                view = FastAlarmDialog.this.getLayoutInflater().inflate(R.layout.spinner_item_alarm_time, parent, false);
                viewHolder.busNameView = (TextView) view.findViewById(R.id.bus_name);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            String text = context.getResources().getString(R.string.select_stop)
                    + " " + info.getBusStop().getName();

            // Styles the first six characters of the label
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new TextAppearanceSpan(FastAlarmDialog.this.getContext(), R.style.alarmTextStyle), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.busNameView.setText(spannableString, TextView.BufferType.SPANNABLE);

            return view;
        }
    }

    /**
     * Caches the row TextView so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView busNameView;
    }

}
