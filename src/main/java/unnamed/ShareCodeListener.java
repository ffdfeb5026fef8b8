package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import in.ludo.supreme.PlayingScreen;

/**
 * What the playing screen does when the user shares its table's code from the share dialog: the
 * share is recorded as an analytics event with the code. Closing needs nothing more.
 */
public class ShareCodeListener implements DialogCallback {
    private final PlayingScreen screen;

    public ShareCodeListener(PlayingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onConfirm() {
        try {
            screen.logAnalyticsEventToClevertap("EVENT_SHARE_TABLE_CODE",
                    new JSONObject().put("shareCode", screen.shareCode).toString());
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onCancel() {
    }
}
