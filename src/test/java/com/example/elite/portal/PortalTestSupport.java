/*
 * Shared helpers for the screen tests. startPortal copies stubs/portal-data.json to a temporary
 * file and serves it with PortalServer on port 8080, recording the copy in dataFile so a test can
 * edit what the next request sees. storeUser writes the sample user as logged in through
 * AppDatabaseHelper. waitFor and idle run Robolectric's main looper. dialog idles before it looks
 * a dialog up by fragment tag, so callers see any dialog that pending work has shown or dismissed.
 */
package com.example.elite.portal;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.UserProfile;
import com.ironspruce.solutions.sentinel.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import portal.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: the portal stand-in, a stored user and waiting for answers. */
public class PortalTestSupport {
    public static final String EMAIL = "maria.santos@portal.test";
    public static final String PASSWORD = "secret1";

    /** Starts the portal stand-in on the app's server_url port, on a fresh copy of the sample data. */
    public static PortalServer startPortal() throws Exception {
        // A fresh copy for each start means a password that one test changes in the file never
        // reaches the next test.
        File data = File.createTempFile("portal-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/portal-data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PortalServer server = new PortalServer(8080, data, new File("stubs/photos"));
        server.start();
        dataFile = data;
        return server;
    }

    /** The data file of the stand-in that startPortal started last. */
    public static File dataFile;

    /** Stores the sample user as logged in, as LoginActivity does, with the given first name. */
    public static AppDatabaseHelper storeUser(String firstName) {
        AppDatabaseHelper database = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        // Only the first name varies between calls. This lets ProfileFragmentTest tell the stored
        // "Mary" from the "Maria" that a refresh brings.
        database.insertEmployee(new UserProfile(EMAIL, PASSWORD, firstName, "Lopez", "Santos", "maria.png",
                EMAIL, "09170000001", "RF-0001", "11 Rizal St.", "1990-01-15", "Angeles", "Female",
                "045-000-0001", "Next of kin 1", "09180000001", "2", "Instructor", "Computing",
                "EMP-0001", "Regular", "1", "1", "College", "BS Information Technology", "A"));
        return database;
    }

    /** Runs the main looper, where Volley and broadcasts deliver, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms: each round moves the looper clock by 50 ms and then sleeps 50 ms of
        // real time. The sleep lets background threads finish their work, and the next idleFor
        // delivers what they posted to the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // A last check after all rounds, so the failure message appears only when the condition
        // still fails.
        assertTrue("condition not met in time", condition.call());
    }

    public static void idle() {
        // Runs the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens MainActivity and picks a drawer item through its own listener, with the real menu item. */
    public static MainActivity openScreen(int menuId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(menuItem(main, menuId));
        idle();
        return main;
    }

    public static MenuItem menuItem(MainActivity main, int menuId) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(menuId);
    }

    /** The dialog shown under a tag, or null. */
    public static app.dialog.MessageDialog dialog(FragmentActivity activity, String tag) {
        // Idling first applies any pending show or dismiss before the lookup. A fragment under the
        // tag that is not a MessageDialog would make the cast throw.
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (app.dialog.MessageDialog) fragment;
    }
}
