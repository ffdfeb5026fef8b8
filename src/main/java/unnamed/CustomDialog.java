package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import in.ludo.supreme.R;

/**
 * A message dialog: a heading, a message and up to two buttons, each showing the caller's word and
 * calling its listener with the dialog (the listener decides whether the dialog closes). The type
 * colours the heading: 0 plain, 1 error, 2 success, 3 warning. The prompt, info, message and
 * connecting dialogs are built on it.
 */
public class CustomDialog extends AppCompatDialog {

    /** Called when a button of the dialog is pressed. */
    public interface DialogButtonListener {
        void onClick(CustomDialog dialog);
    }

    protected final Context context;
    protected final ImageView iconView;
    protected final CircularProgressIndicator progressView;
    protected final TextView headingView;
    protected final TextView messageView;
    protected final MaterialButton positiveButton;
    protected final MaterialButton negativeButton;

    public CustomDialog(Context context, int type) {
        super(context);
        this.context = context;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        iconView = findViewById(R.id.dialog_icon);
        progressView = findViewById(R.id.dialog_progress);
        headingView = findViewById(R.id.dialog_heading);
        messageView = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        colourHeading(headingView, type);
    }

    public void setHeading(String heading) {
        showText(headingView, heading);
    }

    /** Same as {@link #setHeading(String)}. */
    public void setTitleText(String title) {
        setHeading(title);
    }

    /** The title goes to the heading (the window has no title bar). */
    @Override
    public void setTitle(CharSequence title) {
        showText(headingView, title);
    }

    public void setMessage(String message) {
        showText(messageView, message);
    }

    public void setPositiveButton(String text, DialogButtonListener listener) {
        bindButton(positiveButton, text, () -> listener.onClick(this));
    }

    public void setNegativeButton(String text, DialogButtonListener listener) {
        bindButton(negativeButton, text, () -> listener.onClick(this));
    }

    /** A dialog's single button: the same as {@link #setPositiveButton}. */
    public void setButton(String text, DialogButtonListener listener) {
        setPositiveButton(text, listener);
    }

    /** Shows the dialog unless its activity is finishing or gone. */
    public void showSafely() {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        show();
    }

    /** Colours a dialog's heading by its type: 1 error, 2 success, 3 warning; any other keeps its colour. */
    static void colourHeading(TextView heading, int type) {
        int colour = type == 1 ? R.color.dialogs_heading_error
                : type == 2 ? R.color.dialogs_heading_success
                : type == 3 ? R.color.dialogs_heading_warning : 0;
        if (colour != 0) {
            heading.setTextColor(ContextCompat.getColor(heading.getContext(), colour));
        }
    }

    protected static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows the button with its word; a null word hides it. */
    protected static void bindButton(MaterialButton button, String text, Runnable onClick) {
        if (text == null) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> onClick.run());
    }
}
