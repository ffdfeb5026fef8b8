package com.newrelic.agent.android.instrumentation.okhttp3;

import okhttp3.Request;

/**
 * Stand-in for the New Relic Android agent's OkHttp3Instrumentation (not served here): the wrapped
 * OkHttp call.
 */
public final class OkHttp3Instrumentation {
    private OkHttp3Instrumentation() {
    }

    public static Request build(Request.Builder builder) {
        return builder.build();
    }
}
