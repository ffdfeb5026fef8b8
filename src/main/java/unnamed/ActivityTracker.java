package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens in front that show the user's coins (held weakly, registered on resume and
 * removed on destroy). A screen that registers repaints its coins at once from the user details;
 * while any screen is registered the device's network is watched and each screen is told when it
 * comes or goes. Callbacks run on the main thread.
 */
public final class ActivityTracker {
    private static ActivityTracker instance;

    private final List<WeakReference<WalletListener>> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /** Adds the screen (once) and has it repaint its coins. */
    public synchronized void register(WeakReference<WalletListener> ref) {
        prune();
        if (!listeners.contains(ref)) {
            listeners.add(ref);
        }
        WalletListener listener = ref.get();
        if (listener != null) {
            mainHandler.post(listener::refreshWalletCoins);
        }
        if (networkCallback == null) {
            watchNetwork();
        }
    }

    public synchronized void unregister(WeakReference<WalletListener> ref) {
        listeners.remove(ref);
        prune();
        if (listeners.isEmpty()) {
            stopWatchingNetwork();
        }
    }

    private void prune() {
        listeners.removeIf(ref -> ref.get() == null);
    }

    private synchronized void notifyNetwork(boolean connected) {
        prune();
        for (WeakReference<WalletListener> ref : new ArrayList<>(listeners)) {
            WalletListener listener = ref.get();
            if (listener != null) {
                mainHandler.post(() -> listener.onNetworkStateChanged(connected));
            }
        }
    }

    private void watchNetwork() {
        ConnectivityManager manager = connectivityManager();
        if (manager == null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyNetwork(true);
            }

            @Override
            public void onLost(Network network) {
                notifyNetwork(false);
            }
        };
        try {
            manager.registerNetworkCallback(new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            networkCallback = null;
        }
    }

    private void stopWatchingNetwork() {
        ConnectivityManager manager = connectivityManager();
        if (manager != null && networkCallback != null) {
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
        networkCallback = null;
    }

    private static ConnectivityManager connectivityManager() {
        Context context = PreferenceManagerApp.getAppContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
