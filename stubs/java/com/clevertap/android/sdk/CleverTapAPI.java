package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.pushnotification.NotificationInfo;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the CleverTap SDK's CleverTapAPI (com.clevertap.android.sdk), which is not served
 * here. One instance per process; events, profile updates and push tokens are logged, nothing is
 * sent.
 */
public class CleverTapAPI {
    private static final String TAG = "CleverTap";
    private static CleverTapAPI defaultInstance;

    private final String cleverTapId = UUID.randomUUID().toString();

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI();
        }
        return defaultInstance;
    }

    /** The id CleverTap gives this install. */
    public String getCleverTapID() {
        return cleverTapId;
    }

    public void pushEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        Log.d(TAG, "event " + eventName + " " + eventActions);
    }

    public void pushProfile(Map<String, Object> profile) {
        Log.d(TAG, "profile " + profile);
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
        Log.d(TAG, "FCM token " + (register ? "registered" : "unregistered"));
    }

    public void pushXiaomiRegistrationId(String regId, boolean register) {
        Log.d(TAG, "Xiaomi token " + (register ? "registered" : "unregistered"));
    }

    /** Tells whether a push payload came from CleverTap: CleverTap marks its pushes with wzrk_pn. */
    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey("wzrk_pn"));
    }

    /** Rendering CleverTap's own pushes is left out here; the payload is logged. */
    public static void createNotification(Context context, Bundle extras) {
        Log.d(TAG, "notification " + extras);
    }
}
