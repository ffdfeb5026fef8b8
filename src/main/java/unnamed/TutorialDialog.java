package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/**
 * Tells the user about the place a deep link brought them to: its title and message with one
 * button. It shows as soon as it is made; onClosed runs once it has been closed, by the button or
 * by back.
 */
public class TutorialDialog extends CustomDialog {

    public TutorialDialog(Context context, String title, String message, Runnable onClosed) {
        super(context, 0);
        setHeading(title);
        setMessage(message);
        setPositiveButton(context.getString(R.string.ok), CustomDialog::dismiss);
        setOnDismissListener(dialog -> onClosed.run());
        showSafely();
    }
}
