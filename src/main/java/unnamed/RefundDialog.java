package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/** Tells the user that a tournament found no table and its entry fee was refunded. */
public class RefundDialog extends CustomDialog {

    public RefundDialog(Context context) {
        super(context, 3);
        setHeading(context.getString(R.string.lobby_refund_title));
        setPositiveButton(context.getString(R.string.ok), CustomDialog::dismiss);
    }

    public void display() {
        showSafely();
    }
}
