/*
 * Runs the game's home screen: it checks that the shared game session survived, binds a
 * network-monitoring service, wires the header, play buttons, referral strip and auto-scrolling
 * banners, and pushes analytics events. Server replies arrive as Message objects on one static
 * Handler, which is also handed to GamePlayHelper; msg.what picks the branch and msg.obj carries
 * the reply text, which the branch turns into view updates, new screens or follow-up RequestSender
 * calls. Deep links from the launch intent are parked in pendingAction and run only through
 * runPostUpdateActions, once the update check allows it. checkExistingTable, fetchRejoinInfo and
 * connectToGameplayServer handle returning to an unfinished table or tournament, and the Misaria
 * callbacks drive an assistant prompt over the play-online button. Subclasses supply
 * setupDashboard and setupNavigation, both called from onCreate.
 */
package in.cyritro.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.MisariaAssistantException;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.xiaomi.mipush.sdk.MiPushClient;

import in.cyritro.core.helpdesk.TicketDetailsActivity;
import in.cyritro.core.interfaces.PlayingActivityState;
import in.cyritro.core.model.OnboardingSteps;
import in.cyritro.core.utils.GenericCTAHandler;
import in.cyritro.core.utils.NetworkStateService;
import in.cyritro.core.utils.PreferenceManagerApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MisariaRequest;
import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.AppLogger;
import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.AppInitializer;
import unnamed.AppUtils;
import unnamed.AlertDialogBuilder;
import unnamed.AssistantHelper;
import unnamed.BannerAdapter;
import unnamed.BannerResponse;
import unnamed.CallbackManager;
import unnamed.ClickTracker;
import unnamed.Clock;
import unnamed.ConfirmDialog;
import unnamed.ConfirmationSheet;
import unnamed.CtaData;
import unnamed.DebugLogger;
import unnamed.DialogFactory;
import unnamed.Disposable;
import unnamed.DisposableSingleObserver;
import unnamed.ExtraKeys;
import unnamed.FeatureFlags;
import unnamed.GaIdFetcher;
import unnamed.GamePlayHelper;
import unnamed.GoogleSignIn;
import unnamed.ImageLoader;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.LanguageUtils;
import unnamed.LoaderDialog;
import unnamed.Logger2;
import unnamed.LocalBroadcastManager;
import unnamed.MisariaInteraction;
import unnamed.NotificationData;
import unnamed.NudgeData;
import unnamed.NudgeListType;
import unnamed.NudgeRecords;
import unnamed.OnboardingConfig;
import unnamed.Analytics;
import unnamed.PromoDialog;
import unnamed.RateUsDialog;
import unnamed.RequestSender;
import unnamed.Schedulers;
import unnamed.ScreenUtils;
import unnamed.Single;
import unnamed.SocketListener;
import unnamed.ShareDialogListener;
import unnamed.SyncManager;
import unnamed.TabLayoutMediator;
import unnamed.ThreadPool;
import unnamed.TournamentJoinInfo;
import unnamed.UserResponse;
import unnamed.ViewCompat;
import unnamed.em;
import unnamed.i27;
import unnamed.od;
import unnamed.r00;

/**
 * Abstract base for the dashboard screens; it is its own click listener, Misaria assistant
 * listener and service connection, so every callback below runs on this instance and reads the
 * same fields.
 */
