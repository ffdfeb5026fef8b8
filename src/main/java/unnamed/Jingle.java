package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * A sound played once while the app's sound is on; playing it again starts it over, stop ends it.
 * WinnerSound and LoserSound each keep one.
 */
final class Jingle {
    private final int sound;
    private MediaPlayer player;

    Jingle(int sound) {
        this.sound = sound;
    }

    synchronized void play(Context context) {
        stop();
        if (!PreferenceManagerApp.isSoundEnabled()) {
            return;
        }
        player = MediaPlayer.create(context, sound);
        if (player != null) {
            player.setOnCompletionListener(mp -> stop());
            player.start();
        }
    }

    synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
