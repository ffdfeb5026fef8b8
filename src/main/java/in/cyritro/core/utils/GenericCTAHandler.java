/*
 * Carries out a call-to-action described by a CtaData, dispatching on its type string to start an
 * in-app screen, open a webview or external URL, or rewrite a trigger value. execute is the entry
 * point. It first checks connectivity and shows an offline dialog instead of acting, then maps the
 * type with CTATypes.valueOf and calls the matching handler. Any exception from those steps,
 * including an unknown type name, is logged and swallowed. The handlers share the context and
 * ctaData set in the constructor, and showDialog keeps the current dialog in a field so a new one
 * replaces it.
 */
package in.cyritro.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import in.cyritro.core.ActivityNudgeEvent;
import in.cyritro.core.ActivityReferral;
import in.cyritro.core.ActivityTournamentLobby;
import in.cyritro.core.Activity_Dashboard_Setting;
import in.cyritro.core.Activity_HowToPlayVideo;
import in.cyritro.core.Activity_Notifications;
import in.cyritro.core.Activity_splash;
import in.cyritro.core.BaseDashboard;
import in.cyritro.core.ContestActivity;
import in.cyritro.core.DailyChallengeActivity;
import in.cyritro.core.KYCActivity;
import in.cyritro.core.PlayWithFriends;
import in.cyritro.core.ProfileActivity;
import in.cyritro.core.R;
import in.cyritro.core.TelegramReferralActivity;
import in.cyritro.core.WalletActivity;
import in.cyritro.core.WebviewActivity;
import in.cyritro.core.WhatsAppContestActivity;
import in.cyritro.core.helpdesk.TicketsListActivity;

import java.util.Map;

import unnamed.ClickTracker;
import unnamed.CtaData;
import unnamed.CustomDialog;
import unnamed.GamePlayHelper;
import unnamed.Logger2;
import unnamed.ShareDialogListener;

public class GenericCTAHandler {

    /**
     * Used both to build intents and to start activities; APP_RESTART also finishes it when it is
     * an Activity.
     */
    public Context context;
    public CtaData ctaData;
    /**
     * Holds the last dialog shown so showDialog can dismiss it before creating another.
     */
    public CustomDialog dialog;

    /**
     * Constant names must match the CTA type string exactly, since execute resolves it with
     * valueOf, which throws on any other spelling or case.
     */
    public enum CTATypes {
        IN_APP,
        DEEP_LINK,
        EXTERNAL_LINK,
        WEBVIEW_LINK,
        TRIGGER_REQUEST;
    }

    /**
     * Matched against the CTA value by exact name through valueOf in handleInAppScreen.
     */
    public enum ScreenNames {
        REFER,
        SETTINGS,
        PLAY_ONLINE,
        NOTIFICATION,
        PROFILE,
        PWF,
        HELPDESK,
        WALLET,
        MTT_TOURNAMENT,
        CONTEST,
        NUDGE,
        HOW_TO_PLAY,
        TELEGRAM_REFERRAL,
        WHATSAPP_SHARE,
        KYC,
        DAILY_CHALLENGE,
        APP_RESTART;
    }

    public GenericCTAHandler(Context context, CtaData ctaData) {
        this.context = context;
        this.ctaData = ctaData;
    }

