/*
 * Finishes the date-then-time pick: it writes the hour and minute into the date handler's calendar
 * and passes that calendar to its callback.
 */
package app.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        dateHandler.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateHandler.calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds keep whatever the calendar held before.
        dateHandler.callback.onDateChosen(dateHandler.calendar);
    }

    TimeSetHandler(DateSetHandler dateHandler) {
        this.dateHandler = dateHandler;
    }

    final DateSetHandler dateHandler;
}
