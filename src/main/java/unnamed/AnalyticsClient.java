package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the voice assistant's usage events to its server (POST /misaria/v1/analytics, one JSON
 * event per request) on a thread of its own; an event that cannot be sent is logged and dropped.
 * The events themselves are built by com.misaria.sdk.internal.apimodels.Analytics.
 */
public final class AnalyticsClient {
    private static final String TAG = "AnalyticsClient";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String analyticsKey;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private AnalyticsClient(String analyticsKey) {
        this.analyticsKey = analyticsKey;
    }

    public static AnalyticsClient create(Context context, String analyticsKey) {
        return new AnalyticsClient(analyticsKey);
    }

    /** Sends event with its properties and the time it happened. */
    public void track(String event, Map<String, Object> properties) {
        final JSONObject body = new JSONObject();
        try {
            body.put("key", analyticsKey);
            body.put("event", event);
            body.put("time", System.currentTimeMillis());
            body.put("properties", new JSONObject(properties));
        } catch (Exception e) {
            SdkUtils.log('e', TAG, "Bad analytics event " + event);
            return;
        }
        if (sender.isShutdown()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(RemoteDataSource.serverUrl("/misaria/v1/analytics"))
                        .post(RequestBody.create(body.toString(), JSON))
                        .build();
                try (Response response = httpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        SdkUtils.log('w', TAG, "Analytics event not taken: HTTP " + response.code());
                    }
                } catch (Exception e) {
                    SdkUtils.log('w', TAG, "Analytics event not sent: " + e.getMessage());
                }
            }
        });
    }

    /** Events already queued are still sent; later ones are dropped. */
    public void shutdown() {
        sender.shutdown();
    }
}
