package unnamed;

import android.app.Activity;

import in.ludo.supreme.R;

/**
 * Shows a nudge the server answered with (a prompt towards a next step, e.g. completing KYC): its
 * title and message with one button. The button closes the dialog and then tells the listener,
 * which decides what follows (run the nudge's CTA, close the screen ...).
 */
public class NudgeDialog extends CustomDialog {

    public NudgeDialog(Activity activity, Nudge nudge, CompletionHandler.Listener listener) {
        super(activity, 3);
        setCancelable(false);
        setHeading(nudge.getTitle());
        setMessage(nudge.getMessage());
        setButton(activity.getString(R.string.text_ok), dialog -> {
            dialog.dismiss();
            listener.onComplete();
        });
    }

    public void display() {
        showSafely();
    }
}
