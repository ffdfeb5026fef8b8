/*
 * Keeps one app-wide, looping background-music player in static state. play creates the player on
 * first use, requests music-stream audio focus and starts playback when sound is enabled. pause,
 * raiseVolume and lowerVolume act on the existing player and do nothing until play has created it.
 * The focus listener and pause both consult userPaused, which play clears.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.io.IOException;

import in.ludo.supreme.R;

public class BackgroundMusicManager {
    public static MediaPlayer mediaPlayer;
    public static AudioManager audioManager;
    public static boolean userPaused;
    public static boolean focusLost;
    /**
     * Left and right channel volumes on MediaPlayer's 0.0 to 1.0 scale; lowerVolume applies the
     * first and raiseVolume the second.
     */
    public static float lowVolume = 0.33f;
    public static float highVolume = 0.99f;
    public static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            // On transient or permanent focus loss, and also on AUDIOFOCUS_GAIN_TRANSIENT, the
            // music is paused and not restarted here, so a later play call is needed to resume;
            // focusLost is cleared so that call requests focus again.
            if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || i == AudioManager.AUDIOFOCUS_LOSS || i == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                BackgroundMusicManager.setFocusLost(false);
                if (BackgroundMusicManager.getMediaPlayer() != null && !BackgroundMusicManager.isUserPaused()) {
                    BackgroundMusicManager.getMediaPlayer().pause();
                }
            }
        }
    };

    public static boolean setFocusLost(boolean z) {
        focusLost = z;
        return z;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static boolean isUserPaused() {
        return userPaused;
    }

    public static boolean isMusicEnabled() {
        // Checks ClickHelper's AudioManager, not this class's field: music plays only when that
        // manager is set, the sound preference is on and the device is not in a call.
        return ClickHelper.audioManager != null && PreferenceManagerApp.isSoundEnabled() && ClickHelper.audioManager.getMode() != AudioManager.MODE_IN_CALL;
    }

    public static void play(Context context) {
        try {
            if (isMusicEnabled()) {
                if (!focusLost) {
                    // The result of the focus request is ignored; playback continues whether or
                    // not focus is granted.
                    requestAudioFocus(context);
                }
                if (mediaPlayer == null) {
                    // create returns null on failure; the call on it then throws, and the outer
                    // catch reports that exception.
                    mediaPlayer = MediaPlayer.create(context, R.raw.backgroud_music);
                    mediaPlayer.setLooping(true);
                    try {
                        // Any IllegalStateException or IOException from prepare is swallowed, so
                        // the code still goes on to start.
                        mediaPlayer.prepare();
                    } catch (IllegalStateException | IOException unused) {
                    }
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // Cleared on every enabled play, so pause and the focus listener act on the player
                // again.
                userPaused = false;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static void pause() {
        MediaPlayer player = mediaPlayer;
        if (player != null && !userPaused) {
            player.pause();
        }
    }

    public static boolean requestAudioFocus(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void raiseVolume() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.setVolume(highVolume, highVolume);
        }
    }

    public static void lowerVolume() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.setVolume(lowVolume, lowVolume);
        }
    }
}
