package unnamed;

import android.content.Context;
import android.media.AudioManager;

import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * Click feedback: holds the AudioManager that the sound settings read (BackgroundMusicManager
 * checks its mode, so no music plays during a call) and plays the key click when a view is tapped
 * while the app's sound is on.
 */
public final class ClickHelper {
    public static AudioManager audioManager;

    private ClickHelper() {
    }

    public static void init(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Plays the key click, unless the app's sound is off. The app's own setting decides, so the
     * system's touch-sound setting is not asked (-1 is the default volume).
     */
    public static void performClickFeedback() {
        if (audioManager != null && PreferenceManagerApp.isSoundEnabled()) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, -1.0f);
        }
    }

    /** The same as performClickFeedback. */
    public static void onViewClicked() {
        performClickFeedback();
    }

    /** The same as performClickFeedback. */
    public static void recordClick() {
        performClickFeedback();
    }
}
