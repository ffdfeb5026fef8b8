package unnamed;

import android.app.Activity;

import in.ludo.supreme.utils.GenericCTAHandler;

/**
 * After a nudge shown on opening a screen, runs the nudge's CTA (e.g. open KYC); a nudge without
 * one only closes and leaves the user on the screen.
 */
public class NudgeActionListener implements CompletionHandler.Listener {
    private final Activity activity;
    private final Nudge nudge;

    public NudgeActionListener(Activity activity, Nudge nudge) {
        this.activity = activity;
        this.nudge = nudge;
    }

    @Override
    public void onComplete() {
        if (nudge.getCta() != null) {
            new GenericCTAHandler(activity, nudge.getCta()).handleCta();
        }
    }
}
