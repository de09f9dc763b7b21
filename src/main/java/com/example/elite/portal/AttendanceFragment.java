/*
 * Shows the attendance records that fall between two dates in a list, and both date fields start
 * at today's date in zero-padded year-month-day form. Tapping a date field opens
 * DatePickerFragment with mode 1 or 2, so the picker writes its result back into the matching
 * field. The generate button, every resume and every matching broadcast call loadAttendance. That
 * method passes the two field texts to AppDatabaseHelper.getAttendances and binds a fresh
 * AttendanceAdapter. The adapter shows a dialog when the query returns no records.
 */
package com.example.elite.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.AttendanceRecord;
import com.ironspruce.solutions.sentinel.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.dialog.MessageDialog;

public class AttendanceFragment extends Fragment {
    /**
     * Replaced with a new instance in each onResume, so the instance unregistered in onPause is
     * always the one most recently registered.
     */
    AttendanceReceiver attendanceReceiver = new AttendanceReceiver();
    /**
     * Set in onAttach and used only to register and unregister the broadcast receiver.
     */
    Context appContext;
    IntentFilter receiverFilter;
    Button generateButton;
    TextInputEditText dateFromField;
    TextInputEditText dateToField;
    /**
     * Both selected dates are read by the AttendanceAdapter constructor to word its empty-result
     * dialog.
     */
    String selectedFromDate = null;
    String selectedToDate = null;
    AppDatabaseHelper portalDatabase;
    ListView attendanceList;

    /***
     *  Show dialog with header, message and icon
     */
    private void showDialog(String header, String message, int icon) {
        // The OK listener does nothing more, so pressing OK only closes the dialog.
        MessageDialog.newInstance()
                .title(header)
                .cancelable(true)
                .message(message)
                .image(icon)
                .listener(new MessageDialog.OnOkListener() {
                    @Override
                    public void onOk(MessageDialog dialog) {

                    }
                }).show(getActivity().getSupportFragmentManager(), "custom_image_dialog");
    }

    /***
     * Load attendance records for the selected date period
     */
    private void loadAttendance() {
        // Reads the text straight from the fields, so the query gets whatever they show: today's
        // default or a date written by DatePickerFragment in the same year-month-day form.
        selectedToDate = dateToField.getText().toString();
        selectedFromDate = dateFromField.getText().toString();
        // Stores the result in the outer attendanceRecords field, which is declared next to the
        // adapter class.
        attendanceRecords = portalDatabase.getAttendances(selectedFromDate, selectedToDate);

        // The list is looked up through the activity on every call rather than through the
        // fragment's own view.
        attendanceList = getActivity().findViewById(R.id.attendance_lists);
        // A new adapter is built on every load, and its constructor shows the empty-result dialog.
        // Each empty reload therefore shows a dialog, including reloads on resume and on
        // broadcast.
        AttendanceAdapter attendanceAdapter = new AttendanceAdapter(getActivity().getApplicationContext(), attendanceRecords);
        attendanceList.setAdapter(attendanceAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_attendance, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Attendance");

        // The fields must exist before onResume, because onResume calls loadAttendance, which
        // reads them.
        dateFromField = getActivity().findViewById(R.id.attDateFrom);
        dateToField = getActivity().findViewById(R.id.attDateTo);
        generateButton = getActivity().findViewById(R.id.btnGenerateAtt);
        portalDatabase = new AppDatabaseHelper(getActivity());


        // Formats the current time with the same pattern DatePickerFragment writes, so the default
        // and the picked dates look alike.
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String defaultDate = dateFormat.format(date);
        dateFromField.setText(defaultDate);
        dateToField.setText(defaultDate);

        // One shared listener handles both fields and the button and tells them apart by view id.
        dateFromField.setOnClickListener(dateClickListener);
        dateToField.setOnClickListener(dateClickListener);
        generateButton.setOnClickListener(dateClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so it only listens while
        // the fragment is resumed.
        attendanceReceiver = new AttendanceReceiver();
        receiverFilter = new IntentFilter();
        // PersonalMessageFragment listens on the same action, so the extras in the intent decide
        // which fragment reacts.
        receiverFilter.addAction("PassData_Action");
        appContext.registerReceiver(attendanceReceiver, receiverFilter);

        // Reloads on every resume, so returning to the screen refreshes the list for the dates
        // currently shown.
        loadAttendance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume; without it the same receiver
        // would stay registered after the fragment pauses.
        appContext.unregisterReceiver(attendanceReceiver);
    }

    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args;
            DatePickerFragment datePicker = null;
            switch (v.getId()) {
                case R.id.attDateFrom:
                    args = new Bundle();
                    // A DATE value of 1 makes the picker write into attDateFrom, and a value of 2
                    // makes it write into attDateTo.
                    args.putInt("DATE", 1);
                    datePicker = new DatePickerFragment();
                    datePicker.setArguments(args);
                    datePicker.show(getActivity().getSupportFragmentManager(), "date picker");
                    break;
                case R.id.attDateTo:
                    args = new Bundle();
                    args.putInt("DATE", 2);
                    datePicker = new DatePickerFragment();
                    datePicker.setArguments(args);
                    datePicker.show(getActivity().getSupportFragmentManager(), "date picker");
                    break;
                case R.id.btnGenerateAtt:
                    // If either field is empty, the click returns silently without querying and
                    // without showing a message.
                    if (dateFromField.getText().equals("") || dateFromField.getText().toString().isEmpty())
                        return;
                    if (dateToField.getText().equals("") || dateToField.getText().toString().isEmpty())
                        return;
                    selectedFromDate = dateFromField.getText().toString();
                    selectedToDate = dateToField.getText().toString();
                    loadAttendance();
                    break;
            }
        }
    };

