/*
 * Drives the change-password screen of MainActivity under Robolectric. submit fills the three
 * password fields and clicks the button, error reads one field's error text, and shownDialog waits
 * for the answer's message dialog, reads its title and dismisses it. Each test first calls
 * storeUser, because MainActivity without a logged-in user goes back to login. One test runs
 * against PortalServer on port 8080. Another holds that port with a socket that never answers, so
 * the request hangs until the screen has been left.
 */
package com.example.elite.portal;

import android.widget.TextView;

import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import portal.PortalServer;

import static com.example.elite.portal.PortalTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
    MainActivity main;

    private void submit(String oldPassword, String newPassword, String confirmPassword) {
        ((TextView) main.findViewById(R.id.cpTxtOldPass)).setText(oldPassword);
        ((TextView) main.findViewById(R.id.cpTxtNewPass)).setText(newPassword);
        ((TextView) main.findViewById(R.id.cpTxtConfirmPass)).setText(confirmPassword);
        main.findViewById(R.id.btnChangePassword).performClick();
    }

    private CharSequence error(int id) {
        return ((TextView) main.findViewById(id)).getError();
    }

    /**
     * Also waits for the progress dialog to be gone, so the title it reads belongs to the answer
     * and not to a dialog shown while the request is still open. Dismissing the dialog lets a
     * later call wait for a fresh one.
     */
    private String shownDialog() throws Exception {
        waitFor(() -> dialog(main, "custom_image_dialog") != null && dialog(main, "progress_dialog") == null);
        app.dialog.MessageDialog shown = dialog(main, "custom_image_dialog");
        String title = ((TextView) shown.getView().findViewById(R.id.dialog_title)).getText().toString();
        shown.dismiss();
        return title;
    }

    @Test
    public void invalidInputIsFlaggedWithoutARequest() throws Exception {
        storeUser("Maria");
        main = openScreen(R.id.nav_change_account);
        submit("", "", "");
        assertEquals("Old Password field is required", error(R.id.cpTxtOldPass).toString());
        assertEquals("New Password field is required", error(R.id.cpTxtNewPass).toString());
        assertEquals("Confirm Password field is required", error(R.id.cpTxtConfirmPass).toString());

        // A confirmation that does not match is flagged on the field itself, and no message dialog
        // appears.
        submit("secret1", "secret2", "secret3");
        assertEquals("Password not matched", error(R.id.cpTxtConfirmPass).toString());
        assertNull(dialog(main, "custom_image_dialog"));

        // When the new password equals the old one, a message dialog explains it and no progress
        // dialog is left open, as the test name expects when no request goes out.
        submit("secret1", "secret1", "secret1");
        assertEquals("New password must be different to old password.", shownDialog());
        assertNull(dialog(main, "progress_dialog"));
    }

    @Test
    public void passwordChangesOnceAndTheOldOneThenFails() throws Exception {
        PortalServer server = startPortal();
        try {
            storeUser("Maria");
            main = openScreen(R.id.nav_change_account);
            // PASSWORD is the password the copied sample data holds. The first change therefore
            // succeeds, and PortalServer writes secret9 into that copy. The second try with
            // PASSWORD is then refused.
            submit(PASSWORD, "secret9", "secret9");
            assertEquals("Password Changed!", shownDialog());
            assertEquals("", ((TextView) main.findViewById(R.id.cpTxtNewPass)).getText().toString());

            submit(PASSWORD, "secret8", "secret8");
            assertEquals("Incorrect Password!", shownDialog());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAnswerAfterLeavingTheScreenShowsNothing() throws Exception {
        storeUser("Maria");
        // Takes connections and answers none, so the change fails only once it is closed.
        try (ServerSocket silent = new ServerSocket(8080)) {
            main = openScreen(R.id.nav_change_account);
            submit(PASSWORD, "secret9", "secret9");
            // The screen is left while the request still hangs. Closing the socket at the end of
            // the try block is what makes the request fail, after the fragment is gone.
            main.onNavigationItemSelected(menuItem(main, R.id.nav_announcement));
            idle();
        }
        // The request can only end once the socket is closed. Waiting for the progress dialog to
        // go gives that late failure time to arrive before the check that it showed nothing.
        waitFor(() -> dialog(main, "progress_dialog") == null);
        assertNull(dialog(main, "custom_image_dialog"));
    }
}
