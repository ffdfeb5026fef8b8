package unnamed;

import android.text.TextUtils;


import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The app config the server hands out before the socket opens (FetchConfigTask fetches it). It
 * keeps the last reply and gives the socket URL from it, and holds app-wide data the screens cache:
 * payout tables, coin info, payment instruments.
 */
public class AppConfig {
    private static AppConfig instance;

    /** The Gson the screens parse replies with. */
    public static final Gson gson = new Gson();
    /** The same Gson as {@link #gson}. */
    public static final Gson gsonInstance = gson;

    /** The play-with-friends payout tables, fetched once. */
    public static PayoutData payoutData;
    /** The texts that explain each kind of coin in the wallet, fetched once. */
    public static CoinsInfo coinsInfo;
    /** The payment instruments offered for deposits, fetched once with juspayWebhookAuth. */
    public static PaymentOptions paymentInstruments;
    public static String juspayWebhookAuth;

    /** The last config reply; null until one has been read. */
    private JSONObject config;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Makes sure the config holder exists before screens use it. */
    public static void load() {
        getInstance();
    }

    /** Makes sure the config holder exists before screens use it. */
    public static void init() {
        getInstance();
    }

    /** Keeps a config reply. A reply that could not be read comes as {"m_mode": true}. */
    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * The URL the main socket connects to: the one the config names under "socketUrl", else the
     * server's base URL. Empty while no usable config is held, i.e. before the first reply or when
     * the reply is in maintenance mode.
     */
    public synchronized String getSocketUrl() {
        if (config == null || config.optBoolean("m_mode", false)) {
            return "";
        }
        String url = config.optString("socketUrl");
        return TextUtils.isEmpty(url) ? ServerConfig.getBaseUrl() : url;
    }

    /** Whether the socket may connect: a usable config is held and it gives a socket URL. */
    public boolean isConnectionAllowed() {
        return !TextUtils.isEmpty(getSocketUrl());
    }

    /** The payment gateways' environment from the config: "TEST" or "PROD" (the default). */
    public static String getEnvironment() {
        return getInstance().getString("paymentEnvironment", "PROD");
    }

    /** The Juspay client id from the config; empty when it names none. */
    public static String getJuspayClientId() {
        return getInstance().getString("juspayClientId", "");
    }

    /** The Juspay merchant id from the config; empty when it names none. */
    public static String getJuspayMerchantId() {
        return getInstance().getString("juspayMerchantId", "");
    }

    private synchronized String getString(String key, String fallback) {
        if (config == null) {
            return fallback;
        }
        String value = config.optString(key);
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
