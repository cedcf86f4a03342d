/*
 * Stand-in for the date-and-time dialog library, which Maven Central does not serve: only the
 * calls the app makes. A real dialog: a date picker held between the minimum and the maximum and a
 * time picker, both starting at the default; its buttons hand the chosen moment to the listener.
 */
package com.kunzisoft.switchdatetime;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {
    private static final String TAG_TITLE = "TITLE";
    private static final String TAG_POSITIVE = "POSITIVE";
    private static final String TAG_NEGATIVE = "NEGATIVE";

    private boolean calendarFirst;
    private boolean is24Hours;
    private Date minimumDateTime;
    private Date maximumDateTime;
    private Date defaultDateTime = new Date();
    private SimpleDateFormat dayAndMonthFormat = new SimpleDateFormat("d MMM");
    private OnButtonClickListener listener;

    private DatePicker datePicker;
    private TimePicker timePicker;

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    public static class SimpleDateMonthAndDayFormatException extends Exception {
        SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }

    public static SwitchDateTimeDialogFragment newInstance(String title, String positiveText, String negativeText) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putString(TAG_POSITIVE, positiveText);
        args.putString(TAG_NEGATIVE, negativeText);
        fragment.setArguments(args);
        return fragment;
    }

    public void startAtCalendarView() {
        calendarFirst = true;
    }

    public void set24HoursMode(boolean is24Hours) {
        this.is24Hours = is24Hours;
    }

    public void setMinimumDateTime(Date date) {
        minimumDateTime = date;
    }

    public void setMaximumDateTime(Date date) {
        maximumDateTime = date;
    }

    public void setDefaultDateTime(Date date) {
        defaultDateTime = date;
    }

    /** The format of the day-and-month line above the pickers: day and month only. */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        if (!format.toPattern().replaceAll("'[^']*'", "").matches("[^a-zA-Z]*([dM]+[^a-zA-Z]*)*")) {
            throw new SimpleDateMonthAndDayFormatException(format.toPattern() + " holds more than day and month");
        }
        dayAndMonthFormat = format;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar start = Calendar.getInstance();
        start.setTime(defaultDateTime);

        final TextView dayAndMonth = new TextView(getActivity());
        dayAndMonth.setText(dayAndMonthFormat.format(defaultDateTime));
        datePicker = new DatePicker(getActivity());
        if (minimumDateTime != null) {
            datePicker.setMinDate(minimumDateTime.getTime());
        }
        if (maximumDateTime != null) {
            datePicker.setMaxDate(maximumDateTime.getTime());
        }
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        dayAndMonth.setText(dayAndMonthFormat.format(chosenDate()));
                    }
                });
        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24Hours);
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(dayAndMonth);
        // The date part comes first when the dialog starts at the calendar.
        layout.addView(calendarFirst ? datePicker : timePicker);
        layout.addView(calendarFirst ? timePicker : datePicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TAG_TITLE))
                .setView(layout)
                .setPositiveButton(getArguments().getString(TAG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClick(chosenDate());
                        }
                    }
                })
                .setNegativeButton(getArguments().getString(TAG_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeButtonClick(chosenDate());
                        }
                    }
                })
                .create();
    }

    private Date chosenDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        Date chosen = calendar.getTime();
        // The calendar view keeps a date that is set on it outside the limits, so hold it here too.
        if (minimumDateTime != null && chosen.before(minimumDateTime)) {
            return minimumDateTime;
        }
        if (maximumDateTime != null && chosen.after(maximumDateTime)) {
            return maximumDateTime;
        }
        return chosen;
    }
}
