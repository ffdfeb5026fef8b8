package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.internal.AttributionIdentifiers;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Timed background work of the dashboard, as RxJava subscriptions the screen disposes of when it
 * goes.
 */
public final class RxTimers {
    private RxTimers() {
    }

    /**
     * Reads the device's advertising id off the main thread and sends it to the server
     * (UPDATE_GAID), giving up when it is not had within timeoutMillis or the device has none.
     */
    public static Disposable timer(long timeoutMillis, Context context) {
        Context appContext = context.getApplicationContext();
        return Maybe.<String>create(emitter -> {
                    AttributionIdentifiers identifiers = AttributionIdentifiers.getAttributionIdentifiers(appContext);
                    String gaid = identifiers != null ? identifiers.getAndroidAdvertiserId() : null;
                    if (TextUtils.isEmpty(gaid)) {
                        emitter.onComplete();
                    } else {
                        emitter.onSuccess(gaid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .subscribe(gaid -> {
                    JSONObject data = new JSONObject();
                    data.put("gaid", gaid);
                    EmitManager.emit(data, "UPDATE_GAID");
                }, error -> AppLogger.log("RxTimers", "advertising id not had: " + error),
                        () -> AppLogger.log("RxTimers", "no advertising id"));
    }
}
