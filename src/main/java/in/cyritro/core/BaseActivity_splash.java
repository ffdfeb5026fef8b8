/*
 * Runs the app's launch screen and hands off to the login screen. onCreate first tears down any
 * live game connection and static handlers, reads shareCode and screen from a VIEW deep link,
 * sizes the splash views, and starts the Google Play services check. Login is only scheduled from
 * that check's callbacks: when services are available, or when the user taps cancel in the retry
 * dialog. The launch then fires 4 seconds later with the share code, screen and notification
 * extras. Branch sessions are set up on a pool thread from onStart and onNewIntent, and subclasses
 * supply onViewsReady.
 */
package in.cyritro.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.PreferenceManagerApp;
import in.juspay.hypersdk.R;

import io.branch.referral.Branch;

import unnamed.AlertDialogBuilder;
import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.AppLogger;
import unnamed.ClickTracker;
import unnamed.Logger2;
import unnamed.NotificationData;
import unnamed.PlayServicesChecker;
import unnamed.ThreadPool;

@Instrumented
public abstract class BaseActivity_splash extends BaseActivityCompat {

    public VideoView splashVideo;
    public ImageView logoImage;
    public ImageView bottomImage;
    /**
     * Shared singleton. onCreate resets its splashActive flag, and disconnectSocket shuts it down.
     */
    public AppConfig2 appManager = AppConfig2.getInstance();
    /**
     * Filled only from a VIEW deep link. It is forwarded to login only when non-empty and the
     * stored login type is not "guest"; screenName follows the same rule.
     */
    public String shareCode = "";
    public String screenName = "";
    /**
     * Holds the delayed login launch so that onDestroy can cancel it.
     */
    private final Handler loginHandler = new Handler();

    @Override
    public int getLayoutId() {
        return 2131558462;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ClickTracker(this);
        // Runs before the views are set up, so a restarted splash screen does not leave an old
        // game connection or old screen handlers receiving messages.
        disconnectSocket();
        appManager.splashActive = false;
        // Deep link parameters
        if (getIntent().getAction() != null)
            if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                Uri data = getIntent().getData();
                // Becomes null when the link has no shareCode parameter; TextUtils.isEmpty later
                // treats null like "".
                shareCode = data.getQueryParameter("shareCode");
                // screenName is overwritten only when the parameter exists, so otherwise it keeps
                // "".
                if(data.getQueryParameter("screen")!=null){
                    screenName=data.getQueryParameter("screen");
                }
            }
        initViews();
        checkGooglePlayServices();
        AppConfig.splashShown = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent reads, including the delayed login
        // runnable's extras, see the newest intent.
        setIntent(intent);
        // true takes the builder path that attaches no intent data.
        initBranch(intent,this,true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // false takes the builder path that passes the current intent's data Uri, or null when
        // there is no intent.
        initBranch(getIntent(), this, false);
    }

