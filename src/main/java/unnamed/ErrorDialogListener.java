package unnamed;

import android.app.Activity;

/**
 * The OK of a dialog that reports a refused detail (e.g. the UPI id): closes the dialog and leaves
 * the screen open, so that the user can correct what they typed.
 */
public class ErrorDialogListener implements AlertDialogBuilder.OnButtonClick {

    public ErrorDialogListener(Activity activity) {
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        ClickTracker.trackClick();
        dialog.dismiss();
    }
}
