package unnamed;

/**
 * Makes the app-update dialog for the update the server last described (ApiUtils.versionInfo).
 */
public final class UpdateDialogFactory {
    private UpdateDialogFactory() {
    }

    public static UpdateDialogFragment create() {
        return new UpdateDialogFragment();
    }
}
