package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import in.ludo.supreme.R;

/**
 * Asks whether to leave the running game. "Stay" closes it; "Leave" hands the word of the button
 * to the listener, which closes the dialog and leaves. Without a listener (e.g. after the screen
 * was recreated) "Leave" only closes it.
 */
public class ExitConfirmDialog extends DialogFragment {

    /** Hears the player confirm leaving. */
    public interface Listener {
        void onConfirm(String s);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialog dialog = new CustomDialog(requireActivity(), 3);
        dialog.setHeading(getString(R.string.dialogs_exit_title));
        dialog.setMessage(getString(R.string.dialogs_exit_message));
        dialog.setNegativeButton(getString(R.string.dialogs_exit_stay), clicked -> dismiss());
        String leave = getString(R.string.dialogs_exit_leave);
        dialog.setPositiveButton(leave, clicked -> {
            if (listener != null) {
                listener.onConfirm(leave);
            } else {
                dismiss();
            }
        });
        return dialog;
    }
}
