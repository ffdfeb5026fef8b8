package unnamed;

/**
 * Follows one utterance of the voice assistant, whether played from a file or spoken by TTS.
 * onSpeechDone comes both when it ends and when it is stopped.
 */
public interface SpeechCallback {
    void onSpeechStart(String utteranceId);

    void onSpeechDone(String utteranceId);

    void onSpeechError(String utteranceId, Exception e);
}
