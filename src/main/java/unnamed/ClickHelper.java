package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Click feedback: holds the AudioManager that the sound settings read (BackgroundMusicManager
 * checks its mode, so no music plays during a call).
 */
public final class ClickHelper {
    public static AudioManager audioManager;

    private ClickHelper() {
    }

    public static void init(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
