package in.juspay.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

/**
 * Stand-in for Juspay's HyperServices (in.juspay.services), which is not served here. There is no
 * payment page on this host, so no payment is ever made: initiate answers "initiate_result" with
 * status "success" (the session is open), and every process answers "process_result" for a payment
 * the user left unpaid (status "backpressed", error true). Events reach the callback on the main
 * thread, after the call that caused them has returned, as the SDK's do.
 */
public class HyperServices {
    private static final String TAG = "HyperServices";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HyperPaymentsCallbackAdapter callback;
    private boolean initialised;
    private boolean processing;

    public HyperServices(Activity activity) {
    }

    /** Would download the SDK's assets ahead of a payment; nothing to fetch here. */
    public static void preFetch(Context context, JSONObject payload) {
        Log.i(TAG, "preFetch: nothing to fetch on this host");
    }

    /** Opens the session; "initiate_result" follows. */
    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        initialised = true;
        JSONObject result = new JSONObject();
        try {
            result.put("status", "success");
            result.put("requestId", payload.optString("requestId"));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        send("initiate_result", result, false);
    }

    /** Would show the payment page; here the payment ends unpaid, and "process_result" follows. */
    public void process(JSONObject payload) {
        if (!initialised) {
            return;
        }
        processing = true;
        JSONObject result = new JSONObject();
        try {
            result.put("status", "backpressed");
            result.put("requestId", payload.optString("requestId"));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        send("process_result", result, true);
    }

    public boolean isInitialised() {
        return initialised;
    }

    /** True when the SDK took the back press, i.e. while a payment is in process. */
    public boolean onBackPressed() {
        return processing;
    }

    /** Closes the session. */
    public void terminate() {
        initialised = false;
        processing = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void send(final String event, JSONObject payload, final boolean error) {
        final JSONObject data = new JSONObject();
        try {
            data.put("event", event);
            data.put("error", error);
            if (error) {
                data.put("errorMessage", "No payment was made: there is no payment gateway on this host");
            }
            data.put("payload", payload);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        mainHandler.post(() -> {
            if ("process_result".equals(event)) {
                processing = false;
            }
            if (callback != null) {
                callback.onEvent(data, null);
            }
        });
    }
}
