package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import in.ludo.supreme.service.MyFirebaseMessagingService;
import in.ludo.supreme.utils.AlarmReceiver;
import in.ludo.supreme.utils.MIPushReceiver;
import in.ludo.supreme.utils.NetworkStateService;
import in.ludo.supreme.utils.NotifyUser;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.SocketClient;
import unnamed.SocketConnectionManager;
import unnamed.StatusCodes;

/**
 * Job 23, the background parts: push messages, the tournament reminder, the daily bonus and the
 * network service.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private Application app;
    private NotificationManager notifications;
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")))).getAsJsonObject();
    }

    private void push(RemoteMessage message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    /** The target that a notification opens in the splash, read from the "notification" extra of its tap. */
    private static JsonObject target(Notification shown) {
        return JsonParser.parseString(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("notification")).getAsJsonObject();
    }

    /**
     * Android 12 and later refuse a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE from an
     * app that targets them (IllegalArgumentException), so a notification's tap must name one.
     */
    private static void assertOpensSplash(Notification shown) {
        PendingIntent tap = shown.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        assertTrue((shadowOf(tap).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        assertEquals(Activity_splash.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }

    /** A push for a helpdesk ticket shows a notification; its tap opens the splash, which hands the target on to login. */
    @Test
    public void pushNotificationOpensTheSplashWithItsTarget() throws Exception {
        String ticketId = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets").get(0).getAsJsonObject().get("ticketId").getAsString();
        push(new RemoteMessage.Builder("app").addData("title", "Ticket updated").addData("body", "We replied")
                .addData("type", "6").addData("ticketId", ticketId).build());

        Notification shown = shadowOf(notifications).getNotification(617);
        assertEquals("Ticket updated", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("We replied", shown.extras.getString(Notification.EXTRA_TEXT));
        assertOpensSplash(shown);

        try (GameServer server = new GameServer()) {
            AppDriver.launch(shadowOf(shown.contentIntent).getSavedIntent());
            Intent[] next = {null};
            assertTrue(AppDriver.waitFor(() -> {
                Dialog dialog = AppDriver.dialog();
                // A person on this host (no Google Play services) cancels the Play-services prompts.
                if (dialog != null && !AppDriver.click(dialog.getWindow().getDecorView(), app.getString(R.string.cancel))) {
                    dialog.cancel();
                }
                return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
            }, 15000));
            assertEquals(Activity_Login.class.getName(), next[0].getComponent().getClassName());
            JsonObject target = JsonParser.parseString(next[0].getStringExtra("notification")).getAsJsonObject();
            assertEquals(6, target.get("type").getAsInt());
            assertEquals(ticketId, target.get("ticketId").getAsString());
        }
    }

    /** Which pushes become the app's notification, and with what target; CleverTap's own go to CleverTap (Firebase and Xiaomi). */
    @Test
    public void pushTypesAndPayloads() {
        // A type outside 1-10 opens the app with no target; each push replaces the one shown.
        String ltid = data.getAsJsonArray("tournaments").get(0).getAsJsonObject().get("ltid").getAsString();
        push(new RemoteMessage.Builder("app").addData("title", "A").addData("body", "a").addData("type", "1").addData("ltid", ltid).build());
        assertEquals(ltid, target(shadowOf(notifications).getNotification(617)).get("ltid").getAsString());
        push(new RemoteMessage.Builder("app").addData("title", "B").addData("body", "b").addData("type", "42").build());
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("B", shadowOf(notifications).getNotification(617).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, target(shadowOf(notifications).getNotification(617)).get("type").getAsInt());

        // The WhatsApp contest push carries its share count; without one, or without a type, nothing is shown.
        notifications.cancelAll();
        push(new RemoteMessage.Builder("app").addData("title", "C").addData("body", "c").addData("type", "8").build());
        push(new RemoteMessage.Builder("app").addData("title", "D").addData("body", "d").build());
        assertEquals(0, shadowOf(notifications).size());
        push(new RemoteMessage.Builder("app").addData("title", "E").addData("body", "e").addData("type", "8").addData("whatsAppShareCount", "3").build());
        assertEquals(3, target(shadowOf(notifications).getNotification(617)).get("whatsAppShareCount").getAsInt());

        // CleverTap renders its own pushes (title nt, text nm), marked for the splash, unless the payload asks for the app's notification.
        notifications.cancelAll();
        push(new RemoteMessage.Builder("app").addData("wzrk_pn", "true").addData("nt", "F").addData("nm", "f").addData("type", "2").build());
        assertEquals("F", byCleverTap().extras.getString(Notification.EXTRA_TITLE));
        push(new RemoteMessage.Builder("app").addData("wzrk_pn", "true").addData("useCustomNotification", "false")
                .addData("title", "G").addData("body", "g").addData("type", "2").build());
        assertEquals(2, target(shadowOf(notifications).getNotification(617)).get("type").getAsInt());

        // A notification message without data is shown as it comes.
        notifications.cancelAll();
        Bundle plain = new Bundle();
        plain.putString("gcm.n.e", "1");
        plain.putString("gcm.n.title", "H");
        plain.putString("gcm.n.body", "h");
        push(new RemoteMessage(plain));
        assertEquals("H", shadowOf(notifications).getNotification(617).extras.getString(Notification.EXTRA_TITLE));

        // Xiaomi pass-through messages: CleverTap's are handed to CleverTap, others and broken ones are dropped.
        notifications.cancelAll();
        for (String content : new String[]{"{\"wzrk_pn\":\"true\",\"nt\":\"I\",\"nm\":\"i\"}", "{\"title\":\"J\"}", "not json"}) {
            MiPushMessage message = new MiPushMessage();
            message.setContent(content);
            new MIPushReceiver().onReceive(app, new Intent().putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        }
        assertEquals("I", byCleverTap().extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * The one notification that the CleverTap SDK shows for a push (it renders on its own thread):
     * not the app's (617); its tap opens the splash with the app's "UsingCleverTap" mark.
     */
    private Notification byCleverTap() {
        assertTrue(AppDriver.waitFor(() -> shadowOf(notifications).size() > 0, 5000));
        AppDriver.run(500);
        assertEquals(1, shadowOf(notifications).size());
        assertNull(shadowOf(notifications).getNotification(617));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertOpensSplash(shown);
        assertEquals("UsingCleverTap", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("notification"));
        return shown;
    }

    /** The tournament alarm reminds the user with one notification that opens the lobby's tournament through the splash. */
    @Test
    public void tournamentReminderAndDailyBonus() {
        String ltid = data.getAsJsonArray("tournaments").get(0).getAsJsonObject().get("ltid").getAsString();
        String other = data.getAsJsonArray("tournaments").get(1).getAsJsonObject().get("ltid").getAsString();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("ltid", other));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("ltid", ltid));
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getNotification(617);
        assertOpensSplash(reminder);
        Intent opened = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(1, opened.getIntExtra("type", 0));
        assertEquals(ltid, opened.getStringExtra("ltid"));

        // The daily bonus: not while the app is in front, nor when the user turned notifications off.
        notifications.cancelAll();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        new NotifyUser().onReceive(app, new Intent(app, NotifyUser.class));
        assertEquals(0, shadowOf(notifications).size());
        // Sent to the background with its task still in recents, the app is not in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Dashboard.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        PreferenceManagerApp.setNotificationEnabled(false);
        new NotifyUser().onReceive(app, new Intent(app, NotifyUser.class));
        assertEquals(0, shadowOf(notifications).size());
        PreferenceManagerApp.setNotificationEnabled(true);
        new NotifyUser().onReceive(app, new Intent(app, NotifyUser.class));
        Notification bonus = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.app_name), bonus.extras.getString(Notification.EXTRA_TITLE));
        assertOpensSplash(bonus);
    }

    private void network(boolean back) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(manager).getNetworkCallbacks();
        assertFalse(callbacks.isEmpty());
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            if (back) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }

    /** On the dashboard, the socket that dropped with the network comes back when the network does. */
    @Test
    public void networkReturnReconnectsTheSocket() throws Exception {
        try (TestData server = TestData.start(data)) {
            AppDriver.loginToDashboard();
            SocketClient socket = AppSession.getInstance().socketConnection;
            assertTrue(AppDriver.waitFor(socket::isConnected, 5000));
            network(false);
            socket.disconnectManually();
            AppDriver.run(2000);
            assertFalse(socket.isConnected());
            network(true);
            assertTrue(AppDriver.waitFor(socket::isConnected, 10000));
        }
    }

    /** With no config yet, the returning network fetches it (the loader says so); a lost network tells the screen. */
    @Test
    public void networkServiceRules() throws Exception {
        try (GameServer server = new GameServer()) {
            List<Message> received = new ArrayList<>();
            SocketConnectionManager.setHandler(new Handler(Looper.getMainLooper(), message -> received.add(Message.obtain(message))));
            AppSession.getInstance().socketConnection.closeConnection();
            AppConfig.getInstance().setConfig(null);
            // The connection state lives as long as the process: start connected, as a new one does.
            StatusCodes.connectivityState = StatusCodes.STATUS_CONNECTED;
            NetworkStateService service = Robolectric.setupService(NetworkStateService.class);
            service.registerCallback();

            network(false);
            AppDriver.run(200);
            assertTrue(received.stream().anyMatch(m -> m.what == 2770 && String.valueOf(m.obj).contains("\"status\":0")));
            network(true);
            assertTrue(AppDriver.waitFor(() -> server.url.equals(AppConfig.getInstance().getSocketUrl()), 10000));
            assertTrue(received.stream().anyMatch(m -> m.what == 70 && String.valueOf(m.obj).contains(app.getString(R.string.procced_btn))));
            service.onDestroy();
        }
    }
}
