package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import in.ludo.supreme.DepositOptionsActivity;
import in.ludo.supreme.R;

/**
 * The result of a deposit as the server confirmed it: success says the server took the
 * confirmation, isTransactionSuccessful that the money arrived. The heading is the server's (else a
 * plain one), the message the server's; a confirmed deposit that has not arrived says so with the
 * amount. Done closes the payment options screen, with RESULT_OK after a confirmation and
 * RESULT_CANCELED after a failure (the deposit screen stays open to try again).
 */
public class PaymentResultDialog extends CustomDialog {
    private final DepositOptionsActivity activity;
    private final boolean success;
    private final boolean isTransactionSuccessful;

    public PaymentResultDialog(DepositOptionsActivity activity, boolean success, String amount, String message,
                               String heading, boolean isTransactionSuccessful) {
        super(activity, success && isTransactionSuccessful ? 2 : 1);
        this.activity = activity;
        this.success = success;
        this.isTransactionSuccessful = isTransactionSuccessful;
        setCancelable(false);
        setHeading(!TextUtils.isEmpty(heading) ? heading : activity.getString(
                success && isTransactionSuccessful ? R.string.deposit_payment_success : R.string.deposit_payment_failed));
        if (success && !isTransactionSuccessful && TextUtils.isEmpty(message)) {
            setMessage(activity.getString(R.string.deposit_payment_pending, amount));
        } else {
            setMessage(message);
        }
        setButton(activity.getString(R.string.txt_done), dialog -> {
            dialog.dismiss();
            this.activity.finishWithResult(this.success ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    this.isTransactionSuccessful);
        });
    }

    public void display() {
        showSafely();
    }
}
