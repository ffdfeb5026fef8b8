package unnamed;

import android.app.Activity;

/**
 * An information prompt (title, text, an acknowledging button): a {@link PromptDialog} that the
 * play-with-friends screen closes with close().
 */
public class InfoDialog extends PromptDialog {

    public InfoDialog(Activity activity, DialogCallback callback) {
        super(activity, callback);
    }

    /** Same as {@link #dismiss()}. */
    public void close() {
        dismiss();
    }
}
