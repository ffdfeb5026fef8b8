package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/**
 * The rate-us prompt: the title, the message, a "rate" and a "later" button, reported to its
 * {@link DialogCallback} (the dashboard opens the store page on rate).
 */
public class RatingDialog extends PromptDialog {

    public RatingDialog(Context context, DialogCallback callback) {
        super(context, callback);
    }

    /** Sets the title and the message, with the rate and later buttons. */
    public void setupPrompt(String title, String message) {
        setContent(message, title, context.getString(R.string.dashboard_rate_now), context.getString(R.string.later));
    }
}
