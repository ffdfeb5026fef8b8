package unnamed;

import android.app.Activity;
import android.content.Intent;

import in.ludo.supreme.R;

/**
 * Shows the share code of a play-with-friends table so friends can join it: "Share" hands an
 * invitation with the code to the apps that can send text, "Close" closes the dialog. The
 * callback hears which button was pressed after the dialog has acted.
 */
public class ShareCodeDialog extends CustomDialog {
    private final Activity activity;
    private final String shareCode;

    public ShareCodeDialog(Activity activity, String shareCode, DialogCallback callback) {
        super(activity, 0);
        this.activity = activity;
        this.shareCode = shareCode;
        setHeading(activity.getString(R.string.game_share_code_title));
        setMessage(activity.getString(R.string.game_share_code_message, shareCode));
        setPositiveButton(activity.getString(R.string.game_share), dialog -> {
            share();
            callback.onConfirm();
        });
        setNegativeButton(activity.getString(R.string.game_close), dialog -> {
            dismiss();
            callback.onCancel();
        });
    }

    public String getShareCode() {
        return shareCode;
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.game_share_code_invite, shareCode));
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.game_share)));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
