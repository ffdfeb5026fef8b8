package unnamed;

import android.util.Log;

/**
 * The app's debug log (DebugLog, DebugLogger and LogUtils were other names for it). Lines go to the
 * device log while enabled; enabled is also handed to the game board as its debug flag.
 */
public final class AppLogger {
    public static boolean enabled = true;

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /** A line under the app's own tag. */
    public static void log(String message) {
        log("AppLogger", message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logException(Throwable throwable) {
        if (enabled) {
            Log.e("AppLogger", "exception", throwable);
        }
    }
}
