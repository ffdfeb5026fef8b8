/*
 * Receives messages from Xiaomi's push service. For a pass-through message, it parses the content
 * into a Bundle. When CleverTap recognises that bundle as its own, it marks the bundle and lets
 * CleverTap render the notification. Every other callback just defers to the base receiver.
 */
package in.ludo.supreme.utils;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.Utils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;

import unnamed.ErrorReporter;
import unnamed.NotificationHelper;

public class MIPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        try {
            Bundle dataBundle;
            NotificationHelper helper = new NotificationHelper(context);
            // The content is expected to be a JSON string. If it can't be parsed, stringToBundle
            // throws JSONException, which is printed and reported below.
            dataBundle = Utils.stringToBundle(miPushMessage.getContent());
            // A payload not from CleverTap is dropped without showing anything.
            if (CleverTapAPI.getNotificationInfo(dataBundle).fromCleverTap) {
                // Adds a "notification" entry with value "UsingCleverTap" to the bundle before
                // CleverTap gets it.
                dataBundle.putString("notification", "UsingCleverTap");
                CleverTapAPI.createNotification(context, dataBundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }

    }

    /**
     * The remaining overrides only call super and add no behaviour.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] strings) {
        super.onRequirePermissions(context, strings);
    }
}
