/*
 * Firebase messaging service that turns each incoming push into a system notification.
 * onMessageReceived logs the sender and body, then passes the message to showNotification, which
 * takes one of three paths. CleverTap payloads go to the CleverTap SDK. Other data payloads become
 * a notification whose tap opens the splash activity with a type and a JSON-encoded
 * NotificationData. Notification-only payloads get a plain title-and-body notification.
 * Notifications this class posts itself all use ID 617, so each new one replaces the previous one,
 * and any exception is reported and swallowed.
 */
package in.ludo.supreme.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.Activity_splash;

import java.util.Map;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.ErrorReporter;
import unnamed.NotificationData;
import unnamed.NotificationHelper;
import androidx.core.app.NotificationCompat;

@Instrumented
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        AppLogger.log("MyFirebaseMsgService", "From: " + message.getFrom());
        // get returns null when the data map has no body key, as with notification-only messages.
        AppLogger.log("MyFirebaseMsgService", "Notification Message Body: " + message.getData().get("body"));
        showNotification(message);
    }

    public final void showNotification(RemoteMessage remoteMessage) {
        try {
            NotificationHelper helper = new NotificationHelper(this);
            NotificationCompat.Builder builder;

            // CleverTap payloads are rendered by its SDK unless a custom notification is requested
            if (remoteMessage.getData().containsKey("wzrk_pn")) {
                boolean isCustomNotification = false;
                Bundle extras = new Bundle();

                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                    // Only the presence of the key counts, not its value; for example
                    // useCustomNotification=false still forces the custom path.
                    if (entry.getKey().equals("useCustomNotification"))
                        isCustomNotification = true;
                }

                if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap && !isCustomNotification) {
                    extras.putString("notification", "UsingCleverTap");
                    CleverTapAPI.createNotification(getApplicationContext(), extras);
                    // Returning here skips the custom rendering below; when the payload is not
                    // CleverTap's or a custom notification is requested, control falls through to
                    // the data branch.
                    return;
                }
            }

            // A data payload takes priority over any notification block in the same message, so
            // the notification block is used only when data is empty.
            if (remoteMessage.getData().size() > 0) {
                String title, message;
                Map<String, String> data = remoteMessage.getData();
                title = data.get("title");
                message = data.get("body");
                // A missing or non-numeric type throws NumberFormatException, so the catch reports
                // it and nothing is shown.
                Integer type = Integer.valueOf(data.get("type"));

                builder = helper.createBuilder(title, message);
                Intent intent = new Intent(this, Activity_splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", type);

                NotificationData notificationData = new NotificationData(0);
                // Types 1 to 10 are copied into notificationData, and 1, 5, 6 and 8 also copy
                // ltid, url, ticketId or whatsAppShareCount. Any other number is stored as type 0,
                // while the intent extra keeps the original; for example type 42 gives intent type
                // 42 but JSON type 0.
                switch (type) {
                    case 1:
                        notificationData.type = 1;
                        notificationData.ltid = data.get("ltid");
                        break;
                    case 2:
                        notificationData.type = 2;
                        break;
                    case 3:
                        notificationData.type = 3;
                        break;
                    case 4:
                        notificationData.type = 4;
                        break;
                    case 5:
                        notificationData.type = 5;
                        notificationData.url = data.get("url");
                        break;
                    case 6:
                        notificationData.type = 6;
                        notificationData.ticketId = data.get("ticketId");
                        break;
                    case 7:
                        notificationData.type = 7;
                        break;
                    case 8:
                        notificationData.type = 8;
                        // parseInt throws if whatsAppShareCount is missing or non-numeric, which
                        // aborts the notification through the catch.
                        notificationData.whatsAppShareCount = Integer.parseInt(data.get("whatsAppShareCount"));
                        break;
                    case 9:
                        notificationData.type = 9;
                        break;
                    case 10:
                        notificationData.type = 10;
                        break;
                    default:
                        notificationData.type = 0;
                }

                Gson gson = AppConfig.gson;
                // The instanceof test is true whenever gson is non-null, so serialisation of
                // notificationData goes through the New Relic instrumented toJson.
                String json = !(gson instanceof Gson) ? gson.toJson(notificationData) : GsonInstrumentation.toJson(gson, notificationData);
                intent.putExtra("notification", json);

                builder.setContentIntent(
                        PendingIntent.getActivity(
                                this,
                                0,
                                intent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        )
                );
                Notification notification = builder.build();
                notification.defaults |= (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                // ID 617 is shared with the notify call below and with AlarmReceiver, so this
                // replaces whichever of their notifications is showing.
                helper.getManager().notify(617, notification);
            } else if (remoteMessage.getNotification() != null) {
                // This path sets no content intent, so tapping the notification starts nothing
                // from this code.
                builder = helper.createBuilder(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                Notification notification = builder.build();
                notification.defaults |= (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                helper.getManager().notify(617, notification);
            }

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
