/*
 * Checks MainActivity under Robolectric: the drawer header and menu badges, the return to
 * LoginActivity with no stored user, the back key on an open drawer, the menuFragment extra, the
 * paging and reload of announcements, and log-out. badge reads the TextView set as a drawer item's
 * action view. broadcast sends a PassData_Action intent limited to the app's package and then runs
 * the main looper, so the activity has handled it before the next check. Most tests call storeUser
 * first, since without a logged-in user the activity finishes at once.
 */
package com.example.elite.portal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.Announcement;
import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String badge(MainActivity main, int menuId) {
        return ((TextView) MenuItemCompat.getActionView(menuItem(main, menuId))).getText().toString();
    }

    private static void broadcast(MainActivity main, String extra, String value) {
        // Robolectric delivers the broadcast when the main looper runs, not inside sendBroadcast,
        // so idle() is what makes the receiver act before the caller checks.
        main.sendBroadcast(new Intent("PassData_Action").setPackage(main.getPackageName()).putExtra(extra, value));
        idle();
    }

    @Test
    public void headerShowsTheUserAndBadgesCountUntilOpened() {
        storeUser("Maria");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Maria Santos", ((TextView) main.findViewById(R.id.txtNavUserFullName)).getText().toString());
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.txtNavUserEmail)).getText().toString());

        // Counts of 2 and then 1 add up to the badge's 3. The attendance badge got no broadcast
        // and stays empty.
        broadcast(main, "unreadPersonalMessage", "2");
        broadcast(main, "unreadPersonalMessage", "1");
        assertEquals("3", badge(main, R.id.nav_personal_message));
        assertEquals("", badge(main, R.id.nav_attendance));
        main.onNavigationItemSelected(menuItem(main, R.id.nav_personal_message));
        assertEquals("", badge(main, R.id.nav_personal_message));
    }

    @Test
    public void withNoLoggedInUserMainGoesBackToLogin() {
        // Even with a menuFragment extra, an activity with no stored user finishes and starts
        // LoginActivity instead of opening that screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("menuFragment", "nav_attendance")).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyClosesAnOpenDrawer() throws Exception {
        storeUser("Maria");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so the assertion below sees it open at
        // once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The drawer slides shut as it is drawn; computeScroll is the drawing's step.
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The back key only closed the drawer, and the activity itself keeps running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuFragmentExtraOpensThatScreen() {
        storeUser("Maria");
        Intent intent = new Intent().putExtra("menuFragment", "nav_attendance");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof AttendanceFragment);
        assertEquals("Attendance", main.getTitle().toString());
    }

    @Test
    public void announcementsShowNewestFirstAPageAtATimeAndASyncedOneGoesOnTop() throws Exception {
        AppDatabaseHelper database = storeUser("Maria");
        // Ids 1 to 10 are stored. The screen lists newest first, so Title 10 leads the list.
        for (int id = 1; id <= 10; id++) {
            database.insertAnnouncement(new Announcement(id, "Title " + id, "Body " + id, "", "0", "1"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AnnouncementFragment screen = (AnnouncementFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertEquals("Announcements", main.getTitle().toString());
        assertEquals("Title 10", screen.announcements.get(0).getTitle());
        // Selecting row 7 brings the list's end into view, which loads the next page until all ten
        // rows are held: Title 3 at index 7 and Title 1 at index 9.
        screen.announcementList.setSelection(7);
        waitFor(() -> screen.announcements.size() == 10);
        assertEquals("Title 3", screen.announcements.get(7).getTitle());
        assertEquals("Title 1", screen.announcements.get(9).getTitle());

        // The new row goes straight into the database. The broadcast carrying announcementData
        // then makes the screen reload, so Title 11 must come first with 11 rows counted, and the
        // unread count of 1 shows on the badge.
        database.insertAnnouncement(new Announcement(11, "Title 11", "Body 11", "", "0", "1"));
        main.sendBroadcast(new Intent("PassData_Action").setPackage(main.getPackageName())
                .putExtra("announcementData", "{}").putExtra("unreadAnnouncement", "1"));
        idle();
        assertEquals("Title 11", screen.announcements.get(0).getTitle());
        assertEquals(11, screen.announcementList.getAdapter().getCount());
        assertEquals("1", badge(main, R.id.nav_announcement));
    }

    @Test
    public void confirmingLogOutMarksTheUserOutAndOpensLogin() {
        AppDatabaseHelper database = storeUser("Maria");
        MainActivity main = openScreen(R.id.nav_logout);
        // getLatestDialog returns the confirmation that choosing Log out opened, and its positive
        // button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(database.getLoggedInEmployees().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue("Back on the login screen does not return to the portal", main.isFinishing());
    }
}
