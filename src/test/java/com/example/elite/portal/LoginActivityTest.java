/*
 * Exercises LoginActivity against PortalServer. setUp starts the server on port 8080 with a fresh
 * copy of the sample data and builds the activity, and tearDown stops the server after each test.
 * logIn types into the two fields and clicks Log In. dialogMessage runs the main looper until the
 * message dialog shows, then returns its title. The tests cover the launcher entry, the skip past
 * login for a stored user, a good login, the refused and unreachable-server answers, and blank
 * fields flagged without a request.
 */
package com.example.elite.portal;

import android.content.Intent;
import android.widget.TextView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.ironspruce.solutions.sentinel.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    PortalServer server;
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = startPortal();
        // setup() takes the activity through create, start and resume, so its views exist and its
        // check for a stored user has already run.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn(String username, String password) {
        ((TextView) login.findViewById(R.id.editTextUserName)).setText(username);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Leaves the dialog showing. A caller that logs in again must dismiss it first, or the next
     * wait would return the old dialog at once.
     */
    private String dialogMessage() throws Exception {
        waitFor(() -> dialog(login, "custom_image_dialog") != null);
        return ((TextView) dialog(login, "custom_image_dialog").getView().findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void launcherShowsLoginViews() {
        Intent launch = login.getPackageManager().getLaunchIntentForPackage(login.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(login.findViewById(R.id.editTextUserName));
        assertNotNull(login.findViewById(R.id.editTextPassword));
        assertEquals("Log In", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void storedUserSkipsPastTheLoginScreen() {
        assertNull("no stored user: the login screen stays", shadowOf(login).getNextStartedActivity());
        // Only a LoginActivity built after storeUser finds the logged-in row, and it starts
        // MainActivity during its own setup.
        storeUser("Maria");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodCredentialsStoreTheUserAndOpenMain() throws Exception {
        logIn(EMAIL, PASSWORD);
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
        // still finds it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // This test stores no user itself, so the first name and employee number read back here
        // come from the record the server returned at login.
        AppDatabaseHelper database = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals("Maria", database.getLoggedInEmployees().get(0).getFirstName());
        assertEquals("EMP-0001", database.getLoggedInEmployees().get(0).getNum());
        assertNull("the progress dialog closes once the server answered", dialog(login, "progress_dialog"));
    }

    @Test
    public void wrongUsernameOrPasswordShowsItsDialog() throws Exception {
        // PortalServer answers invalid_username for an address missing from its data and
        // invalid_password for a wrong password. The screen shows a different title for each.
        logIn("nobody@portal.test", PASSWORD);
        assertEquals("Invalid Username", dialogMessage());
        // Dismissed so that dialogMessage waits for the second answer's dialog instead of
        // returning this one.
        dialog(login, "custom_image_dialog").dismiss();
        logIn(EMAIL, "wrong");
        assertEquals("Incorrect Password", dialogMessage());
        assertNull(dialog(login, "progress_dialog"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noServerShowsTheNetworkDialog() throws Exception {
        // With the server stopped nothing listens on the port, so the request fails and the screen
        // shows its network message.
        server.stop();
        logIn(EMAIL, PASSWORD);
        assertEquals("Network connection timeout. Please try again", dialogMessage());
        assertNull(dialog(login, "progress_dialog"));
    }

    @Test
    public void blankFieldsAreFlaggedWithoutARequest() {
        logIn("", "");
        // Blank fields are reported in separate error TextViews, not as field errors. The expected
        // password text ends in a space, and the comparison needs it.
        assertEquals("User Name field is required", ((TextView) login.findViewById(R.id.txtErrorUserName)).getText().toString());
        assertEquals("Password field is required ", ((TextView) login.findViewById(R.id.txtErrorPassword)).getText().toString());
        assertNull(dialog(login, "progress_dialog"));
    }
}
