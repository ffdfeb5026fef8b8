package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk, not served here). No
 * Xiaomi push service runs here: registering is logged, and no registration id is ever issued.
 */
public class MiPushClient {
    private static final String TAG = "MiPush";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + appId + " (no push service here)");
    }

    /** The registration id; null, as no registration ever completes here. */
    public static String getRegId(Context context) {
        return null;
    }
}
