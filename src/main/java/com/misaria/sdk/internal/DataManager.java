/*
 * Synchronises project config, language meta, screen interactions and per-language audio between a
 * remote source and a local database, and reports progress through the callbacks it is given. Each
 * sync method reads the stored version for its data on an io thread and passes it, or null when
 * none is stored, to a static invoke helper. That helper calls the matching download or fetch
 * method. Those methods subscribe to RemoteDataSource, save new data and its version locally, and
 * notify the callbacks. Audio comes in two stages: metadata, then a zip that returns through the
 * AudioDownloadListener methods and is unpacked by unzipAudioFiles.
 */
package com.misaria.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.internal.apimodels.Analytics;
import com.misaria.sdk.internal.apimodels.AudioDataResponse;
import com.misaria.sdk.internal.apimodels.LanguageMetaResponse;
import com.misaria.sdk.internal.apimodels.ProjectConfigResponse;
import com.misaria.sdk.internal.apimodels.ScreenInteractionResponse;
import com.misaria.sdk.internal.commons.CommonUtils;
import com.misaria.sdk.internal.commons.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.AnalyticsClient;
import unnamed.AudioDetail;
import unnamed.AudioDownloadListener;
import unnamed.AudioListener;
import unnamed.DownloadStatusCallback;
import unnamed.InitCallback;
import unnamed.InteractionResponse;
import unnamed.LanguageCallback;
import unnamed.LanguageMeta;
import unnamed.LocalDataSource;
import unnamed.LocalLanguage;
import unnamed.RemoteDataSource;
import unnamed.ScreenInteraction;
import unnamed.SdkUtils;
import unnamed.SyncCallback;
import unnamed.VersionKeys;

/**
 * Performs all the data operations for the assistant.
 * Allows the data to be fetched from both local and remote
 * data sources
 */
public final class DataManager implements AudioDownloadListener {
    public static final String TAG = DataManager.class.getSimpleName();
    public Context context;
    public SyncCallback syncCallback;
    public DownloadStatusCallback downloadStatusCallback;
    public InitCallback initCallback;
    public LocalDataSource localDataSource;
    public RemoteDataSource remoteDataSource;
    public LanguageCallback languageCallback;
    /**
     * Shared by all instances. It maps a language to the audio version from its latest metadata
     * response, which unzipAudioFiles then saves. It is created by the first constructor call and
     * kept across later ones.
     */
    public static HashMap<String, Float> audioVersions;
    /**
     * Also given to RemoteDataSource; here it is only passed to Analytics when a failure is
     * reported.
     */
    public AnalyticsClient assistantConfig;
    /**
     * Allows only one remote project config fetch at a time. It is set before subscribing and
     * cleared in that stream's onComplete or onError.
     */
    public boolean projectConfigInProgress = false;

    /**
     * Returns the shared map itself, so puts through it change audioVersions; it is null until a
     * DataManager has been constructed.
     */
    public static HashMap getAudioVersions() {
        return audioVersions;
    }


    /**
     * Enum to differentiate between the various download/extraction
     * status.
     */
    public enum DownloadStatus {
        /**
         * For one language these are reported in order: METADATA_DOWNLOADED, then
         * AUDIO_FILES_ZIP_DOWNLOADED, then COMPLETED. COMPLETED alone is sent when there is no zip
         * or no metadata.
         */
        METADATA_DOWNLOADED,
        AUDIO_FILES_ZIP_DOWNLOADED,
        COMPLETED
    }

    /**
     * This enum identifies what data we received at a given point of time
     * and is passed on through the init callback.
     */
    public enum InitDataType {
        /**
         * Only PROJECT_CONFIG is sent with a version and a config string; the other two are sent
         * with null for both.
         */
        PROJECT_CONFIG,
        LANGUAGE_META,
        SCREEN_INTERACTIONS
    }

