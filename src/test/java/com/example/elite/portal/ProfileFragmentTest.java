/*
 * Checks the profile screen. It shows the stored user at once, and a refresh from PortalServer
 * rewrites that user in the database. A refresh that fails after the screen has been left must
 * show no dialog.
 */
package com.example.elite.portal;

import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import portal.PortalServer;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void profileShowsTheStoredUserAndTheRefreshUpdatesIt() throws Exception {
        PortalServer server = startPortal();
        try {
            // The user is stored as Mary, and the test waits for Maria, so the change of first
            // name shows that the refresh reached the database.
            final AppDatabaseHelper database = storeUser("Mary");
            MainActivity main = openScreen(R.id.nav_mydetails);
            assertEquals("Profile", main.getTitle().toString());
            // The full name puts storeUser's fifth argument, Santos, before its fourth, Lopez.
            assertEquals("Mary Santos Lopez", ((TextView) main.findViewById(R.id.profileFullname)).getText().toString());
            assertEquals("EMP-0001", ((TextView) main.findViewById(R.id.profileEmployeeNum)).getText().toString());
            assertEquals("09170000001", ((TextView) main.findViewById(R.id.profileContact)).getText().toString());

            waitFor(() -> "Maria".equals(database.getLoggedInEmployees().get(0).getFirstName()));
            // The refreshed address replaces the stored 11 Rizal St., and the trailing space is
            // part of the value the app stores.
            assertEquals("11 Rizal St. San Jose San Fernando Pampanga 2000 ", database.getLoggedInEmployees().get(0).getAddress());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailureAfterLeavingTheScreenShowsNothing() throws Exception {
        storeUser("Maria");
        MainActivity main;
        // Takes connections and answers none, so the refresh fails only once it is closed.
        try (ServerSocket silent = new ServerSocket(8080)) {
            main = openScreen(R.id.nav_mydetails);
            main.onNavigationItemSelected(menuItem(main, R.id.nav_announcement));
            idle();
        }
        // There is no condition to wait for here, so the looper runs for about a second of real
        // time. That lets the failure of the closed connection reach the main thread before the
        // check.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNull(dialog(main, "custom_image_dialog"));
    }
}
