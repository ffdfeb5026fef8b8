package unnamed;

import android.app.Activity;

/**
 * After a nudge that answered a refused request (e.g. a withdrawal that needs KYC first), closes
 * the screen: the request can't go on from there.
 */
public class NudgeListener implements CompletionHandler.Listener {
    private final Activity activity;

    public NudgeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.finish();
    }
}
