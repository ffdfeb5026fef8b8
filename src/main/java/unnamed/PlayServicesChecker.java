package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks whether Google Play services are usable on the device and says so through a callback:
 * onReady when they are, else onUnavailable with Google's result code and the intent that would
 * resolve the problem (null when there is none).
 */
public final class PlayServicesChecker {

    /** Gets the outcome of checkAvailability. */
    public interface PlayServicesCallback {
        void onReady();

        void onUnavailable(int resultCode, Intent recoveryIntent);
    }

    private PlayServicesChecker() {
    }

    public static void checkAvailability(Activity activity, PlayServicesCallback callback) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            callback.onReady();
        } else {
            callback.onUnavailable(resultCode, api.getErrorResolutionIntent(activity, resultCode, null));
        }
    }
}
