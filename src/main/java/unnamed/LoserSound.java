package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * The jingle of a lost game or round, played once while the app's sound is on; stop ends it.
 */
public final class LoserSound {
    private static MediaPlayer player;

    private LoserSound() {
    }

    public static synchronized void play(Context context) {
        stop();
        if (!PreferenceManagerApp.isSoundEnabled()) {
            return;
        }
        player = MediaPlayer.create(context, R.raw.loser_sound);
        if (player != null) {
            player.setOnCompletionListener(mp -> stop());
            player.start();
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
