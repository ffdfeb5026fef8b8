package unnamed;

import android.util.Log;

/**
 * The app's error reporting: breadcrumbs and caught exceptions go to the device log under one tag.
 * Logger and Logger2 were other names for this class; their callers use it.
 */
public final class ErrorReporter {
    public static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    /** A breadcrumb that tells what the app was doing. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** A caught exception that the app goes on after. */
    public static void report(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }

    public static void logException(Throwable throwable) {
        report(throwable);
    }

    public static void recordException(Throwable throwable) {
        report(throwable);
    }
}
