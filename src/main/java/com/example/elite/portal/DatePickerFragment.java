/*
 * Date picker dialog opened by AttendanceFragment. It starts at today's date and writes the chosen
 * date, zero-padded as year-month-day, into the attendance from-field or to-field of the hosting
 * activity, depending on the "DATE" argument.
 */
package com.example.elite.portal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ironspruce.solutions.sentinel.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/***
 * Show date picker calendar
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Stays 0 when no arguments are set, and then onCreateDialog returns no dialog.
     */
    private int pickerMode;
    TextView dateFromView;
    TextView dateToView;
    /**
     * Set in onCreateDialog and read in onDateSet: 1 selects the from-field, and any other value
     * selects the to-field.
     */
    int pickerTarget = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String defaultDate = dateFormat.format(date);
        // Splits today's formatted date into numbers; the month is reduced by one because
        // DatePickerDialog takes zero-based months, so "03" becomes 2.
        String[] parts = defaultDate.split("-");
        int yearNow = Integer.parseInt(parts[0]);
        int monthNow = Integer.parseInt(parts[1]) - 1;
        int dayNow = Integer.parseInt(parts[2]);
        Log.i("YearNow", String.valueOf(yearNow));

        Bundle arguments = getArguments();
        if (arguments != null) {
            // When the key is missing, the mode defaults to 1, the from-field.
            pickerMode = arguments.getInt("DATE", 1);
        }

        switch (pickerMode) {
            case 1:
                pickerTarget = 1;
                return new DatePickerDialog(getActivity(), this, yearNow, monthNow, dayNow);
            case 2:
                pickerTarget = 2;
                return new DatePickerDialog(getActivity(), this, yearNow, monthNow, dayNow);
        }
        return null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month + 1);
        // The picker gives a zero-based month, so January arrives as 0, becomes "1" and is then
        // padded to "01"; a day of 7 becomes "07".
        String realMonth = String.valueOf(month + 1);
        String realDay = String.valueOf(day);
        if (realMonth.length() ==1) realMonth = "0" + realMonth;
        if (realDay.length() ==1) realDay = "0" + realDay;
        c.set(Calendar.DAY_OF_MONTH, day);
        String chosenDate = year + "-" + realMonth + "-" + realDay;
        chosenDate = chosenDate.replaceAll("\\,", "");

        // A target of 2 writes into attDateTo.
        if (pickerTarget == 1) {
            dateFromView = getActivity().findViewById(R.id.attDateFrom);
            dateFromView.setText(chosenDate);
        }
        else {
            dateToView = getActivity().findViewById(R.id.attDateTo);
            dateToView.setText(chosenDate);
        }
    }
}
