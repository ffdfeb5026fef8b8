/*
 * Broadcast receiver that posts a daily-bonus reminder. It posts only when no process of this app
 * is at foreground importance and the user's notification setting is on. The notification uses the
 * "Ludo" channel, opens the splash screen on tap and is posted under id 0. Any failure is logged,
 * and the receiver returns normally.
 */
package in.ludo.supreme.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import in.ludo.supreme.R;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.Activity_splash;

import java.util.List;

import unnamed.ErrorReporter;
import unnamed.NotificationHelper;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

@Instrumented
public class NotifyUser extends BroadcastReceiver {

    public NotificationManagerCompat notificationManager;

    /**
     * Matching uses the exact process name, ignoring case, so a process named like "pkg:remote" is
     * not counted.
     */
    public final boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        if (am != null)
            processes = am.getRunningAppProcesses();

        // Any listed process of this package at foreground importance counts as foreground. A null
        // list counts as background.
        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processes.get(i).processName
                        .equalsIgnoreCase(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The tap opens the splash screen with no extras. With request code 0 and no update flag, an
     * existing matching pending intent is reused unchanged.
     */
    public PendingIntent createContentIntent(Context context) {
        Intent notificationIntent;
        notificationIntent = new Intent(context, Activity_splash.class);

        return PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // If the app is in the foreground or notifications are turned off, the receiver
            // returns quietly without posting.
            if (isAppInForeground(context)) {
                // Dont send notification
                return;
            }
            if (!PreferenceManagerApp.isNotificationEnabled())
                return;


            String contentTiltle = context.getResources().getString(R.string.app_name);
            PendingIntent contentIntent = createContentIntent(context);

            String CHANNEL_ID = "Ludo";

            // Makes sure the app's channel, which CHANNEL_ID names, exists.
            new NotificationHelper(context);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context,CHANNEL_ID);

            // Lollipop and later get a separate status-bar icon, the launcher icon as a large
            // icon, and BigTextStyle so the full text shows when expanded. Older versions use the
            // launcher icon as the small icon with plain text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String desc = "Your Daily bonus is Ready. Collect now!";
                Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                notification.setSmallIcon(R.drawable.ic_stat_name);
                notification.setLargeIcon(bitmap);
                notification.setContentTitle(contentTiltle);
                notification.setContentText(desc);
                NotificationCompat.BigTextStyle bst = new NotificationCompat.BigTextStyle();
                bst.bigText(desc);
                notification.setStyle(bst);
                notification.setWhen(System.currentTimeMillis());
                notification.setContentIntent(contentIntent);
            } else {
                notification.setSmallIcon(R.mipmap.ic_launcher);
                notification.setContentTitle(contentTiltle);
                notification.setContentText("Your Daily bonus is Ready. Collect now!");
                notification.setWhen(System.currentTimeMillis());
                notification.setContentIntent(contentIntent);
            }

            notificationManager = NotificationManagerCompat.from(context);
            // The fixed id 0 makes each new reminder replace the previous one. It differs from
            // AlarmReceiver's 617, so the two notifications never replace each other.
            notificationManager.notify(0, notification.build());

        }catch (Exception e){
            ErrorReporter.logException(e);
        }
    }
}
