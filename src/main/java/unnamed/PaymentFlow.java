package unnamed;

import android.app.Activity;

import in.ludo.supreme.R;

/**
 * What a play-with-friends table does when the user's coins fall short of its entry fee and
 * money cannot be added here (deposits are off or real money is hidden): it tells the user so,
 * and the callback shows the failure on the screen once the user has read it.
 */
public class PaymentFlow {

    /** Hears that the entry fee could not be paid. */
    public interface Callback {
        void onPaymentFailed();
    }

    private final Activity activity;
    private final Callback callback;

    public PaymentFlow(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        CustomDialog dialog = new CustomDialog(activity, 3);
        dialog.setHeading(activity.getString(R.string.game_low_balance_title));
        dialog.setMessage(activity.getString(R.string.game_low_balance_message));
        dialog.setButton(activity.getString(R.string.ok), d -> {
            d.dismiss();
            callback.onPaymentFailed();
        });
        dialog.setOnCancelListener(d -> callback.onPaymentFailed());
        dialog.showSafely();
    }
}
