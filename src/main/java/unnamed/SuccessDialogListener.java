package unnamed;

import android.app.Activity;

/**
 * The OK of a dialog that reports a saved detail (e.g. the UPI id): closes the dialog and the
 * screen, whose work is done.
 */
public class SuccessDialogListener implements AlertDialogBuilder.OnButtonClick {
    private final Activity activity;

    public SuccessDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        ClickTracker.trackClick();
        dialog.dismiss();
        activity.finish();
    }
}
