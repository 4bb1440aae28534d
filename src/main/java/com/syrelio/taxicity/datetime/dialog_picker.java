/*
 * Chains two dialogs: the date dialog's callback opens the time dialog, and both start from the
 * current moment. One Calendar is filled in two steps. When the time is set, the chosen moment is
 * written as dd.MM.yyyy HH:mm into order_activity's static text_clock, and an empty message goes
 * to its Message_getCost handler.
 */
package com.syrelio.taxicity.datetime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syrelio.taxicity.order_activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Asks for the order's date, then its time; the choice goes into the time row and the price is
 * asked again.
 */
public class dialog_picker {

    public static void dialog_create(final Activity con) {
        // Shared by both callbacks; it keeps the current seconds, which the format does not show.
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(con, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                c.set(year, month, day);
                // Built only inside onDateSet, so the time dialog appears only after a date is
                // set.
                new TimePickerDialog(con, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        // Calendar months count from 0, so day 5, month index 2 and 9:07 format as
                        // 05.03.<year> 09:07.
                        order_activity.text_clock.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime()));
                        order_activity.Message_getCost.sendMessage(order_activity.Message_getCost.obtainMessage());
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
