package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK from a link into the app's share folder (filesDir/app-share, which the app's
 * FileProvider serves), off the main thread. The file callback gets the finished file; the
 * permission callback gets a code when the download could not be made: PERMISSION_REQUEST_CODE
 * when storage access is missing (never for the app's own folder, which needs none), DOWNLOAD_FAILED
 * otherwise. Both callbacks run on the main thread.
 */
public final class ApkDownloader {
    public static final int PERMISSION_REQUEST_CODE = 7401;
    public static final int DOWNLOAD_FAILED = 7402;

    /** Gets the code of a download that could not be made. */
    public interface PermissionCallback {
        void onResult(int requestCode);
    }

    /** Gets the downloaded file. */
    public interface FileCallback {
        void onFileReady(File file);
    }

    private final Context context;
    private final String fileName;
    private final String url;
    private final PermissionCallback permissionCallback;
    private final FileCallback fileCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApkDownloader(Builder builder) {
        context = builder.context.getApplicationContext();
        fileName = builder.fileName;
        url = builder.url;
        permissionCallback = builder.permissionCallback;
        fileCallback = builder.fileCallback;
    }

    /** Starts the download; it returns at once. */
    public void start() {
        new Thread(this::download, "ApkDownloader").start();
    }

    private void download() {
        File dir = new File(context.getFilesDir(), "app-share");
        File file = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Failed to create " + dir);
            }
            connection = (HttpURLConnection) new URL(ConfigUtils.resolveImageUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            mainHandler.post(() -> {
                if (fileCallback != null) fileCallback.onFileReady(file);
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
            file.delete();
            mainHandler.post(() -> {
                if (permissionCallback != null) permissionCallback.onResult(DOWNLOAD_FAILED);
            });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static final class Builder {
        private final Context context;
        private final String fileName;
        private final String url;
        private PermissionCallback permissionCallback;
        private FileCallback fileCallback;

        public Builder(Context context, String fileName, String url) {
            this.context = context;
            this.fileName = fileName;
            this.url = url;
        }

        public Builder setPermissionCallback(PermissionCallback callback) {
            permissionCallback = callback;
            return this;
        }

        public Builder setFileCallback(FileCallback callback) {
            fileCallback = callback;
            return this;
        }

        public ApkDownloader build() {
            return new ApkDownloader(this);
        }
    }
}
