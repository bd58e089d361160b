/*
 * Shows a transit timetable for one line or stop. The arguments choose the item and the direction,
 * the toolbar title is built from its code and name, and the schedule is fetched from the API on a
 * background thread. When the load completes, notes for the current direction are shown and the
 * schedules are split into workday, Saturday and Sunday lists. The day-type buttons swap which
 * list the adapter shows without fetching again. The adapter groups times by their two-character
 * hour prefix, giving one list row per hour with up to 25 times. It marks past times and the next
 * departure only for today's day type, and the toolbar menu flips the direction, which rebuilds
 * the title and fetches the schedule again.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.Description;
import com.ralvanex.mobiett.models.oldModels.Line;
import com.ralvanex.mobiett.models.oldModels.LineSchedules;
import com.ralvanex.mobiett.models.oldModels.Time_Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeTableFragment extends BaseToolbarFragment implements View.OnClickListener {
    /**
     * updateTitle uses only the first non-null of line, node and busLine, in that order.
     */
    private Line line;
    private BusLine busLine;
    /**
     * Read from the arguments and flipped by the menu; it is compared with equals in updateTitle
     * and getDirectionKey, so it must be set before setupViews runs.
     */
    private DIRECTION_TYPE direction;
    private Node node;

    private TimeTableAdapter adapter;
    /**
     * Distinct hour prefixes of the shown list, rebuilt by collectHours on each setSchedules;
     * adapter row n shows hours.get(n).
     */
    private ArrayList<String> hours;
    private TextView saturdaysButton, workdaysButton, holidaysButton, noteText, headerLabel, footerLabel;
    private Time_Table timeTable;
    private RelativeLayout rootLayout;
    /**
     * Full time string of the next departure in the shown list, or null if no time comes after
     * currentTime; fillRow compares it by equality.
     */
    String highlightedTime = null;
    boolean initialized = false;
    /**
     * Clock time taken once when the view is initialised, as "HH:mm:ss"; the next-departure search
     * is measured against it, not against the live clock.
     */
    private CharSequence currentTime;
    /**
     * Filled by distributeSchedules; the adapter keeps a reference to one of these three lists,
     * not a copy.
     */
    private ArrayList<LineSchedules> workdaySchedules;
    private ArrayList<LineSchedules> saturdaySchedules;
    private ArrayList<LineSchedules> sundaySchedules;
    /**
     * 0 is workday, 1 is Saturday, 2 is Sunday; it is kept across reloads so distributeSchedules
     * shows the same tab again.
     */
    private int selectedDayType = 0;
    /**
     * Set once the first future time is found, so later checkHighlight calls keep the earlier
     * match; setSchedules resets it.
     */
    private boolean highlightFound = false;
    private ProgressView progressView;
    private LinearLayout progressRoot;


    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);


        EventBus.getDefault().post(new PageIndexEvent(1));
        ///// INITIALIZE ALL ARGUMENTS
        if (getArguments() != null) {
            line = getArguments().getParcelable("liveBusLine");
            node = getArguments().getParcelable("node");
            direction = getArguments().getParcelable("direction");
            busLine = getArguments().getParcelable("busLine");
        }

        currentTime = DateFormat.format("HH:mm:ss", new Date().getTime());
        // setupViews ends in updateTitle, so the fetch starts here; the overlay shown below stays
        // up until setSchedules or onError hides it.
        setupViews();

        // Alpha runs 0–255, so 75 leaves the overlay background about 29% opaque. It is hidden
        // again in TimeTableAdapter.setSchedules, or when the load fails.
        progressRoot.getBackground().setAlpha(75);
        progressRoot.setVisibility(View.VISIBLE);
        progressView.start();
    }

    /**
     * Maps today's Calendar day to the keys selectDayType takes; Monday to Friday all give
     * "weekday", which fillRow upper-cases and maps to WORKDAY to match schedule day types.
     */
    String currentDayType() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SATURDAY) {
            return "saturday";
        } else if (dayOfWeek == Calendar.SUNDAY) {
            return "sunday";
        } else {
            return "weekday";
        }
    }

    /**
     * Shows the chosen button as white text on the selected colour and the other two as black on
     * white, then records the choice in selectedDayType; any string other than "sunday" or
     * "saturday" selects workdays.
     */
    void selectDayType(String dayType) {
        if (dayType.equals("sunday")) {
            holidaysButton.setTextColor(getResources().getColor(R.color.white));
            holidaysButton.setBackgroundColor(getResources().getColor(R.color.color_time_table_text_selected));
            workdaysButton.setBackgroundColor(getResources().getColor(R.color.white));
            workdaysButton.setTextColor(getResources().getColor(R.color.black));
            saturdaysButton.setBackgroundColor(getResources().getColor(R.color.white));
            saturdaysButton.setTextColor(getResources().getColor(R.color.black));
            selectedDayType = 2;
        } else if (dayType.equals("saturday")) {
            saturdaysButton.setTextColor(getResources().getColor(R.color.white));
            saturdaysButton.setBackgroundColor(getResources().getColor(R.color.color_time_table_text_selected));
            workdaysButton.setBackgroundColor(getResources().getColor(R.color.white));
            workdaysButton.setTextColor(getResources().getColor(R.color.black));
            holidaysButton.setBackgroundColor(getResources().getColor(R.color.white));
            holidaysButton.setTextColor(getResources().getColor(R.color.black));
            selectedDayType = 1;
        } else {
            workdaysButton.setTextColor(getResources().getColor(R.color.white));
            workdaysButton.setBackgroundColor(getResources().getColor(R.color.color_time_table_text_selected));
            holidaysButton.setBackgroundColor(getResources().getColor(R.color.white));
            holidaysButton.setTextColor(getResources().getColor(R.color.black));
            saturdaysButton.setBackgroundColor(getResources().getColor(R.color.white));
            saturdaysButton.setTextColor(getResources().getColor(R.color.black));
            selectedDayType = 0;
        }
    }

    /**
     * Order matters: the adapter and the three day lists must exist before updateTitle starts the
     * fetch whose callbacks fill them. The notes view is added as a list header, so it scrolls
     * with the hour rows.
     */
    public void setupViews() {
        ListView timetableList = (ListView) findRootViewById(R.id.timetable_list);
        View notesHeader = getLayoutInflater().inflate(R.layout.schedule_notes, null, false);
        timetableList.addHeaderView(notesHeader);
        rootLayout = (RelativeLayout) findRootViewById(R.id.timetable_rootview);
        adapter = new TimeTableAdapter();
        timetableList.setAdapter(adapter);
        workdaysButton = (TextView) findRootViewById(R.id.workdays);
        noteText = (TextView) findRootViewById(R.id.note_text);
        saturdaysButton = (TextView) findRootViewById(R.id.saturdays);
        holidaysButton = (TextView) findRootViewById(R.id.holidays);
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressRoot = (LinearLayout) findRootViewById(R.id.root_progress);


        workdaySchedules = new ArrayList<>();
        saturdaySchedules = new ArrayList<>();
        sundaySchedules = new ArrayList<>();
        hours = new ArrayList<>();

        // The screen opens on the tab for today's day of the week.
        selectDayType(currentDayType());


        workdaysButton.setOnClickListener(this);
        saturdaysButton.setOnClickListener(this);
        holidaysButton.setOnClickListener(this);

        updateTitle();
        getActiveToolbar().inflateMenu(R.menu.menu_change);
        getActiveToolbar().setOnMenuItemClickListener(this::onMenuItemClick);
    }


    /**
     * Every menu item flips the direction; the item itself is not checked.
     */
    private boolean onMenuItemClick(MenuItem item) {
        toggleDirection();
        return true;
    }

    /**
     * Each toggle starts a new fetch through updateTitle, not just a relabel.
     */
    private void toggleDirection() {
        if (direction.equals(DIRECTION_TYPE.DEPARTURE)) {
            direction = DIRECTION_TYPE.ARRIVAL;
        } else {
            direction = DIRECTION_TYPE.DEPARTURE;
        }
        updateTitle();
    }

    /**
     * directionIndex 0 takes the part of the name before "-" for departures and 1 takes the part
     * after it for arrivals. If line, node and busLine are all null, no title is set and nothing
     * is loaded.
     */
    void updateTitle() {
        if (line != null) {
            if (direction.equals(DIRECTION_TYPE.DEPARTURE)) {
                setTitle(line.getName(), line.getCode(), line.getCode().length(), 0);
            } else {
                setTitle(line.getName(), line.getCode(), line.getCode().length(), 1);
            }
            loadTimeTable(line.getCode());
        } else if (node != null) {
            if (direction.equals(DIRECTION_TYPE.DEPARTURE)) {
                setTitle(node.getName(), node.getCode(), node.getCode().length(), 0);
            } else {
                setTitle(node.getName(), node.getCode(), node.getCode().length(), 1);
            }
            loadTimeTable(node.getCode());
        } else if (busLine != null) {
            if (direction.equals(DIRECTION_TYPE.DEPARTURE)) {
                setTitle(busLine.getName(), busLine.getCode(), busLine.getCode().length(), 0);
            } else {
                setTitle(busLine.getName(), busLine.getCode(), busLine.getCode().length(), 1);
            }
            loadTimeTable(busLine.getCode());
        }
    }

    /**
     * The city id from preferences goes through Integer.parseInt, so a non-numeric value throws
     * here before any request is made. The request runs on the io scheduler and every callback
     * runs on the main thread, where views may be touched.
     */
    public void loadTimeTable(String code) {
        getHelper().getApi().getBuslineTimeTable(Integer.parseInt(AppPreferences.getSelectedCityId(getContext())), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Each delivered table replaces the previous one; the notes and list are
                        // built only in onCompleted.
                        storeTimeTable((Time_Table) o);
                    }


                    @Override
                    public void onCompleted() {
                        // Notes and schedules are both filtered by the direction that is current
                        // when the load completes.
                        showDescriptions(timeTable.getDescriptions());
                        distributeSchedules(timeTable.getLineSchedules(), getDirectionKey());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and told; the loading overlay goes and any earlier
                        // schedules stay as they were.
                        Log.e("TimeTableActivity", "" + e);
                        progressView.stop();
                        progressRoot.setVisibility(View.GONE);
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }

                    public void storeTimeTable(Time_Table table) {
                        timeTable = table;
                    }
                });

    }

