package unnamed;

import android.content.Context;

/**
 * Another name for TimeUtils, the clock kept in step with the game server; its callers go through
 * this class to TimeUtils.
 */
public final class Clock {
    private Clock() {
    }

    /** The server's time in milliseconds. */
    public static long now() {
        return TimeUtils.now();
    }

    /** Syncs the clock for a screen that comes to the front. */
    public static void registerActivity(Context context, boolean force) {
        TimeUtils.syncTime(context, force);
    }
}
