package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Describes the device's active network: its type, subtype and whether it is connected, and the
 * strength of its signal.
 */
public final class NetworkInfoProvider {
    private static final String[] LEVELS = {"NONE", "POOR", "MODERATE", "GOOD", "GREAT"};

    private NetworkInfoProvider() {
    }

    /** The active network (e.g. WIFI, MOBILE/LTE); NONE and not connected when there is none. */
    public static StatusCodes.ConnectionStatus getConnectionInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return new StatusCodes.ConnectionStatus("NONE", "", false);
        }
        return new StatusCodes.ConnectionStatus(info.getTypeName(), info.getSubtypeName(), info.isConnected());
    }

    /**
     * The signal of the active network as its type and level, e.g. "WIFI GOOD" or "MOBILE POOR";
     * "NONE" without a network, UNKNOWN for a level that cannot be read.
     */
    public static String getConnectionStrength(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        int level = -1;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.getConnectionInfo() != null) {
                level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), LEVELS.length);
            }
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength signal = telephony == null ? null : telephony.getSignalStrength();
            if (signal != null) {
                level = signal.getLevel();
            }
        }
        return info.getTypeName() + " " + (level >= 0 && level < LEVELS.length ? LEVELS[level] : "UNKNOWN");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
