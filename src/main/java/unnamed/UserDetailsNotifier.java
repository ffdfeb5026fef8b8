package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Tells the registered screens when the user's details have been fetched again: the dashboard
 * broadcasts "userDetails-changed" locally once it has stored them, and each live listener then
 * gets onUserDetailsUpdated on the main thread. Listeners are held weakly, so a screen that is gone
 * drops out by itself.
 */
public final class UserDetailsNotifier {
    private static UserDetailsNotifier instance;

    private final ArrayList<WeakReference<UserDetailsListener>> listeners = new ArrayList<>();

    private UserDetailsNotifier(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyListeners();
            }
        }, new IntentFilter("userDetails-changed"));
    }

    public static synchronized UserDetailsNotifier getInstance() {
        if (instance == null) {
            instance = new UserDetailsNotifier(PreferenceManagerApp.getContext());
        }
        return instance;
    }

    public synchronized void register(WeakReference<UserDetailsListener> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(WeakReference<UserDetailsListener> listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        ArrayList<UserDetailsListener> live = new ArrayList<>();
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                UserDetailsListener listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    live.add(listener);
                }
            }
        }
        for (UserDetailsListener listener : live) {
            listener.onUserDetailsUpdated();
        }
    }
}
