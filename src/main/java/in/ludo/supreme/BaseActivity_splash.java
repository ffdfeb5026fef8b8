/*
 * Runs the splash screen. On creation it schedules a repeating broadcast, closes any earlier
 * socket session, reads `shareCode` and `screen` from a VIEW deep link, sizes the views and checks
 * Play Services. When the check passes, or the user cancels its dialog, `navigateToLogin` posts a
 * 4-second delayed start of the login screen. That start carries the share code, screen name and
 * notification extras. Branch sessions start in `onStart` and reinitialise on `onNewIntent`, and
 * their callback only logs.
 */
package in.ludo.supreme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.NotifyUser;
import in.ludo.supreme.utils.PreferenceManagerApp;

import io.branch.referral.Branch;

import org.json.JSONObject;

import unnamed.AppInitializer;
import unnamed.AppLogger;
import unnamed.AppSession;
import unnamed.CustomDialog;
import unnamed.ErrorReporter;
import com.google.gson.Gson;
import unnamed.NotificationData;
import unnamed.PlayServicesChecker;
import io.branch.referral.BranchError;
import unnamed.SplashConfig;
import unnamed.SocketConnectionManager;

/**
 * Base Activity for the splash screen that manages views, socket, and initial setup.
 */

public abstract class BaseActivity_splash extends BaseActivityCompat {

    /**
     * Sized in `bindViews` to the full screen width and a height derived from the screen height.
     */
    public VideoView  splashVideo;
    public ImageView  logoImage;

    /**
     * Hidden or shown by the layout, except that `bindViews` forces it visible when `SplashConfig`
     * asks for it.
     */
    public ImageView  brandImage;


    // Socket
    public AppSession socketManager = AppSession.getInstance();

    /**
     * Holds the delayed login launch so that `onDestroy` can cancel it.
     */
    private final Handler navigateHandler = new Handler();


    /**
     * `getQueryParameter` returns null when the link has no `shareCode`, so this can become null;
     * `navigateToLogin` checks it with `TextUtils.isEmpty`, which accepts null.
     */
    public String shareCode = "";
    /**
     * Only replaced when the link has a `screen` parameter, so without one it stays an empty
     * string.
     */
    public String screenName = "";

    @Override
    public int getLayoutId() {

        return R.layout.activity_splash_screen;
    }

    /**
     * Subclass hook called inside `bindViews` after the base sizes are set, so a subclass can
     * override them; anything it throws is caught and reported there.
     */
    public abstract void adjustLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppInitializer(this);
        // The daily bonus (utils/NotifyUser): once a day from the app's start.
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, new Intent(this, NotifyUser.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Runs before the deep link is read and before any navigation is scheduled, so every fresh
        // splash starts with the old socket session torn down.
        disconnectSocket();
        socketManager.active = false;
         // Only VIEW intents are read for deep-link parameters; a launcher or notification start
         // leaves both fields empty.
         if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Uri uriData = getIntent().getData();
            shareCode = uriData.getQueryParameter("shareCode");
            if (uriData.getQueryParameter("screen") != null)
                screenName = uriData.getQueryParameter("screen");
        }
        
         // Views are bound and sized before the Play Services check, which may end in navigation.
         bindViews();
        
