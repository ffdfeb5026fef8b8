package unnamed;

/**
 * Follows the download of a language's audio zip.
 */
public interface AudioListener {
    /** percent runs from 0 to 100; it is not reported when the server sends no length. */
    void onAudioDownloadProgress(int percent);
}