    @Override
    public void onDestroy() {
        // Drops any pending 4-second login launch, so Activity_Login is not started after this
        // screen has been destroyed.
        loginHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each call posts its own runnable. The intent extras are read when it runs, 4000 ms later,
     * not when it is posted.
     */
    public final void openLoginAfterDelay() {
        loginHandler.postDelayed(() -> {
            Intent intent = new Intent(BaseActivity_splash.this, Activity_Login.class);
            if (!TextUtils.isEmpty(shareCode) && !PreferenceManagerApp.getLoginType().equals("guest")) {
                intent.putExtra("shareCode", shareCode);
            }
            if (!TextUtils.isEmpty(screenName) && !PreferenceManagerApp.getLoginType().equals("guest")) {
                intent.putExtra("screenName", screenName);
            }
            // A notification marked "UsingCleverTap" that also has a type is rebuilt as a
            // NotificationData. Integer.parseInt needs type to be a decimal string, for example
            // "3" gives 3. ltid, url, ticketId and whatsAppShareCount are copied only if present.
            if(getIntent().hasExtra("notification")
                    && getIntent().getStringExtra("notification").equals("UsingCleverTap")
                    && getIntent().getStringExtra("type")!=null){
                NotificationData notificationData=new NotificationData(Integer.parseInt(getIntent().getStringExtra("type")));
                if(getIntent().hasExtra("ltid")){
                    notificationData.setLtid(getIntent().getStringExtra("ltid"));
                }
                if(getIntent().hasExtra("url")){
                    notificationData.setUrl(getIntent().getStringExtra("url"));
                }
                if(getIntent().hasExtra("ticketId")){
                    notificationData.setTicketId(getIntent().getStringExtra("ticketId"));
                }
                if(getIntent().hasExtra("whatsAppShareCount")){
                    notificationData.setWhatsAppShareCount(getIntent().getStringExtra("whatsAppShareCount"));
                }
                // Sent as one JSON string under the same "notification" key that the pass-through
                // branch below uses.
                intent.putExtra("notification", AppConfig.gson.toJson(notificationData));
            }else if(getIntent().hasExtra("notification")){
               intent.putExtra("notification", getIntent().getStringExtra("notification"));
            }
            launchActivity(intent, true);

        }, 4000);

        // Starts New Relic off the main thread, and only when the stored preference enables it.
        // Network-request tracking is turned on before start.
        ThreadPool.getExecutor().execute(() -> {
            if (PreferenceManagerApp.isNewRelicEnabled()) {
                NewRelic.enableFeature(FeatureFlag.NetworkRequests);
                NewRelic.withApplicationToken(getString(2131886629)).start(getApplication());

            }
        });
    }

    public abstract void onViewsReady();

    /**
     * Any exception, such as a view that is missing or not inside a LinearLayout, is logged, and
     * onViewsReady is then not called.
     */
    public final void initViews() {
        try {
            splashVideo = ((VideoView) findViewById(2131363386));
            logoImage = ((ImageView) findViewById(2131362613));
            bottomImage = ((ImageView) findViewById(2131361958));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            LinearLayout.LayoutParams params1 = ((LinearLayout.LayoutParams) splashVideo.getLayoutParams());
            params1.height = ((int) (height / 0.5));
            params1.width = width;
            LinearLayout.LayoutParams params2 = ((LinearLayout.LayoutParams) logoImage.getLayoutParams());
            // Logo height is 15% of the screen height, and its width is 1.75 times that height. A
            // 2000 px screen gives 300 × 525.
            params2.height = ((int) (height * 0.15));
            params2.width = ((int) (params2.height * 1.75));

            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) bottomImage.getLayoutParams();
            // Bottom image height is 16% of the screen height, and its width is 2.85 times that. A
            // 2000 px screen gives 320 × 912.
            params3.height = ((int) (height * 0.16));
            params3.width = ((int) (params3.height * 2.85));

            // Subclass hook, reached only after all three views are sized.
            onViewsReady();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }


    /**
     * Works in two stages. If a game helper exists, it is marked disconnected, disconnected, and
     * blocked from reconnecting, and the dashboard and login handlers are cleared. Then the shared
     * manager is shut down, and the playing screen and gameplay service handlers are set to null
     * so no stale screen gets messages.
     */
    public void disconnectSocket() {
        if (appManager != null && appManager.gameHelper != null) {
            Logger2.log("Disconnecting Socket cause Splash restarted");
            appManager.gameHelper.connected = false;
            appManager.gameHelper.disconnect();
            appManager.gameHelper.reconnectBlocked = true;
            BaseDashboard.uiHandler = null;
            BaseActivity_Login.handler = null;
        }

        if (appManager != null) {
            appManager.shutdown();
            PlayingScreen.sharedHandler = null;
            GameplayService.Companion.setHandler(null);
        }
    }

    /**
     * Every dialog path here ends in either another check or a scheduled login. The dialogs cannot
     * be cancelled, so the user must choose retry or cancel.
     */
    public final void checkGooglePlayServices() {
        PlayServicesChecker.check(BaseActivity_splash.this, new PlayServicesChecker.Listener() {
            @Override
            public void onAvailable() {
                navigateToLogin(BaseActivity_splash.this);
            }

            @Override
            public void onUnavailable(int resultCode, Intent intent) {
                GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
                // For a user-resolvable error, Google's own error dialog is shown with request
                // code 102. The retry/cancel dialog appears only after that dialog is cancelled.
                if (gApi.isUserResolvableError(resultCode)) {
                    gApi.showErrorDialogFragment(BaseActivity_splash.this, resultCode, 102, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(BaseActivity_splash.this, 0);
                            builder.setMessage(getResources().getString(2131886141));
                            builder.setPositiveButton(getResources().getString(R.string.retry), new AlertDialogBuilder.OnButtonClick() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    dialog.dismiss();
                                    retryServicesCheck(BaseActivity_splash.this);
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new AlertDialogBuilder.OnButtonClick() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    dialog.dismiss();
                                    // Cancel still schedules the login, so unavailable Play
                                    // services do not block entering the app.
                                    navigateToLogin(BaseActivity_splash.this);
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
                } else {
                    // For a non-resolvable error, the retry/cancel dialog is shown at once.
                    AlertDialogBuilder builder = new AlertDialogBuilder(BaseActivity_splash.this, 0);
                    builder.setMessage(getResources().getString(2131886141));
                    builder.setPositiveButton(getResources().getString(R.string.retry), new AlertDialogBuilder.OnButtonClick() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            dialog.dismiss();
                            retryServicesCheck(BaseActivity_splash.this);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new AlertDialogBuilder.OnButtonClick() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            dialog.dismiss();
                            navigateToLogin(BaseActivity_splash.this);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }

            }
        });
    }

    /**
     * Static wrapper so the anonymous listeners can reach the instance method.
     */
    public static void navigateToLogin(BaseActivity_splash splash) {
        splash.openLoginAfterDelay();
    }

    public static void retryServicesCheck(BaseActivity_splash splash) {
        splash.checkGooglePlayServices();
    }

    /**
     * Only logs the referring parameters, reading missing keys as "". The error argument is
     * ignored, and nothing is stored or used for navigation.
     */
    public final Branch.BranchReferralInitListener branchInitListener = (referringParams, error) -> {
        if (referringParams != null) {
            String feature = referringParams.optString("~feature", "");
            String channel = referringParams.optString("~channel", "");
            String campaign = referringParams.optString("~campaign", "");
            String launchPath = referringParams.optString("$deeplink_path", "");
            AppLogger.log("Activity_splash", "onInitFinished: " + referringParams.toString());
            AppLogger.log("Activity_splash", "onInitFinished: " + feature + " : " + channel + " : " + campaign + " : " + launchPath);


        }
    };

    /**
     * Runs on the shared pool thread. Any exception during session setup is logged and not
     * rethrown.
     */
    public void initBranch(Intent intent, Activity activity, boolean isNewIntent) {
        ThreadPool.getExecutor().execute(() -> {
            try {
                if (!isNewIntent) {
                    Branch.InitSessionBuilder builder = Branch.sessionBuilder(activity);
                    builder.withCallback(branchInitListener);
                    builder.withData(intent != null ? intent.getData() : null);
                    builder.a();
                } else {
                    Branch.InitSessionBuilder builder = Branch.sessionBuilder(activity);
                    builder.withCallback(branchInitListener);
                    builder.b();
                }

            } catch (Exception e) {
                Logger2.logException(e);
            }
        });
    }
}
