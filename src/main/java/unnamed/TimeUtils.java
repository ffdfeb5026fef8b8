package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's clock, kept in step with the game server's. The skew is the server's time minus the
 * device's; now() and its other names give the device time plus the skew, so countdowns and event
 * dates follow the server even when the device clock is off. Screens call syncTime (or its other
 * names) when they come to the front: it asks the server for its time (the Date header of a HEAD
 * request to the REST base URL) unless a sync succeeded in the last five minutes or force is set.
 */
public final class TimeUtils {
    private static final long SYNC_INTERVAL_MS = 5 * 60 * 1000L;

    private static volatile long skew;
    private static volatile long lastSyncAt;
    private static OkHttpClient client;

    private TimeUtils() {
    }

    /** The server's time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis() + skew;
    }

    public static long currentTime() {
        return now();
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long getCurrentTimeMillis() {
        return now();
    }

    public static long getServerTime() {
        return now();
    }

    /** The server's time minus the device's, in milliseconds. */
    public static long getClockSkew() {
        return skew;
    }

    public static long clockSkew() {
        return skew;
    }

    /** Measures the skew against the server unless a sync succeeded lately and force is not set. */
    public static void syncTime(Context context, boolean force) {
        if (!force && lastSyncAt != 0L && SystemClock.elapsedRealtime() - lastSyncAt < SYNC_INTERVAL_MS) {
            return;
        }
        synchronized (TimeUtils.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
        }
        Request request = new Request.Builder().url(ServerConfig.getBaseUrl()).head().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Date serverDate = response.headers().getDate("Date");
                if (serverDate != null) {
                    // The server stamped its time about halfway between sending and receiving. The
                    // header counts whole seconds, so the server's time lies in the second it names
                    // and a skew under a second cannot be told from none.
                    long deviceTime = (response.sentRequestAtMillis() + response.receivedResponseAtMillis()) / 2;
                    long measured = serverDate.getTime() + 500L - deviceTime;
                    skew = Math.abs(measured) < 1000L ? 0L : measured;
                    lastSyncAt = SystemClock.elapsedRealtime();
                    AppLogger.log("TimeUtils", "clock skew " + skew + " ms");
                }
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.log("TimeUtils", "time sync failed: " + e.getMessage());
            }
        });
    }

    public static void setClockSync(Context context, boolean force) {
        syncTime(context, force);
    }

    public static void onActivityResumed(Context context, boolean force) {
        syncTime(context, force);
    }
}
