package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.button.MaterialButton;

import in.ludo.supreme.R;

/**
 * A message dialog set up by chained calls: a heading, a message and up to two buttons, each
 * showing the caller's word and calling its listener with the dialog (the listener decides whether
 * it closes). The type colours the heading (0 plain, 1 error, 2 success, 3 warning); type 5 is a
 * progress dialog: a spinner beside the heading and no buttons. Same look as {@link CustomDialog}.
 */
public class AlertDialogBuilder extends AppCompatDialog {

    /** Called when a button of the dialog is pressed. */
    public interface OnButtonClick {
        void onClick(AlertDialogBuilder dialog);
    }

    /** The same listener, under the name the withdraw screen uses. */
    public interface Callback extends OnButtonClick {
    }

    private final TextView headingView;
    private final TextView messageView;
    private final MaterialButton positiveButton;
    private final MaterialButton negativeButton;

    public AlertDialogBuilder(Context context, int type) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        headingView = findViewById(R.id.dialog_heading);
        messageView = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        if (type == 5) {
            findViewById(R.id.dialog_progress).setVisibility(View.VISIBLE);
        }
        CustomDialog.colourHeading(headingView, type);
    }

    public AlertDialogBuilder setTitle(String title) {
        CustomDialog.showText(headingView, title);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        CustomDialog.showText(messageView, message);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, OnButtonClick listener) {
        bindButton(positiveButton, text, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, OnButtonClick listener) {
        bindButton(negativeButton, text, listener);
        return this;
    }

    /** A dialog's single button: the same as {@link #setPositiveButton}. */
    public void setButton(String text, OnButtonClick listener) {
        setPositiveButton(text, listener);
    }

    /** Same as {@link #dismiss()}. */
    public void close() {
        dismiss();
    }

    /** Same as {@link #show()}. */
    public void showDialog() {
        show();
    }

    // The same setters under the other names the screens call them by.

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void withTitle(String title) {
        setTitle(title);
    }

    public void withHeading(String heading) {
        setTitle(heading);
    }

    public void withMessage(String message) {
        setMessage(message);
    }

    public void withPositiveButton(String text, Callback listener) {
        setPositiveButton(text, listener);
    }

    public void withNegativeButton(String text, Callback listener) {
        setNegativeButton(text, listener);
    }

    private void bindButton(MaterialButton button, String text, OnButtonClick listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> listener.onClick(this));
    }
}
