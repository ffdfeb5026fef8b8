package unnamed;

import com.misaria.sdk.internal.DataManager;

/**
 * Follows the download of one language's audio data: its start, each DataManager.DownloadStatus
 * reached, and failure with an HTTP-style code (401 fetch failed, 404 zip download failed, 500 unzip
 * failed).
 */
public interface DownloadStatusCallback {
    void onDownloadStarted();

    void onStatusChanged(DataManager.DownloadStatus status, String language);

    void onDownloadError(int code);
}
