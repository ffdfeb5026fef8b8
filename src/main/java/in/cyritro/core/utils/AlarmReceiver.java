/*
 * Broadcast receiver that, on each broadcast it gets, posts a fixed tournament-start reminder
 * notification. Tapping the notification opens the splash activity with type 1 and the ltid extra
 * copied from the incoming intent.
 */
package in.cyritro.core.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.cyritro.core.Activity_splash;

import unnamed.NotificationHelper;
import unnamed.NotificationKit;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper helper = new NotificationHelper(context);
        NotificationKit.Builder builder = helper.createBuilder("Tournament you registered for is about to start","Don't miss it. Get on the app now");
        Intent intent1 = new Intent(context, Activity_splash.class);
        intent1.putExtra("type",1);
        // If the incoming intent has no ltid extra, getStringExtra yields null and null is passed
        // on.
        intent1.putExtra("ltid",intent.getStringExtra("ltid"));
        builder.setContentIntent(
                PendingIntent.getActivity(
                        context,
                        0,
                        intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );

        Notification notification = builder.build();
        notification.defaults |= (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // The Firebase messaging service also posts under ID 617, so this reminder replaces
        // whichever of their notifications is currently shown.
        helper.getManager().notify(617, notification);
    }
}
