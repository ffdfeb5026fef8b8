package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.internal.apimodels.Analytics;
import com.misaria.sdk.internal.apimodels.AudioDataResponse;
import com.misaria.sdk.internal.apimodels.LanguageMetaResponse;
import com.misaria.sdk.internal.apimodels.ProjectConfigResponse;
import com.misaria.sdk.internal.apimodels.ScreenInteractionResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The voice assistant's server, at the app's server URL (ServerConfig) under /misaria/v1: the
 * project config, the language list, the screen interactions and each language's audio data, each
 * fetched with the version the device has, plus the download of a language's audio zip. Fetches
 * run on a worker thread and deliver on the main thread; the zip download runs and reports on a
 * worker thread.
 */
public final class RemoteDataSource {
    private static final String TAG = "RemoteDataSource";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context context;
    private final AnalyticsClient analyticsClient;
    private final AudioDownloadListener downloadListener;
    private final AudioListener audioListener;
    private final Gson gson = new Gson();

    public RemoteDataSource(Context context, AnalyticsClient analyticsClient, AudioDownloadListener downloadListener, AudioListener audioListener) {
        this.context = context;
        this.analyticsClient = analyticsClient;
        this.downloadListener = downloadListener;
        this.audioListener = audioListener;
    }

    /** path (starting with "/") on the assistant's server; an absolute URL is kept as it is. */
    public static String serverUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ServerConfig.getBaseUrl();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    public Observable<ProjectConfigResponse> fetchProjectConfig(Float currentVersion) {
        return fetch("/misaria/v1/config", currentVersion, ProjectConfigResponse.class);
    }

    public Observable<LanguageMetaResponse> fetchLanguageMeta(Float currentVersion) {
        return fetch("/misaria/v1/languages", currentVersion, LanguageMetaResponse.class);
    }

    public Observable<ScreenInteractionResponse> fetchScreenInteractions(Float currentVersion) {
        return fetch("/misaria/v1/screen-interactions", currentVersion, ScreenInteractionResponse.class);
    }

    public Observable<AudioDataResponse> fetchAudioData(String language, Float currentVersion) {
        return fetch("/misaria/v1/audio-data/" + language, currentVersion, AudioDataResponse.class);
    }

    /**
     * Downloads the zip into the language's folder as audio.zip, then calls onAudioDownloaded with
     * that folder, or onAudioDownloadFailed. The zip is written to the cache folder first and moved
     * in whole, so a download that overlaps another one never leaves a partial audio.zip.
     */
    public void downloadAudioZip(final String url, final String language) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                File dir = new File(SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath()), language);
                File download = null;
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    download = File.createTempFile("audio-" + language, ".zip", context.getCacheDir());
                    Request request = new Request.Builder().url(serverUrl(url)).build();
                    try (Response response = HTTP.newCall(request).execute()) {
                        ResponseBody body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            throw new IOException("HTTP " + response.code() + " for " + url);
                        }
                        long length = body.contentLength();
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(download)) {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            int lastPercent = -1;
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                                done += count;
                                if (length > 0 && audioListener != null) {
                                    int percent = (int) (done * 100 / length);
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        audioListener.onAudioDownloadProgress(percent);
                                    }
                                }
                            }
                        }
                    }
                    if (!download.renameTo(new File(dir, "audio.zip"))) {
                        throw new IOException("Cannot move the zip into " + dir);
                    }
                } catch (Exception e) {
                    if (download != null) {
                        download.delete();
                    }
                    SdkUtils.log('e', TAG, "Audio zip download failed: " + e.getMessage());
                    Analytics.addAssistantAudioDownloadFailed(analyticsClient, language);
                    downloadListener.onAudioDownloadFailed(e);
                    return;
                }
                downloadListener.onAudioDownloaded(dir.getAbsolutePath(), "audio.zip", language);
            }
        });
    }

    private <T> Observable<T> fetch(final String path, final Float currentVersion, final Class<T> type) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws IOException {
                HttpUrl.Builder url = HttpUrl.get(serverUrl(path)).newBuilder()
                        .addQueryParameter("projectId", String.valueOf(MisariaAssistant.projectId))
                        .addQueryParameter("deploymentNum", String.valueOf(MisariaAssistant.deploymentNum))
                        .addQueryParameter("customerId", MisariaAssistant.customerId);
                if (currentVersion != null) {
                    url.addQueryParameter("version", String.valueOf(currentVersion));
                }
                Request.Builder request = new Request.Builder().url(url.build());
                if (MisariaAssistant.apiKey != null) {
                    request.header("x-api-key", MisariaAssistant.apiKey);
                }
                try (Response response = HTTP.newCall(request.build()).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + path);
                    }
                    T result = gson.fromJson(body.charStream(), type);
                    if (result == null) {
                        throw new IOException("Empty reply for " + path);
                    }
                    return result;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
