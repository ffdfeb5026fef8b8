package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/**
 * The jingle of a lost game or round, played once while the app's sound is on; stop ends it.
 */
public final class LoserSound {
    private static final Jingle JINGLE = new Jingle(R.raw.loser_sound);

    private LoserSound() {
    }

    public static void play(Context context) {
        JINGLE.play(context);
    }

    public static void stop() {
        JINGLE.stop();
    }
}
