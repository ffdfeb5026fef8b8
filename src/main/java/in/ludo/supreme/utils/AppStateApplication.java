package in.ludo.supreme.utils;

import unnamed.AppConfigData;
import unnamed.CleverTapTracker;
import unnamed.PaymentConfig;
import unnamed.UserResponse;

/**
 * What the app keeps in memory for all screens: the config from the server, the signed-in user's
 * details and the onboarding navigator. PreferenceManagerApp extends it; the fields are declared
 * in Java so that Kotlin screens read them as platform types, as they do (app.config.tnc).
 * Each stays null until the reply that carries it has been read.
 */
public class AppStateApplication extends CommonApplication {
    /**
     * The app config from the config reply's "remoteConfig" section: socket limits, feature
     * switches, texts and links. One object serves every place that reads the config.
     */
    public AppConfigData config;
    /** Leads a new user through the onboarding steps the server configured. */
    public CleverTapTracker cleverTapTracker;
    /** The signed-in user's details as last fetched. */
    public UserResponse userData;
    /** The payment config (limits, gateways). */
    public PaymentConfig paymentConfig;
}
