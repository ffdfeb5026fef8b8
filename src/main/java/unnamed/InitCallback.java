package unnamed;

import com.misaria.sdk.internal.DataManager;

/**
 * Receives the data the voice assistant needs before it can show itself: the project config
 * (with its schema version and JSON), the language list and the screen interactions.
 */
public interface InitCallback {
    void onProjectConfigSyncStarted();

    /** version and json are set for PROJECT_CONFIG only. */
    void onDataReceived(DataManager.InitDataType type, Float version, String json);

    /** No language list came from the server and none is stored. */
    void onLanguageMetaFailed();
}
