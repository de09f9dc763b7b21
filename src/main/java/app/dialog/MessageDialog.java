/*
 * Builds one dialog from values gathered by chained setters and applies them through the base
 * class's hooks: getLayoutId names the layout, bindContentView keeps its views, and initViews sets
 * gravity, visibility and text from the stored values. initViews uses the view fields, so
 * bindContentView must run before it. The stored values are read only in initViews, so a setter
 * called after that changes nothing on screen. cancelable is the exception, because it goes
 * straight to setCancelable. The OK click dismisses first and then calls the listener, if one is
 * set.
 */
package app.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's dialog: an image, a title and a message with an OK button, or, in its progress form,
 * a spinner with a line of text and no button. Each setter returns the dialog so calls chain.
 */
public class MessageDialog extends BaseDialogFragment {

    /**
     * Called by the OK button, after the dialog has closed.
     */
    public interface OnOkListener {
        void onOk(MessageDialog dialog);
    }

    private String title;
    private String message;
    private int imageId;
    /**
     * Applied in initViews to the root layout and to both text views; it stays CENTER unless
     * gravity() is called.
     */
    private int gravity = Gravity.CENTER;
    /**
     * When true, initViews shows the spinner and hides both the image and the OK button. Such a
     * dialog has no button of its own and closes by cancelling, if cancelable, or by dismiss().
     */
    private boolean progress;
    private OnOkListener listener;

    private LinearLayout contentLayout;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView messageView;
    private Button okButton;

    public static MessageDialog newInstance() {
        return new MessageDialog();
    }

    public MessageDialog title(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog message(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog image(int imageId) {
        this.imageId = imageId;
        return this;
    }

    /**
     * @param cancelable whether a tap outside the content closes the dialog
     */
    public MessageDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public MessageDialog gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Sets the same field as message(), so whichever of the two runs last decides the text.
     * Passing false with a text gives the button form with that text as its message.
     */
    public MessageDialog progress(boolean progress, String text) {
        this.progress = progress;
        this.message = text;
        return this;
    }

    public MessageDialog listener(OnOkListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sd_dialog_content;
    }

    @Override
    protected void bindContentView(View contentView) {
        // The cast requires the layout's root view to be a LinearLayout; initViews uses this root
        // to apply gravity to the whole content.
        contentLayout = (LinearLayout) contentView;
        imageView = contentView.findViewById(R.id.dialog_image);
        progressBar = contentView.findViewById(R.id.dialog_progress);
        titleView = contentView.findViewById(R.id.dialog_title);
        messageView = contentView.findViewById(R.id.dialog_message);
        okButton = contentView.findViewById(R.id.dialog_ok);
    }

    @Override
    protected void initViews() {
        contentLayout.setGravity(gravity);
        titleView.setGravity(gravity);
        messageView.setGravity(gravity);
        // An imageId of 0 means no image, and the progress form never shows one even when an id is
        // set. setImageResource is skipped for 0, which is never a resource id.
        showIf(imageView, imageId != 0 && !progress);
        if (imageId != 0) imageView.setImageResource(imageId);
        showIf(progressBar, progress);
        // Null or empty text hides the line instead of leaving a blank gap; setText still runs, so
        // the view holds the stored value either way.
        showIf(titleView, title != null && !title.isEmpty());
        titleView.setText(title);
        showIf(messageView, message != null && !message.isEmpty());
        messageView.setText(message);
        showIf(okButton, !progress);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener receives this dialog, so one listener can serve several dialogs and
                // tell them apart.
                if (listener != null) listener.onOk(MessageDialog.this);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
     */
    private static void showIf(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
