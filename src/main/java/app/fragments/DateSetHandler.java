/*
 * Handles the date step of a date-then-time pick: it writes the chosen day into calendar, then
 * opens a time picker seeded from timeCalendar. TimeSetHandler applies that time and only then
 * calls the callback.
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    DateSetHandler(CorporateTripsReportFragment fragment, Calendar calendar, CorporateTripsReportFragment.DateCallback callback, Calendar timeCalendar) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.callback = callback;
        this.timeCalendar = timeCalendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day change here; hour and minute keep their values until the time
        // step.
        calendar.set(year, month, dayOfMonth);
        // The trailing true selects the 24-hour view.
        TimePickerDialog tp = new TimePickerDialog(
                fragment.getContext(),
                new TimeSetHandler(this),
                timeCalendar.get(Calendar.HOUR_OF_DAY),
                timeCalendar.get(Calendar.MINUTE),
                true
        );
        tp.show();
    }

    final CorporateTripsReportFragment.DateCallback callback;
    final Calendar calendar;
    final Calendar timeCalendar;

    final CorporateTripsReportFragment fragment;
};