@Instrumented
public abstract class BaseDashboard extends AppUpdateActivity
        implements View.OnClickListener, MisariaAssistant.m,
        MisariaAssistant.k, ServiceConnection {
    /**
     * Static, so the two-minute app-usage throttle in the 2601 branch is shared by every dashboard
     * instance in the process; 0 means no sync has happened yet.
     */
    public static long lastUserFetchTime;
    /**
     * Static and shared by all instances: initHandler replaces it, onDestroy sets it to null, and
     * getUiHandler rebuilds it on demand, so code that may run after destruction reaches it
     * through getUiHandler or a null check.
     */
    public static Handler uiHandler;
    /**
     * Process-wide state shared with other screens: session data, game socket, error and info
     * flags, notification total and screen width are all read from here rather than kept on this
     * activity.
     */
    public final AppConfig2 appState = AppConfig2.getInstance();
    public ImageView settingsButton;
    public TextView tickerText;
    public ImageView howToPlayButton;
    public TextView userName;
    public Button walletButton;
    public RateUsDialog rateUsDialog;
    public Button classicHowToButton;
    public ImageView profileFrame;
    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds, used by onClick
     * to drop taps that come within one second.
     */
    public long lastClickTime = 0L;
    public TextView notificationCount;
    public ClickTracker analyticsHelper;
    public FrameLayout overlayLayout;
    /**
     * Countdown used by showUpdateDialog to skip a non-forced update prompt on the next five calls
     * after it was shown.
     */
    public int updateRetryCount = 0;
    public ImageView notificationButton;
    public ImageView playOnlineButton;
    public ImageView playWithFriendsButton;
    public Button timeBasedHowToButton;
    public ImageView removeReferralButton;
    public TextView claimReferralText;
    public ImageView walletIcon;
    // Action run once the update check has finished
    public Runnable pendingAction;
    public LoaderDialog loader;
    public ImageView profileImage;
    public ImageView extraImage;
    public CallbackManager callbackManager;
    public PowerManager.WakeLock wakeLock;
    /**
     * Set once in onCreate and passed to the tournament lobby as the GROUP_MODE extra by
     * openPlayOnline.
     */
    public boolean groupModeEnabled = false;
    public ConfirmDialog messageDialog;
    public RelativeLayout promoLayout;
    public Timer timer;
    public ViewPager2 bannerPager;
    public RelativeLayout bannerContainer;
    public TabLayout bannerTabs;
    /**
     * Written on a background thread by the 2739 branch and read on the main thread by
     * setupBanners, the banner runnable and onResume; a null value or empty list makes onResume
     * request banners again.
     */
    public BannerResponse bannerData;
    public Handler bannerHandler;
    public ConfirmDialog tncDialog;
    /**
     * Last code read by autoRedeemReferral; the 2723 branch reports it as code_used in the
     * referral success event.
     */
    public String referralCode;
    public ConstraintLayout referralLayout;
    public TextView referralTitle, referralSubtitle;
    public NetworkStateService networkService;
    private boolean serviceBound = false;
    public Disposable rejoinDisposable;
    /**
     * Volatile because it is set from delayed handler runnables and read in openPlayOnline, which
     * uses it to choose between the assistant and the plain play-online event.
     */
    public volatile boolean playOnlineTriggered = false;
    /**
     * Set in onCreate; when true, onCreate stopped before any view or handler was set up, and
     * onResume returns at once for the same reason.
     */
    public boolean processDeathHappened = false;
    public Disposable gaIdDisposable;
    public final ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public int getLayoutId() {
        return 2131558509;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The game session lives in the shared AppConfig2 state; if the helper, its session or the
        // session data is missing, the process was recreated without it, so the app is restarted
        // and everything after this block is skipped, leaving all view fields null.
        processDeathHappened = appState.gamePlayHelper == null || appState.gamePlayHelper.session == null ||
                appState.gamePlayHelper.session.getData() == null;
        if (processDeathHappened) {
            Logger2.logException(new Exception("Process Death happened"));
            AppUtils.restartApp(this, null);
            return;
        }

        // Binding is attempted only when no service reference is held yet; serviceBound records
        // the result of bindService, and networkService itself is filled in later by
        // onServiceConnected, not here.
        if (networkService == null)
            serviceBound = bindService(new Intent(this, NetworkStateService.class), this, Context.BIND_AUTO_CREATE);

        // An explicit GROUP_MODE extra wins over the saved preference even when its value is
        // false; the preference is read only when the extra is absent.
        if (getIntent().hasExtra(ExtraKeys.GROUP_MODE))
            groupModeEnabled = getIntent().getExtras().getBoolean(ExtraKeys.GROUP_MODE, false);
        else
            groupModeEnabled = PreferenceManagerApp.isGroupModeEnabled();


        // attachHandler goes through getUiHandler, which builds a handler if the static field is
        // still null; initHandler below then installs a fresh one, and onResume hands whichever
        // handler is current to GamePlayHelper again.
        attachHandler();

        analyticsHelper = new ClickTracker(this);
        if (FeatureFlags.INSTANCE.isAssistantSupported(this) && PreferenceManagerApp.isAssistantEnabled()) {

            AssistantHelper.init(getApplicationContext());

        }

        // Created off the main thread, so it may still be null when a result arrives;
        // onActivityResult forwards to it only when it is non-null.
        ThreadPool.background().execute(() -> {
            callbackManager = CallbackManager.a.a();
        });

        loader = new LoaderDialog(this);
        AppInitializer.INSTANCE.init();

        initHandler();

        // A sign-up launch carries its reply in the data extra. sendMessage only queues the
        // message, so the 2741 branch runs after onCreate returns, when initViews has filled every
        // view field it touches.
        if (getIntent().hasExtra("SignUp") && getUiHandler() != null) {
            Message message = new Message();
            message.what = 2741;
            message.obj = getIntent().getStringExtra("data");
            getUiHandler().sendMessage(message);


        }

        // initViews must come before any queued message is handled, because the handler branches,
        // refreshUserData and onClick use the view fields without null checks.
        initViews();

        setupNavigation();

        // Taken on every onCreate and held until releaseWakeLock in onDestroy or the ten-minute
        // timeout, whichever comes first.
        acquireWakeLock();

        ThreadPool.background().execute(PreferenceManagerApp::loadPreferences);

        checkInAppUpdate();
        setupDashboard();
        initGaId();
        // The CleverTap id, package name and current language are passed to the Firebase Analytics
        // instance on a background thread; requireNonNull throws inside that task, not on the main
        // thread, when no default CleverTap instance exists.
        ThreadPool.background().execute(() -> {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.b("ct_objectId", Objects.requireNonNull(CleverTapAPI.getDefaultInstance(this)).getCleverTapID());
            mFirebaseAnalytics.b("ct_packageName", "com.example.game");
            mFirebaseAnalytics.b("ct_language", LanguageUtils.getLanguage(this));
        });

        // events
        Map<String, Object> eventProperties = new HashMap<String, Object>();
        // Most events in this class carry uid, packageName and a date from Clock.now(); this
        // screen-view event is pushed once per onCreate that gets past the session check.
        eventProperties.put("uid", PreferenceManagerApp.getUserId());
        eventProperties.put("date", new Date(Clock.now()));
        eventProperties.put("packageName", "com.example.game");
        Analytics.getInstance().getCleverTap(this).pushEvent("EVENT_SCREEN_VIEW_HOME", eventProperties);
    }

    /**
     * Looks up the header, play, banner and referral views, makes this activity the click listener
     * for the views routed through onClick, and gives the referral close and claim views their own
     * lambdas. It ends by hiding the profile views until refreshUserData finds session data.
     */
    public void initViews() {
        notificationButton = findViewById(2131362499);
        notificationCount = findViewById(R.id.NotificationCount);
        howToPlayButton = findViewById(R.id.how_to_play_icon);
        promoLayout = findViewById(R.id.promo_layout);
        notificationButton.setOnClickListener(this);
        howToPlayButton.setOnClickListener(this);
        tickerText = findViewById(R.id.tickerText);
        profileFrame = findViewById(R.id.profileFrame);
        profileImage = findViewById(R.id.userImage);
        extraImage = findViewById(R.id.frame);
        profileImage.setOnClickListener(this);

        userName = findViewById(R.id.urNameTextView);
        walletButton = findViewById(R.id.walletBtn);
        walletIcon = findViewById(R.id.walletIcon);
        // Pixel size scaled from a 720-pixel-wide design through scaleForScreen: 28 becomes 42 on
        // a 1080-pixel-wide screen.
        userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleForScreen(28));
        userName.setTypeface(appState.typeface);
        userName.setSelected(true);

        classicHowToButton = findViewById(R.id.classicHowTo);
        timeBasedHowToButton = findViewById(R.id.timeBasedHowTo);

        timeBasedHowToButton.setOnClickListener(this);
        classicHowToButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);

        settingsButton = findViewById(2131362011);
        settingsButton.setOnClickListener(this);

        playOnlineButton = findViewById(R.id.play_online_btn);
        playOnlineButton.setOnClickListener(this);
        playWithFriendsButton = findViewById(R.id.playWithFriendsBtn);
        playWithFriendsButton.setOnClickListener(this);
        bannerContainer = findViewById(R.id.bannerContainer);
        bannerTabs = findViewById(R.id.bannerTabs);
        bannerPager = findViewById(R.id.bannerPager);
        overlayLayout = findViewById(R.id.overlayLayout);

        referralLayout = findViewById(R.id.referralLayout);
        referralTitle = findViewById(R.id.referralTitle);
        referralSubtitle = findViewById(R.id.referralSubtitle);
        claimReferralText = findViewById(R.id.claimReferralText);
        removeReferralButton = findViewById(R.id.closeReferral);
        // Does nothing when the application holds no user details. Otherwise it asks for
        // confirmation in a bottom sheet titled with the server's cancel-referral text, or a
        // string resource when that text is null or empty; the click event at the end is pushed
        // whether or not the sheet could be shown.
        removeReferralButton.setOnClickListener(v -> {
            ClickTracker.click();

            UserResponse serviceHolder = ((PreferenceManagerApp) getApplication()).userResponse;
            UserResponse.UserDetail userDetail = null;
            if (serviceHolder != null)
                userDetail = serviceHolder.getUserDetail();
            if (userDetail == null) {
                return;
            }

            String removeReferralTitle = userDetail.getReferralResponse().getCancelReferralInfo().getTitle();
            if (removeReferralTitle == null || removeReferralTitle.isEmpty()) {
                removeReferralTitle = getString(2131886175);
            }

            ConfirmationSheet sm = ConfirmationSheet.newInstance(removeReferralTitle);
            sm.setOnConfirm(() -> {
                // Persisting the removal makes updateReferralBanner keep the strip hidden on every
                // later resume and user-details reply, not only for this screen.
                PreferenceManagerApp.setReferralBannerRemoved(true);
                referralLayout.setVisibility(View.GONE);

                HashMap<String, Object> confirmRemoveData = new HashMap<String, Object>();
                confirmRemoveData.put("uid", PreferenceManagerApp.getUserId());
                confirmRemoveData.put("packageName", "com.example.game");
                confirmRemoveData.put("date", new Date(Clock.now()));
                confirmRemoveData.put("screenName", "dashboard");
                Analytics.getInstance().getCleverTap(this).pushEvent("EVENT_CONFIRM_REMOVE_REFERRAL", confirmRemoveData);

                return null;
            });
            sm.setOnCancel(() -> {
                HashMap<String, Object> cancelRemoveData = new HashMap<String, Object>();
                cancelRemoveData.put("uid", PreferenceManagerApp.getUserId());
                cancelRemoveData.put("packageName", "com.example.game");
                cancelRemoveData.put("date", new Date(Clock.now()));
                cancelRemoveData.put("screenName", "dashboard");
                Analytics.getInstance().getCleverTap(this).pushEvent("EVENT_CANCEL_REMOVE_REFERRAL", cancelRemoveData);

                return null;
            });

            // A failure to show the sheet is only logged; the click event below is still sent.
            try {
                sm.show(getSupportFragmentManager(), "ConfirmationBottomSheet");
            } catch (Exception e) {
                Logger2.logException(e);
            }

            HashMap<String, Object> clickRemoveData = new HashMap<String, Object>();
            clickRemoveData.put("uid", PreferenceManagerApp.getUserId());
            clickRemoveData.put("packageName", "com.example.game");
            clickRemoveData.put("date", new Date(Clock.now()));
            clickRemoveData.put("screenName", "dashboard");
            Analytics.getInstance().getCleverTap(this).pushEvent("EVENT_CLICK_REMOVE_REFERRAL", clickRemoveData);
        });

        // Opens the deposit screen with request code 102; onActivityResult reads isSuccess and
        // isReferralApplied from its result to decide whether to continue to the tournament lobby.
        claimReferralText.setOnClickListener(v -> {
            ClickTracker.click();

            Intent depositIntent = new Intent(this, DepositActivity.class);
            depositIntent.putExtra("initiated_from", "dashboard");
            launchActivityForResult(depositIntent, 102);

            HashMap<String, Object> claimTapData = new HashMap<String, Object>();
            claimTapData.put("uid", PreferenceManagerApp.getUserId());
            claimTapData.put("packageName", "com.example.game");
            claimTapData.put("date", new Date(Clock.now()));
            claimTapData.put("screenName", "dashboard");
            Analytics.getInstance().getCleverTap(this).pushEvent("EVENT_CLICK_CLAIM_REFERRAL", claimTapData);
        });

        hideProfileViews();
    }

    /**
     * Starts the ad-id fetch only when the app-level manager exists and has updateGAId set, with
     * appConfig.adjustGAIdTimeout as the timeout argument. The returned Disposable is kept so
     * onDestroy can stop a fetch that is still running.
     */
    public final void initGaId() {
        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
        if (applicationContext == null) {
            return;
        }

        if (applicationContext.manager != null && applicationContext.manager.updateGAId) {
            gaIdDisposable = GaIdFetcher.fetch(appConfig.adjustGAIdTimeout, this);
        }
    }

    /**
     * Empty or null text shows nothing. The callback handed to PromoDialog posts a 500 ms delayed
     * check that plays the play-online assistant prompt only when the assistant is active, its
     * speech data is ready and AppUtils allows it, the same checks scheduleMisariaPlayOnline
     * makes.
     */
    public final void showPromoDialog(String text, String imageUrl) {
        if (TextUtils.isEmpty(text))
            return;
        new PromoDialog(this, text, imageUrl, () -> uiHandler.postDelayed(() -> {
            AppLogger.debug("Dashboard", "run: " + BaseActivityCompat.assistantDataReady);
            if (isAssistantActive() && BaseActivityCompat.assistantDataReady && AppUtils.canShowAssistant(this)) {
                playOnlineTriggered = true;
                playMisariaInteraction("DASHBOARD_PLAY_ONLINE", 2131363219);
            }
        }, 500L));
    }

    /**
     * Rebuilds the handler when onDestroy or startup left the static field null; because the field
     * is static, it can also return a handler built by another dashboard instance.
     */
    public final Handler getUiHandler() {
        if (uiHandler == null) {
            initHandler();
        }
        return uiHandler;
    }

    /**
     * Installs the callback every reply passes through: msg.what picks one branch, msg.obj holds
     * the reply as text, and branches that reach the end return false, so the Handler's own
     * handleMessage also runs. The Handler is built on the calling thread's looper, which is the
     * main thread when called from onCreate.
     */
    public final void initHandler() {
        uiHandler = new Handler(msg -> {
            // Runs after sign-up data arrives: refreshes the header, registers push tokens, picks
            // at most one deep-link action, decides whether it can run yet, then asks for user
            // details, rejoin state and nudges.
            if (msg.what == 2741) {
                hideLoader();
                refreshUserData();

                // Attribution reporting and MiPush registration do network or disk work, so they
                // run on a background thread instead of delaying the handler.
                ThreadPool.background().execute(() -> {
                    syncAttribution();
                    registerMiPush();
                });

                // The token callback hops to a background thread. When task.s() is false it only
                // logs task.n(); otherwise a non-null task.o() is stored as the FCM token, passed
                // to CleverTap and Analytics, optionally synced through AnalyticsTracker behind a
                // feature flag, and sent to the server as FCM_TOKEN.
                FirebaseMessaging.f().h().b(task -> {
                            ThreadPool.background().execute(() -> {
                                if (!task.s()) {
                                    DebugLogger.log("FireBase",
                                            "getInstanceId failed -->" + task.n());
                                    return;
                                }
                                if (task.o() != null) {
                                    String token = task.o();
                                    DebugLogger.log("Dashboard", "Token MainActivity----> received");
                                    PreferenceManagerApp.setFcmToken(token);
                                    Analytics.getInstance().getCleverTap(this).pushFcmRegistrationId(token, true);
                                    Analytics.getInstance().registerPushToken(token, this);
                                    if (FeatureFlags.INSTANCE.isPushTokenSyncEnabled()) {
                                        AnalyticsTracker.setPushToken(token);
                                    }

                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("fcmToken", token);
                                        RequestSender.send(jsonObject, "FCM_TOKEN");
                                    } catch (JSONException e) {
                                        Logger2.logException(e);
                                    }
                                }
                            });
                        }
                );
                // Each of the four blocks from here on overwrites pendingAction, so when several
                // sources are present only the last one runs: onboarding beats notification, which
                // beats screenName, which beats shareCode.
                String shareCode = getIntent().getStringExtra("shareCode");
                if (!TextUtils.isEmpty(shareCode)) {
                    pendingAction = () -> {
                        Intent intent = new Intent(getApplicationContext(), PlayWithFriends.class);
                        intent.putExtra("shareCode", shareCode);
                        launchActivity(intent, false);
                    };
                }

                String screenName = getIntent().getStringExtra("screenName");
                if (!TextUtils.isEmpty(screenName)) {
                    pendingAction = () -> {
                        CtaData data = new CtaData();
                        data.setType(GenericCTAHandler.CTATypes.IN_APP.name());
                        data.setValue(screenName);
                        new GenericCTAHandler(this, data).handle();
                    };
                }
                // The notification extra is JSON parsed into NotificationData, and its type picks
                // the target: 1 tournament lobby with ltid, 2 wallet, 4 profile request, 3
                // referral, 6 ticket details with ticketId, 8 contest screen with share count, 10
                // daily challenge, 5 an external URL, 9 KYC. Other types do nothing, and any
                // exception, including a parse failure, is swallowed by the outer catch.
                if (getIntent().hasExtra("notification")) {
                    pendingAction = () -> {
                        try {
                            String json = getIntent().getStringExtra("notification");
                            NotificationData data = AppConfig.gson.l(json, NotificationData.class);
                            if (data.type == 1) {
                                Logger2.log("Starting ActivityTournamentLobby 03");
                                Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                                intent.putExtra("ltid", data.ltid);

                                launchActivity(intent, false);


                            } else if (data.type == 2) {
                                Intent intent = new Intent(this, WalletActivity.class);

                                launchActivity(intent, false);

                            } else if (data.type == 4) {
                                // With session data this sends the same MP profile request as a
                                // profile-icon tap; without it, GamePlayHelper is asked to connect
                                // instead.
                                if (appState.userSession.getData() != null && appState.userSession.getData()
                                        .length() > 0) {

                                    JSONObject jsonObject = new JSONObject();

                                    try {
                                        jsonObject.put("uidForProfile", PreferenceManagerApp.getUserId());

                                    } catch (JSONException e) {

                                        Logger2.logException(e);
                                    }
                                    showLoader(getResources().getString(2131886724));
                                    RequestSender.send(jsonObject, "MP");
                                } else {
                                    Logger2.log(
                                            "Calling socket connection from Dashboard on SP in " +
                                                    "Profile Check");
                                    appState.gamePlayHelper.connect(getString(2131886745));
                                }
                            } else if (data.type == 3) {
                                Intent intentReferral = new Intent(this, ActivityReferral.class);
                                intentReferral.putExtra("initiated_from", "notification_deeplink");
                                launchActivity(intentReferral, false);
                            } else if (data.type == 6) {
                                Intent intent = new Intent(this, TicketDetailsActivity.class);
                                intent.putExtra("ticketId", data.ticketId);
                                launchActivity(intent, false);
                            } else if (data.type == 8) {
                                Intent intent = new Intent(this, WhatsAppContestActivity.class);
                                intent.putExtra("whatsAppShareCount", data.whatsAppShareCount);
                                launchActivity(intent, false);
                            } else if (data.type == 10) {
                                Intent intentDailyChallenge =
                                        new Intent(this, DailyChallengeActivity.class);
                                launchActivity(intentDailyChallenge, false);
                            } else if (data.type == 5) {
                                try {
                                    // A URL that no installed app can open makes startActivity
                                    // throw; the inner catch logs it instead of letting the outer
                                    // catch discard it silently.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Logger2.logException(e);
                                }
                            } else if (data.type == 9) {
                                Intent intent = new Intent(this, KYCActivity.class);
                                launchActivity(intent, false);
                            }
                        } catch (Exception ignored) {
                        }
                    };
                }

                // When an onboarding config exists, its step after DASHBOARD is opened 500 ms
                // after the action runs, with the launch extras and scheduleMisariaPlayOnline
                // passed to navigateToStep; nothing is posted if uiHandler was cleared by then.
                OnboardingConfig manager =
                        ((PreferenceManagerApp) getApplication()).onboardingConfig;

                if (manager != null) {
                    pendingAction = () -> {
                        if (uiHandler != null) {

                            uiHandler.postDelayed(() -> {
                                manager.navigateToStep(this,
                                        manager.getNext(OnboardingSteps.DASHBOARD),
                                        getIntent().getExtras(),
                                        this::scheduleMisariaPlayOnline);
                            }, 500L);
                        }
                    };
                }

                // If the update reply was already handled and its versionCode is 10099 or lower,
                // the action runs now; if handled with a higher versionCode, nothing runs here; if
                // no reply is known yet, a loader is shown and the 2728 branch later runs the
                // action or shows the update dialog. Example: checked with versionCode 10100
                // leaves the action waiting.
                if (pendingAction != null) {
                    if (AppConfig.updateInfo.checked) {
                        if (10099 >= AppConfig.updateInfo.versionCode) {
                            runPostUpdateActions();
                        }
                    } else {
                        showLoader(getString(2131886189));
                    }
                }
                // Guests never request user details from the handler, here or in the 2730 branch.
                if (!PreferenceManagerApp.getLoginType().equals("guest"))
                    RequestSender.send(new JSONObject(), "GET_USER_DETAILS");

                // msg.obj is the sign-up reply itself; checkExistingTable reads its data object to
                // decide whether a table must be rejoined.
                checkExistingTable(msg.obj.toString());
                // The 2765 branch clears fetchNudges once it processes a non-empty list, so later
                // sign-up messages stop asking for nudges.
                if (AppConfig.fetchNudges) {
                    RequestSender.send(new JSONObject(), "GET_NUDGES");
                }
            } else if (msg.what == 2730) {
                if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                    RequestSender.send(new JSONObject(), "GET_USER_DETAILS");
                }
            } else if (msg.what == 2728) {
                try {
                    hideLoader();
                    JSONObject res = new JSONObject(msg.obj.toString());
                    if (res.optBoolean("success") && res.has("data")) {
                        JSONObject data = res.getJSONObject("data");
                        if (data.has("versionCode")) {
                            AppConfig.updateInfo.set(true, data.getInt(
                                    "versionCode"), data.getString("versionName"),
                                    data.optBoolean(
                                            "isAvailableOnPlayStore"),
                                    data.optBoolean(
                                            "isForceUpdate"),
                                    data.getString("ludoAppApkUrl"),
                                    data.getString("ludoSupremeAppUpdateUrl"),
                                    data.optString(
                                            "description"));
                            if (10099 < AppConfig.updateInfo.versionCode) {
                                showUpdateDialog();
                            } else {
                                runPostUpdateActions();
                            }
                        }
                    } else {
                        runPostUpdateActions();
                    }


                } catch (Exception e) {
                    Logger2.logException(e);
                    runPostUpdateActions();
                }
            } else if (msg.what == 2601) {
                try {
                    JsonObject res = JsonParser.d(msg.obj.toString()).e();
                    AppLogger.debug("Dashboard", "initHandler: user data " + res.toString());
                    UserResponse serviceHolder = AppConfig.gson.l(res.toString(), UserResponse.class);
                    if (serviceHolder.isSuccess()) {
                        PreferenceManagerApp applicationContext = (PreferenceManagerApp)
                                getApplicationContext();
                        applicationContext.userResponse = serviceHolder;

                        if (serviceHolder != null) {
                            userName.setText(serviceHolder.getUserDetail().getName());

                            walletButton.setText(AppUtils.formatCoins(serviceHolder.getUserDetail().getActualCoins() + serviceHolder.getUserDetail().getAddedCoins() + serviceHolder.getUserDetail().getBonusCoins(), AppUtils.isReviewMode(this)));
                            if (serviceHolder.getUserDetail().getPhone() != null && !serviceHolder.getUserDetail().getPhone().isEmpty()) {
                                HashMap<String, Object> eventProperties = new HashMap<String,
                                        Object>();
                                eventProperties.put(Analytics.KEY_PHONE,
                                        serviceHolder.getUserDetail().getPhone());
                                Analytics.getInstance().getCleverTap(this).pushProfile(eventProperties);
                            }
                        }


                        // App-usage sync runs at most once per 120000 ms across all dashboard
                        // instances, since lastUserFetchTime is static: a reply at time T syncs,
                        // one at T plus 60000 ms is skipped, one after T plus 120000 ms syncs
                        // again. It runs only when the server reports permission APPROVED.
                        if (applicationContext.userResponse != null &&
                                applicationContext.userResponse.getUserDetail() != null && (
                                lastUserFetchTime == 0L ||
                                        System.currentTimeMillis() > lastUserFetchTime + 120000L)) {
                            lastUserFetchTime = System.currentTimeMillis();
                            if (applicationContext.userResponse.getUserDetail().getAppUsagePermission().equals("APPROVED")) {
                                syncAppUsage(false);
                            }
                        }

                        // On a background thread, stores any bank-delink message as JSON in
                        // default SharedPreferences under bankAccountDeLinked, then sends the
                        // local userDetails-changed broadcast back on the main thread.
                        ThreadPool.background().execute(() -> {
                            if (applicationContext.userResponse != null &&
                                    applicationContext.userResponse.getUserDetail() != null &&
                                    applicationContext.userResponse.getUserDetail()
                                            .getBankDelinkMessage() != null) {

                                String messageBankDelink =
                                        AppConfig.gson.u(applicationContext.userResponse.getUserDetail().getBankDelinkMessage());

                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                                editor.putString("bankAccountDeLinked", messageBankDelink);
                                editor.apply();

                            }
                            ThreadPool.main().execute(() -> {
                                Intent intent = new Intent("userDetails-changed");
                                // Broadcast the intent
                                LocalBroadcastManager.b(this).d(intent);
                            });
                        });
                    } else {
                        Toast.makeText(this, "Error: " + serviceHolder.getError(), Toast.LENGTH_LONG).show();
                    }

                    // These checks run even when isSuccess was false, as long as the reply carries
                    // user details. With no detail at all, the else branch passes null, which
                    // updateReferralBanner treats as a reason to hide the strip.
                    if (serviceHolder != null && serviceHolder.getUserDetail() != null &&
                            serviceHolder.getUserDetail().isTncUpdatedSinceLastAcceptance()) {
                        showTncDialog();
                    }
                    if (serviceHolder != null && serviceHolder.getUserDetail() != null &&
                            serviceHolder.getUserDetail().getReferredBy() == null) {
                        autoRedeemReferral(serviceHolder.getUserDetail());
                    } else {
                        updateReferralBanner(serviceHolder.getUserDetail());
                    }

                    SyncManager.getInstance().sync();


                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(2131886622), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 70) {
                try {
                    JSONObject data = new JSONObject(msg.obj.toString());
                    showLoader(data.optString("message"));
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            } else if (msg.what == 71) {
                hideLoader();
            } else if (msg.what == 1063) {
                PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
                UserResponse serviceHolder = applicationContext.userResponse;
                if (serviceHolder != null)
                    walletButton.setText(AppUtils.formatCoins(serviceHolder.getUserDetail().getActualCoins() + applicationContext.userResponse.getUserDetail().getAddedCoins() + applicationContext.userResponse.getUserDetail().getBonusCoins(), AppUtils.isReviewMode(this)));
            } else if (msg.what == 1003) {
                if (appState.errorCode == 1005 || appState.errorCode == 257) {
                    Toast.makeText(this, TextUtils.isEmpty(appState.errorMessage) ? getString(2131886552) : appState.errorMessage,
                            Toast.LENGTH_LONG).show();
                    if (PreferenceManagerApp.getLoginType().equals("FB")) {
                        r00.a().d();
                    } else if (PreferenceManagerApp.getLoginType().equals("google")) {

                        GoogleSignIn.a(this, new GoogleSignInOptions.a(GoogleSignInOptions.p).a()).c();
                    }
                    Intent intent = new Intent(this, Activity_Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    launchActivity(intent, true);
                } else {
                    PreferenceManagerApp.setSessionActive(true);
                    checkExistingTable(msg.obj.toString());
                }
            } else if (msg.what == 2721) {
                try {
                    JsonObject resObj = JsonParser.d(msg.obj.toString()).e();
                    if (resObj != null && resObj.E("tickerText")) {
                        String ticker = resObj.C("tickerText").l();
                        if (!TextUtils.isEmpty(ticker)) {
                            tickerText.setText(Html.fromHtml(ticker));
                            tickerText.setSelected(true);
                        }
                    }
                } catch (JsonParseException e) {
                    Logger2.logException(e);
                }
            } else if (msg.what == 1052) {
                updateNotificationCount();
            } else if (msg.what == 1083) {
                refreshUserData();
            } else if (msg.what == 2723) {
                hideLoader();
                PreferenceManagerApp.setReferralCode(null);

                try {
                    JsonObject res = JsonParser.d(msg.obj.toString()).e();
                    if (res.C("success").a()) {
                        HashMap<String, Object> eventProperties = new HashMap<String, Object>();
                        eventProperties.put("uid", PreferenceManagerApp.getUserId());
                        eventProperties.put("code_used", referralCode);
                        eventProperties.put("date", new Date(Clock.now()));
                        eventProperties.put("packageName", "com.example.game");
                        Analytics.getInstance().getCleverTap(this).pushEvent(Analytics.getInstance().eventReferralSuccess,
                                eventProperties);

                        i27 referralSuccessEvent = new i27("REFERRAL_SUCCESSFUL");
                        referralSuccessEvent.h(this);

                        Toast.makeText(this, res.C("data").e().C("message").l(), Toast.LENGTH_LONG).show();
                        RequestSender.send(new JSONObject(), "NRC");

                        fetchUserDetails();
                    } else {
                        Toast.makeText(this, res.C("error").l(), Toast.LENGTH_LONG).show();
                        referralLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }

            } else if (msg.what == 1054) {
                hideLoader();
                Intent intent = new Intent(this, Activity_Notifications.class);

                intent.putExtra("data", msg.obj.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchActivity(intent, false);

            } else if (msg.what == 1004) {
                hideLoader();
                Intent intent = new Intent(this, ProfileActivity.class);

                intent.putExtra("data", msg.obj.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchActivity(intent, false);

            } else if (msg.what == 2739) {
                String res = msg.obj == null ? "{}" : msg.obj.toString();
                ThreadPool.background().execute(() -> {
                    try {
                        bannerData = AppConfig.gson.l(res, BannerResponse.class);
                        if (bannerData != null && bannerData.isSuccess()) {
                            if (!bannerData.getBanners().isEmpty() && !AppUtils.isReviewMode(this)) {
                                ThreadPool.main().execute(this::setupBanners);
                            }
                        }
                    } catch (JsonIOException e) {
                        Logger2.logException(e);
                    }
                });
            } else if (msg.what == 2750) {
                hideLoader();
                try {
                    JsonObject res = JsonParser.d(msg.obj.toString()).e();
                    if (res != null && res.E("success") && res.C("success").a()) {
                        tncDialog.dismiss();
                    } else {
                        Toast.makeText(this, getString(2131886835),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonParseException e) {
                    Logger2.logException(e);
                }
            } else if (msg.what == 2765) {
                try {

                    JsonObject resObj = JsonParser.d(msg.obj.toString()).e();
                    if (resObj.C("success").a()) {
                        if (resObj.E("nudges")) {
                            String data = resObj.C("nudges").d().toString();
                            Type nudgeListType = new NudgeListType(this).getType();
                            ArrayList<NudgeData> nudgeList = AppConfig.gson.m(data, nudgeListType);

                            if (nudgeList == null || nudgeList.size() == 0) {
                                AppLogger.debug("Dashboard", "Nudges Null or empty");
                                return false;
                            }

                            SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
                            String shownNudges = pref.getString("shownNudges", "");
                            ArrayList<String> displayedNudges = new ArrayList<>();

                            // With no stored record, every nudge is eligible. With a record but no
                            // list for this user, getRecord's null leaves every nudge
                            // eligible.
                            if (!shownNudges.isEmpty()) {
                                NudgeRecords nudgeRecords =
                                        AppConfig.gson.l(shownNudges, NudgeRecords.class);
                                if (nudgeRecords != null) {
                                    displayedNudges =
                                            nudgeRecords.getRecord(PreferenceManagerApp.getUserId());
                                }
                            }

                            for (NudgeData nd : nudgeList) {
                                // If we don't have this nudge on device then only show that
                                // Else NO OP
                                if (displayedNudges != null && displayedNudges.contains(nd.code)) {
                                    continue;
                                }
                                Intent intentNudge = new Intent(this, ActivityNudgeEvent.class);
                                intentNudge.putExtra("nudge", AppConfig.gson.u(nd));
                                launchActivity(intentNudge, false);
                                break;
                            }
                            AppConfig.fetchNudges = false;

                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }

            } else if (msg.what == 2767 || msg.what == 2768) {
                try {
                    JsonObject jsonObject = JsonParser.d(msg.obj.toString()).e();
                    if (jsonObject != null && jsonObject.C("success").a()) {
                        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();

                        if (applicationContext != null && applicationContext.userResponse != null && applicationContext.userResponse.getUserDetail() != null) {
                            applicationContext.userResponse.getUserDetail().setAppUsagePermission(jsonObject.C("status").l());
                            if (msg.what == 2768) {
                                RequestSender.send(new JSONObject(), "GET_USER_DETAILS");
                            }
                        }
                    }
                } catch (JsonParseException e) {
                    Logger2.logException(e);
                }

            }
            return false;
        });
    }

    /**
     * Subclass hook called once from onCreate, after views, navigation, the wake lock and the
     * in-app update check are set up and before initGaId.
     */
    public abstract void setupDashboard();

    /**
     * Registers with MiPush using two values from string resources, then passes the resulting
     * registration id to the default CleverTap instance; a missing CleverTap instance is only
     * logged. Called on a background thread from the 2741 branch, and any exception is logged.
     */
    public final void registerMiPush() {
        try {
            MiPushClient.registerPush(this, getString(2131887002),
                    getString(2131887003));
            String xiaomi_regid = MiPushClient.getRegId(this);
            if (CleverTapAPI.getDefaultInstance(this) != null) {
                CleverTapAPI.getDefaultInstance(this).pushXiaomiRegistrationId(xiaomi_regid, true);
            } else {
                AppLogger.error("Dashboard", "CleverTap is NULL");
                Logger2.log("RegisterMiPush - CleverTap is NULL");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Gives GamePlayHelper the current handler so its messages land in the branches of
     * initHandler.
     */
    public final void attachHandler() {
        GamePlayHelper.setHandler(getUiHandler());
    }

    /**
     * Reports the user id to the tracker, then sends any stored attribution as source, medium and
     * campaign. The stored string is split on %;%, so a%;%b gives source a, medium b and campaign
     * null, while a value made only of the separator splits to an empty array and sends nothing.
     */
    public final void syncAttribution() {
        Analytics.getInstance().getUserTracker().R0(PreferenceManagerApp.getUserId());
        try {
            if (PreferenceManagerApp.hasAdjustAttribution()) {

                String[] records = PreferenceManagerApp.getAdjustAttribution().split("%;%");
                if (records.length < 1) {
                    return;
                }
                String source = records.length > 0 ? records[0] : null;
                String medium = records.length > 1 ? records[1] : null;
                String campaign = records.length > 2 ? records[2] : null;

                JSONObject resObj = new JSONObject();

                resObj.put("source", source);
                resObj.put("medium", medium);
                resObj.put("campaign", campaign);

                RequestSender.send(resObj, "ADJUST_ATTRIBUTES");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Resizes the play buttons from the display height, then fills the header from the session and
     * cached user details, or, without session data, asks GamePlayHelper to connect instead.
     * Example: a 2000-pixel-tall display gives both play buttons height 450 and width 886; with
     * the large-icons flag, the view looked up by id gets 240 by 422.
     */
    public final void refreshUserData() {
        logDebug("set Userata ::: " + (appState.userSession.getData() != null));
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) playOnlineButton.getLayoutParams();
        lp.height = (int) (screenHeight * 0.225);
        lp.width = (int) (lp.height * 1.97);

        ConstraintLayout.LayoutParams lpFrame =
                (ConstraintLayout.LayoutParams) playWithFriendsButton.getLayoutParams();
        lpFrame.height = lp.height;
        lpFrame.width = (int) (lpFrame.height * 1.97);
        if (FeatureFlags.INSTANCE.isLargeDashboardIcons()) {
            ConstraintLayout.LayoutParams settings =
                    (ConstraintLayout.LayoutParams) findViewById(2131362516).getLayoutParams();
            settings.height = (int) (screenHeight * 0.12);
            settings.width = (int) (settings.height * 1.76);
        }


        // Session data present: the profile views are shown only if the frame is not already
        // visible, so repeated calls skip the visibility changes.
        if (appState.userSession.getData() != null && appState.userSession.getData().length() > 0) {
            if (profileFrame.getVisibility() != View.VISIBLE) {
                showProfileViews();
            }

            logDebug("set Userata ::: 1 " + (appState.userSession.getData() != null));
            logDebug("Profile picture =>>>> " + appState.profileImageUrl);

            String url = appState.profileImageUrl;
            logDebug("Profile picture =>>>> URL : " + url);
            imageLoader.load(BaseDashboard.this, url, profileImage, null);
            userName.setText(PreferenceManagerApp.getUserName());
            PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
            UserResponse serviceHolder = applicationContext.userResponse;

            if (serviceHolder != null && serviceHolder.getUserDetail() != null) {

                walletButton.setText(AppUtils.formatCoins(serviceHolder.getUserDetail().getActualCoins() + serviceHolder.getUserDetail().getAddedCoins() + serviceHolder.getUserDetail().getBonusCoins(), AppUtils.isReviewMode(this)));

                HashMap<String, Object> eventProperties = new HashMap<String, Object>();
                // Phone and referral code are pushed to the CleverTap profile as empty strings
                // when null, so the profile update is sent even for users without them.
                eventProperties.put(Analytics.KEY_PHONE,
                        serviceHolder.getUserDetail().getPhone() != null ?
                                serviceHolder.getUserDetail().getPhone() : "");
                eventProperties.put("rfc",
                        serviceHolder.getUserDetail().getReferralCode() != null ?
                                serviceHolder.getUserDetail().getReferralCode() : "");
                Analytics.getInstance().getCleverTap(this).pushProfile(eventProperties);
            }

            if (appState.notificationTotal > 0) {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(String.valueOf(appState.notificationTotal));
            } else {
                notificationCount.setVisibility(View.GONE);
            }
        } else {

            logDebug("set Userata ::: 2 " + (appState.userSession.getData() != null));
            // No session data yet, so the header stays hidden and a connection is requested
            // instead.
            Logger2.log("Calling socket connection from Dashboard when NNTF and Signup data is null");
            appState.gamePlayHelper.connect(getString(2131886745));
        }
        // Runs after showProfileViews, so the config has the last word on the how-to-play icon; a
        // missing appConfig hides it.
        if (appConfig != null) {
            if (howToPlayButton != null) {
                if (appConfig.howToPlayEnabled) {

                    howToPlayButton.setVisibility(View.VISIBLE);
                } else {
                    howToPlayButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (howToPlayButton != null)
                howToPlayButton.setVisibility(View.GONE);
        }

    }

    /**
     * The binder is the service's local binder, so the service object is taken directly;
     * monitoring is started on every connection.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        NetworkStateService.LocalBinder binder = (NetworkStateService.LocalBinder) service;
        networkService = binder.getService();
        networkService.startMonitoring();

    }

    /**
     * Called when the connection to the service is lost; the reference is dropped so no code uses
     * a service that is gone.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        networkService = null;
    }


    /**
     * Subclass hook called from onCreate right after initViews, before the wake lock and update
     * check.
     */
    public abstract void setupNavigation();

    /**
     * In review mode, as AppUtils.isReviewMode reports, the wallet, ticker, play-online,
     * how-to-play and promo views become INVISIBLE, which keeps their layout space, instead of
     * VISIBLE. Settings and notifications are shown in both modes.
     */
    public final void showProfileViews() {
        profileFrame.setVisibility(View.VISIBLE);
        profileImage.setVisibility(View.VISIBLE);
        extraImage.setVisibility(View.VISIBLE);
        userName.setVisibility(View.VISIBLE);
        if (AppUtils.isReviewMode(this)) {
            walletButton.setVisibility(View.INVISIBLE);
            walletIcon.setVisibility(View.INVISIBLE);
            tickerText.setVisibility(View.INVISIBLE);
            playOnlineButton.setVisibility(View.INVISIBLE);
            howToPlayButton.setVisibility(View.INVISIBLE);
            promoLayout.setVisibility(View.INVISIBLE);

        } else {
            walletButton.setVisibility(View.VISIBLE);
            walletIcon.setVisibility(View.VISIBLE);
            tickerText.setVisibility(View.VISIBLE);
            playOnlineButton.setVisibility(View.VISIBLE);
            howToPlayButton.setVisibility(View.VISIBLE);
            promoLayout.setVisibility(View.VISIBLE);

        }
        settingsButton.setVisibility(View.VISIBLE);
        notificationButton.setVisibility(View.VISIBLE);
        DebugLogger.log("Dashboard", "Data Print of Notification === > 333");
    }

    /**
     * Hides the header while no session data is known; the ticker, wallet icon, play buttons and
     * promo layout keep their current visibility.
     */
    public final void hideProfileViews() {
        profileFrame.setVisibility(View.INVISIBLE);
        profileImage.setVisibility(View.INVISIBLE);
        extraImage.setVisibility(View.INVISIBLE);
        userName.setVisibility(View.INVISIBLE);
        walletButton.setVisibility(View.INVISIBLE);

        howToPlayButton.setVisibility(View.INVISIBLE);
        notificationButton.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);
        DebugLogger.log("Dashboard", "Data Print of Notification === > 444");
    }

    /**
     * The partial wake lock is created once per instance and acquired with a ten-minute timeout
     * only when not already held, so repeated calls do not stack acquisitions. Any exception is
     * logged instead of stopping onCreate.
     */
    public final void acquireWakeLock() {

        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            if (powerManager != null && wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "Ludo_DB::WakelockTag");
                DebugLogger.log("Dashboard", "_WAKELOCK TAKING WAKELOCK");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                DebugLogger.log("Dashboard", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Builds the banner pager from bannerData, shows the container and starts the auto-scroll
     * loop; a null bannerData does nothing, and any exception is only logged.
     */
    public final void setupBanners() {
        try {
            if (bannerData == null) {
                return;
            }


            // Each page is shifted by -112 pixels times its offset from the current page, so a
            // neighbour at position 1 moves 112 pixels left; when ViewCompat.C reports 1 for the
            // pager, the shift is mirrored. The pager is found two parents above the page view.
            bannerPager.setPageTransformer((view, position) -> {
                ViewPager2 viewPager = (ViewPager2) view.getParent().getParent();
                float x = -112 * position;

                if (ViewCompat.C(viewPager) == 1) {
                    view.setTranslationX(-x);
                } else {
                    view.setTranslationX(x);
                }
            });
            // The offscreen limit equals the banner count, so every banner page stays built as the
            // pager scrolls.
            bannerPager.setOffscreenPageLimit(bannerData.getBanners().size());
            bannerContainer.setVisibility(View.VISIBLE);

            BannerAdapter bannerAdapter = new BannerAdapter(this, bannerData.getBanners());
            bannerPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            bannerPager.setAdapter(bannerAdapter);

            TabLayoutMediator mediator = new TabLayoutMediator(bannerTabs, bannerPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void a(TabLayout.g tab, int position) {

                }
            });
            mediator.a();

            // Advances one page and wraps from the last banner to the first, so with three banners
            // the order is 0, 1, 2, 0. It reposts itself with the manager's bannerScrollInterval,
            // or 5000 ms without a manager, and stops once onDestroy has cleared bannerHandler.
            Runnable runnable = new Runnable() {
                @Override
                public synchronized void run() {
                    if (bannerData == null) return;
                    int currentPos = bannerPager.getCurrentItem();
                    if (currentPos == bannerData.getBanners().size() - 1) {
                        currentPos = 0;
                    } else {
                        currentPos++;
                    }
                    bannerPager.setCurrentItem(currentPos);
                    if (bannerHandler != null)
                        bannerHandler.postDelayed(this,
                                ((PreferenceManagerApp) getApplicationContext()).manager != null ?
                                        ((PreferenceManagerApp) getApplicationContext()).manager.bannerScrollInterval : 5000L);
                }
            };
            // Only the first call creates the handler and schedules the loop; later calls rebuild
            // the adapter while the one scheduled runnable keeps running.
            if (bannerHandler == null) {
                bannerHandler = new Handler();
                bannerHandler.postDelayed(runnable,
                        ((PreferenceManagerApp) getApplicationContext()).manager != null ?
                                ((PreferenceManagerApp) getApplicationContext()).manager.bannerScrollInterval : 5000L);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Reads the data object of a reply and takes at most one recovery step: rejoin a normal table,
     * fetch tournament rejoin info, restart the dashboard when the game service is in the game
     * state with a live socket, or restart when a round-winner screen still has a shared handler.
     * A reply without a data object throws and is only logged.
     */
    public final void checkExistingTable(String response) {
        try {
            Logger2.log("Checking for Existing Table in Dashboard");

            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
            // Rejoin runs only when AppConfig.lastRejoinTime is more than 4000 ms in the past:
            // with now at 10000, a stored 5000 allows it and a stored 7000 does not. The gt field
            // is added only when a game token exists.
            if (jsonObject.has("rejoin") && jsonObject.getInt("rejoin") == 1 && AppConfig.lastRejoinTime < (Clock.now() - 4000L)) {
                synchronized (this) {
                    Logger2.log("Joining Existing Table");
                    TournamentJoinInfo tournamentInfo =
                            TournamentJoinInfo.factory.fromJson(jsonObject.getJSONObject("gameplayServer"));
                    JSONObject data = new JSONObject();
                    data.put("_id", PreferenceManagerApp.getUserId());
                    if (!TextUtils.isEmpty(appState.gameToken)) {
                        data.put("gt", appState.gameToken);
                    }
                    connectToGameplayServer("RJT", data, tournamentInfo);
                }

            } else if (jsonObject.optInt("rejoin_Mtt", 0) == 1) {
                Logger2.log("rejoin MTT");
                fetchRejoinInfo();

            } else if (GameplayService.Companion.getInstance() != null &&
                    appState.gameSocket != null &&
                    GameplayService.Companion.getActivityState() == PlayingActivityState.game) {
                logDebug("Redirecting user to Dashboard clearing task. Is handler Null? --> " + (PlayingScreen.sharedHandler == null && GameplayService.Companion.getInstance() == null) + " and CM active? --> " + (appState.gameSocket != null));
                appState.clearGameSession();
                AppUtils.restartDashboard(this);

            } else if (RoundWinnerActivity.getSharedHandler() != null) {
                Logger2.log("Redirecting user to dashboard because mtt tournament is over");
                AppUtils.restartDashboard(this);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Opens a fresh game socket to the server in tournamentInfo and, once it authenticates, either
     * sends event with data to the game server or opens the playing screen. An empty URL is logged
     * and nothing connects; ng_idx of -1 and an empty ng_ipx leave the socket's own values.
     */
    public final void connectToGameplayServer(String event, JSONObject data,
                                              TournamentJoinInfo tournamentInfo) {
        String url = tournamentInfo.getGamePlaySocketUrl();
        if (TextUtils.isEmpty(url)) {
            Logger2.logException(new Exception("Dashboard::CheckForExistingTable::Gameplay url empty"));
            return;
        }
        appState.createGameSocket(url);
        if (tournamentInfo.getNg_idx() != -1) {
            appState.gameSocket.ngIdx = tournamentInfo.getNg_idx();
        }
        if (!TextUtils.isEmpty(tournamentInfo.getNg_ipx())) {
            appState.gameSocket.ngIpx = tournamentInfo.getNg_ipx();
        }

        // The listener only logs failure and connection; all work waits for authentication, so
        // event and data are sent only on an authenticated socket.
        appState.gameSocket.listener = new SocketListener() {
            @Override
            public void onConnectionFailed() {
                Logger2.log("Connection Failed in Dashboard Screen");
            }

            @Override
            public void onConnected() {
                Logger2.log("Connection established in Dashboard Screen");
            }

            @Override
            public void onAuthenticated() {
                Logger2.log("Connection Authenticated in Dashboard Screen");
                try {
                    // With the gameplay service already in the game state, the event goes straight
                    // to the game server and no screen changes.
                    if (GameplayService.Companion.getInstance() != null &&
                            GameplayService.Companion.getActivityState() == PlayingActivityState.game) {
                        RequestSender.sendToGameServer(data, event);
                    } else {
                        // Any current activity except a Dashboard is finished first; arriving here
                        // from a winner screen is also reported through Logger2 as an exception.
                        Activity currentActivity = appState.gamePlayHelper.currentActivity;
                        if (currentActivity != null && !(currentActivity instanceof Dashboard)) {
                            if (currentActivity instanceof Activity_Winner) {
                                Logger2.logException(new Exception("moving to gameplay screen on rejoin " +
                                        "when user is already on winner declared"));
                            }
                            currentActivity.finish();
                        }
                        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
                        Bundle bundle = AppUtils.getGameplayBundle(BaseDashboard.this);

                        bundle.putString("en", event);
                        bundle.putString("data", !(data instanceof JSONObject) ?
                                data.toString() : JSONObjectInstrumentation.toString(data));
                        bundle.putString("gameServerUrl", url);
                        bundle.putInt("ngIdx", tournamentInfo.getNg_idx());
                        bundle.putString("ingIpx", tournamentInfo.getNg_ipx());
                        Logger2.log("Starting GamePlay with new Intent? " + (GameplayService.Companion.getInstance() == null));
                        // Without a running GameplayService a PlayingScreen is launched with the
                        // bundle; with one, the same bundle goes to the service handler as message
                        // 18.
                        if (GameplayService.Companion.getInstance() == null) {
                            Intent intent = new Intent(BaseDashboard.this, PlayingScreen.class);
                            intent.putExtras(bundle);
                            BaseDashboard.this.launchActivity(intent, false);
                        } else {
                            Message message = new Message();
                            message.what = 18;
                            message.setData(bundle);
                            GameplayService.getHandler().sendMessage(message);
                        }

                        // Clearing fetchNudges keeps a later sign-up message from requesting
                        // nudges once a game is being entered.
                        AppConfig.fetchNudges = false;
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        };
        appState.gameSocket.connect(getResources().getString(2131886454));
    }

    /**
     * Shown on back press: confirming disconnects the game helper, sets logoutRequested on the
     * shared state and calls finishAffinity; the negative button only dismisses the dialog.
     */
    public final void showExitDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this, 3);

        alertDialogBuilder.setTitle(getString(2131886400));
        alertDialogBuilder.setMessage(getString(2131886150));
        alertDialogBuilder.setNegativeButton(getResources().getString(2131886634), AlertDialogBuilder::dismiss);
        alertDialogBuilder.setPositiveButton(getResources().getString(2131887005),
                (dialog) -> {
                    dialog.dismiss();
                    try {
                        if (appState.gamePlayHelper.isConnected()) {
                            Logger2.log("Disconnecting Socket because closed the app");
                        }
                        appState.gamePlayHelper.disconnect();
                    } catch (Exception e) {
                        DebugLogger.log("Dashboard", e.toString());
                    }
                    appState.logoutRequested = true;
                    finishAffinity();
                });
        alertDialogBuilder.show();
    }

    /**
     * Dims the screen with overlayLayout at 0.7 alpha, calls ViewCompat.K0 on the play-online
     * button with 36 dp in pixels, calls AssistantHelper.onInteractionStart and
     * onAssistantInteraction, then asks MisariaAssistant to play idPair on viewId with the bright
     * click animation. If the assistant throws, the overlay is removed at once.
     */
    public void playMisariaInteraction(String idPair, int viewId) {
        overlayLayout.setVisibility(View.VISIBLE);
        overlayLayout.setBackgroundColor(getResources().getColor(in.juspay.hypersdk.R.color.black));
        overlayLayout.setAlpha(0.7f);
        ViewCompat.K0(playOnlineButton, ScreenUtils.dpToPx(36.0f, this));
        Logger2.log("Dashboard playMisariaInteraction: " + idPair);

        AssistantHelper.onInteractionStart();
        onAssistantInteraction();
        MisariaRequest.Builder builder = ((MisariaRequest.Builder) null).a();
        builder.d(idPair);
        builder.e(viewId);
        builder.b(MisariaAssistant.MisariaFingerAnim.ANIM_CLICK_BRIGHT);
        final MisariaRequest request = new MisariaRequest(builder);
        try {
            MisariaAssistant.Q0(request);
        } catch (MisariaAssistantException e) {
            Logger2.log("Misaria crashed in Dashboard");
            Logger2.logException(e);
            hideMisariaOverlay();
        }
    }

    /**
     * Undoes playMisariaInteraction: hides the overlay and calls ViewCompat.K0 on the play-online
     * button with 2 dp in pixels.
     */
    public final void hideMisariaOverlay() {
        overlayLayout.setVisibility(View.GONE);
        ViewCompat.K0(playOnlineButton, ScreenUtils.dpToPx(2.0f, this));
    }

    /**
     * Speech error: clears the shared assistantDataReady flag, which showPromoDialog and
     * scheduleMisariaPlayOnline require before prompting, and removes the overlay.
     */
    @Override
    public void w(MisariaInteraction interaction, Exception e) {
        Logger2.log(("Dashboard" + interaction.a() + " interaction speech error"));
        Logger2.logException(e);
        BaseActivityCompat.assistantDataReady = false;
        hideMisariaOverlay();
    }

    /**
     * Speech download error: same effect as a speech error, clearing assistantDataReady and
     * removing the overlay.
     */
    @Override
    public void a() {
        Logger2.log("DashboardSpeech download error");
        BaseActivityCompat.assistantDataReady = false;
        hideMisariaOverlay();
    }

    @Override
    public void e(MisariaInteraction interaction) {
        Logger2.log(("DashboardassistantSpeechStart " + interaction.a() + " interaction started"));
    }

    /**
     * Only the DASHBOARD_PLAY_ONLINE interaction reports its end to AssistantHelper; the overlay
     * stays until a play-online tap, onResume or an assistant error removes it.
     */
    @Override
    public void F(MisariaInteraction misariaInteraction) {
        if (misariaInteraction.a().equals("DASHBOARD_PLAY_ONLINE"))
            AssistantHelper.onInteractionEnd();
        Logger2.log("Dashboard assistantSpeechEnd: " + misariaInteraction.a());
    }

    /**
     * With the language unsupported, only the overlay is removed; assistantDataReady is left
     * unchanged.
     */
    @Override
    public void S() {
        Logger2.log("assistantLanguageNotSupported");
        hideMisariaOverlay();
    }

    @Override
    public void B(boolean playServicesAvailable) {

    }

    /**
     * Sets the assistant language to the app's current language, but only while the assistant is
     * active.
     */
    @Override
    public void c() {
        if (isAssistantActive()) {
            String language = LanguageUtils.getLanguage(this);
            Logger2.log("DashboardSetting misaria language:" + language);
            MisariaAssistant.Z0(language);

        }

        Logger2.log("Dashboard assistantAvailable: " + BaseActivityCompat.assistantDataReady);

    }

    /**
     * Sets the shared assistantDataReady flag, the condition both prompt schedulers check before
     * playing the play-online interaction.
     */
    @Override
    public void X(String name) {
        Logger2.log("Dashboard assistantSpeechDataDownloaded: " + name);
        BaseActivityCompat.assistantDataReady = true;
    }

    /**
     * Unlike the handler branches, sends GET_USER_DETAILS without a guest check; called after a
     * successful referral redeem.
     */
    public final void fetchUserDetails() {
        try {
            RequestSender.send(new JSONObject(), "GET_USER_DETAILS");
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Called from onResume and the 2601 branch; synchronized so the check of the stored code and
     * the redeem request are made by one caller at a time. It redeems only for a user with no
     * referrer and a non-empty stored code.
     */
    public final synchronized void autoRedeemReferral(UserResponse.UserDetail userDetail) {
        referralCode = PreferenceManagerApp.getReferralCode();
        if ((userDetail.getReferredBy() == null) && referralCode != null && !referralCode.isEmpty()) {
            redeemReferralCode(referralCode);
        }
    }

    /**
     * Shows a loader, then sends REDEEM_REFERRAL_CODE; the 2723 branch hides the loader and clears
     * the stored code.
     */
    public final void redeemReferralCode(String referralCode) {
        AppLogger.debug("Dashboard", "redeemReferralCode: " + referralCode);
        try {
            JSONObject data = new JSONObject();
            data.put("referralCode", referralCode);
            showLoader(getResources().getString(2131886750));
            RequestSender.send(data, "REDEEM_REFERRAL_CODE");
        } catch (Exception e) {

            Logger2.logException(e);
        }
    }

    /**
     * Shows only while this activity is not finishing and GamePlayHelper reports a BaseDashboard
     * as the current activity, so a reply arriving while another screen is on top shows nothing
     * here. The loader is recreated if onDestroy cleared it. Formatting with %s shows the message
     * verbatim, even with percent signs, and a null message as the text null.
     */
    public final void showLoader(String message) {
        AppLogger.error("Dashboard", "GlobalLoaderSHOW:" + "  loader :: " + loader);
        try {
            if (loader == null) {
                loader = new LoaderDialog(this);
            }
            if (!isFinishing() && appState.gamePlayHelper.currentActivity instanceof BaseDashboard) {
                loader.showMessage(String.format("%s", message));
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }

    }

    /**
     * Any open message dialog is closed first, so at most one exists; display runs before
     * setContent, and only the positive button, labelled ok, closes it.
     */
    public void showErrorDialog(String title, String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.close();
        }

        messageDialog = new ConfirmDialog(this, new ShareDialogListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {
                ClickTracker.click();
                messageDialog.close();
            }
        });
        messageDialog.display();

        messageDialog.setContent(message, title,
                "ok",
                null);
    }

    /**
     * The badge shows the shared notification total and is hidden for zero or below.
     */
    public final void updateNotificationCount() {
        AppLogger.debug("Dashboard", "updateNotificationCount: Updating notifications count " + appState.notificationTotal);
        if (appState.notificationTotal > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(String.valueOf(appState.notificationTotal));
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a loader when none exists so hide always has a target; hide is called with 0.
     */
    public final void hideLoader() {

        try {
            AppLogger.error("Dashboard", "GlobalLoaderSHOW:" + " loaderFinish from activity :: ");
            if (loader == null) {
                loader = new LoaderDialog(this);
            }
            if (loader != null) {
                loader.hide(0);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks within 1000 ms of the last accepted click are dropped for all views: accepted at
        // 5000, a tap at 5800 is ignored and one at 6000 is handled; ignored taps do not move the
        // window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent;
        if (v == settingsButton) {
            ClickTracker.click();

            intent = new Intent(this, Activity_Dashboard_Setting.class);
            intent.putExtra("initiated_from", "dashboard");
            launchActivity(intent, false);

        } else if (v == notificationButton) {
            ClickTracker.click();
            // Online with session data sends NRD behind a loader; offline shows an error dialog;
            // the click event is pushed in every case.
            if (PreferenceManagerApp.isInternetAvailable()) {
                if (appState.userSession.getData() != null && appState.userSession.getData().length() > 0) {
                    showLoader(getResources().getString(2131886724));
                    RequestSender.send(new JSONObject(), "NRD");
                }
            } else {
                showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
            }
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            eventProperties.put("un", PreferenceManagerApp.getUserName());
            eventProperties.put("uid", PreferenceManagerApp.getUserId());
            eventProperties.put("packageName", "com.example.game");
            Analytics.getInstance().getCleverTap(getApplicationContext()).pushEvent(Analytics.getInstance().eventNotificationClick,
                    eventProperties);

        } else if (v == howToPlayButton) {
            ClickTracker.click();

            intent = new Intent(this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", true);
            launchActivity(intent, false);
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            eventProperties.put("uid", PreferenceManagerApp.getUserId());
            eventProperties.put("packageName", "com.example.game");
            eventProperties.put("date", new Date(Clock.now()));
            Analytics.getInstance().getCleverTap(getApplicationContext()).pushEvent(Analytics.getInstance().eventHowToPlay,
                    eventProperties);
        } else if (v == profileImage) {
            ClickTracker.click();

            // Guests are logged out through GamePlayHelper instead of seeing a profile; logged-in
            // users without session data get a connect request.
            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                if (PreferenceManagerApp.isInternetAvailable()) {
                    if (appState.userSession.getData() != null && appState.userSession.getData().length() > 0) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("uidForProfile", PreferenceManagerApp.getUserId());
                        } catch (JSONException e) {
                            Logger2.logException(e);
                        }
                        showLoader(getResources().getString(2131886724));
                        RequestSender.send(data, "MP");
                    } else {
                        Logger2.log("Calling socket connection from Dashboard on Profile Click");
                        appState.gamePlayHelper.connect(getString(2131886745));
                    }

                } else {
                    showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
                }
            } else {
                Logger2.log("Clicked on Profile and user was not logged in so logout triggered from Dashboard");
                appState.gamePlayHelper.logout();
            }
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            eventProperties.put("uid", PreferenceManagerApp.getUserId());
            eventProperties.put("packageName", "com.example.game");
            eventProperties.put("date", new Date(Clock.now()));
            eventProperties.put("initiated_from", "dashboard");
            Analytics.getInstance().getCleverTap(this).pushEvent(Analytics.getInstance().eventProfileClick,
                    eventProperties);

        } else if (v == walletButton) {

            ClickTracker.click();

            // Same gate as the profile icon: guests are logged out, offline users see an error
            // dialog, and without session data a connection is requested instead of opening the
            // wallet.
            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                if (PreferenceManagerApp.isInternetAvailable()) {
                    if (appState.userSession.getData() != null && appState.userSession.getData().length() > 0) {
                        intent = new Intent(this, WalletActivity.class);
                        intent.putExtra("initiated_from", "dashboard");

                        launchActivity(intent, false);
                    } else {
                        Logger2.log("Calling socket connection from Dashboard on Wallet Check");
                        appState.gamePlayHelper.connect(getString(2131886745));
                    }
                } else {
                    showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
                }
            } else {
                Logger2.log("Clicked on Wallet and user was not logged in so logout triggered from Dashboard");
                appState.gamePlayHelper.logout();
            }
        } else if (v == playOnlineButton) {
            // An active assistant prompt is cleared before the tap is handled, so the overlay does
            // not stay over the next screen.
            if (isAssistantActive())
                hideMisariaOverlay();
            ClickTracker.click();

            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                openPlayOnline();
            } else {
                Logger2.log("Clicked on Play Online and user was not logged in so logout triggered from Dashboard");
                appState.gamePlayHelper.logout();
            }
        } else if (v == playWithFriendsButton) {
            ClickTracker.click();

            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                openPlayWithFriends();
            } else {
                Logger2.log("Clicked on PWF and user was not logged in so logout triggered from Dashboard");
                appState.gamePlayHelper.logout();
            }
        } else if (v == classicHowToButton) {
            ClickTracker.click();

            intent = new Intent(this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", true);
            launchActivity(intent, false);
        } else if (v == timeBasedHowToButton) {
            ClickTracker.click();

            intent = new Intent(this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", false);
            launchActivity(intent, false);
        }


    }

    /**
     * Opens a private table screen only when online, the helper's socket is connected and session
     * data exists; without the connection or session data it asks to connect instead, and offline
     * it shows an error dialog.
     */
    public final void openPlayWithFriends() {
        if (PreferenceManagerApp.isInternetAvailable()) {
            Logger2.log("Clicked on PWF");
            if (appState.gamePlayHelper.isConnected()) {
                Logger2.log("Clicked on PWF and Socket Connected");
                if (appState.userSession.getData() != null && appState.userSession.getData().length() > 0) {
                    Logger2.log("Clicked on PWF and Opening Activity");
                    Intent wtf = new Intent(getApplicationContext(), PlayWithFriends.class);
                    wtf.putExtra("isPrivateTable", true);
                    wtf.putExtra("isGroupMode", false);
                    wtf.putExtra("isLudoMode", true);

                    launchActivity(wtf, false);


                    // events
                    Map<String, Object> eventProperties = new HashMap<String, Object>();
                    eventProperties.put("uid", PreferenceManagerApp.getUserId());
                    eventProperties.put("packageName", "com.example.game");
                    eventProperties.put("date", new Date(Clock.now()));
                    Analytics.getInstance().getCleverTap(this).pushEvent(Analytics.getInstance().eventPlayWithFriends,
                            eventProperties);
                } else {
                    Logger2.log("Calling socket connection from Dashboard on PWF Click and Signup Data null");
                    appState.gamePlayHelper.connect(getString(2131886745));
                }
            } else {
                Logger2.log("Calling socket connection from Dashboard on PWF Check");
                appState.gamePlayHelper.connect(getString(2131886745));
            }
        } else {
            showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
        }
    }

    /**
     * Posts a 500 ms delayed check that plays the play-online prompt only when the assistant is
     * active, its speech data is ready and AppUtils allows it; setting playOnlineTriggered makes
     * openPlayOnline push the assistant event. Nothing is posted while uiHandler is null.
     */
    public final void scheduleMisariaPlayOnline() {
        if (uiHandler != null)
            uiHandler.postDelayed(() -> {
                try {
                    Log.d("Dashboard", "run: " + BaseActivityCompat.assistantDataReady);
                    if (isAssistantActive() && BaseActivityCompat.assistantDataReady && AppUtils.canShowAssistant(this)) {
                        playOnlineTriggered = true;
                        playMisariaInteraction("DASHBOARD_PLAY_ONLINE", 2131363219);
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }, 500L);
    }

    /**
     * Same gates as openPlayWithFriends; on success opens the tournament lobby with the group-mode
     * flag chosen in onCreate.
     */
    public final void openPlayOnline() {
        if (PreferenceManagerApp.isInternetAvailable()) {
            Logger2.log("Clicked on Play Online");
            if (appState.gamePlayHelper.isConnected()) {
                Logger2.log("Clicked on Play Online and socket is Connected");
                if (appState.userSession.getData() != null && appState.userSession.getData().length() > 0) {
                    Logger2.log("Clicked on Play Online and Opening Activity");
                    Logger2.log("Starting ActivityTournamentLobby 04");
                    Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                    intent.putExtra("isLudoMode", true);
                    intent.putExtra(ExtraKeys.GROUP_MODE, groupModeEnabled);
                    launchActivity(intent, false);


                    // events
                    Map<String, Object> eventProperties = new HashMap<String, Object>();
                    eventProperties.put("uid", PreferenceManagerApp.getUserId());
                    eventProperties.put("packageName", "com.example.game");
                    eventProperties.put("date", new Date(Clock.now()));
                    // The event name depends on whether an assistant prompt was played on this
                    // instance.
                    if (playOnlineTriggered) {
                        Analytics.getInstance().getCleverTap(getApplicationContext()).pushEvent(Analytics.getInstance().eventAssistantPlayOnline,
                                eventProperties);
                    } else {

                        Analytics.getInstance().getCleverTap(
                                getApplicationContext()).pushEvent(Analytics.getInstance().eventPlayOnline,
                                eventProperties);
                    }
                } else {
                    Logger2.log("Calling socket connection from Dashboard on PWF Click and Signup Data null");
                    appState.gamePlayHelper.connect(getString(2131886745));
                }
            } else {
                Logger2.log("Calling socket connection from Dashboard on Play Online Check");
                appState.gamePlayHelper.connect(getString(2131886745));
            }
        } else {
            showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Shown only for a server versionCode above 10099 and only if no UpdateDialog fragment is
     * present. A forced update always shows. Otherwise the counter, starting at 0, lets the first
     * call show and then skips the next five: counts 5, 4, 3, 2, 1 each skip, and the seventh call
     * shows again.
     */
    public final void showUpdateDialog() {
        if (10099 < AppConfig.updateInfo.versionCode) {
            if (getSupportFragmentManager().j0("UpdateDialog") == null) {
                if (AppConfig.updateInfo.forceUpdate) {
                    updateRetryCount = 5;
                } else if (updateRetryCount > 0) {
                    updateRetryCount--;
                    return;
                }
                updateRetryCount = 5;
                od updateDialog = DialogFactory.createUpdateDialog();
                try {
                    updateDialog.show(getSupportFragmentManager(), "UpdateDialog");
                } catch (Exception e) {
                    Logger2.logException(e);
                }

            }
        }
    }

    /**
     * Called on every resume: before any update reply is known it sends CHECK_FOR_UPDATE, answered
     * in the 2728 branch; afterwards it only re-evaluates the throttled dialog.
     */
    public final void checkForUpdate2() {
        if (AppConfig.updateInfo.checked) {
            showUpdateDialog();
        } else {
            RequestSender.send(new JSONObject(), "CHECK_FOR_UPDATE");
        }
    }

    /**
     * A rated user is recorded on the positive button so onResume stops offering the dialog; the
     * store app link is tried first, and the web page is opened when no app handles it.
     */
    public final void showRateDialog() {
        if (rateUsDialog != null && rateUsDialog.isShowing()) {
            rateUsDialog.close();
        }
        rateUsDialog = new RateUsDialog(this, new ShareDialogListener() {
            @Override
            public void onNegativeClick() {
                ClickTracker.click();
                rateUsDialog.close();
            }

            @Override
            public void onPositiveClick() {
                ClickTracker.click();
                rateUsDialog.close();
                PreferenceManagerApp.setRated(true);
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id" +
                            "=" +
                            "" +
                            appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                            ".com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        rateUsDialog.display();
        rateUsDialog.setContent("Rate US",
                "if you love our game,please take a moment to Rate it in the Play Store.");
    }

    /**
     * A promo message in a new intent shows the promo dialog with an image URL taken from a string
     * resource; an intent without one changes nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String text = intent.getStringExtra(ExtraKeys.PROMO_MESSAGE);
        if (text != null && !text.isEmpty()) {
            showPromoDialog(text, getString(2131886762));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (processDeathHappened) {
            return;
        }
        GamePlayHelper.setHandler(getUiHandler());
        Clock.syncTime(this, false);
        if (analyticsHelper == null) {
            analyticsHelper = new ClickTracker(this);
        }


        if (bannerData == null || bannerData.getBanners() == null ||
                bannerData.getBanners().size() == 0) {

            RequestSender.send(new JSONObject(), "GET_BANNERS");
        }

        if (tickerText != null && TextUtils.isEmpty(tickerText.getText().toString())) {
            RequestSender.send(new JSONObject(), "TICKER");
        }
        // The rate dialog appears when the shared retry count reaches maxRetries and the user has
        // not rated, and the count is reset; a maxRetries of 0 turns this off. Example: max 3 with
        // count 3 shows it and sets the count to 0.
        int maxRetryLimit = appState.maxRetries;
        if (maxRetryLimit != 0 && ((appState.retryCount >= maxRetryLimit) &&
                !PreferenceManagerApp.isRated())) {
            showRateDialog();
            appState.retryCount = 0;
        }
        // A pending info dialog wins over a pending error; the error is shown only when errorCode
        // is not -1, and errorPending is cleared only then.
        if (appState.infoPending) {
            appState.infoPending = false;
            if (appState.infoFlag) {
                appState.infoFlag = false;
                showErrorDialog(getString(2131886426),
                        getString(2131886176));
            } else {
                showErrorDialog(getString(2131887008), getString(2131886895));
            }
        } else if (appState.errorPending) {
            if (appState.errorCode != -1) {
                RequestSender.send(new JSONObject(), "NRC");
                appState.errorPending = false;
                showErrorDialog(appState.errorMessage, getString(2131886393));
                appState.errorCode = -1;
            }
        }

        // The header and update check are refreshed on every resume, not only after onCreate.
        refreshUserData();
        checkForUpdate2();

        AppLogger.debug("Dashboard", "onResume: ");
        overlayLayout.setVisibility(View.GONE);
        // The assistant is set up again on each resume while active.
        if (isAssistantActive()) {
            MisariaAssistant.o1(this, 0, 0, 0, 0, this, null);
            MisariaAssistant.Y0(this);
        }

        // Uses the cached user details on every resume: no referrer means a stored code is tried,
        // otherwise the referral strip is updated.
        UserResponse serviceHolder =
                ((PreferenceManagerApp) getApplication()).userResponse;

        if (serviceHolder != null && serviceHolder.getUserDetail() != null) {

            UserResponse.UserDetail userDetail = serviceHolder.getUserDetail();

            if (userDetail.getReferredBy() == null) {
                autoRedeemReferral(userDetail);
            } else {
                updateReferralBanner(userDetail);
            }
        }
    }

    /**
     * Shown only when the user has not removed it, the detail reports a first deposit and a
     * referrer exists. A missing referral response or info label throws NullPointerException,
     * which is caught, so the title falls back to a string resource and the subtitle row is
     * hidden.
     */
    public final void updateReferralBanner(UserResponse.UserDetail userDetail) {
        boolean shouldShow =
                !PreferenceManagerApp.isReferralBannerRemoved() && (userDetail != null && userDetail.isFirstDeposit() &&
                        userDetail.getReferredBy() != null);
        if (shouldShow) {
            String title = null;
            String subTitle = null;

            try {
                title = userDetail.getReferralResponse().getInfoLabel().getTitle();
            } catch (NullPointerException ignore) {

            }

            if (TextUtils.isEmpty(title)) {
                title = getString(2131887013);
            }

            try {
                subTitle = userDetail.getReferralResponse().getInfoLabel().getSubTitle();
            } catch (NullPointerException ignore) {

            }

            referralTitle.setText(title);
            if (!TextUtils.isEmpty(subTitle)) {
                referralSubtitle.setVisibility(View.VISIBLE);
                referralSubtitle.setText(subTitle);
            } else {
                referralSubtitle.setVisibility(View.GONE);
            }
            referralLayout.setVisibility(View.VISIBLE);
        } else {
            referralLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scales a size from a 720-pixel-wide design to the shared screen width; multiplying before
     * the integer division truncates only once, so 28 on a 1080-pixel screen gives 42.
     */
    public final int scaleForScreen(int val) {
        return val * appState.screenWidth / 720;
    }

    /**
     * Builds the TnC prompt text with the first occurrence of the second string inside the first
     * underlined and coloured. Accepting shows a loader and sends ACCEPT_TNC, answered in the 2750
     * branch; declining shows an alert with its own dismiss button.
     */
    public final void showTncDialog() {
        String tncText = getResources().getString(2131886900);
        String redPart = getResources().getString(2131886902);
        int start = tncText.indexOf(redPart);
        SpannableString ss = new SpannableString(tncText);
        ss.setSpan(new UnderlineSpan(), start, start + redPart.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(2131099867)), start,
                start + redPart.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tncDialog = new ConfirmDialog(this,
                new ShareDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        showLoader(getString(2131886724));
                        RequestSender.send(new JSONObject(), "ACCEPT_TNC");

                    }

                    @Override
                    public void onNegativeClick() {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(BaseDashboard.this, 3);

                        alertDialogBuilder.setHeading(getResources().getString(2131886354));
                        alertDialogBuilder.setMessage(getResources().getString(2131886901));
                        alertDialogBuilder.setPositiveButton(getResources().getString(2131886354), (dialog) -> dialog.dismiss());
                        alertDialogBuilder.show();

                    }
                });
        tncDialog.show();
        // The link callback opens the manager's tnc URL; any failure to parse or open it is
        // ignored.
        tncDialog.setTncContent(2131231350, "", ss,
                getResources().getString(2131886131),
                getResources().getString(2131886333),
                () -> {
                    String tncUrl = ((PreferenceManagerApp) getApplicationContext()).manager.tnc;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tncUrl));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
        );
    }

    /**
     * The static uiHandler is cleared both before and after super.onDestroy, which affects every
     * instance; getUiHandler rebuilds it on demand.
     */
    @Override
    public void onDestroy() {
        // Unbinding is keyed on whether bindService succeeded in onCreate.
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        uiHandler = null;
        releaseWakeLock();
        try {
            if (loader != null) {
                loader.destroy();
                loader = null;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        try {
            new Thread(() -> em.d(this).b()).start();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        try {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Cancels every notification this app has posted when the dashboard is destroyed.
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // The rejoin observer and the ad-id fetch are disposed so their callbacks do not run after
        // destruction; the banner loop is stopped by removing all callbacks and clearing
        // bannerHandler, which the banner runnable checks.
        if ((rejoinDisposable != null) && (!rejoinDisposable.isDisposed())) {
            rejoinDisposable.dispose();
            rejoinDisposable = null;
        }
        if ((gaIdDisposable != null) && (!gaIdDisposable.isDisposed())) {
            gaIdDisposable.dispose();
        }
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler = null;
        }

        super.onDestroy();
        uiHandler = null;
    }

    /**
     * Releases only a lock that is still held, so a lock whose ten-minute timeout already expired
     * is skipped; exceptions are logged.
     */
    public final void releaseWakeLock() {
        try {
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
                DebugLogger.log("Dashboard", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Runs the queued deep-link action once and clears it, so a second update reply cannot repeat
     * it; it also requests the daily challenge when enabled. Called from the 2741 and 2728
     * branches.
     */
    public void runPostUpdateActions() {
        Logger2.log("executing code after update check");
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
        if (appConfig != null && appConfig.isDailyChallengeEnabled) {
            RequestSender.send(new JSONObject(), "GET_DAILY_CHALLENGE");
        }
    }

    /**
     * Asks ApiClient for tournament rejoin info and either opens the round-winner screen or
     * connects to the gameplay server with JOIN_MT_TOURNAMENT_TABLE and the mttid. A reply without
     * a data object does nothing.
     */
    public final void fetchRejoinInfo() {
        Single single = Single.e(ApiClient::fetchMttRejoinInfo)
                .n(Schedulers.b());
        DisposableSingleObserver<JsonObject> observer = new DisposableSingleObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                try {
                    JSONObject rejoinInfoData = new JSONObject(jsonObject.toString());
                    JSONObject data = rejoinInfoData.optJSONObject("data");

                    if (data == null) {
                        return;
                    }

                    JSONObject rejoinObject = data.optJSONObject("rejoinInfo");

                    // A missing rejoinInfo, isJoinable false or a missing gameplayServer all lead
                    // to the round-winner screen with the full reply as data.
                    if (rejoinObject == null || !rejoinObject.optBoolean("isJoinable")) {
                        openRoundWinnerActivity(rejoinInfoData);
                    } else {
                        JSONObject gameplayInfo = rejoinObject.optJSONObject(
                                "gameplayServer");
                        if (gameplayInfo == null) {
                            openRoundWinnerActivity(rejoinInfoData);
                        } else {
                            TournamentJoinInfo tournamentInfo =
                                    TournamentJoinInfo.factory.fromJson(gameplayInfo);
                            JSONObject data1 = new JSONObject();
                            data1.put("mttid", rejoinObject.optLong("mttid"));
                            Logger2.log("Join Existing MTT table");
                            connectToGameplayServer("JOIN_MT_TOURNAMENT_TABLE", data1,
                                    tournamentInfo);
                        }
                    }
                } catch (JSONException e) {
                    Logger2.logException(e);
                }

                if (rejoinDisposable != null && !rejoinDisposable.isDisposed()) {
                    rejoinDisposable.dispose();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.log(e.getMessage());

                if (rejoinDisposable != null && !rejoinDisposable.isDisposed()) {
                    rejoinDisposable.dispose();
                }
            }
        };
        single.o(observer);
        // Kept so onDestroy can dispose of a request still in flight; the observer also disposes
        // of itself after success or error.
        rejoinDisposable = (Disposable) observer;
    }

    /**
     * Does nothing when the current activity is already a round-winner screen. A different
     * non-Dashboard activity is finished; otherwise, when the gameplay service has a handler, it
     * is sent message 147852. The full reply is passed as data.
     */
    public final synchronized void openRoundWinnerActivity(JSONObject data) {
        Activity currentActivity = appState.gamePlayHelper.currentActivity;
        if (currentActivity instanceof RoundWinnerActivity) {
            Logger2.log("Already on round winner so not navigating to round winner");
            return;
        }
        if (currentActivity != null && (!(currentActivity instanceof Dashboard))) {
            currentActivity.finish();
        } else {
            if (GameplayService.getHandler() != null) {
                Message message = new Message();
                AppLogger.debug("LUDO_LOGS", "Finish_Playscreen 1");
                message.what = 147852;
                GameplayService.getHandler().sendMessage(message);
            }
        }
        Intent roundIntent = new Intent(this,
                RoundWinnerActivity.class);
        roundIntent.putExtra("data", !(data instanceof JSONObject) ? data.toString() :
                JSONObjectInstrumentation.toString(data));
        roundIntent.putExtra("isOnline", true);
        roundIntent.putExtra("isLudoMode", true);
        launchActivity(roundIntent, false);
    }

    /**
     * Code 101 only logs the Google sign-in result. Code 102 comes from the deposit screen opened
     * by the claim-referral link and leads to the tournament lobby, forwarding its extras, only
     * when both isSuccess and isReferralApplied are true. Any other code goes to the callback
     * manager once it exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivityResult >> requestCode :: " + requestCode +
                "  resultCode :: " + resultCode + "  data :: " +
                (data == null ? data : data.getDataString()));
        if (requestCode == 101) {
            Task task = GoogleSignIn.d(data);
            logDebug("onActivityResult >> signInResult:task=" + task.toString());

            try {
                GoogleSignInAccount account = (GoogleSignInAccount) task.p(ApiException.class);
                logDebug("onActivityResult >> signInResult:success=" + account);
                logDebug("onActivityResult >> signInResult:success=" + account.O());
                logDebug("onActivityResult >> signInResult:success=" + account.y0());

            } catch (ApiException e) {
                logDebug("onActivityResult >> signInResult:failed code=" + e);
            }
        } else if (requestCode == 102 && data != null) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            boolean isReferralApplied = data.getBooleanExtra("isReferralApplied", false);

            if (isSuccess && isReferralApplied) {
                Intent intent = new Intent(this, ActivityTournamentLobby.class);

                intent.putExtras(data);

                launchActivity(intent, false);
            }
        } else {
            CallbackManager callbackManager = this.callbackManager;
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Back never leaves the dashboard directly; it always asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