        checkPlayServices();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the later `getIntent()` calls in `navigateToLogin` and
        // `initBranch` read this new intent's extras.
        setIntent(intent);
        initBranch(intent, this, true);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        initBranch(getIntent(), this, false);
    }

    @Override
    public void onDestroy() {
        // Drops a still-pending login launch so it does not fire after the activity is gone.
        navigateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only logs the link parameters; nothing here changes `shareCode` or `screenName`.
     */
    public Branch.BranchReferralInitListener branchCallback = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            if (referringParams != null) {
                String feature = referringParams.optString("~feature", "");
                String channel = referringParams.optString("~channel", "");
                String campaign = referringParams.optString("~campaign", "");
                String path = referringParams.optString("$deeplink_path", "");
                // Inside the null check `referringParams` is a non-null `JSONObject`, so the
                // instanceof test is true and the `JSONObjectInstrumentation` branch is the one
                // taken.
                AppLogger.log("Activity_splash", "onInitFinished: " + (!(referringParams instanceof JSONObject) ? referringParams.toString()
                        : JSONObjectInstrumentation.toString(referringParams)));
                AppLogger.log("Activity_splash", "onInitFinished: " + feature + " : " + channel + " : " + campaign + " : " + path);
            }
        }
    };

    /**
     * onStart takes the first branch and passes the intent's data URI. onNewIntent takes the
     * second, which passes no URI and ends with reInit() instead of init().
     */
    public void initBranch(Intent intent, Activity myCurrentActivity, boolean isNewIntent) {
        if (!isNewIntent) {
            Branch.InitSessionBuilder builder = Branch.sessionBuilder(myCurrentActivity);
            builder.withCallback(branchCallback);
            // With a null intent the session is started with null data.
            builder.withData(intent != null ? intent.getData() : null);
            builder.init();
        } else {
            Branch.InitSessionBuilder builder = Branch.sessionBuilder(myCurrentActivity);
            builder.withCallback(branchCallback);
            builder.reInit();
        }
    }

    public final void bindViews() {
        try {
            splashVideo = findViewById(R.id.splash_video_view);
            logoImage = findViewById(R.id.logoImage);
            brandImage = findViewById(R.id.brandImage);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Worked example for a height of 2000 px: the video gets 4000 px, the logo 300 px by
            // 525 px, and the brand image 320 px by 912 px.
            int height = dm.heightPixels;
            int width = dm.widthPixels;


            // The casts expect `LinearLayout` parents; if one fails, the catch below reports it
            // and the later steps, `adjustLayout` included, are skipped.
            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) splashVideo.getLayoutParams();
            videoParams.height = (int)(height / 0.5);
            videoParams.width = width;


            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoImage.getLayoutParams();
            params.height = (int) (0.15 * height);
            params.width = (int) (1.75 * params.height);


            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) brandImage.getLayoutParams();
            params2.height = (int) (0.16 * height);
            params2.width = (int) (2.85 * params2.height);


            adjustLayout();

            if (SplashConfig.config.showsBrandImage())
                brandImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Reports the failure and returns normally, so `onCreate` still goes on to the Play
            // Services check.
            ErrorReporter.report(e);
        }
    }


    public void disconnectSocket() {
        // Reconnect is switched off before the connection is closed, then the static dashboard and
        // login handlers are nulled.
        if (socketManager != null && socketManager.socketConnection != null) {
            ErrorReporter.log("Disconnecting Socket cause Splash restarted");
            SocketConnectionManager connection = socketManager.socketConnection;
            connection.reconnectEnabled = false;
            connection.closeConnection();
            socketManager.disconnectedByUser = true;
            BaseDashboard.mainHandler = null;
            BaseActivity_Login.mainHandler = null;
        }
        // Reset runs even when no connection existed, clearing the session and the playing-screen
        // and gameplay handlers.
        if (socketManager != null) {
            socketManager.reset();
            PlayingScreen.sharedHandler = null;
            GameplayService.setHandler(null);
        }
    }

    public final void checkPlayServices() {
        // `onReady` leads straight to `navigateToLogin`; `onUnavailable` shows dialogs whose
        // buttons either repeat this check or navigate anyway.
        PlayServicesChecker.checkAvailability(this, new PlayServicesChecker.PlayServicesCallback() {
            @Override
            public void onReady() {
                // Play Services available — proceed
                navigateToLogin();
            }

            @Override
            public void onUnavailable(int resultCode, Intent recoveryIntent) {
                // Play Services not available — let the user retry or continue
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                final int res = resultCode;
                // For resolvable errors, Google's own dialog comes first with request code 102;
                // the custom retry dialog appears only when that dialog is cancelled.
                if (api.isUserResolvableError(res)) {
                    api.showErrorDialogFragment(BaseActivity_splash.this, res, 102, dialog -> {
                        CustomDialog alert = new CustomDialog(BaseActivity_splash.this, 0);
                        alert.setMessage(BaseActivity_splash.this.getResources().getString(R.string.error_play_service_unavailable));
                        alert.setPositiveButton(BaseActivity_splash.this.getResources().getString(R.string.retry), new CustomDialog.DialogButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                // Retry runs the whole check again, so the same dialogs can
                                // reappear until Play Services is ready or the user cancels.
                                retryPlayServicesCheck(BaseActivity_splash.this);
                            }
                        });
                        alert.setNegativeButton(BaseActivity_splash.this.getResources().getString(R.string.cancel), new CustomDialog.DialogButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                // Cancel still goes to login, so missing Play Services never stops
                                // the user from reaching it.
                                BaseActivity_splash.continueToLogin(BaseActivity_splash.this);
                            }
                        });
                        // Not cancelable, so the dialog closes only through Retry or Cancel.
                        alert.setCancelable(false);
                        alert.show();
                    });
                } else {
                    // For errors the user cannot resolve, the custom dialog is shown directly with
                    // the same two choices.
                    CustomDialog alert = new CustomDialog(BaseActivity_splash.this, 0);
                    alert.setMessage(BaseActivity_splash.this.getResources().getString(R.string.error_play_service_unavailable));
                    alert.setPositiveButton(BaseActivity_splash.this.getResources().getString(R.string.retry), new CustomDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            retryPlayServicesCheck(BaseActivity_splash.this);
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.cancel), new CustomDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            continueToLogin(BaseActivity_splash.this);
                        }
                    });
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        });
    }

    public static void continueToLogin(BaseActivity_splash activity) {
        activity.navigateToLogin();
    }

    public static void retryPlayServicesCheck(BaseActivity_splash activity) {
        activity.checkPlayServices();
    }

    /**
     * Each call posts its own 4000 ms task, and nothing prevents a second posting.
     */
    public final void navigateToLogin() {
        navigateHandler.postDelayed(() -> {
            Intent loginIntent = new Intent(this, Activity_Login.class);
            // The share code and screen name are forwarded only when the stored login type is not
            // "guest".
            if (!TextUtils.isEmpty(shareCode) && !PreferenceManagerApp.getLoginType().equals("guest"))
                loginIntent.putExtra("shareCode", shareCode);
            if (!TextUtils.isEmpty(screenName) && !PreferenceManagerApp.getLoginType().equals("guest"))
                loginIntent.putExtra("screenName", screenName);

            // When the marker matches and a type is present, the extras are rebuilt as a
            // `NotificationData` object with an integer type and serialised to JSON with Gson.
            if (getIntent().hasExtra("notification") && getIntent().getStringExtra("notification").equals("UsingCleverTap")
                    && getIntent().getStringExtra("type") != null) {
                NotificationData data = new NotificationData(Integer.parseInt(getIntent().getStringExtra("type")));
                if (getIntent().hasExtra("ltid"))
                    data.setLtid(getIntent().getStringExtra("ltid"));
                if (getIntent().hasExtra("url"))
                    data.setUrl(getIntent().getStringExtra("url"));
                if (getIntent().hasExtra("ticketId"))
                    data.setTicketId(getIntent().getStringExtra("ticketId"));
                if (getIntent().hasExtra("whatsAppShareCount"))
                    data.setWhatsAppShareCount(getIntent().getStringExtra("whatsAppShareCount"));

                loginIntent.putExtra("notification", GsonInstrumentation.toJson(new Gson(), data));
            } else if (getIntent().hasExtra("notification")) {
                loginIntent.putExtra("notification", getIntent().getStringExtra("notification"));
            }
            startActivity(loginIntent, true);
        }, 4000);

        // Runs at once, not after the delay, so New Relic monitoring starts while the splash is
        // still showing.
        if (PreferenceManagerApp.isNewRelicEnabled()) {
            NewRelic.enableFeature(FeatureFlag.NetworkRequests);
            NewRelic.withApplicationToken(getString(R.string.new_relic_token)).start(this.getApplication());
        }
    }
}