//############ FORMAT TITLE ###################

    private void setTitle(String title, String code, int codeLength, int directionIndex) {
        // Splits only at the first "-", so "A - B" gives "A" for directionIndex 0 and "B" for 1. A
        // title without "-" yields one part and directionIndex is clamped to 0, so both directions
        // show the whole title.
        String[] array = title.split("-", 2);
        directionIndex = Math.min(directionIndex, array.length - 1);
        String header = code + " " + title;
        // The first line is cut to AppState.MAP_ZOOM characters and gets "..." appended; for
        // example, with a limit of 10, "500T Taksim" becomes "500T Taksi...".
        if (header.length() > AppState.MAP_ZOOM) {
            header = header.substring(0, AppState.MAP_ZOOM) + "...";
        }
        // The second line is the departureTime label followed by the chosen end of the title, with
        // the spaces around "-" trimmed.
        String subtitle = header + "\n" + String.format("%s %s", getString(R.string.departureTime), array[directionIndex].trim());
        SpannableString ss = new SpannableString(subtitle);
        ForegroundColorSpan codeSpan = new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_color));
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources().getColor(R.color.toolbar_title_black));
        // Spans cover only the first line: characters 0 to codeLength take the code colour, and
        // the rest of the header up to its cut length takes the name colour; the second line keeps
        // the default colour.
        ss.setSpan(codeSpan, 0, codeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(nameSpan, codeLength, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setStyledTitle(ss, 14);
    }

//##################  SHOW DESCRIPTION ###############

    private void showDescriptions(ArrayList<Description> descriptions) {
        // Each description for the current direction is followed by a blank line, and the line's
        // tariff ends the note; with a null list the note is emptied and no tariff is shown.
        StringBuilder builder = new StringBuilder();
        if (descriptions != null) {
            for (Description description :
                    descriptions) {
                if (getDirectionKey().equals(description.getDirection())) {
                    builder.append(description.getDescription()).append("\n").append("\n");
                }
            }

            builder.append(timeTable.getBusLine().getTariff());
        }

        noteText.setText(builder.toString());

    }

    /**
     * Returns the direction strings that schedule and description records carry, which
     * showDescriptions and distributeSchedules filter on.
     */
    String getDirectionKey() {
        if (direction.equals(DIRECTION_TYPE.DEPARTURE)) {
            return "DEPARTURE";
        } else {
            return "ARRIVAL";
        }
    }


    @Override
    public void onClick(View view) {

        // Switching tabs reuses the lists distributeSchedules already split, so no fetch happens;
        // setSchedules recomputes the rows and the next departure for the new list. selectDayType
        // also sets selectedDayType, so the explicit assignments give the same value.
        switch (view.getId()) {
            case R.id.workdays:
                adapter.notifyDataSetChanged();
                adapter.setSchedules(workdaySchedules);
                selectedDayType = 0;
                selectDayType("weekday");
                break;
            case R.id.saturdays:
                adapter.notifyDataSetChanged();
                adapter.setSchedules(saturdaySchedules);
                selectedDayType = 1;
                selectDayType("saturday");
                break;
            case R.id.holidays:
                adapter.notifyDataSetChanged();
                adapter.setSchedules(sundaySchedules);
                selectDayType("sunday");
                selectedDayType = 2;
                break;
        }
    }

    //############# DISTRIBUTE SCHEDULES ACCORDING TO THEIR DAY TYPES AND DIRECTION #############################
    public void distributeSchedules(ArrayList<LineSchedules> schedules, String direction) {

        // Clearing first keeps a reload from appending to the previous split. The adapter still
        // points at one of these lists, so it holds the cleared contents until setSchedules below
        // runs.
        clearSchedules();
        for (int m = 0; m < schedules.size(); m++) {
            // A record joins a list only if its direction matches and its day type is WORKDAY,
            // SATURDAY or SUNDAY; records with any other day type are dropped. Input order is
            // kept, and both collectHours and the next-departure search depend on it.
            if ((schedules.get(m).getDayType().equals("WORKDAY")) && schedules.get(m).getDirection().equals(direction)) {
                workdaySchedules.add(schedules.get(m));

            } else if ((schedules.get(m).getDayType().equals("SATURDAY") && schedules.get(m).getDirection().equals(direction))) {
                saturdaySchedules.add(schedules.get(m));

            } else if ((schedules.get(m).getDayType().equals("SUNDAY") && schedules.get(m).getDirection().equals(direction))) {
                sundaySchedules.add(schedules.get(m));

            }

        }
        // Shows again the tab chosen before the reload, so toggling direction keeps the same day
        // type.
        if (selectedDayType == 2) {
            adapter.setSchedules(sundaySchedules);
        } else if (selectedDayType == 1) {
            adapter.setSchedules(saturdaySchedules);
        } else {
            adapter.setSchedules(workdaySchedules);
        }
    }

    //############## END OF DISTRIBUTING ITEMS ############################################################
    public void clearSchedules() {
        workdaySchedules.clear();
        saturdaySchedules.clear();
        sundaySchedules.clear();
    }

    //########## COLLECT ALL HOURS IN AN ARRAYLIST #############

    public ArrayList<String> collectHours(ArrayList<LineSchedules> schedules) {
        // Reuses and returns the shared hours field, so the adapter rows change as soon as this
        // runs. An entry is added only when a time's hour differs from the previous one:
        // "06:10:00", "06:40:00", "07:05:00" give ["06", "07"], and an hour that comes back after
        // another gets a second entry. A null or empty list leaves hours empty, which means no
        // rows.
        hours.clear();
        if (schedules != null && schedules.size() > 0) {
            // Every time needs at least two characters, since substring(0, 2) is taken as the
            // hour.
            String hour = schedules.get(0).getTime().substring(0, 2);
            hours.add(hour);

            for (int h = 1; h < schedules.size(); h++) {

                if (!schedules.get(h).getTime().substring(0, 2).equals(hour)) {
                    hours.add(schedules.get(h).getTime().substring(0, 2));
                    hour = schedules.get(h).getTime().substring(0, 2);
                }

            }

        }
        return hours;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_time_table;
    }

    // #### CUSTOM ADAPTER FOR THE SCHEDULES ############################################################################################

    public class RowHolder {
        //Root view containing the entire row
        LinearLayout root;

        //Hour shown in the first column
        TextView timeLabel;

        //First row of times
        LinearLayout firstRow;
        /**
         * Cells fill left to right, row by row, in the order of the arrays built in clearRow and
         * fillRow.
         */
        TextView row1Col1;
        TextView row1Col2;
        TextView row1Col3;
        TextView row1Col4;
        TextView row1Col5;

        //Second row of times
        LinearLayout secondRow;
        TextView row2Col1;
        TextView row2Col2;
        TextView row2Col3;
        TextView row2Col4;
        TextView row2Col5;

        //Third row of times
        LinearLayout thirdRow;
        TextView row3Col1;
        TextView row3Col2;
        TextView row3Col3;
        TextView row3Col4;
        TextView row3Col5;

        //Fourth row of times
        LinearLayout fourthRow;
        TextView row4Col1;
        TextView row4Col2;
        TextView row4Col3;
        TextView row4Col4;
        TextView row4Col5;

        //Fifth row of times
        LinearLayout fifthRow;
        TextView row5Col1;
        TextView row5Col2;
        TextView row5Col3;
        TextView row5Col4;
        TextView row5Col5;

    }

    /**
     * Shows one row for each entry in hours; each row holds the times of that hour in a grid of up
     * to five rows of five.
     */
    class TimeTableAdapter extends BaseAdapter {
        private ArrayList<LineSchedules> schedules;

        /**
         * Number of hour rows, equal to hours.size() after setSchedules.
         */
        private int count = 0;
        /**
         * Scratch list for one hour's schedules, filled and emptied within each getView call.
         */
        private ArrayList<LineSchedules> matchingSchedules = new ArrayList<>();
        /**
         * Handles hours and minutes only, and is used by isPast.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date parsedTime;
        String nowText;
        Date now;

        private TimeTableAdapter() {

        }

        /**
         * Order matters: count and hours are recomputed before the list is notified. Unless the
         * load fails, this is the only place the loading overlay is hidden, so it stays up until a
         * schedule list is set.
         */
        private void setSchedules(ArrayList<LineSchedules> schedules) {
            this.count = 0;
            this.schedules = schedules;

            // collectHours also rewrites the shared hours list that getView reads.
            this.count = collectHours(this.schedules).size();
            // Each list shown (another direction or day) looks for its own next departure.
            highlightedTime = null;
            highlightFound = false;
            // Searches the whole list in order, so highlightedTime is the first time after
            // currentTime, whichever hour row it falls in.
            checkAllHighlights(schedules);
            progressView.stop();
            progressRoot.setVisibility(View.GONE);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in hours, so the item is just the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder rowHolder;
            // A new row inflates the layout and caches its five row layouts, hour label and 25
            // cells in a RowHolder tag; a recycled row reuses that holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_timetable_test, parent, false);
                rowHolder = new RowHolder();
                rowHolder.root = (LinearLayout) convertView.findViewById(R.id.listroot);
                rowHolder.firstRow = (LinearLayout) convertView.findViewById(R.id.time_table_first_row);
                rowHolder.secondRow = (LinearLayout) convertView.findViewById(R.id.time_table_second_row);
                rowHolder.thirdRow = (LinearLayout) convertView.findViewById(R.id.time_table_third_row);
                rowHolder.fourthRow = (LinearLayout) convertView.findViewById(R.id.time_table_fourth_row);
                rowHolder.fifthRow = (LinearLayout) convertView.findViewById(R.id.time_table_fifth_row);
                rowHolder.timeLabel = (TextView) convertView.findViewById(R.id.time_first_item);
                rowHolder.row1Col1 = (TextView) convertView.findViewById(R.id.timetable_first);
                rowHolder.row1Col2 = (TextView) convertView.findViewById(R.id.timetable_second);
                rowHolder.row1Col3 = (TextView) convertView.findViewById(R.id.timetable_third);
                rowHolder.row1Col4 = (TextView) convertView.findViewById(R.id.timetable_fourth);
                rowHolder.row1Col5 = (TextView) convertView.findViewById(R.id.timetable_fifth);

                rowHolder.row2Col1 = (TextView) convertView.findViewById(R.id.timetable__first);
                rowHolder.row2Col2 = (TextView) convertView.findViewById(R.id.timetable__second);
                rowHolder.row2Col3 = (TextView) convertView.findViewById(R.id.timetable__third);
                rowHolder.row2Col4 = (TextView) convertView.findViewById(R.id.timetable__fourth);
                rowHolder.row2Col5 = (TextView) convertView.findViewById(R.id.timetable__fifth);
                rowHolder.row3Col1 = (TextView) convertView.findViewById(R.id.timetable___first);
                rowHolder.row3Col2 = (TextView) convertView.findViewById(R.id.timetable___second);
                rowHolder.row3Col3 = (TextView) convertView.findViewById(R.id.timetable___third);
                rowHolder.row3Col4 = (TextView) convertView.findViewById(R.id.timetable___fourth);
                rowHolder.row3Col5 = (TextView) convertView.findViewById(R.id.timetable___fifth);
                rowHolder.row4Col1 = (TextView) convertView.findViewById(R.id.timetable____first);
                rowHolder.row4Col2 = (TextView) convertView.findViewById(R.id.timetable____second);
                rowHolder.row4Col3 = (TextView) convertView.findViewById(R.id.timetable____third);
                rowHolder.row4Col4 = (TextView) convertView.findViewById(R.id.timetable____fourth);
                rowHolder.row4Col5 = (TextView) convertView.findViewById(R.id.timetable____fifth);
                rowHolder.row5Col1 = (TextView) convertView.findViewById(R.id.timetable_____first);
                rowHolder.row5Col2 = (TextView) convertView.findViewById(R.id.timetable_____second);
                rowHolder.row5Col3 = (TextView) convertView.findViewById(R.id.timetable_____third);
                rowHolder.row5Col4 = (TextView) convertView.findViewById(R.id.timetable_____fourth);
                rowHolder.row5Col5 = (TextView) convertView.findViewById(R.id.timetable_____fifth);
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) convertView.getTag();
                clearRow(rowHolder);
            }
            // A recycled row still carries the previous hour's text, colours and visible rows, so
            // it is reset before filling.
            clearRow(rowHolder);
            rowHolder.timeLabel.setText(hours.get(position));

            // Gathers, in list order, every schedule whose hour prefix matches this row's hour.
            for (int i = 0; i < schedules.size(); i++) {
                if (schedules.get(i).getTime().substring(0, 2).equals(hours.get(position))) {
                    matchingSchedules.add(schedules.get(i));
                }
            }

            fillRow(rowHolder, matchingSchedules);
            // Emptied so the next getView call starts with no matches.
            matchingSchedules.clear();

            return convertView;
        }

        /**
         * Blanks every cell and restores black text on a transparent background.
         */
        void clearRow(RowHolder rowHolder) {
            TextView[] cells = {rowHolder.row1Col1, rowHolder.row1Col2, rowHolder.row1Col3, rowHolder.row1Col4, rowHolder.row1Col5,
                    rowHolder.row2Col1, rowHolder.row2Col2, rowHolder.row2Col3, rowHolder.row2Col4, rowHolder.row2Col5,
                    rowHolder.row3Col1, rowHolder.row3Col2, rowHolder.row3Col3, rowHolder.row3Col4, rowHolder.row3Col5,
                    rowHolder.row4Col1, rowHolder.row4Col2, rowHolder.row4Col3, rowHolder.row4Col4, rowHolder.row4Col5,
                    rowHolder.row5Col1, rowHolder.row5Col2, rowHolder.row5Col3, rowHolder.row5Col4, rowHolder.row5Col5};

            for (int i = 0; i < cells.length; i++) {
                cells[i].setText("");
                cells[i].setTextColor(Color.BLACK);
                cells[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }

        void fillRow(RowHolder rowHolder, ArrayList<LineSchedules> matchingSchedules) {
            TextView[] cells = {rowHolder.row1Col1, rowHolder.row1Col2, rowHolder.row1Col3, rowHolder.row1Col4, rowHolder.row1Col5,
                    rowHolder.row2Col1, rowHolder.row2Col2, rowHolder.row2Col3, rowHolder.row2Col4, rowHolder.row2Col5,
                    rowHolder.row3Col1, rowHolder.row3Col2, rowHolder.row3Col3, rowHolder.row3Col4, rowHolder.row3Col5,
                    rowHolder.row4Col1, rowHolder.row4Col2, rowHolder.row4Col3, rowHolder.row4Col4, rowHolder.row4Col5,
                    rowHolder.row5Col1, rowHolder.row5Col2, rowHolder.row5Col3, rowHolder.row5Col4, rowHolder.row5Col5};
            // Rows two to five start hidden, and each is shown once the count passes the capacity
            // of the rows before it. For 12 times, rows one to three are shown and cells 0 to 11
            // are filled.
            rowHolder.thirdRow.setVisibility(View.GONE);
            rowHolder.fourthRow.setVisibility(View.GONE);
            rowHolder.fifthRow.setVisibility(View.GONE);
            rowHolder.secondRow.setVisibility(View.GONE);

            if (matchingSchedules.size() > 5) {
                rowHolder.secondRow.setVisibility(View.VISIBLE);
            }
            if (matchingSchedules.size() > 10) {
                rowHolder.thirdRow.setVisibility(View.VISIBLE);
            }
            if (matchingSchedules.size() > 15) {
                rowHolder.fourthRow.setVisibility(View.VISIBLE);
            }
            if (matchingSchedules.size() > 20) {
                rowHolder.fifthRow.setVisibility(View.VISIBLE);
            }
            // Today's key goes from "weekday" to "WEEKDAY" to "WORKDAY", so it matches the day
            // types on schedule records.
            String currentDate = currentDayType().toUpperCase();
            currentDate = currentDate.replace("WEEKDAY", "WORKDAY");
            // The loop stops at 25 because only 25 cells exist, so any further times for the hour
            // are not shown. The parameter and this.matchingSchedules are the same list here,
            // since getView passes the field.
            for (int i = 0; i < matchingSchedules.size() && i != 25; i++) {

                // Public-bus departures get the nav colour as text colour, which the
                // next-departure styling below can override with white.
                if (this.matchingSchedules.get(i).isPublicBus()) {
                    cells[i].setTextColor(getContext().getResources().getColor(R.color.nav_color));
                }
                // highlightFound and currentTime are unchanged since setSchedules, so this call
                // repeats the result it found there.
                checkHighlight(this.matchingSchedules.get(i).getTime());
                // Past and next-departure marks appear only on times of today's day type, and only
                // when a next departure exists.
                if ((highlightedTime != null) && (matchingSchedules.get(i).getDayType().equals(currentDate))) {
                    // Past uses the live clock at minute precision, while the next departure uses
                    // currentTime, so a time can be marked past and still be the highlighted one;
                    // the next-departure colour is set second and wins.
                    if (isPast(this.matchingSchedules.get(i).getTime())) {
                        cells[i].setBackgroundColor(getContext().getResources().getColor(R.color.time_table_past_color));
                    }
                    if (highlightedTime.equals(this.matchingSchedules.get(i).getTime())) {
                        cells[i].setBackgroundColor(getContext().getResources().getColor(R.color.nav_color));
                        cells[i].setTextColor(Color.WHITE);
                    }
                }


                // Shows "HH:mm" and appends the mark code when there is one; for example,
                // "07:05:00" with mark "*" shows "07:05*".
                if (!matchingSchedules.get(i).getMarkCode().equals("")) {
                    cells[i].setText(String.format("%s%s", matchingSchedules.get(i).getTime().substring(0, 5), matchingSchedules.get(i).getMarkCode()));
                } else {
                    cells[i].setText(matchingSchedules.get(i).getTime().substring(0, 5));
                }
            }
        }

        //######## CHECK IF PAST THE CURRENT TIME SHOULD BE DIFFERENT BACKGROUNDCOLOR
        private boolean isPast(String scheduleTime) {
            // Both sides are parsed with the "HH:mm" format, so they land on the same base date
            // and only hours and minutes are compared; parse reads the leading "HH:mm" of a longer
            // time. A time in the current minute is not past, and a parse failure counts as not
            // past.
            nowText = sdf.format(new Date());
            try {
                parsedTime = sdf.parse(scheduleTime);
                now = sdf.parse(nowText);
                if (parsedTime.before(now)) {
                    return true;
                } else {
                    return false;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return false;
        }

        // Remembers the first schedule time after the moment the screen was opened
        void checkHighlight(String scheduleTime) {
            // Times are compared at second precision on a common base date, and a time equal to
            // currentTime is not chosen. Because the first match is kept, list order decides which
            // time wins; an unparsable time is skipped.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            Date scheduledTime = new Date();
            Date date = new Date();
            try {
                scheduledTime = formatter.parse(scheduleTime);
                date = formatter.parse(String.valueOf(currentTime));
                if (scheduledTime.after(date) && !highlightFound) {
                    TimeTableFragment.this.highlightedTime = scheduleTime;
                    highlightFound = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs checkHighlight over the list in order; the caller resets highlightFound first.
         */
        void checkAllHighlights(ArrayList<LineSchedules> schedules) {
            for (int i = 0; i < schedules.size(); i++) {
                checkHighlight(schedules.get(i).getTime());
            }
        }

    }
}
