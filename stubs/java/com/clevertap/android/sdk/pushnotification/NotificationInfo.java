package com.clevertap.android.sdk.pushnotification;

/**
 * Stand-in for the CleverTap SDK's NotificationInfo (not served here): whether a push payload came
 * from CleverTap.
 */
public final class NotificationInfo {
    public final boolean fromCleverTap;

    public NotificationInfo(boolean fromCleverTap) {
        this.fromCleverTap = fromCleverTap;
    }
}
