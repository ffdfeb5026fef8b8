package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * Plays the button click of the screens. Creating one (the dashboard does) loads the click into a
 * SoundPool, which the static playClickSound then uses; the click plays only while the app's sound
 * is on.
 */
public class SoundPlayer {
    private static SoundPlayer current;

    private final SoundPool soundPool;
    private final int clickId;

    public SoundPlayer(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        clickId = soundPool.load(context.getApplicationContext(), R.raw.click_sound, 1);
        if (current != null) {
            current.soundPool.release();
        }
        current = this;
    }

    /** Plays the click, unless the app's sound is off or no player has been created yet. */
    public static void playClickSound() {
        SoundPlayer player = current;
        if (player != null && PreferenceManagerApp.isSoundEnabled()) {
            player.soundPool.play(player.clickId, 1f, 1f, 1, 0, 1f);
        }
    }
}
