package unnamed;

import android.app.Activity;
import android.content.Context;

import in.ludo.supreme.R;

/**
 * Tells the user a play limit is reached: the daily one (dailyLimit) or the lifetime one, with the
 * server's description. A blocking limit can't be dismissed: its button leaves the screen.
 */
public class PlayLimitDialog extends CustomDialog {

    public PlayLimitDialog(Context context, boolean dailyLimit, boolean blocking, String description) {
        super(context, 3);
        setHeading(context.getString(dailyLimit ? R.string.lobby_daily_limit_title : R.string.lobby_lifetime_limit_title));
        setMessage(description);
        setCancelable(!blocking);
        setPositiveButton(context.getString(R.string.ok), dialog -> {
            dialog.dismiss();
            if (blocking && context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }

    public void display() {
        showSafely();
    }
}