    /***
     * Default list adapter class
     */
    List<AttendanceRecord> attendanceRecords;
    /**
     * Builds one table row per record from attendance_row.
     */
    class AttendanceAdapter extends ArrayAdapter<AttendanceRecord> {
        List<AttendanceRecord> attendanceRecords = new ArrayList<>();
        public AttendanceAdapter(Context context, List<AttendanceRecord> attendanceRecords) {
            // The list goes to ArrayAdapter, so the row count follows its size.
            super(context, R.layout.attendance_row, 0, attendanceRecords);
            this.attendanceRecords = attendanceRecords;
            // Runs during construction, after loadAttendance has already set both selected dates
            // used in the message.
            if (this.attendanceRecords.size() == 0) showDialog("No Attendance found ", "from " + selectedFromDate + " to " + selectedToDate, R.drawable.ic_attendance);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.attendance_row, parent, false);
            TextView dateView = rowView.findViewById(R.id.attendance_date);
            TextView timeInView = rowView.findViewById(R.id.attendance_in);
            TextView timeOutView = rowView.findViewById(R.id.attendance_out);
            TextView gateView = rowView.findViewById(R.id.attendance_gate);
            TableRow tableRow = rowView.findViewById(R.id.row_attendance);

            String dateString = attendanceRecords.get(position).getDate();
            // Positions 0, 2, 4 and so on get the evenRow colour, while odd positions keep the
            // layout's own background.
            if (position % 2 == 0) tableRow.setBackgroundColor(getResources().getColor(R.color.evenRow));

            // A record with a null date gets a row with all its cells removed, so it shows as
            // empty.
            if (dateString != null){
                dateView.setText(attendanceRecords.get(position).getDate());
                timeInView.setText(attendanceRecords.get(position).getTime());
                timeOutView.setText(attendanceRecords.get(position).getOutTime());
                gateView.setText(attendanceRecords.get(position).getGate());
            }
            else tableRow.removeAllViews();
            return rowView;
        }
    }

    /***
     * Refresh list when new data comes
     */
    private class AttendanceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying an "attendance" extra trigger a reload; other broadcasts on
            // the shared action are ignored.
            if (intent.hasExtra("attendance")) {
                loadAttendance();
            }
        }
    }
}
