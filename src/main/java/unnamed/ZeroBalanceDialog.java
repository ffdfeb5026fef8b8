package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/** Tells the user the balance does not cover the entry fee and offers to add money. */
public class ZeroBalanceDialog extends CustomDialog {

    public ZeroBalanceDialog(Context context, ZeroBalanceListener listener) {
        super(context, 3);
        setHeading(context.getString(R.string.lobby_zero_balance_title));
        setMessage(context.getString(R.string.lobby_zero_balance_message));
        setPositiveButton(context.getString(R.string.lobby_add_money), dialog -> {
            dialog.dismiss();
            listener.onAddMoney();
        });
        setNegativeButton(context.getString(R.string.cancel), CustomDialog::dismiss);
    }

    /** Whether back and a tap outside close the dialog. */
    public ZeroBalanceDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public void display() {
        showSafely();
    }
}
