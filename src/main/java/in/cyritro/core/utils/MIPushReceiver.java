/*
 * Receiver for Mi Push callbacks that hands pass-through messages to CleverTap. Every callback
 * first calls the base class, and only the pass-through handler adds work. It parses the message
 * content into a Bundle and, when CleverTap recognises the payload as its own, tags it and lets
 * CleverTap build the notification. Other payloads are ignored, and a JSON parse failure is
 * printed and logged rather than thrown.
 */
package in.cyritro.core.utils;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.Utils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;

import unnamed.Logger2;
import unnamed.NotificationHelper;


public class MIPushReceiver extends PushMessageReceiver {
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        try {
            NotificationHelper helper = new NotificationHelper(context);

            // The content string is parsed as JSON into the bundle; malformed content raises
            // JSONException, which is caught below.
            Bundle extras = Utils.stringToBundle(miPushMessage.getContent());
            if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                // The notification key is set to UsingCleverTap before rendering, the same marker
                // the Firebase messaging service adds to its CleverTap payloads.
                extras.putString("notification", "UsingCleverTap");
                CleverTapAPI.createNotification(context, extras);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.logException(e);
        }
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] strings) {
        super.onRequirePermissions(context, strings);
    }
}
