/*
 * Edits the widget's stop and up to three bus lines. The stop comes from a JourneySearch passed
 * under "Jsearch", and tapping the stop row opens the stop search. Each line row opens a
 * LineSelectionDialog tagged with its row index 1 to 3, and onLineSelected writes the chosen line
 * into that row. After each choice, rows are hidden based on how many lines
 * LineSelectionDialog.selectedLines holds. Back and Up both start ActivityMain.
 */
package com.ralvanex.mobiett.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.JourneySearch;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.BaseDrawerActivity;
import unnamed.LineSelectionDialog;
import unnamed.SearchFragment2;
import unnamed.StopLineSelectionListener;

public class WidgetSettingsActivity extends BaseDrawerActivity implements View.OnClickListener, StopLineSelectionListener {

    /**
     * Also passed as "editAlarmPageCode" to the stop search, so the search knows which screen
     * opened it.
     */
    public static String TAG = "WidgetSettingsActivity";
    public static String selectedStopCode;
    private LinearLayout secondLineLayout, thirdLineLayout;
    private TextView firstLineTitle, secondLineTitle, thirdLineTitle;
    private JourneySearch journeySearch;

    /**
     * The extra key must match the "Jsearch" key read in onCreate.
     */
    public static Intent createIntent(Context context, JourneySearch jsearch) {
        return new Intent(context, WidgetSettingsActivity.class)
                .putExtra("Jsearch", jsearch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_settings);
        // journeySearch is null when the intent carries no "Jsearch" extra; the line rows need it
        // to be set.
        journeySearch = getIntent().getParcelableExtra("Jsearch");
        initSettingsViews();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the main screen after the base back handling.
        startActivity(new Intent(WidgetSettingsActivity.this, ActivityMain.class));

    }

    public void initSettingsViews() {
        TextView page_title_bold = (TextView) findViewById(R.id.tool_title_bold);
        page_title_bold.setVisibility(View.VISIBLE);
        page_title_bold.setText(R.string.page_title_widget_setting);
        page_title_bold.setContentDescription(getResources().getString(R.string.page_widget_setting));

        LinearLayout selected_busstop = findViewById(R.id.selected_busstop);
        LinearLayout selected_busline_first = findViewById(R.id.selected_busline_first);
        secondLineLayout = findViewById(R.id.selected_busline_second);
        thirdLineLayout = findViewById(R.id.selected_busline_thrid);

        TextView selected_busstop_title = findViewById(R.id.bustop_title);
        firstLineTitle = findViewById(R.id.busline_title_first);
        secondLineTitle = findViewById(R.id.busline_title_second);
        thirdLineTitle = findViewById(R.id.busline_title_third);

        selected_busstop.setOnClickListener(this);
        selected_busline_first.setOnClickListener(this);
        secondLineLayout.setOnClickListener(this);
        thirdLineLayout.setOnClickListener(this);

        // The stop row shows a name and switches to the selected color only when a journey with a
        // named node was passed.
        if (journeySearch != null) {
            if (journeySearch.getNode().getName() != null) {
                selected_busstop_title.setText(journeySearch.getNode().getName());
                selected_busstop_title.setTextColor(getResources().getColor(R.color.menu_setting_color));
            }
        }
    }

    protected String getPageName() {
        return null;
    }

    //toolbar tap listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                startActivity(new Intent(WidgetSettingsActivity.this, ActivityMain.class));

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void showLineSelector(String stopCode, int index) {
        // The dialog's static selection is set to this stop code and row index before the dialog
        // is created and shown.
        LineSelectionDialog.setLineSelection(stopCode, index);
        new LineSelectionDialog(getApplicationContext(), this).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selected_busstop:
                // The stop is chosen in the search's widget mode, which opens this screen again
                // with the chosen stop as "Jsearch".
                SearchFragment2 stopSearchFragment = new SearchFragment2();
                Bundle args = new Bundle();
                args.putString("editAlarmPageCode", TAG);
                stopSearchFragment.setArguments(args);
                showFragment(stopSearchFragment, AppState.Screen.STOP_SEARCH.getLabel());
                break;
            case R.id.selected_busline_first:
                // The row index 1 to 3 comes back as position in onLineSelected.
                showLineSelector(journeySearch.getNode().getCode(), 1);
                break;
            case R.id.selected_busline_second:
                showLineSelector(journeySearch.getNode().getCode(), 2);
                break;
            case R.id.selected_busline_thrid:
                showLineSelector(journeySearch.getNode().getCode(), 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopSelected(BusStop stop) {
    }

    @Override
    public void onLineSelected(LiveBusLine line, int position) {
        // A null line leaves every row unchanged. Otherwise the row matching position shows "code
        // name" in the selected color, and any other position only runs the hiding step.
        if (line != null) {
            hideUnusedLineViews();
            switch (position) {
                case 1:
                    firstLineTitle.setText(String.format("%s %s", line.getLine().getCode(), line.getLine().getName()));
                    firstLineTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));
                    break;
                case 2:
                    secondLineTitle.setText(String.format("%s %s", line.getLine().getCode(), line.getLine().getName()));
                    secondLineTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));
                    break;
                case 3:
                    thirdLineTitle.setText(String.format("%s %s", line.getLine().getCode(), line.getLine().getName()));
                    thirdLineTitle.setTextColor(getResources().getColor(R.color.menu_setting_color));
                    break;
            }
        }
    }

    /**
     * With 2 selected lines the third row is hidden; with 1, the second and third rows are hidden.
     * With 0 or 3 or more lines nothing changes, and this method never shows a hidden row again.
     */
    public void hideUnusedLineViews() {
        ArrayList<LiveBusLine> selectedLines = LineSelectionDialog.selectedLines;
        if (selectedLines.size() > 1 && selectedLines.size() < 3) {
            thirdLineLayout.setVisibility(View.GONE);
        } else if (selectedLines.size() == 1) {
            secondLineLayout.setVisibility(View.GONE);
            thirdLineLayout.setVisibility(View.GONE);
        }
    }
}