    /**
     * Default constructor to initialize data manager
     */
    public DataManager(Context context, AnalyticsClient config, SyncCallback callback,
                       DownloadStatusCallback downloadStatusCallback,
                       InitCallback initCallback,
                       AudioListener audioListener,
                       LanguageCallback languageCallback) {
        this.context = context;
        this.syncCallback = callback;
        this.downloadStatusCallback = downloadStatusCallback;
        this.initCallback = initCallback;
        this.languageCallback = languageCallback;
        // RemoteDataSource receives this instance as its AudioDownloadListener, so zip results
        // come back to onAudioDownloaded or onAudioDownloadFailed.
        remoteDataSource = new RemoteDataSource(context, config,
                this, audioListener);
        localDataSource = new LocalDataSource(context);
        // The map is static, so a later DataManager keeps the versions staged by an earlier one
        // instead of resetting them.
        if (audioVersions == null) {
            audioVersions = new HashMap<>();
        }
        this.assistantConfig = config;

    }

    /**
     * Saves the version of the audio data for the corresponding language
     * in the local db. This will be used while downloading
     * the audio data next time.
     */
    public void saveLanguageVersion(String language, Float newVersion) {
        // A null or empty language saves nothing; a null version is passed to saveVersion
        // unchanged.
        if(!TextUtils.isEmpty(language)) {
            SdkUtils.log('d', MisariaAssistant.TAG, "language data version saved to local db for Language:" + language + " Version: " + newVersion);
            localDataSource.saveVersion(VersionKeys.forLanguage(language), newVersion);
        }
    }


