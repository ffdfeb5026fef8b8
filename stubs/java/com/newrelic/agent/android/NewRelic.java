package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the New Relic Android agent's NewRelic entry point (com.newrelic.agent.android),
 * which is not served here. It keeps the settings the app makes (enabled features, event pool
 * size, application token) and logs the start; nothing is collected or sent.
 */
public final class NewRelic {
    private static final String TAG = "NewRelic";
    private static final Set<FeatureFlag> enabledFeatures = EnumSet.noneOf(FeatureFlag.class);
    private static int maxEventPoolSize;

    private final String applicationToken;

    private NewRelic(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    /** The agent for the given application token; start turns it on. */
    public static NewRelic withApplicationToken(String token) {
        return new NewRelic(token);
    }

    public void start(Context context) {
        Log.i(TAG, "agent started for " + context.getPackageName() + ", features " + enabledFeatures
                + ", event pool " + maxEventPoolSize + " (nothing is sent)");
    }

    public static void enableFeature(FeatureFlag featureFlag) {
        enabledFeatures.add(featureFlag);
    }

    public static void setMaxEventPoolSize(int maxSize) {
        maxEventPoolSize = maxSize;
    }
}
