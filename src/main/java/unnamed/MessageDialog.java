package unnamed;

import android.app.Activity;

import in.ludo.supreme.R;

/**
 * A message with an OK button that closes it, shown as soon as it is made (the socket's idle and
 * lost-connection notices, the game screen's notices). The last one made is kept in
 * {@link #dialog}, so the socket manager can close it once the connection is back; making a new
 * one closes the previous one.
 */
public class MessageDialog extends CustomDialog {
    public static MessageDialog dialog;

    public MessageDialog(Activity activity, String message) {
        super(activity, 0);
        setMessage(message);
        setPositiveButton(activity.getString(R.string.dialogs_ok), CustomDialog::dismiss);
        // A previous one whose screen is gone has no window left to close.
        if (dialog != null && dialog.isShowing()
                && !(dialog.context instanceof Activity && ((Activity) dialog.context).isDestroyed())) {
            dialog.dismiss();
        }
        dialog = this;
        showSafely();
    }
}
