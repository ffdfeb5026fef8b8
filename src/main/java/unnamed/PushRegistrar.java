package unnamed;

import android.content.Context;

import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * Registers the device for the app's push notifications once its FCM token is known: the app's
 * notification channel is made (so a push can be shown) and the token is kept as the one
 * registered. A token already registered is not registered again.
 */
public final class PushRegistrar {
    private static String registeredToken;

    private PushRegistrar() {
    }

    public static synchronized void register(String token) {
        if (token == null || token.equals(registeredToken)) {
            return;
        }
        Context context = PreferenceManagerApp.getAppContext();
        if (context == null) {
            return;
        }
        new NotificationHelper(context);
        registeredToken = token;
        AppLogger.log("PushRegistrar", "push token registered");
    }
}
