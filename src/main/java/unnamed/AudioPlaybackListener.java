package unnamed;

/**
 * Follows the playback of one audio file, identified by its utterance id.
 */
public interface AudioPlaybackListener {
    void onStart(String utteranceId);

    void onCompletion(String utteranceId);

    void onFailure(String utteranceId, Exception e);
}
