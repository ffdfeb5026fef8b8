package unnamed;

import android.content.Context;
import android.view.View;

import in.ludo.supreme.R;

/**
 * The "connecting" dialog shown while the socket (re)connects: a spinner with the state in words,
 * connecting, then reconnecting, then a timeout notice. It tells its listener when it is shown and
 * each time it shows the timeout notice, so the screen can time the next step.
 */
public class ConnectingDialog extends CustomDialog {

    /** Hears the dialog being shown and reaching its timeout notice. */
    public interface ConnectingDialogListener {
        void onShow();

        void onTimeout();
    }

    private ConnectingDialogListener listener;

    public ConnectingDialog(Context context) {
        super(context, 0);
        progressView.setVisibility(View.VISIBLE);
        setHeading(context.getString(R.string.dialogs_connecting_title));
        setMessage(context.getString(R.string.dialogs_connecting));
    }

    public void setListener(ConnectingDialogListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog in its connecting state and tells the listener. */
    public void showConnecting() {
        setMessage(context.getString(R.string.dialogs_connecting));
        show();
        if (listener != null) {
            listener.onShow();
        }
    }

    public void showRetrying() {
        setMessage(context.getString(R.string.dialogs_reconnecting));
    }

    /** Shows the timeout notice and tells the listener. */
    public void showTimeout() {
        setMessage(context.getString(R.string.dialogs_connecting_timeout));
        if (listener != null) {
            listener.onTimeout();
        }
    }

    // The same actions under the other names the screens call them by.

    /** Same as {@link #showConnecting()}. */
    public void showDialog() {
        showConnecting();
    }

    /** Same as {@link #showRetrying()}. */
    public void showReconnecting() {
        showRetrying();
    }

    /** Same as {@link #dismiss()}. */
    public void dismissConnecting() {
        dismiss();
    }

    /** Same as {@link #dismiss()}. */
    public void dismissDialog() {
        dismiss();
    }
}
