/*
 * Loads an ad through an adapter in one of two ways, using the context, executor and factory fixed
 * at construction. loadAdWithBridge builds a request and listener, has the factory produce a
 * result, attaches a completion callback to its future, reports the response to the caller's
 * listener bridge and returns the result. loadAdFromAdapter serializes the response JSON and calls
 * the adapter directly, choosing the RTB call or the regular call by the configured ad format. It
 * logs failures and does not rethrow them.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcuh;
import com.google.android.gms.internal.ads.zzdlr;
import com.google.android.gms.internal.ads.zzvc;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.concurrent.Executor;

import org.json.JSONObject;

@Instrumented
public final class AdapterLoader
implements LoaderContract {
    public final Context context;
    public final Executor executor;
    public final LoaderFactory loaderFactory;

    public AdapterLoader(Context context, Executor executor, LoaderFactory loaderFactory) {
        this.context = context;
        this.executor = executor;
        this.loaderFactory = loaderFactory;
    }

    @Override
    public final Object loadAdWithBridge(RequestConfig requestConfig, ResponseData responseData, LoadParams loadParams) throws zzdlr, zzcuh {
        LoaderRequest loaderRequest = new LoaderRequest(requestConfig, responseData, loadParams.info);
        LoadListener loadListener = new LoadListener(new AdapterLoadListener(loadParams));
        // The listener is bound into the result here, before the future callback is attached
        // below.
        AdLoadResult adLoadResult = this.loaderFactory.create(loaderRequest, loadListener);
        // AdapterResultCallback runs on this.executor once the future completes.
        // loadParams.adapter must be an AdapterBridge or the cast throws ClassCastException.
        adLoadResult.getFuture().addListener(new AdapterResultCallback((AdapterBridge)loadParams.adapter), this.executor);
        ((ListenerBridge)loadParams.listener).notifyLoaded(adLoadResult.getResponse());
        // The listener is notified with the response before the result is returned, so it does not
        // wait for the future.
        return adLoadResult.getResult();
    }

    @Override
    public final void loadAdFromAdapter(RequestConfig requestConfig, ResponseData responseData, LoadParams loadParams) throws zzdlr {
        try {
            EventLogger eventLogger = requestConfig.config.eventLogger;
            // Only the RTB format takes the loadRtbAd path. Every other format falls through to
            // loadAd below with the same arguments.
            if (eventLogger.settings.format == AdFormat.RTB) {
                AdapterBridge adapterBridge = (AdapterBridge)loadParams.adapter;
                Context context = this.context;
                zzvc adSize = eventLogger.adSize;
                JSONObject json = responseData.json;
                // A JSONObject is serialized through the New Relic instrumentation helper; other
                // values use their own toString().
                adapterBridge.loadRtbAd(context, adSize, !(json instanceof JSONObject) ? json.toString() : JSONObjectInstrumentation.toString(json), (AdapterListener)loadParams.listener);
                return;
            }
            AdapterBridge adapterBridge = (AdapterBridge)loadParams.adapter;
            Context context = this.context;
            zzvc adSize = eventLogger.adSize;
            JSONObject json = responseData.json;
            adapterBridge.loadAd(context, adSize, !(json instanceof JSONObject) ? json.toString() : JSONObjectInstrumentation.toString(json), (AdapterListener)loadParams.listener);
            return;
        }
        catch (Exception exception) {
            String message = String.valueOf(loadParams.info);
            // When loadParams.info prints as an empty string, only the prefix is logged. Otherwise
            // the text is appended, and a null info appears as "null".
            message = message.length() != 0 ? "Fail to load ad from adapter ".concat(message) : new String("Fail to load ad from adapter ");
            AdapterLogger.log(message, exception);
            return;
        }
    }
}
