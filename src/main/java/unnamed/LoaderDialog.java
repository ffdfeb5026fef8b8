package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import in.ludo.supreme.R;

/**
 * The full-screen loading dialog screens raise while a request is in flight (what 70) and drop
 * when its reply comes (what 71): a spinner and an optional message over a dark scrim. It is not
 * cancelable unless a caller says so. The screens call showing with a message and releasing under
 * several names, all kept here; hiding after a delay in milliseconds is hide alone.
 */
public class LoaderDialog {
    private final Activity activity;
    private final AppCompatDialog dialog;
    private final TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoaderDialog(Activity activity) {
        this.activity = activity;
        dialog = new AppCompatDialog(activity, R.style.DialogsLoader);
        dialog.setContentView(R.layout.dialog_loader);
        dialog.setCancelable(false);
        messageView = dialog.findViewById(R.id.loader_message);
    }

    /** Shows the loader with the message (an empty one shows the spinner alone); cancels a pending hide. */
    public void show(String message) {
        handler.removeCallbacksAndMessages(null);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (!dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    /** Hides the loader after delayMillis (at once for 0 or less). */
    public void hide(int delayMillis) {
        handler.removeCallbacksAndMessages(null);
        if (delayMillis > 0) {
            handler.postDelayed(this::close, delayMillis);
        } else {
            close();
        }
    }

    /** Drops any pending hide and closes the dialog; for a screen that is going away. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        close();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    private void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // The same actions under the names the screens call them by.

    /** Same as {@link #show(String)}. */
    public void showMessage(String message) {
        show(message);
    }

    /** Same as {@link #show(String)}. */
    public void setMessage(String message) {
        show(message);
    }

    /** Same as {@link #show(String)}. */
    public void showLoader(String message) {
        show(message);
    }

    /** Same as {@link #show(String)}. */
    public void showWithMessage(String message) {
        show(message);
    }

    /** Same as {@link #release()}. */
    public void dismiss() {
        release();
    }

    /** Same as {@link #release()}. */
    public void destroy() {
        release();
    }
}
