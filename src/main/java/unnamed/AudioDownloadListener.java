package unnamed;

/**
 * Told when a language's audio zip has been downloaded (downloadPath/zipFileName) or the download
 * failed.
 */
public interface AudioDownloadListener {
    void onAudioDownloaded(String downloadPath, String zipFileName, String language);

    void onAudioDownloadFailed(Exception ex);
}
