/*
 * Carries out a call-to-action described by CtaData. handleCta first checks for a network
 * connection, showing a one-button prompt when offline. It then maps the CTA's type string to
 * CTATypes and hands off to one of four openers. In-app CTAs map the value string to ScreenNames
 * and start the matching activity, passing the CTA params along as extras. Any exception,
 * including valueOf failing on an unknown name, is caught and logged, so callers never see an
 * error.
 */
package in.ludo.supreme.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import in.ludo.supreme.ActivityNudgeEvent;
import in.ludo.supreme.ActivityReferral;
import in.ludo.supreme.ActivityTournamentLobby;
import in.ludo.supreme.Activity_Dashboard_Setting;
import in.ludo.supreme.Activity_HowToPlayVideo;
import in.ludo.supreme.Activity_Notifications;
import in.ludo.supreme.Activity_splash;
import in.ludo.supreme.BaseDashboard;
import in.ludo.supreme.ContestActivity;
import in.ludo.supreme.DailyChallengeActivity;
import in.ludo.supreme.KYCActivity;
import in.ludo.supreme.PlayWithFriends;
import in.ludo.supreme.ProfileActivity;
import in.ludo.supreme.R;
import in.ludo.supreme.TelegramReferralActivity;
import in.ludo.supreme.WalletActivity;
import in.ludo.supreme.WebviewActivity;
import in.ludo.supreme.WhatsAppContestActivity;
import in.ludo.supreme.helpdesk.TicketsListActivity;

import java.util.Map;

import unnamed.AppInitializer;
import unnamed.CtaData;
import unnamed.DialogCallback;
import unnamed.ErrorReporter;
import unnamed.PromptDialog;
import unnamed.SocketConnectionManager;

public class GenericCTAHandler {

    public Context context;
    /**
     * Holds only the latest no-network prompt, so showDialog can dismiss one still on screen
     * before creating another.
     */
    public PromptDialog dialog;
    public CtaData ctaData;

    public GenericCTAHandler(Context context, CtaData ctaData) {
        this.context = context;
        this.ctaData = ctaData;
    }


