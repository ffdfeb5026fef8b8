package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * The jingle of a won game or round, played once while the app's sound is on; stop ends it.
 */
public final class WinnerSound {
    private static MediaPlayer player;

    private WinnerSound() {
    }

    public static synchronized void play(Context context) {
        stop();
        if (!PreferenceManagerApp.isSoundEnabled()) {
            return;
        }
        player = MediaPlayer.create(context, R.raw.winner_sound);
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