    /**
     * This method downloads the audio data for a given language
     * from the API.
     */
    public final void downloadAudioData(final String language, Float currentVersion) {

        if(TextUtils.isEmpty(language)) {
            // empty language is ignored
            return;
        }

        SdkUtils.log('i', TAG, "Audio data download started");
        // onDownloadStarted fires before the request is made, even when the request later fails.
        downloadStatusCallback.onDownloadStarted();

        // Each language gets its own subdirectory under the resolved base dir. mkdir creates only
        // that last level; the base dir itself is created in fetchProjectConfig's onComplete.
        String downLoadPath = SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath());
        //setup output directory
        String outputDirPath = downLoadPath + "/" + language;
        File outputDir = new File(outputDirPath);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        // currentVersion travels with the request. A response with no items is reported straight
        // away as COMPLETED, and nothing is saved.
        remoteDataSource.fetchAudioData(language, currentVersion).subscribe(new Observer<AudioDataResponse>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull AudioDataResponse data) {
                SdkUtils.log('i', TAG, "Audio data download completed");
                // Each Datum becomes an AudioDetail, and the whole list is saved for the language
                // in one call.
                if (!CommonUtils.checkNullorEmpty(data.getData())) {
                    // metadata DB sync
                    List<AudioDetail> audioData = new ArrayList<>();
                    for (AudioDataResponse.Datum datum : data.getData()) {
                        audioData.add(data.getAudioDetailInstance(datum));
                    }
                    if (localDataSource == null) {
                        localDataSource = new LocalDataSource(context);
                    }
                    localDataSource.saveAudioDetails(audioData, language);
                    // With a zip, the version is only staged here and is saved after the unzip
                    // succeeds, so a failed zip leaves the stored version as it was. For example,
                    // stored 1.0 and response 2.0: the map holds 2.0 and the db keeps 1.0 until
                    // unzipAudioFiles finishes.
                    getAudioVersions().put(language, data.getVersion());
                    if (data.getAudioZipUrl() != null) {
                        // Start downloading audio file
                        downloadStatusCallback.onStatusChanged(DownloadStatus.METADATA_DOWNLOADED, language);
                        remoteDataSource.downloadAudioZip(data.getAudioZipUrl(), language);
                    } else {
                        // With no zip to fetch, the metadata is all there is, so the version is
                        // saved at once.
                        saveLanguageVersion(language, data.getVersion());
                        // no audio zip file to download
                        downloadStatusCallback.onStatusChanged(DownloadStatus.COMPLETED, language);
                    }
                } else {
                    downloadStatusCallback.onStatusChanged(DownloadStatus.COMPLETED, language);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Any failure of the metadata request reaches the download callback as HTTP 401,
                // whatever its cause, after being reported to analytics and to syncCallback.
                Analytics.addAssistantAudioDownloadFailed(assistantConfig, language);
                SdkUtils.log('e', TAG, "Error downloading data for misaria assistant");
                syncCallback.onSyncError(e);
                downloadStatusCallback.onDownloadError(HttpURLConnection.HTTP_UNAUTHORIZED);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Unzips the downloaded audio files zip
     * @param downloadPath - download path
     * @param zipFileName - zip file name
     * @param language - language of the audio files
     */
    public boolean unzipAudioFiles(String downloadPath, String zipFileName, final String language) {

            // delete old files if any
            SdkUtils.log('d', TAG, "Deleting old audio files: Started ");
            String filePath = "";

            // Everything in the language directory except audio.zip is deleted first, so files
            // from an older version do not survive. Deletion is not recursive, so a non-empty
            // subdirectory stays. Any exception here is logged and the unzip goes ahead.
            try {
                File dir = new File(downloadPath);
                if (dir.isDirectory()) {
                    for (File content : dir.listFiles()) {
                        if (!content.getName().equals("audio.zip")) {
                            content.delete();
                        }

                    }
                    SdkUtils.log('d', TAG, "Deleting old audio files: Completed ");
                }
            } catch (Exception ex) {
                SdkUtils.log('d', TAG, "Sub-directory does not exist! Delete ignored");
            }

            SdkUtils.log('d', TAG, "Unzipping new audio files: Started ");
            String strZipName = downloadPath + "/" + zipFileName;

            ZipInputStream zin = null;
            try {
                // un zip the downloaded zip
                InputStream fin = new FileInputStream(strZipName);
                zin = new ZipInputStream(new BufferedInputStream(fin));
                ZipEntry ze;
                final int BUFFER = 1024;
                byte data[] = new byte[BUFFER];
                int count;
                // This is the canonical target with a trailing separator. For a downloadPath of
                // /files/x/hi the prefix is /files/x/hi/. An entry named ../a.mp3 resolves to
                // /files/x/a.mp3, fails the prefix check and is skipped.
                String targetDirPath = new File(downloadPath).getCanonicalPath() + File.separator;
                while ((ze = zin.getNextEntry()) != null) {
                    String zipEntryName = ze.getName();
                    filePath = downloadPath + "/" +  zipEntryName;
                    // skip entries that would be written outside the download directory
                    if (!new File(filePath).getCanonicalPath().startsWith(targetDirPath)) {
                        continue;
                    }
                    // Directory entries only create their directories; no file is written for
                    // them.
                    if (ze.isDirectory()) {
                        File fmd = new File(filePath);
                        fmd.mkdirs();
                        continue;
                    }
                    // A file entry whose parent directory does not exist yet makes this throw.
                    // That ends the whole unzip in the IOException handler.
                    FileOutputStream fout = new FileOutputStream(filePath);

                    try {
                        // The entry is copied in 1024-byte chunks; the finally closes the output
                        // file even when a read or write throws.
                        while ((count = zin.read(data)) != -1) {
                            fout.write(data, 0, count);
                        }
                    } finally {
                        fout.close();
                    }
                    zin.closeEntry();
                    // The zip is deleted after the first file entry, but the open stream keeps
                    // reading it, since an open file stays readable after deletion on Android's
                    // Linux file system. Later iterations find nothing to delete.
                    File file = new File(strZipName);
                    file.delete();
                }

                zin.close();
                // COMPLETED is reported and the staged version saved only after every entry has
                // been written. A language with no staged version passes null to
                // saveLanguageVersion.
                downloadStatusCallback.onStatusChanged(DownloadStatus.COMPLETED, language);
                Float version = audioVersions.get(language);
                saveLanguageVersion(language, version);

                SdkUtils.log('d', TAG, "Unzipping new audio files: Completed");
                return true;
           } catch (IOException ex) {
                ex.printStackTrace();
                downloadStatusCallback.onDownloadError(HttpURLConnection.HTTP_INTERNAL_ERROR);
                Analytics.addAssistantAudioDownloadFailed(assistantConfig, language);
           } finally {
                // On success zin is already closed; closing it again does nothing, and any
                // IOException from it is ignored.
                if (zin != null) {
                    try {
                        zin.close();
                    } catch (IOException ignored) {
                    }
                }
           }
           return false;

    }

    @Override
    public void onAudioDownloadFailed(Exception ex) {
        SdkUtils.log('e', TAG, "Error downloading audio data");
        // Every zip download failure reaches the callback as HTTP 404, whatever the exception.
        downloadStatusCallback.onDownloadError(HttpsURLConnection.HTTP_NOT_FOUND);
        ex.printStackTrace();
    }

    @Override
    public void onAudioDownloaded(final String downloadPath, final String zipFileName, final String language) {
        SdkUtils.log('d', TAG, "download success for audio data language:" + language);
        // The unzip outcome is reported through downloadStatusCallback: COMPLETED on success, or
        // an error code on failure.
        downloadStatusCallback.onStatusChanged(DownloadStatus.AUDIO_FILES_ZIP_DOWNLOADED, language);
        unzipAudioFiles(downloadPath, zipFileName, language);
    }

    /**
     * This method initiates asynchronous download call to fetch the available
     * languages meta data.
     */
    public final void downloadLanguageMeta(Float version) {
        remoteDataSource.fetchLanguageMeta(version).subscribe(new Observer<LanguageMetaResponse>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull LanguageMetaResponse data) {
                // A null data list falls back to the local db. A stored row count above zero is
                // reported as LANGUAGE_META received; zero, or a db error, is reported as
                // onLanguageMetaFailed.
                if (data.getData() == null) {
                    localDataSource.getLanguageMetaCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MaybeObserver<Integer>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull Integer count) {
                            if(count > 0) {
                                initCallback.onDataReceived(InitDataType.LANGUAGE_META, null, null);
                            }
                            else {
                                initCallback.onLanguageMetaFailed();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            initCallback.onLanguageMetaFailed();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    // An empty but non-null list counts as a failure and saves neither languages
                    // nor a version.
                    if (data.getData().size() > 0) {
                        // save to local db
                        List<LanguageMeta> languages = new ArrayList<>();
                        for (LanguageMetaResponse.Datum datum : data.getData()) {
                            languages.add(data.getLanguageMetaInstance(datum));
                        }
                        localDataSource.saveLanguageMeta(languages);
                        SdkUtils.log('d', TAG, "Language-meta data saved to local db with Version: " + data.getVersion());
                        localDataSource.saveVersion("language_meta", data.getVersion());

                        // send info to app
                        initCallback.onDataReceived(InitDataType.LANGUAGE_META, null, null);
                    } else {
                        initCallback.onLanguageMetaFailed();
                        SdkUtils.log('e', TAG, "Error while getting language meta data, no languages received.");
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Request errors go only to syncCallback; initCallback receives neither data nor
                // onLanguageMetaFailed in this case.
                SdkUtils.log('e', TAG, "Error getting language meta data");
                syncCallback.onSyncError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * To get the available languages data from the local db
     */
    public Maybe<List<LocalLanguage>> getLocalLanguages() {
        // Returns the db query unsubscribed, so the caller chooses its schedulers; the other
        // getLocal methods below work the same way.
        return localDataSource.getLanguages();
    }

    /**
     * Gets the version of the various data from the local db
     */
    public void checkLocalDataVersions() {
         // There is no observeOn, so languageCallback runs on the background thread.
         localDataSource.getLanguages()
        .subscribeOn(Schedulers.io())
        .subscribe(new MaybeObserver<List<LocalLanguage>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull List<LocalLanguage> nsLanguages) {
                // When the query completes empty, onComplete runs instead and languageCallback is
                // not called.
                if(nsLanguages != null) {
                    languageCallback.onLocalLanguagesReceived(nsLanguages);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                SdkUtils.log('e', TAG, "Error in getting local data version");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * To get the language meta data from the local db
     */
    public Maybe<List<LanguageMeta>> getLocalLanguageMeta() {
        return localDataSource.getLanguageMeta();
    }


    /**
     * To get the assistant config from the local db
     */
    public Maybe<String> getLocalProjectConfig() {
        return localDataSource.getProjectConfig();
    }

    /**
     * Fetches the project config, from the local db for the offline
     * assistant and from the server otherwise.
     */
    public final void fetchProjectConfig(Float currentVersion) {
        // This fires on every call, even when a remote fetch is already running and the call does
        // nothing else.
        initCallback.onProjectConfigSyncStarted();
        // The offline assistant never contacts the server: it sends the stored version and config,
        // and currentVersion is ignored.
        if (MisariaAssistant.getAssistantType() == MisariaAssistant.AssistantType.OFFLINE) {
            // If no version is stored, this Maybe completes empty and initCallback receives
            // nothing.
            localDataSource.getProjectConfigVersion()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MaybeObserver<Float>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull final Float version) {
                            getLocalProjectConfig().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new MaybeObserver<String>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(@NonNull String s) {
                                            SdkUtils.log('i', TAG, "get local assistant config success");
                                            initCallback.onDataReceived(InitDataType.PROJECT_CONFIG, version, s);
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            SdkUtils.log('e', TAG, "Error getting local assistant config");
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            SdkUtils.log('e', TAG, "Error getting local assistant config version");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            // A second call while a fetch is running returns without making a request; the flag is
            // cleared in onError or onComplete.
            if (!projectConfigInProgress) {
                projectConfigInProgress = true;
                remoteDataSource.fetchProjectConfig(currentVersion).subscribe(new Observer<ProjectConfigResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // This runs at subscription, before any response arrives.
                        syncCallback.onSyncStarted();
                    }

                    @Override
                    public void onNext(@NonNull final ProjectConfigResponse data) {
                        // Non-null data is a new config. It is saved, its version is recorded
                        // under project_meta, and the stored config is read back, so the callback
                        // gets the string as the db holds it.
                        if (data.getData() != null) {


                            localDataSource.saveProjectConfig(data.getProjectConfig(data.getData()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MaybeObserver<Long>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onSuccess(@NonNull Long insertId) {
                                    SdkUtils.log('i', TAG, "saving project config schema to local db");
                                    SdkUtils.log('d', TAG, "Assistant Config data saved to local db with Version: " + data.getVersion());
                                    localDataSource.saveVersion("project_meta", data.getVersion());
                                    // The callback here receives the schema version from the
                                    // response. The local-only paths send the value from
                                    // getProjectConfigVersion instead.
                                    final float assistantConfigSchemaVersion = data.getData().getAssistantConfigSchemaVersion();
                                    getLocalProjectConfig().subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new MaybeObserver<String>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {

                                                }

                                                @Override
                                                public void onSuccess(@NonNull String s) {
                                                    initCallback.onDataReceived(InitDataType.PROJECT_CONFIG,
                                                            assistantConfigSchemaVersion, s);
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable e) {
                                                    SdkUtils.log('e', TAG, "Error getting local assistant config");
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    SdkUtils.log('e', TAG, "Error saving local assistant config to db");
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                        } else {
                            // no new config received, use the one from the local db
                            localDataSource.getProjectConfigVersion()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new MaybeObserver<Float>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(@NonNull final Float version) {
                                            SdkUtils.log('i', TAG, "Getting project config schema from local db");
                                            getLocalProjectConfig().subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new MaybeObserver<String>() {
                                                        @Override
                                                        public void onSubscribe(@NonNull Disposable d) {

                                                        }

                                                        @Override
                                                        public void onSuccess(@NonNull String s) {
                                                            initCallback.onDataReceived(InitDataType.PROJECT_CONFIG, version, s);
                                                        }

                                                        @Override
                                                        public void onError(@NonNull Throwable e) {
                                                            SdkUtils.log('e', TAG, "Error getting local assistant config");
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            SdkUtils.log('i', TAG, "complete get projectconfig from local:");
                                                        }
                                                    });

                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            SdkUtils.log('e', TAG, "Error getting local assistant config data version");
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The failure goes to analytics only once the assistant is ready.
                        if (MisariaAssistant.isAssistantReady()) {
                            Analytics.addAssistantConfigFailed(assistantConfig);
                        }
                        // Clearing the flag lets the next call retry.
                        projectConfigInProgress = false;
                        syncCallback.onSyncError(e);
                        SdkUtils.log('e', TAG, "Error getting local assistant config");
                    }

                    @Override
                    public void onComplete() {
                        // This can run before the nested save and read-back finish, because they
                        // run on their own schedulers.
                        projectConfigInProgress = false;
                        syncCallback.onSyncCompleted();

                        // creating assistant directory in File dir if not available
                        if (context != null) {
                            // Creates the base directory that downloadAudioData puts the language
                            // subdirectories in.
                            String outputDirPath = SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath());
                            File outputDir = new File(outputDirPath);
                            if (!outputDir.exists()) {
                                outputDir.mkdir();
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * This method downloads the latest screen interactions data.
     */
    public final void downloadScreenInteractions(Float currentVersion) {

        remoteDataSource.fetchScreenInteractions(currentVersion).subscribe(new Observer<ScreenInteractionResponse>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ScreenInteractionResponse data) {

                // Both branches send the same callback with nulls. Only the non-null branch writes
                // interactions and the screen_interaction version to the db.
                if(data.getData() == null) {
                    // No new Screen Interaction data available
                    initCallback.onDataReceived(InitDataType.SCREEN_INTERACTIONS, null, null);
                }
                else {
                    List<ScreenInteraction> screenInteractions = new ArrayList<>();
                    // An empty list still saves its version and reports success.
                    for (ScreenInteractionResponse.Datum datum : data.getData()) {
                        screenInteractions.add(data.getScreenInteractionInstance(datum));
                    }
                    localDataSource.saveScreenInteractions(screenInteractions);
                    SdkUtils.log('d', TAG, "SI data saved to local db with  Version: " + data.getVersion());
                    localDataSource.saveVersion("screen_interaction", data.getVersion());

                    //send info to app
                    initCallback.onDataReceived(InitDataType.SCREEN_INTERACTIONS, null, null);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                SdkUtils.log('e', TAG, "Error downloading data for screen interaction");
                // Errors reach only syncCallback; initCallback is not told.
                syncCallback.onSyncError(e);
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * To get the list of assistant entries based on the screen name, state
     * and language.
     */
    public Maybe<List<InteractionResponse.InteractionItem>> getLocalAssistantEntries(String screenName, String state, String language) {
        // The lookup is keyed on screen name, state and language together.
        return localDataSource.getAssistantEntries(screenName, state, language);
    }


    /**
     * To get the count of total records available in the local db
     * for language.
     *
     * @return count of total record
     */
    public Maybe<Integer> getLocalRecordCount(String language) {
        return localDataSource.getRecordCount(language);
    }

    /**
     * Syncs the audio data for the selected language
     */
    public void syncLanguage(final String language) {
        // There is no observeOn, so these callbacks, including the MisariaAssistant calls, run on
        // the background thread.
        localDataSource.getVersion(VersionKeys.forLanguage(language))
        .subscribeOn(Schedulers.io())
        .subscribe(new MaybeObserver<Float>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onSuccess(@NonNull final Float languageVersion) {
                // a local version of this language exists
                MisariaAssistant.audioReady = true;
                // With a local version present, the sync is skipped when offline (status 0) or
                // when language is empty, and COMPLETED is reported at once.
                if(NetworkUtil.getConnectivityStatus(context) == 0
                        || TextUtils.isEmpty(language)) {
                    downloadStatusCallback.onStatusChanged(DownloadStatus.COMPLETED, language);
                }
                else {
                    // The stored version travels with the request.
                    invokeAudioDataSync(DataManager.this, language, languageVersion);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On a db error audioReady is left unchanged and no download starts.
                SdkUtils.log('e', TAG, "Error getting local data for language");
            }

            @Override
            public void onComplete() {
                // no local version of this language
                MisariaAssistant.audioReady = false;
                // Offline assistants request audio even without network and set the speaking
                // language right away. Online ones request only when connected, and otherwise
                // clear the speaking language.
                if(MisariaAssistant.getAssistantType() == MisariaAssistant.AssistantType.OFFLINE) {
                    invokeAudioDataSync(DataManager.this, language, null);
                    MisariaAssistant.setSpeakingLanguage(language);
                }
                else {
                    if (NetworkUtil.getConnectivityStatus(context) != 0) {
                        invokeAudioDataSync(DataManager.this, language, null);
                    } else {
                        MisariaAssistant.setSpeakingLanguage(null);
                    }
                }
            }
        });
    }

    /**
     * Syncs the language meta data
     */
    public void syncLanguageMeta() {
        localDataSource.getVersion("language_meta")
        .subscribeOn(Schedulers.io())
        .subscribe(new MaybeObserver<Float>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull final Float languageVersion) {
                // A stored version travels with the request; when none is stored, onComplete
                // requests with null.
                invokeLanguageMetaSync(DataManager.this, languageVersion);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A db error skips the language meta sync entirely.
                SdkUtils.log('e', TAG, "Error getting local assistant config version for language");
            }

            @Override
            public void onComplete() {
                invokeLanguageMetaSync(DataManager.this, null);
            }
        });
    }

    /**
     * Syncs the project config
     */
    public void syncProjectMeta(final Context appContext) {
        SdkUtils.log('i', "Assistant", "Project config sync started");
        localDataSource.getVersion("project_meta")
        .subscribeOn(Schedulers.io())
        .subscribe(new MaybeObserver<Float>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull final Float configVersion) {
                // configVersion travels with the request; fetchProjectConfig ignores it for the
                // offline assistant.
                invokeProjectConfigSync(DataManager.this, configVersion);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                SdkUtils.log('e', TAG, "Error retrieving version for local data");
            }

            @Override
            public void onComplete() {
                // no local version available, fetch without one
                invokeProjectConfigSync(DataManager.this, null);
            }
        });
    }

    /**
     * Checks the local db for screen interaction data version
     * and calls the screen interaction sync method
     */
    public void syncScreenInteractionMeta() {
        localDataSource.getVersion("screen_interaction")
        .subscribeOn(Schedulers.io())
        .subscribe(new MaybeObserver<Float>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull final Float siVersion) {
                invokeScreenInteractionSync(DataManager.this, siVersion);
            }

            // A db error skips the screen interaction sync entirely.
            @Override
            public void onError(@NonNull Throwable e) {
                SdkUtils.log('e', TAG, "Error getting data from local db for screen interaction");
            }

            @Override
            public void onComplete() {
                // no local version available, fetch without one
                invokeScreenInteractionSync(DataManager.this, null);
            }
        });
    }

    /**
     * These static helpers take the DataManager explicitly, so the anonymous observers above pass
     * DataManager.this. Each one only forwards its arguments to the matching download or fetch
     * method.
     */
    public static void invokeProjectConfigSync(DataManager dataManager, Float projectConfigVersion) {
        dataManager.fetchProjectConfig(projectConfigVersion);

    }

    public static void invokeScreenInteractionSync(DataManager dataManager, Float siVersion) {
        dataManager.downloadScreenInteractions(siVersion);

    }

    public static void invokeLanguageMetaSync(DataManager dataManager, Float languageMetaVersion) {
        dataManager.downloadLanguageMeta(languageMetaVersion);
    }

    public static void invokeAudioDataSync(DataManager dataManager, String language, Float languageVersion) {
        dataManager.downloadAudioData(language, languageVersion);
    }


}
