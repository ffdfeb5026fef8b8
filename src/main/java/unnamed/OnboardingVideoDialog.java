package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/**
 * Asks a new user to watch the how-to-play video; its button runs onWatch. A null title, message
 * or button text takes the bundled one. It can't be dismissed otherwise.
 */
public class OnboardingVideoDialog extends CustomDialog {

    public OnboardingVideoDialog(Context context, String title, String message, String buttonText, Runnable onWatch) {
        super(context, 0);
        setHeading(title != null ? title : context.getString(R.string.lobby_video_title));
        setMessage(message != null ? message : context.getString(R.string.lobby_video_message));
        setCancelable(false);
        setPositiveButton(buttonText != null ? buttonText : context.getString(R.string.lobby_watch_video), dialog -> {
            dialog.dismiss();
            onWatch.run();
        });
    }
}
