/*
 * Fetches the device's advertising ID info from Google Play services on whatever thread runs it,
 * and reports the outcome through the callback. Success delivers the info object. Any of the four
 * caught exceptions goes to onFailure and is then logged as a warning.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdIdFetcher implements Runnable {

    public final Context context;

    public final AdIdCallback callback;

    /**
     * The factory argument is accepted but not kept; only the context and callback are stored.
     */
    public AdIdFetcher(AdWorkerFactory adWorkerFactory, Context context, AdIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // This call blocks. Calling it on the main thread raises IllegalStateException, which
            // lands in the catch below.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            callback.onSuccess(advertisingIdInfo);
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException |
                 GooglePlayServicesRepairableException e) {
            callback.onFailure(e);
            Logger2.warn("Exception while getting advertising Id info", e);
        }
    }

}
