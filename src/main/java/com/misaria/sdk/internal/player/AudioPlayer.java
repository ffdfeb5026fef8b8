/*
 * Plays one speech item of a given kind and relays its events to a SpeechCallback. play() sets the
 * shared speaking flag and dispatches on audioType. LOCAL and REMOTE build an AudioFilePlayer,
 * while TTS hands the text to TtsEngine. Both report back through this object's listener methods,
 * which forward to the callback and update the flag. The static methods only delegate setup and
 * queries to TtsEngine, and stop() follows the same dispatch, so for file types it needs play()
 * first.
 */
package com.misaria.sdk.internal.player;

import android.content.Context;

import java.util.Locale;

import unnamed.AudioPlaybackListener;
import unnamed.SpeechCallback;
import unnamed.TtsEngine;

public final class AudioPlayer implements AudioPlaybackListener, TtsEngine.UtteranceListener {

    public AudioType audioType;
    public String content;
    public String utteranceId;
    public String folder;
    public SpeechCallback callback;
    public AudioFilePlayer audioFilePlayer;
    /**
     * Static, so it is shared by all instances, and any instance's play, stop or event overwrites
     * it.
     */
    public static boolean speaking;
    /**
     * Passed to AudioFilePlayer as its raw-source switch: when true, content is opened as given
     * rather than under the files directory.
     */
    public boolean enabled = false;
    public Context context;
    public static String defaultValue = "22222";

    public AudioPlayer(AudioType audioType, String content, String utteranceId, String folder, SpeechCallback callback, Context context) {
        this.audioType = audioType;
        this.content = content;
        this.utteranceId = utteranceId;
        this.callback = callback;
        this.folder = folder;
        this.context = context;
    }

    public static void init(Context context, TtsEngine.InitListener listener) {
        TtsEngine.init(context, listener);
    }

    public static boolean isPlaying() {
        return speaking;
    }

    public static boolean isLanguageAvailable(Locale locale) {
        return TtsEngine.isLocaleSupported(locale);
    }

    public static boolean isInitialized() {
        return TtsEngine.isReady();
    }

    public static void setVoice(String voice) {
        TtsEngine.setVoice(voice);
    }

    public static void configure(String voice, String language, String accent) {
        TtsEngine.configure(voice, language, accent);
    }

    /**
     * The flag is cleared after the callback, so isPlaying() still returns true inside
     * onSpeechError.
     */
    @Override
    public void onFailure(String utteranceId, Exception e) {
        callback.onSpeechError(utteranceId, e);
        speaking = false;
    }

    @Override
    public void onCompletion(String utteranceId) {
        // Completion and stop both end in onSpeechDone, so the callback can't tell them apart from
        // the event alone.
        callback.onSpeechDone(utteranceId);
        speaking = false;
    }

    @Override
    public void onStopped(String utteranceId) {
        callback.onSpeechDone(utteranceId);
        speaking = false;
    }

    @Override
    public void onRestart(String utteranceId) {
        // A restart reaches the callback as a fresh start.
        callback.onSpeechStart(utteranceId);
        speaking = true;
    }

    @Override
    public void onStart(String utteranceId) {
        callback.onSpeechStart(utteranceId);
        speaking = true;
    }

    @Override
    public void onSynthesisError(String utteranceId) {
        // The engine supplies only the id, so a generic exception is built for the callback.
        callback.onSpeechError(utteranceId, new Exception("Error while synthesizing speech message."));
        speaking = false;
    }

    public boolean isActive() {
        // Returns the raw-source switch, which this class never assigns after its false initial
        // value.
        return this.enabled;
    }

    public void play() {
        // Set before playback begins, so isPlaying() is already true during preparation or
        // synthesis.
        speaking = true;
        switch (audioType) {
            case LOCAL:
                playFile(AudioType.LOCAL);
                break;
            case REMOTE:
                playFile(AudioType.REMOTE);
                break;
            case TTS:
                playTts();
                break;
            default:
                break;
        }
    }

    public final void playFile(AudioType audioType) {
        // Each call builds a new file player with this object as its listener, though the
        // MediaPlayer beneath it is the one all file players share.
        AudioFilePlayer audioFilePlayer = new AudioFilePlayer(audioType, content, folder, utteranceId, enabled, context, this);
        this.audioFilePlayer = audioFilePlayer;
        this.audioFilePlayer.play();

    }

    public final void playTts() {
        // This object is the utterance listener, so engine events arrive at onStart, onCompletion,
        // onStopped and the other listener methods.
        TtsEngine.speak(content, utteranceId, this);
    }

    public void stop() {
        // Cleared up front because the file player's stop() reports nothing back to this listener.
        speaking = false;
        switch (audioType) {
            case LOCAL:
                stopFilePlayer();
                break;
            case REMOTE:
                stopFilePlayer();
                break;
            case TTS:
                // The engine is stopped only when it reports speech in progress.
                if (TtsEngine.isSpeaking())
                    TtsEngine.stop();
                break;
            default:
                break;
        }
    }


    /**
     * Call only after play(); audioFilePlayer stays null until playFile has run.
     */
    public final void stopFilePlayer() {
        audioFilePlayer.stop();
    }

    /**
     * content means the text to speak for TTS, a path or URL for REMOTE, and a raw resource id in
     * decimal text for LOCAL.
     */
    public enum AudioType {
        TTS,
        REMOTE,
        LOCAL
    }

}
