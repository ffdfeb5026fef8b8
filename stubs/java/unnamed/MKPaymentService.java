package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Mobikwik payment SDK's payment service, which is not served here. There is no
 * payment page on this host, so no payment is made: like the page does when the user leaves it, the
 * service posts the unpaid result (status CANCELLED, the order id and amount) to the order's
 * returnUrl, where the game server records it and tells the app (ON_PAYMENT), and then reports the
 * payment as cancelled to the callback. When the returnUrl can't be reached the callback gets
 * onAddMoneyFailure with the reason instead. Callbacks come on the main thread.
 */
public class MKPaymentService {
    private static final String TAG = "MKPaymentService";
    private static MKPaymentService instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MKPaymentService getMKPaymentServiceInstance() {
        if (instance == null) {
            instance = new MKPaymentService();
        }
        return instance;
    }

    /**
     * params holds the order (orderId, amount in hundredths, returnUrl, buyer details ...), as
     * signed by checksum; environment is "TEST" or "PROD".
     */
    public void initiatePayment(Activity activity, Map<String, Object> params, final PaymentCallback callback,
                                String environment, String checksum) {
        final JSONObject result = new JSONObject();
        try {
            result.put("orderId", String.valueOf(params.get("orderId")));
            result.put("amount", String.valueOf(params.get("amount")));
            result.put("status", "CANCELLED");
            result.put("message", "Payment cancelled: there is no payment gateway on this host");
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        final Object returnUrl = params.get("returnUrl");
        new Thread(() -> {
            String failure = null;
            try {
                Request request = new Request.Builder()
                        .url(String.valueOf(returnUrl))
                        .post(RequestBody.create(result.toString(), MediaType.get("application/json")))
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        failure = "The payment result was refused (" + response.code() + ")";
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                failure = "The payment result could not be sent: " + e.getMessage();
            }
            final String reason = failure;
            mainHandler.post(() -> {
                if (reason == null) {
                    callback.onPaymentCancelled();
                } else {
                    callback.onAddMoneyFailure(reason);
                }
            });
        }, TAG).start();
    }
}
