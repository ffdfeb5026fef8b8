/*
 * A bound service that watches connectivity to bring the game socket back. Clients bind, get the
 * instance through LocalBinder and must call registerCallback to start monitoring. Each time a
 * network becomes available, a single-thread executor runs NetworkCheckTask. If the socket is
 * down, that task records the connection status, then either fetches config (when no socket URL is
 * known) or reconnects. A lost network only marks a network switch in StatusCodes. onDestroy stops
 * the executor and unregisters the callback.
 */
package in.ludo.supreme.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.ludo.supreme.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ErrorReporter;
import unnamed.NetworkInfoProvider;
import unnamed.StatusCodes;

public class NetworkStateService extends Service {

    // Binder given to clients
    public IBinder binder = new LocalBinder();
    public AppSession appState = AppSession.getInstance();
    /**
     * Created lazily on the first onAvailable and then reused. Its single thread runs checks one
     * at a time, in order.
     */
    public ExecutorService executor;
    public Runnable task;
    /**
     * Set in onCreate; registerCallback uses it, so it must not be called before the service is
     * created.
     */
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorReporter.log("NetworkService: Service Created");
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorReporter.log("NetworkService: Service Destroyed");
        if (null != executor && !executor.isTerminated()) {
            // shutdownNow interrupts a running check and drops any queued ones.
            executor.shutdownNow();
        }
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Binder that hands out this service instance to bound clients.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the outer service, so a bound client can call registerCallback on it directly.
         */
        public NetworkStateService getService() {
            return NetworkStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public void registerCallback() {
        try {
            // The callback object is created once and reused. Any failure while registering is
            // caught and logged below.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(final Network network) {
                        try {
                            // The executor and task are created together, so every later
                            // onAvailable submits the same task instance.
                            if (executor == null) {
                                executor = Executors.newSingleThreadExecutor();
                                task = new NetworkCheckTask();
                            }
                            executor.submit(task);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        // Nothing reconnects here; the reconnect happens on the next onAvailable.
                        StatusCodes.getInstance().markNetworkSwitch();
                        ErrorReporter.log("NetworkService: Network is not Connected - Network Switch");
                    }
                };
            }

            // The request adds no criteria of its own, so it uses the builder's default network
            // capabilities.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Instrumented
    public class NetworkCheckTask implements Runnable {
        @Override
        public void run() {
            ErrorReporter.log("NetworkService: Thread Started");
            // When the socket is already connected, the task does nothing.
            if (!appState.socketConnection.isConnected()) {
                try {
                    // The strength value is only logged, while the connection status is stored in
                    // StatusCodes. A failure here is logged and does not stop the reconnect steps
                    // below.
                    String strength = NetworkInfoProvider.getConnectionStrength(NetworkStateService.this.getApplicationContext());
                    StatusCodes.ConnectionStatus connectionStatus = NetworkInfoProvider.getConnectionInfo(NetworkStateService.this.getApplicationContext());
                    StatusCodes.getInstance().updateConnection(connectionStatus);
                    ErrorReporter.log("NetworkService: Connection Strength ---> " + strength);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }

                ErrorReporter.log("NetworkService: Network is Connected - Network Switch");

                // With no socket URL known, the task posts a type-70 message carrying the
                // procced_btn text and requests config instead of connecting. Otherwise it calls
                // connect directly with the same text.
                if (TextUtils.isEmpty(AppConfig.getInstance().getSocketUrl())) {
                    ErrorReporter.log("NetworkService: Requesting config on Network Change and Socket Url is Empty");
                    JSONObject tmpObj = new JSONObject();
                    try {
                        tmpObj.put("message", getString(R.string.procced_btn));
                    } catch (JSONException e) {
                        // If put fails, the object stays empty and is still posted.
                        e.printStackTrace();
                    }


                    appState.socketConnection.postMessage(70, JSONObjectInstrumentation.toString(tmpObj), true);

                    appState.socketConnection.fetchConfig(true);
                } else {
                    ErrorReporter.log("NetworkService: Calling socket connection on Network Change");

                    appState.socketConnection.connect(getString(R.string.procced_btn));
                }
            }
        }
    }

}