    public void execute() {
        try {
            // The connectivity check comes before anything else, so no CTA of any type proceeds
            // while offline; only the dialog appears.
            if (!PreferenceManagerApp.isNetworkConnected()) {
                showDialog(context.getResources().getString(R.string.internetheader), context.getResources().getString(R.string.offline_warning_text));
                return;
            }
            // A null or unknown type makes valueOf throw; both cases end in the catch below and
            // are only logged.
            GenericCTAHandler.CTATypes ctaType = GenericCTAHandler.CTATypes.valueOf(this.ctaData.getType());
            switch (ctaType) {
                case IN_APP:
                    this.handleInAppScreen();
                    break;
                case DEEP_LINK:
                    handleDeepLink();
                    break;
                case EXTERNAL_LINK:
                    openExternalLink();
                    break;
                case WEBVIEW_LINK:
                    openWebview();
                    break;
                // TRIGGER_REQUEST only rewrites ctaData's value in place; nothing is started here.
                case TRIGGER_REQUEST:
                    remapTriggerValue();
                    break;
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }

    }


    public final void handleInAppScreen() throws Exception {
        Intent intent = null;
        // An unknown screen name throws IllegalArgumentException, which propagates to execute's
        // catch.
        ScreenNames screenName = ScreenNames.valueOf(ctaData.getValue());
        // Restart is handled before the dashboard check, so it runs even when no dashboard handler
        // exists.
        if (screenName == ScreenNames.APP_RESTART) {
            intent = new Intent(context, Activity_splash.class);
            // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP removes
            // activities above an existing splash instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            // The whole process is terminated right after the splash launch is requested.
            System.exit(0);
            return;
        }
        // Without a dashboard handler, every screen other than restart is skipped silently.
        if (BaseDashboard.uiHandler == null) {
            return;
        }
        switch (screenName) {
            case HELPDESK:
                intent = new Intent(context, TicketsListActivity.class);
                break;
            case PROFILE:
                intent = new Intent(context, ProfileActivity.class);
                break;
            case WALLET:
                intent = new Intent(context, WalletActivity.class);
                break;
            case NOTIFICATION:
                intent = new Intent(context, Activity_Notifications.class);
                break;
            case SETTINGS:
                intent = new Intent(context, Activity_Dashboard_Setting.class);
                break;
            case REFER:
                intent = new Intent(context, ActivityReferral.class);
                // The common step after the switch sets initiated_from to cta, which replaces this
                // banner value unless a CTA param supplies it again.
                intent.putExtra("initiated_from", "banner");
                break;
            case PWF:
                intent = new Intent(context, PlayWithFriends.class);
                break;
            case PLAY_ONLINE:
                Logger2.log("Starting ActivityTournamentLobby 09");
                intent = new Intent(context, ActivityTournamentLobby.class);
                break;
            case CONTEST:
                intent = new Intent(context, ContestActivity.class);
                break;
            case NUDGE:
                intent = new Intent(context, ActivityNudgeEvent.class);
                break;
            case HOW_TO_PLAY:
                intent = new Intent(context, Activity_HowToPlayVideo.class);
                break;
            case MTT_TOURNAMENT:
                // The tournament is opened through the game-play handler, no activity is started here
                if (ctaData.getParams().containsKey("mttid")) {
                    Message msg = new Message();
                    msg.what = 2795;
                    msg.obj = ctaData.getParams().get("mttid");
                    GamePlayHelper.handler.sendMessage(msg);
                }
                return;
            case WHATSAPP_SHARE:
                intent = new Intent(context, WhatsAppContestActivity.class);
                break;
            case TELEGRAM_REFERRAL:
                intent = new Intent(context, TelegramReferralActivity.class);
                break;
            case KYC:
                intent = new Intent(context, KYCActivity.class);
                break;
            case DAILY_CHALLENGE:
                intent = new Intent(context, DailyChallengeActivity.class);
                break;
            default:
                return;
        }
        intent.putExtra("initiated_from", "cta");
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Params are copied after the fixed extras, so a param keyed initiated_from overrides cta;
        // for example params {initiated_from=push} make the screen receive push.
        if (ctaData.getParams() != null && ctaData.getParams().size() > 0) {
            for (Map.Entry<String, String> map : ctaData.getParams().entrySet())
                intent.putExtra(map.getKey(), map.getValue());
        }
        context.startActivity(intent);
    }


    public final void handleDeepLink() throws Exception {

    }

    /**
     * The CTA value itself is the page address handed to WebviewActivity under webviewUrl.
     */
    public final void openWebview() throws Exception {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("webviewUrl", ctaData.getValue());
        context.startActivity(intent);
    }


    public final void openExternalLink() throws Exception {
        // Resolution is left to whatever app handles ACTION_VIEW for the URL; if none can,
        // startActivity throws ActivityNotFoundException, which execute logs. NEW_TASK is needed
        // when context is not an Activity.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctaData.getValue()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Rewrites two recognised trigger names to their replacement spellings in place; any other
     * value, a null ctaData or a null value is left unchanged.
     */
    public final void remapTriggerValue() {
        if (ctaData == null) {
            return;
        }
        String value = ctaData.getValue();
        if (value == null) {
            return;
        }
        if (value.equals("CREATE_JUSPAY_ORDER")) {
            ctaData.setValue("CreateJuspayOrder");
        } else if (value.equals("GET_CASHFREE_ORDER_TOKEN")) {
            ctaData.setValue("GET_CASHFREE_TOKEN");
        }
    }

    /**
     * Dismisses any dialog still showing before replacing the field, so at most one dialog from
     * this handler is visible at a time.
     */
    public void showDialog(String title, String message) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismissDialog();
        }

        dialog = new CustomDialog(context, new ShareDialogListener() {
            @Override
            public void onPositive() {
                // The positive button records the click, then closes this same dialog through the
                // field.
                ClickTracker.trackClick();
                dialog.dismissDialog();
            }

            @Override
            public void onNegative() {

            }
        });
        dialog.display();
        dialog.configure(message, title, "ok", null);
    }
}
