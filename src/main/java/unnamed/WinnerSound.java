package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/**
 * The jingle of a won game or round, played once while the app's sound is on; stop ends it.
 */
public final class WinnerSound {
    private static final Jingle JINGLE = new Jingle(R.raw.winner_sound);

    private WinnerSound() {
    }

    public static void play(Context context) {
        JINGLE.play(context);
    }

    public static void stop() {
        JINGLE.stop();
    }
}
