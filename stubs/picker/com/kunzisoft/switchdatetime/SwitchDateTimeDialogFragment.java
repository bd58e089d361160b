// Stand-in for com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment (Kunzisoft
// Android-SwitchDateTimePicker 2.0, published on JitPack only, not served here). An androidx
// DialogFragment showing an AlertDialog titled with the label, with a DatePicker and a TimePicker
// built in code, and the positive, negative and (if given) neutral buttons. The positive and
// negative buttons hand the chosen date and time to the OnButtonClickListener; the neutral button
// only closes the dialog. The pickers start at now, so a test sets the pickers in the dialog and
// then presses a button.
package com.kunzisoft.switchdatetime;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String TAG_LABEL = "LABEL";
    private static final String TAG_POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String TAG_NEGATIVE_BUTTON = "NEGATIVE_BUTTON";
    private static final String TAG_NEUTRAL_BUTTON = "NEUTRAL_BUTTON";
    private static final String STATE_DATETIME = "STATE_DATETIME";

    private final Calendar dateTimeCalendar = Calendar.getInstance();
    private boolean is24HoursMode;
    private OnButtonClickListener listener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        return newInstance(label, positiveButton, negativeButton, null);
    }

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton,
                                                           String neutralButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_LABEL, label);
        args.putString(TAG_POSITIVE_BUTTON, positiveButton);
        args.putString(TAG_NEGATIVE_BUTTON, negativeButton);
        if (neutralButton != null) {
            args.putString(TAG_NEUTRAL_BUTTON, neutralButton);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        listener = onButtonClickListener;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_DATETIME)) {
            dateTimeCalendar.setTimeInMillis(savedInstanceState.getLong(STATE_DATETIME));
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        datePicker = new DatePicker(requireContext());
        datePicker.init(dateTimeCalendar.get(Calendar.YEAR), dateTimeCalendar.get(Calendar.MONTH),
                dateTimeCalendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setCurrentHour(dateTimeCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(dateTimeCalendar.get(Calendar.MINUTE));

        LinearLayout pickers = new LinearLayout(requireContext());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView content = new ScrollView(requireContext());
        content.addView(pickers);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(TAG_LABEL))
                .setView(content)
                .setPositiveButton(args.getString(TAG_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClick(readPickers());
                        }
                    }
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeButtonClick(readPickers());
                        }
                    }
                });
        if (args.getString(TAG_NEUTRAL_BUTTON) != null) {
            builder.setNeutralButton(args.getString(TAG_NEUTRAL_BUTTON), null);
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (datePicker != null) {
            outState.putLong(STATE_DATETIME, readPickers().getTime());
        }
    }

    private Date readPickers() {
        dateTimeCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        dateTimeCalendar.set(Calendar.MILLISECOND, 0);
        return dateTimeCalendar.getTime();
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }
}
