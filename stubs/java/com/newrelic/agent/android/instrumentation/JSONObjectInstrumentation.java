package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

/**
 * Stand-in for the New Relic Android agent's JSONObjectInstrumentation (not served here): the
 * wrapped JSONObject call.
 */
public final class JSONObjectInstrumentation {
    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
