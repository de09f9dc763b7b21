/*
 * Opens the attendance screen of MainActivity through openScreen, after storeUser has prepared the
 * database. The tests check the list, the dialog shown for a range without scans, and the date
 * picker. storeUser, openScreen, dialog and idle come from PortalTestSupport.
 */
package com.example.elite.portal;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.AttendanceRecord;
import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AttendanceFragmentTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysScansShowAsInAndOutRows() {
        AppDatabaseHelper database = storeUser("Maria");
        // Stamped with the current day in the same yyyy-MM-dd form, because the screen opened
        // without picked dates is expected to list these scans.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[][] scans = {{"07:58:00", "7:58:00 AM", "Main Gate"}, {"17:05:00", "5:05:00 PM", "Back Gate"}};
        for (int i = 0; i < scans.length; i++) {
            AttendanceRecord scan = new AttendanceRecord();
            scan.setId(i + 1);
            scan.setDate(today + " " + scans[i][0]);
            // time holds the 12-hour text that the row shows as is, while date keeps the full
            // 24-hour stamp.
            scan.setTime(scans[i][1]);
            scan.setGate(scans[i][2]);
            database.insertAttendance(scan);
        }
        MainActivity main = openScreen(R.id.nav_attendance);
        ListView list = main.findViewById(R.id.attendance_lists);
        // Both scans of one day make a single row: the first gives the in time and gate, and the
        // second closes the row and adds its gate.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(today, text(row, R.id.attendance_date));
        assertEquals("7:58:00 AM", text(row, R.id.attendance_in));
        assertEquals("5:05:00 PM", text(row, R.id.attendance_out));
        assertEquals("Main Gate, Back Gate", text(row, R.id.attendance_gate));
        assertNull(dialog(main, "custom_image_dialog"));
    }

    @Test
    public void aRangeWithoutScansShowsItsDialog() {
        storeUser("Maria");
        MainActivity main = openScreen(R.id.nav_attendance);
        app.dialog.MessageDialog shown = dialog(main, "custom_image_dialog");
        // The expected title ends with a space, and the comparison is exact, so the screen must
        // show that space too.
        assertEquals("No Attendance found ", ((TextView) shown.getView().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void aDateChosenInThePickerLandsInItsField() {
        storeUser("Maria");
        MainActivity main = openScreen(R.id.nav_attendance);
        main.findViewById(R.id.attDateTo).performClick();
        // Lets the click's pending work run, so the picker fragment exists before it is looked up
        // by its tag.
        idle();
        DatePickerFragment picker = (DatePickerFragment) main.getSupportFragmentManager().findFragmentByTag("date picker");
        // The month argument is zero-based as in DatePickerDialog, so 1 gives month 02, and the
        // field shows the date zero-padded as yyyy-MM-dd.
        picker.onDateSet(null, 2026, 1, 7);
        assertEquals("2026-02-07", ((TextView) main.findViewById(R.id.attDateTo)).getText().toString());
    }
}
