/*
 * Runs AppDatabaseHelper under Robolectric on a database prepared by storeUser. The first test
 * stores single scans, checks how getAttendances pairs them into check-ins with outs, and checks
 * that getAttendanceStatus agrees. The second reads a stored employee back and logs it out.
 */
package com.example.elite.dhvtsu.database;

import com.example.elite.dhvtsu.model.AttendanceRecord;
import com.example.elite.dhvtsu.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

import static com.example.elite.portal.PortalTestSupport.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    /**
     * Stores one scan as the database keeps it. date holds the full stamp, and time holds the part
     * from index 11, which in yyyy-MM-dd HH:mm:ss is HH:mm:ss.
     */
    private static void scan(AppDatabaseHelper database, int id, String tapTime, String gate) {
        AttendanceRecord record = new AttendanceRecord();
        record.setId(id);
        record.setDate(tapTime);
        record.setTime(tapTime.substring(11));
        record.setGate(gate);
        database.insertAttendance(record);
    }

    /**
     * In the paired list date holds the day, so date and time together rebuild the check-in stamp,
     * followed by outTime and the joined gates.
     */
    private static String describe(AttendanceRecord record) {
        return record.getDate() + " " + record.getTime() + "|" + record.getOutTime() + "|" + record.getGate();
    }

    @Test
    public void attendancesPairScansOfADayNewestFirst() {
        AppDatabaseHelper database = storeUser("Maria");
        scan(database, 1, "2026-12-01 08:00:00", "Main Gate");
        scan(database, 2, "2026-12-01 12:00:00", "Back Gate");
        scan(database, 3, "2026-12-01 13:00:00", "Main Gate");
        scan(database, 4, "2026-12-02 08:00:00", "Main Gate");
        scan(database, 5, "2026-12-03 08:00:00", "Main Gate");
        // The second scan of Dec 2 comes after a check-in of Dec 3: no check-in of its day is open.
        scan(database, 6, "2026-12-02 17:00:00", "Main Gate");

        // Cleared right before the query, so only cursors opened by getAttendances are checked.
        ShadowCloseGuard.reset();
        List<AttendanceRecord> list = database.getAttendances("2026-12-01", "2026-12-03");
        assertTrue("each cursor is closed", ShadowCloseGuard.getErrors().isEmpty());
        // Six scans give four entries. On the first day, the 08:00 scan is closed by the 12:00 one
        // and takes both gates, while the 13:00 scan opens a check-in that nothing follows. The
        // second and third days each keep one open check-in.
        assertEquals(4, list.size());
        assertEquals("2026-12-03 08:00:00|--|Main Gate", describe(list.get(0)));
        assertEquals("2026-12-02 08:00:00|--|Main Gate", describe(list.get(1)));
        assertEquals("2026-12-01 13:00:00|--|Main Gate", describe(list.get(2)));
        assertEquals("2026-12-01 08:00:00|12:00:00|Main Gate, Back Gate", describe(list.get(3)));
        // 3 gives "in" and 2 gives "out" on the first day, matching scan 3 opening a check-in and
        // scan 2 closing one.
        assertEquals("in", database.getAttendanceStatus(3, "2026-12-01"));
        assertEquals("out", database.getAttendanceStatus(2, "2026-12-01"));

        assertTrue(database.getAttendances("2026-12-04", "2026-12-31").isEmpty());
    }

    @Test
    public void storedEmployeeComesBackWholeAndLogsOut() {
        AppDatabaseHelper database = storeUser("Maria");
        UserProfile user = database.getLoggedInEmployees().get(0);
        assertEquals("maria.santos@portal.test", user.getUsername());
        assertEquals("Maria Santos", user.getFirstName() + " " + user.getLastName());
        assertEquals("Computing", user.getDepartment());
        assertEquals("EMP-0001", user.getNum());
        assertEquals("Regular", user.getType());
        assertEquals("1", user.getIsActive());

        user.setIsLogin("0");
        // updateEmployee returns 1 for the one stored profile, and with isLogin "0" that profile
        // no longer counts as logged in.
        assertEquals(1, database.updateEmployee(user));
        assertTrue(database.getLoggedInEmployees().isEmpty());
    }
}
