package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Paytm payment SDK's transaction manager, which is not served here. There is
 * neither a Paytm app nor a payment page on this host, so no payment is made: startTransaction
 * answers the callback's onResponse with a failed transaction (STATUS TXN_FAILURE) for the order,
 * which the app then sends to its server for confirmation. The answer comes on the main thread,
 * after startTransaction has returned.
 */
public class PaytmService {
    private final PaytmOrder order;
    private final PaytmCallback callback;
    private String showPaymentUrl;

    public PaytmService(PaytmOrder order, PaytmCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /** The payment page to use instead of the production one (the TEST environment's). */
    public void setShowPaymentUrl(String url) {
        this.showPaymentUrl = url;
    }

    public void startTransaction(Activity activity, int requestCode) {
        final Bundle result = new Bundle();
        result.putString("ORDERID", order.getOrderId());
        result.putString("MID", order.getMid());
        result.putString("TXNAMOUNT", order.getAmount());
        result.putString("STATUS", "TXN_FAILURE");
        result.putString("RESPMSG", "Payment not completed: there is no payment gateway on this host");
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result));
    }
}
