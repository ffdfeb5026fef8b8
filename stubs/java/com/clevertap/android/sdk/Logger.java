package com.clevertap.android.sdk;

import android.util.Log;

/**
 * Stand-in for the CleverTap SDK's Logger (not served here): debug lines under the CleverTap tag.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String suffix, String message) {
        Log.d("CleverTap:" + suffix, message);
    }
}
