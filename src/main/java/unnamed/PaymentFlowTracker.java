package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * Measures how long the user spends on a gateway's payment page: markStarted when the page opens,
 * markFinished when its result comes, which sends the time (durationMs) to analytics.
 */
public final class PaymentFlowTracker {
    private static long startedAt;

    private PaymentFlowTracker() {
    }

    public static synchronized void markStarted() {
        startedAt = TimeUtils.now();
    }

    /** Does nothing unless a start was marked. */
    public static synchronized void markFinished(Context context) {
        if (startedAt == 0) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", PreferenceManagerApp.getUid());
        data.put("date", TimeUtils.now());
        data.put("durationMs", TimeUtils.now() - startedAt);
        AnalyticsManager.getInstance().getTracker(context).pushEvent("EVENT_PAYMENT_PAGE_CLOSED", data);
        startedAt = 0;
    }
}
