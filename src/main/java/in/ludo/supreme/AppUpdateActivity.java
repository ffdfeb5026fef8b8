package in.ludo.supreme;

import unnamed.ApiUtils;
import unnamed.ErrorReporter;
import unnamed.UpdateDialogFactory;

/**
 * Base of the screens that offer the app update the server describes (ApiUtils.versionInfo, from
 * the config or the CHECK_FOR_UPDATE reply): checkForUpdate shows the update dialog when that
 * version is newer than this build and the dialog is not showing yet.
 */
public class AppUpdateActivity extends BaseActivityCompat {
    /** This build's version code; a server version above it is an update. */
    public static final int VERSION_CODE = 10092;

    public void checkForUpdate() {
        if (ApiUtils.versionInfo.isUpdateAvailable && VERSION_CODE < ApiUtils.versionInfo.versionCode
                && getSupportFragmentManager().findFragmentByTag("UpdateDialog") == null) {
            try {
                UpdateDialogFactory.create().show(getSupportFragmentManager(), "UpdateDialog");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
