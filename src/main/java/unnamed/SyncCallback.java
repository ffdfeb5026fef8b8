package unnamed;

/**
 * Told how the voice assistant's sync with its server goes: when the project config fetch starts
 * and completes, and any fetch error.
 */
public interface SyncCallback {
    void onSyncStarted();

    void onSyncCompleted();

    void onSyncError(Throwable error);
}
