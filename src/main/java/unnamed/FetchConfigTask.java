/*
 * Runs on the background thread that SocketClient.fetchConfig starts. It sends a GET to the config
 * URL with app, language, user and device headers, and reads the body through
 * socketClient.readJsonResponse. Each section of the response (remote config, prefetch URLs, app
 * update, payment, tournament filters, forwarded flags) is applied in its own try block, so a bad
 * section is logged and the rest still run. If the request fails, it clears configThread and
 * schedules ConfigRetryTask one second later, which reruns the fetch with the same firstLoad.
 * Otherwise it stores the whole response in AppConfig, resolves the device id if none is stored,
 * and then either opens the socket or posts message 2769.
 */
package unnamed;

import android.os.Build;

import com.google.gson.Gson;
import com.newrelic.agent.android.NewRelic;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class FetchConfigTask implements Runnable {
    /**
     * Chooses the ending: true opens the socket, false posts 2769. A retry passes the same value
     * on.
     */
    public final boolean firstLoad;
    public final SocketClient socketClient;

    public FetchConfigTask(SocketClient socketClient, boolean firstLoad) {
        this.socketClient = socketClient;
        this.firstLoad = firstLoad;
    }

    @Override
    public void run() {
        try {
            ErrorReporter.log("Fetching Config Now");
            AppSession.getInstance().osVersion = Build.VERSION.RELEASE;
            BasicHttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 15000;
            // A 15000 ms timeout means a connection attempt gives up after 15 s; the catch below
            // then turns that into a retry.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpClient = new ProxyHttpClient(httpParameters, socketClient.getContext().getApplicationContext());
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpGet http_config = new HttpGet(AppSession.Endpoints.configUrl);
            http_config.addHeader("appname", "in.crush.chocogold");
            http_config.addHeader("language", LanguageHelper.getLanguage(socketClient.getContext(), "en"));
            http_config.addHeader("appversion", "1.2107.04_GOLD");
            http_config.addHeader("Version", String.valueOf(10092));
            // These two headers have their own try, so a failure to read the stored uid or device
            // id is only logged and the request is still sent without them.
            try {
                http_config.addHeader("userid", PreferenceManagerApp.getUid());
                http_config.addHeader("deviceid", PreferenceManagerApp.getMacId());
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            ErrorReporter.log("Executing Choose Server Call");
            JSONObject response;
            try {
                HttpResponse httpres = httpClient.execute(http_config);
                ErrorReporter.log("httpres :: " + httpres);
                // readJsonResponse never returns null. An unreadable or non-JSON body comes back
                // as an object holding only "m_mode": true, so that case passes the sections below
                // and still reaches setConfig and the connect step.
                response = socketClient.readJsonResponse(httpres.getEntity().getContent());
            } catch (Exception e) {
                ErrorReporter.log("Request Config Connection Failed Calling Again");
                // This must be cleared before the retry runs. fetchConfig reuses a non-null
                // configThread and starts it only in state NEW, so a thread that has already run
                // would never start again.
                socketClient.configThread = null;
                // This is a one-shot timer. Its task cancels the Timer first so the timer thread
                // ends, then runs the retry on that thread. Each failed request schedules one more
                // retry, so retries continue every second until a request succeeds.
                final Timer timer = new Timer();
                final ConfigRetryTask retryTask = new ConfigRetryTask(this);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        retryTask.run();
                    }
                }, 1000);
                // The finally block still runs after this return and clears configThread again,
                // which does no harm since it is already null.
                return;
            }
            /**
             * INITIALISE NEWRELIC ACCORDING TO THE REMOTE CONFIG
             */
            if (response != null) {
                try {
                    // getString throws when the key is absent. The catch then skips the whole
                    // remote-config section.
                    String remoteConfig = response.getString("remoteConfig");
                    if (!remoteConfig.isEmpty()) {
                        PreferenceManagerApp application = (PreferenceManagerApp) socketClient.getContext().getApplicationContext();
                        // The parsed config is stored on the application object before
                        // applyRemoteConfig and the NewRelic calls below, which read it from
                        // there.
                        application.config = new Gson().fromJson(remoteConfig, RemoteConfig.class);
                        ConfigUtils.applyRemoteConfig(socketClient.getContext());
                        // The enabled flag is saved even when it is false. The event pool size is
                        // applied only when it is true.
                        PreferenceManagerApp.setNewRelicEnabled(application.config.isNewRelicEnabled);
                        if (application.config.isNewRelicEnabled) {
                            NewRelic.setMaxEventPoolSize(application.config.newRelicEventPoolSize);
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.logException(ex);
                }
            }
            /**
             * FETCH PREFETCH URLS
             */
            try {
                // Prefetching happens only for logged-out users, and it always uses the "en"
                // array, whatever language header was sent. If prefetchUrls is not an object,
                // optJSONObject gives null and the resulting exception is caught below.
                if (!PreferenceManagerApp.isLoggedIn()) {
                    if (response != null && response.has("prefetchUrls")) {
                        JSONObject prefetchObj = response.optJSONObject("prefetchUrls");
                        PrefetchManager.instance.prefetch(prefetchObj.optJSONArray("en"));
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            try {
                if (response != null && response.has("appUpdateConfig")) {
                    // getJSONObject throws when the value is not an object, so the update checker
                    // is called only with a real JSON object.
                    ApiUtils.appUpdateChecker.apply(response.getJSONObject("appUpdateConfig"));
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            /**
             * PARSE PAYMENT CONFIG
             */
            try {
                if (response != null && response.has("paymentConfig")) {
                    // The payment config comes as a JSON string value, not an object, and Gson
                    // parses that string. An empty value leaves any earlier paymentConfig in
                    // place.
                    String paymentConfig = response.getString("paymentConfig");
                    if (!paymentConfig.isEmpty()) {
                        PreferenceManagerApp application = (PreferenceManagerApp) socketClient.getContext().getApplicationContext();
                        application.paymentConfig = new Gson().fromJson(paymentConfig, PaymentConfig.class);
                    }
                }
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
            }
            /**
             * SETTING TOURNAMENT FILTERS
             */
            try {
                if (response != null && response.has("tournamentFilters")) {
                    JSONObject filterConfig = response.getJSONObject("tournamentFilters");
                    if (filterConfig != null) {
                        // The filters come as a JSON object and are serialised back to text so
                        // that Gson can map them to TournamentFilters.
                        ApiUtils.filterConfig = new Gson().fromJson(filterConfig.toString(), TournamentFilters.class);
                    }
                }
            } catch (
                    Exception ex) {
                ErrorReporter.logException(ex);
            }
            try {
                if (response != null && response.has("iplog")) {
                    JSONObject iplog = response.getJSONObject("iplog");
                    // iplog is only written to the error log. Nothing else reads it here.
                    ErrorReporter.log(iplog.toString());
                }
                if (response != null && response.has("ninjaEligibility")) {
                    JSONObject ninjaEligibility = response.getJSONObject("ninjaEligibility");
                    // The eligibility object is passed on as a string with code 2779, the same
                    // code and flag for every config fetch.
                    socketClient.postMessage(2779, ninjaEligibility.toString(), true);
                }
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
            }
            try {
                if (response != null && response.has("ng_ipx")) {
                    // ng_ipx and ng_idx share one try. If ng_ipx fails, ng_idx is not read.
                    socketClient.appSession.mainClient.ngIpx = response.getString("ng_ipx");
                }

                if (response != null && response.has("ng_idx")) {
                    socketClient.appSession.mainClient.ngIdx = response.getInt("ng_idx");
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            ErrorReporter.log("CONFIG DATA - " + response);
            // The whole response is stored, including the fallback object that holds only m_mode.
            AppConfig.getInstance().setConfig(response);
            ErrorReporter.log("MAC ID :: " + PreferenceManagerApp.getMacId() + " " + PreferenceManagerApp.getMacId().length());
            if (PreferenceManagerApp.getMacId().length() <= 0) {
                // This runs on this background thread. It fills the id from Wi-Fi or ANDROID_ID so
                // that later requests carry a device id.
                socketClient.resolveDeviceId();
            }
            // Only the first-load path opens the socket; later fetches notify through postMessage
            // instead.
            if (firstLoad) {
                ErrorReporter.log("Calling socket connection from Connection Manager on Request Config for the first time");
                socketClient.connect(socketClient.getContext().getString(R.string.connecting_to_server));
            } else {
                socketClient.postMessage(2769, "", false);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } finally {
            // This clears the thread handle on every exit path. The next fetchConfig call can then
            // create and start a fresh thread.
            socketClient.configThread = null;
        }
    }
}
