/*
 * Turns an alarm broadcast into a reminder that a registered tournament is starting. It builds the
 * notification through NotificationHelper and makes a tap open the splash screen with type 1 and
 * the alarm's ltid extra. It adds default lights, vibration and sound, then posts the notification
 * under id 617.
 */
package in.ludo.supreme.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.ludo.supreme.Activity_splash;

import unnamed.NotificationHelper;
import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationHelper helper = new NotificationHelper(context);

        NotificationCompat.Builder builder = helper.buildNotification("Tournament you registered for is about to start",
                "Don't miss it. Get on the app now");

        Intent contentIntent = new Intent(context, Activity_splash.class);
        contentIntent.putExtra("type", 1);
        contentIntent.putExtra("ltid", intent.getStringExtra("ltid"));

        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later alarm overwrite the extras of the
        // existing pending intent, so a tap carries the latest ltid. FLAG_IMMUTABLE is required
        // for apps targeting Android 12 or later.
        pendingIntent = PendingIntent.getActivity(context, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);


        Notification notification = builder.build();

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // The fixed id 617 makes a new reminder replace the previous one instead of stacking.
        helper.getNotificationManager().notify(617, notification);


    }
}
