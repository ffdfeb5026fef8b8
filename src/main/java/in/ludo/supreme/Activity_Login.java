/*
 * Overrides two hooks of the login base screen. handleNinjaEligibility marks the app inactive in
 * preferences, copies seven server fields into intent extras and hands over to the locked app
 * screen. refreshLayout shows or hides the login texts according to configuration mode, and it
 * hides the banner, loader and close images.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.view.View;

import in.ludo.supreme.utils.PreferenceManagerApp;

import org.json.JSONObject;

import unnamed.ConfigUtils;

public class Activity_Login extends BaseActivity_Login {

    /**
     * Opens the locked app screen, passing on the texts and download link from the server data.
     */
    @Override
    public void handleNinjaEligibility(JSONObject data) {
        PreferenceManagerApp.setAppActive(false);
        // Each field is read with opt and a default, so a missing key gives false or an empty
        // string instead of an exception, and all seven extras are still put.
        boolean redirectToSupreme = data.optBoolean("redirectToSupreme", false);
        String inviteText = data.optString("ninjaInviteText", "");
        String subText = data.optString("ninjaSubText", "");
        String btnText = data.optString("ninjaBtnText", "");
        String subTextDownload = data.optString("ninjaSubTextDownload", "");
        String btnTextDownload = data.optString("ninjaBtnTextDownload", "");
        String downloadUrl = data.optString("supremeDownloadUrl", "");
        Intent intent = new Intent(this, LockedAppActivity.class);
        intent.putExtra("redirectToSupreme", redirectToSupreme);
        intent.putExtra("ninjaInviteText", inviteText);
        intent.putExtra("ninjaSubText", subText);
        intent.putExtra("ninjaBtnText", btnText);
        intent.putExtra("ninjaSubTextDownload", subTextDownload);
        intent.putExtra("ninjaBtnTextDownload", btnTextDownload);
        intent.putExtra("supremeDownloadUrl", downloadUrl);
        launchActivity(intent, true);
    }

    @Override
    public void refreshLayout() {
        // Skips all work while backImage is null; the other view fields below are used without
        // their own null checks.
        if (backImage == null)
            return;
        // Compact mode and alternate branding hide the same four texts; only the default case
        // shows them.
        if (ConfigUtils.isCompactMode(this)) {
            privacyText.setVisibility(View.INVISIBLE);
            termsText.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            subtitleText.setVisibility(View.INVISIBLE);
        } else if (ConfigUtils.isAlternateBranding(this)) {
            privacyText.setVisibility(View.INVISIBLE);
            termsText.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            subtitleText.setVisibility(View.INVISIBLE);
        } else {
            privacyText.setVisibility(View.VISIBLE);
            termsText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
        }
        // These three images are hidden in every mode once the guard above passes.
        bannerImage.setVisibility(View.GONE);
        loaderImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);
    }
}
