/*
 * Wraps a Dialog built entirely in code: the constructor stacks a DatePicker, a TimePicker and a
 * Cancel/Done row inside a ScrollView and wires the listener. Callers may preset the pickers with
 * set24HourFormat and setDate, then call showDialog. Done runs setAction, which reads both pickers
 * into one Calendar, derives the name and 12-hour fields, calls onSet and then dismisses. Cancel
 * goes through dialog.cancel, so onCancel arrives through the dialog's cancel listener; the
 * listener is called without a null check and must not be null.
 */
package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.daldetia.theride.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker, a time picker and Set/Cancel buttons, built in code. Set reports
 * the chosen moment in every form the listener takes; Cancel, Back or a touch outside report
 * onCancel.
 */
public class CustomDateTimePicker {

    public interface ICustomDateTimeListener {
        /**
         * monthNumber is Calendar's zero-based month (January is 0), date is the day of month,
         * hour24 runs 0 to 23, hour12 runs 1 to 12, and sec is always 0.
         */
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
                   String monthFullName, String monthShortName, int monthNumber, int date,
                   String weekDayFullName, String weekDayShortName, int hour24, int hour12,
                   int min, int sec, String AM_PM);

        /**
         * Reported for Cancel, Back or a touch outside, but not after Done, because setAction ends
         * with dismiss(), which does not run the cancel listener.
         */
        void onCancel();
    }

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final ICustomDateTimeListener listener;

    public CustomDateTimePicker(Context context, ICustomDateTimeListener customDateTimeListener) {
        this.listener = customDateTimeListener;

        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);

        Button setButton = new Button(context);
        setButton.setText(R.string.done);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAction();
            }
        });
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() so the dialog's cancel listener runs and onCancel
                // reaches the listener. The dialog field is assigned later in this constructor,
                // but always before any click can happen.
                dialog.cancel();
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 splits the row evenly between Cancel and Done.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(setButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        content.addView(buttons);

        // The scroll lets the buttons be reached when the two pickers are taller than the screen.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);

        dialog = new Dialog(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(scrollView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
            }
        });
    }

    public void set24HourFormat(boolean is24HourFormat) {
        timePicker.setIs24HourView(is24HourFormat);
    }

    /**
     * DatePicker.updateDate takes the same zero-based month that Calendar stores, so it passes
     * straight through. Seconds are not shown, and setAction reports them as 0.
     */
    public void setDate(Calendar calendar) {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public void showDialog() {
        dialog.show();
    }

    private void setAction() {
        // getInstance() supplies the default time zone and locale. set() overwrites the date and
        // time fields, and the milliseconds are cleared so two picks of the same minute give equal
        // times.
        Calendar selected = Calendar.getInstance();
        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        selected.set(Calendar.MILLISECOND, 0);

        // Calendar.HOUR is 0 at midnight and noon, where a clock shows 12: 00:30 gives 12 AM,
        // 12:10 gives 12 PM, and 13:05 gives 1 PM.
        int hour12 = selected.get(Calendar.HOUR);
        if (hour12 == 0) {
            hour12 = 12;
        }
        String amPm = selected.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        // The SimpleDateFormat patterns use the default locale, so the names are localised: MMMM
        // and EEEE give full names, MMM and EEE short ones, e.g. January/Jan and Monday/Mon in
        // English.
        listener.onSet(dialog, selected, selected.getTime(), selected.get(Calendar.YEAR),
                new SimpleDateFormat("MMMM").format(selected.getTime()),
                new SimpleDateFormat("MMM").format(selected.getTime()),
                selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                new SimpleDateFormat("EEEE").format(selected.getTime()),
                new SimpleDateFormat("EEE").format(selected.getTime()),
                selected.get(Calendar.HOUR_OF_DAY), hour12, selected.get(Calendar.MINUTE),
                selected.get(Calendar.SECOND), amPm);
        dialog.dismiss();
    }
}
