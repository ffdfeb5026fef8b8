/*
 * Adapts EventSink to AnalyticsRecorder: each event name and bundle is forwarded unchanged, with
 * the fixed first argument "clx".
 */
package unnamed;

import android.os.Bundle;

public class AnalyticsBridge
implements EventSink {
    public final AnalyticsRecorder analytics;

    public AnalyticsBridge(AnalyticsRecorder analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        this.analytics.logEvent("clx", name, bundle);
    }
}
