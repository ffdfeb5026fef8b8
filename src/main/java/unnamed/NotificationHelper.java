package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import in.ludo.supreme.R;

/**
 * Builds the app's notifications (push messages, the tournament reminder) on its one channel,
 * which it creates on Android 8 and later, and hands out the system's NotificationManager to post
 * them.
 */
public class NotificationHelper {
    /** The app's notification channel; NotifyUser posts on it too. */
    public static final String CHANNEL_ID = "Ludo";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /** A notification with the title and the message (shown whole when expanded); it closes when tapped. */
    public NotificationCompat.Builder createBuilder(String title, String message) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
    }

    public NotificationCompat.Builder buildNotification(String title, String message) {
        return createBuilder(title, message);
    }

    public NotificationManager getManager() {
        return manager;
    }

    public NotificationManager getNotificationManager() {
        return manager;
    }
}