    /**
     * valueOf is case-sensitive and throws for a name that isn't a ScreenNames constant; handleCta
     * catches and logs that.
     */
    public final void openInAppScreen() throws Exception {
        ScreenNames screenName = ScreenNames.valueOf(ctaData.getValue());
        if (screenName == ScreenNames.APP_RESTART) {
            Intent intent = new Intent(context, Activity_splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            // Ends the current process right after the splash launch is requested, so the app
            // comes back through a fresh process start.
            System.exit(0);
            return;
        }
        // While BaseDashboard.mainHandler is null, no screen other than APP_RESTART is opened.
        if (BaseDashboard.mainHandler == null)
            return;

        Intent i = null;
        switch (screenName) {

            case NOTIFICATION:
                i = new Intent(context, Activity_Notifications.class);
                break;

            case HELPDESK:
                i = new Intent(context, TicketsListActivity.class);
                break;

            case PLAY_ONLINE:
                ErrorReporter.log("Starting ActivityTournamentLobby 09");
                 i = new Intent(context, ActivityTournamentLobby.class);
                break;

            case REFER:
                i = new Intent(context, ActivityReferral.class);
                break;

            case KYC:
                i = new Intent(context, KYCActivity.class);
                break;

            case SETTINGS:
                i = new Intent(context, Activity_Dashboard_Setting.class);
                break;

            case WALLET:
                i = new Intent(context, WalletActivity.class);
                break;

            case PWF:
                i = new Intent(context, PlayWithFriends.class);
                break;

            case PROFILE:
                i = new Intent(context, ProfileActivity.class);
                break;

            case CONTEST:
                i = new Intent(context, ContestActivity.class);
                break;

            case TELEGRAM_REFERRAL:
                i = new Intent(context, TelegramReferralActivity.class);
                break;

            case WHATSAPP_SHARE:
                i = new Intent(context, WhatsAppContestActivity.class);
                break;

            case DAILY_CHALLENGE:
                i = new Intent(context, DailyChallengeActivity.class);
                break;

            case NUDGE:
                i = new Intent(context, ActivityNudgeEvent.class);
                break;

            case HOW_TO_PLAY:
                i = new Intent(context, Activity_HowToPlayVideo.class);
                break;

            case MTT_TOURNAMENT:
                // Tournament lobby is opened through the socket handler, not an activity
                if (ctaData.getParams().containsKey("mttid")) {
                    Message msg = new Message();
                    msg.what = 2795;
                    msg.obj = ctaData.getParams().get("mttid");
                    SocketConnectionManager.handler.sendMessage(msg);
                }
                // No intent is built for this case, so i stays null and the method returns at the
                // check below after the mttid message is sent.
                break;

            default:
                return;
        }

        // Only MTT_TOURNAMENT reaches this point with i still null.
        if (i == null)
            return;


        i.putExtra("initiated_from", "cta");
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a second one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Each param becomes a string extra under the same key; for example, {"tab":"2"} adds
        // extra tab = "2". A param named initiated_from would overwrite the "cta" value set above.
        if (ctaData.getParams() != null && ctaData.getParams().size() > 0) {
            for (Map.Entry<String, String> entry : ctaData.getParams().entrySet()) {
                i.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(i);
    }

    public final void openWebview() throws Exception {
        Intent intent = new Intent(context, WebviewActivity.class);
        // Here the CTA value is the URL that WebviewActivity reads from the webviewUrl extra.
        intent.putExtra("webviewUrl", ctaData.getValue());
        context.startActivity(intent);
    }

    public final void openExternalLink() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctaData.getValue()));
        // NEW_TASK lets the link start even when context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public final void openDeepLink() throws Exception {
        // The app's own in.ludo.supreme: link, taken by the splash as if it came from outside.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctaData.getValue()));
        // Limiting the intent to this app's package means only this app can resolve the link.
        i.setPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void handleCta() {
        try {


            // When offline, only the prompt is shown and no CTA action runs.
            if (!PreferenceManagerApp.isNetworkConnected()) {
                showDialog(context.getResources().getString(R.string.no_internet_txt), context.getResources().getString(R.string.network_msg));
                return;
            }

            // The switch covers all four CTATypes constants; a type string that matches none of
            // them makes valueOf throw, and the catch below logs it.
            CTATypes ctaType = CTATypes.valueOf(ctaData.getType());
            switch (ctaType) {
                case IN_APP:
                    openInAppScreen();
                    break;
                case DEEP_LINK:
                    openDeepLink();
                    break;
                case WEBVIEW_LINK:
                    openWebview();
                    break;
                case EXTERNAL_LINK:
                    openExternalLink();
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /** Same as {@link #handleCta()}. */
    public void handle() {
        handleCta();
    }


    /**
     * Shows a prompt with a single "ok" action. Confirming calls AppInitializer.onDialogConfirmed
     * and then closes the prompt; cancelling does nothing.
     */
    public void showDialog(String title, String msg) {
        if (dialog != null && dialog.isShowing())
            dialog.dismissPrompt();

        dialog = new PromptDialog(context, new DialogCallback() {
            @Override
            public void onConfirm() {
                AppInitializer.onDialogConfirmed();
                dialog.dismissPrompt();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        // The content is filled in after show(), with the message passed before the title.
        dialog.setupPrompt(msg, title, "ok", null);

    }

    /**
     * Constant names must match the CTA value string exactly, because openInAppScreen looks them
     * up with valueOf.
     */
    public enum ScreenNames {
        REFER, SETTINGS, PLAY_ONLINE, NOTIFICATION, PROFILE, PWF, HELPDESK, WALLET, MTT_TOURNAMENT, CONTEST, NUDGE, HOW_TO_PLAY, TELEGRAM_REFERRAL, WHATSAPP_SHARE, KYC, DAILY_CHALLENGE, APP_RESTART
    }

    public enum CTATypes {
        IN_APP, DEEP_LINK, EXTERNAL_LINK, WEBVIEW_LINK
    }


}
