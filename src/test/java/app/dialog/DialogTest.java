/*
 * Shows MessageDialog in a bare AppCompatActivity under Robolectric and checks it through its
 * views. The first test covers the message form, its image and its OK callback. The second covers
 * the progress form and how cancelable decides whether a click on the content closes it.
 * dialog(activity, tag) finds a shown dialog by its tag and gives null once it has closed.
 */
package app.dialog;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.example.elite.portal.PortalTestSupport.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * fragment manager.
     */
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static String text(MessageDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void messageDialogShowsItsLinesAndClosesOnOk() {
        final MessageDialog[] called = new MessageDialog[1];
        MessageDialog shown = MessageDialog.newInstance().title("Saved").message("Your changes are stored").image(R.drawable.ic_success).cancelable(true)
                .listener(new MessageDialog.OnOkListener() {
                    @Override
                    public void onOk(MessageDialog dialog) {
                        called[0] = dialog;
                    }
                });
        shown.show(activity.getSupportFragmentManager(), "message");
        assertSame(shown, dialog(activity, "message"));
        assertEquals("Saved", text(shown, R.id.dialog_title));
        assertEquals("Your changes are stored", text(shown, R.id.dialog_message));
        ImageView image = shown.getView().findViewById(R.id.dialog_image);
        // getCreatedFromResId confirms that initViews set the image from the given resource id.
        assertEquals(R.drawable.ic_success, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, shown.getView().findViewById(R.id.dialog_progress).getVisibility());

        shown.getView().findViewById(R.id.dialog_ok).performClick();
        // One click both removes the dialog and calls the listener, which receives the very
        // instance that was shown.
        assertNull(dialog(activity, "message"));
        assertSame(shown, called[0]);
    }

    @Test
    public void tapOutsideClosesOnlyACancelableDialog() {
        MessageDialog progress = MessageDialog.newInstance().gravity(Gravity.CENTER).cancelable(false).progress(true, "Please wait..");
        progress.show(activity.getSupportFragmentManager(), "progress");
        dialog(activity, "progress");
        assertEquals(View.GONE, progress.getView().findViewById(R.id.dialog_ok).getVisibility());
        assertEquals("Please wait..", text(progress, R.id.dialog_message));
        progress.getView().performClick();
        assertSame(progress, dialog(activity, "progress"));

        // This works on a dialog that is already shown, because cancelable() calls setCancelable
        // directly instead of storing a value for initViews.
        progress.cancelable(true);
        progress.getView().performClick();
        assertNull(dialog(activity, "progress"));
    }
}
