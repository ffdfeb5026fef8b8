package in.ludo.supreme;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.MisariaAssistantException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.xiaomi.mipush.sdk.MiPushClient;

import in.ludo.supreme.helpdesk.TicketDetailsActivity;
import in.ludo.supreme.model.OnboardingSteps;
import in.ludo.supreme.utils.GenericCTAHandler;
import in.ludo.supreme.utils.NetworkStateService;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsManager;
import unnamed.ApiUtils;
import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.AppSession;
import unnamed.AppTimeouts;
import unnamed.AppUsageStats;
import unnamed.BackgroundMusicManager;
import unnamed.BannerPagerAdapter;
import unnamed.BannerResponse;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ConfigUtils;
import unnamed.CtaData;
import unnamed.CustomDialog;
import unnamed.DialogCallback;
import unnamed.DisplayUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.EmitManager;
import unnamed.ErrorReporter;
import com.facebook.login.LoginManager;
import unnamed.FeatureConfig;
import unnamed.GameplayServer;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import unnamed.LanguageHelper;
import unnamed.LayoutUtils;
import unnamed.LoaderDialog;
import com.facebook.CallbackManager;
import unnamed.ViewInteraction;
import unnamed.NotificationData;
import unnamed.Nudge;
import unnamed.NudgeListType;
import unnamed.NudgeRecord;
import unnamed.CleverTapTracker;
import unnamed.PrefetchManager;
import unnamed.PromptDialog;
import unnamed.PushRegistrar;
import unnamed.RatingDialog;
import io.branch.referral.util.BranchEvent;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import unnamed.RestClient;
import unnamed.ServiceGenerator;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.RxTimers;
import io.reactivex.rxjava3.core.Single;
import unnamed.ConnectionListener;
import unnamed.SocketConnectionManager;
import unnamed.SoundPlayer;
import unnamed.InteractionEvent;
import com.google.android.material.tabs.TabLayoutMediator;
import unnamed.TaskScheduler;
import unnamed.TimeUtils;
import unnamed.TutorialDialog;
import unnamed.UpdateDialogFactory;
import unnamed.UpdateDialogFragment;
import unnamed.UserDeviceAppStats;
import unnamed.UserResponse;

@Instrumented
public abstract class BaseDashboard extends AppUpdateActivity implements
        View.OnClickListener, MisariaAssistant.AssistantListener, MisariaAssistant.InteractionListener,
        ServiceConnection {

    public static Handler mainHandler;
    public static long lastUserFetchTime;
    public Button walletButton;
    public ImageView profileImage, avatarFrame, settingsButton, notificationIcon;
    public TextView notificationCount;
    public CallbackManager callbackManager;
    public RatingDialog rateUsDialog;
    public PromptDialog messageDialog;
    public TextView tickerText;
    public Timer scheduler;
    public RelativeLayout tickerLayout;
    public ViewPager2 bannerPager;
    public RelativeLayout bannerLayout;
    public TabLayout bannerTabs;
    public BannerResponse bannerData;
    public Handler bannerHandler;
    public PromptDialog tncDialog;
    public String referralCode;
    public FrameLayout overlayLayout;
    public Disposable rejoinSubscription;
    public ImageView howToPlayButton;
    public NetworkStateService networkService;
    private boolean serviceBound = false;
    public Runnable pendingAction;
    public Disposable adjustSubscription;
    public ImageView playOnlineButton, playWithFriendsButton;
    public PowerManager.WakeLock wakeLock;
    public TextView nameText;
    public LoaderDialog loader;
    public ImageView avatarView;
    public ImageView walletIcon;
    public SoundPlayer soundPlayer;
    public Button howToPlayTimedButton, howToPlayClassicButton;
    public final AppSession session = AppSession.getInstance();
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public long lastClickTime = 0L;
    public int updateRetryCount = 0;
    public boolean musicEnabled = false;
    public volatile boolean playOnlineTriggered = false;

    public final void updateProfileUi() {
        logMessage("set Userata ::: " + (session.userCache.get() != null));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        // Set relevant view dimensions based on screen width
        ConstraintLayout.LayoutParams profileImageParams =
                (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        // The avatar scales from screen width: 1080 px gives a height of 1080 / 4.1 = 263 px at
        // full width.
        profileImageParams.height = (int) (session.screenWidth / 4.1);
        profileImageParams.width = session.screenWidth;

        ConstraintLayout.LayoutParams playOnlineParams =
                (ConstraintLayout.LayoutParams) playOnlineButton.getLayoutParams();
        // The play buttons scale from screen height at 1.97:1. A 1920 px screen gives 432 px tall
        // by 851 px wide, and the friends button copies that height.
        playOnlineParams.height = (int) (screenHeight * 0.225);
        playOnlineParams.width = (int) (playOnlineParams.height * 1.97);

        ConstraintLayout.LayoutParams playWithFriendsParams =
                (ConstraintLayout.LayoutParams) playWithFriendsButton.getLayoutParams();
        playWithFriendsParams.height = playOnlineParams.height;
        playWithFriendsParams.width = (int) (playOnlineParams.height * 1.97);

        if (FeatureConfig.instance.isLargeScreenLayout()) {
            ConstraintLayout.LayoutParams bannerLayoutParams =
                    (ConstraintLayout.LayoutParams) findViewById(R.id.banner_layout).getLayoutParams();
            // Large-screen layouts size the banner from height: 1920 px gives 230 px tall by 404
            // px wide.
            bannerLayoutParams.height = (int) (screenHeight * 0.12);
            bannerLayoutParams.width = (int) (bannerLayoutParams.height * 1.76);
        }

        // Update profile UI only if user data is available and valid
        if (session.userCache.get() != null && session.userCache.get().length() > 0) {
            // Show profile views if they are currently hidden
            if (avatarView.getVisibility() != View.VISIBLE) {
                showProfileViews();
            }
            logMessage("set Userata ::: 1 " + (session.userCache.get() != null));

            logMessage("Profile picture =>>>> " + session.profilePicUrl);
            String profilePicUrl = ConfigUtils.resolveImageUrl(session.profilePicUrl);

            logMessage("Profile picture =>>>> URL : " + profilePicUrl);
            imageLoader.load(this,
                    profilePicUrl,
                    profileImage,
                    null);

            // Set user's name
            nameText.setText(PreferenceManagerApp.getUserName());

            // Update wallet and other user details if available
            PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
            // Wallet and analytics need both userData and its detail; if either is missing they
            // are skipped, while the notification count still updates. The wallet shows actual +
            // added + bonus coins.
            if (applicationContext.userData != null && applicationContext.userData.getUserDetail() != null) {
                // Display total coins available
                walletButton.setText(ConfigUtils.formatCoins(
                        applicationContext.userData.getUserDetail().getActualCoins() +
                                applicationContext.userData.getUserDetail().getAddedCoins() +
                                applicationContext.userData.getUserDetail().getBonusCoins(), ConfigUtils.isRestrictedMode(this)));

                // Prepare and push user profile information to analytics
                HashMap<String, Object> profile = new HashMap<>();
                // A null phone or referral code is pushed as an empty string.
                profile.put(AnalyticsManager.KEY_PHONE,
                        applicationContext.userData.getUserDetail().getPhone() != null
                                ? applicationContext.userData.getUserDetail().getPhone()
                                : "");
                profile.put("rfc",
                        applicationContext.userData.getUserDetail().getReferralCode() != null
                                ? applicationContext.userData.getUserDetail().getReferralCode()
                                : "");
                AnalyticsManager.getInstance().getTracker(this)
                        .pushProfile(profile);
            }

            // Update notification count if available
            if (session.notificationCount > 0) {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(String.valueOf(session.notificationCount));
            } else {
                notificationCount.setVisibility(View.GONE);
            }
        } else {
            // Handle case where user data is unavailable
            logMessage("set Userata ::: 2 " + (session.userCache.get() != null));
            // With no cached user data, the socket is asked to reconnect instead of rendering the
            // profile.
            ErrorReporter.log("Calling socket connection from Dashboard when NNTF and Signup data is null");
            session.socketManager.connect(getString(R.string.please_wait));
        }
    }


    public final void showProfileViews() {
        avatarView.setVisibility(View.VISIBLE);
        profileImage.setVisibility(View.VISIBLE);
        avatarFrame.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        // Restricted mode uses INVISIBLE rather than GONE, so the hidden wallet, ticker and play
        // views keep their layout space.
        if (ConfigUtils.isRestrictedMode(this)) {
            walletButton.setVisibility(View.INVISIBLE);
            walletIcon.setVisibility(View.INVISIBLE);
            tickerText.setVisibility(View.INVISIBLE);
            playOnlineButton.setVisibility(View.INVISIBLE);
            howToPlayButton.setVisibility(View.INVISIBLE);
            tickerLayout.setVisibility(View.INVISIBLE);
        } else {
            walletButton.setVisibility(View.VISIBLE);
            walletIcon.setVisibility(View.VISIBLE);
            tickerText.setVisibility(View.VISIBLE);
            playOnlineButton.setVisibility(View.VISIBLE);
            howToPlayButton.setVisibility(View.VISIBLE);
            tickerLayout.setVisibility(View.VISIBLE);
        }
        settingsButton.setVisibility(View.VISIBLE);
        notificationIcon.setVisibility(View.VISIBLE);

        AppLogger.log("Dashboard","Data Print of Notification === > 333");
    }

    /**
     * The ticker and the play-online button are left alone here; showProfileViews sets them
     * according to restricted mode.
     */
    public final void hideProfileViews() {
        avatarView.setVisibility(View.INVISIBLE);
        profileImage.setVisibility(View.INVISIBLE);
        avatarFrame.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.INVISIBLE);
        walletButton.setVisibility(View.INVISIBLE);
        howToPlayButton.setVisibility(View.INVISIBLE);
        notificationIcon.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);

        AppLogger.log("Dashboard","Data Print of Notification === > 444");
    }

    @Override
    public void onInteractionComplete(InteractionEvent speakable) {
        // Music volume is raised again only after the DASHBOARD_PLAY_ONLINE speech, matching the
        // lowering in playMisariaInteraction.
        if (speakable.getId().equals("DASHBOARD_PLAY_ONLINE")) {
            BackgroundMusicManager.raiseVolume();
        }
        ErrorReporter.log("Dashboard assistantSpeechEnd: " + speakable.getId());

    }

    public final void setupBannerCarousel() {
        try {
            // If bannerData is null, return early
            if (bannerData == null) return;

            bannerPager.setPageTransformer(new ViewPager2.PageTransformer() {
                @Override public void transformPage(View view, float position) {
                    ViewPager2 pager = (ViewPager2) view.getParent().getParent();  // move up to ViewPager2
                    // Each page shifts against its offset so its neighbours peek in. Position 1
                    // gives -112 px and position -1 gives +112 px, mirrored for RTL layouts.
                    float myOffset = position * -112.0F;

                    if (LayoutUtils.getLayoutDirection(pager) == View.LAYOUT_DIRECTION_RTL) {
                        view.setTranslationX(-myOffset);
                    } else {
                        view.setTranslationX(myOffset);
                    }
                }
            });

            // setOffscreenPageLimit rejects 0, so at least one banner is required; the 2739 branch
            // only calls this with a non-empty list, and the catch reports any throw. Keeping
            // every page attached lets neighbouring pages show under the shift applied above.
            bannerPager.setOffscreenPageLimit(bannerData.getBanners().size());

            // Show the banner layout
            bannerLayout.setVisibility(View.VISIBLE);

            // Create and set the banner pager adapter
            BannerPagerAdapter adapter = new BannerPagerAdapter(this, bannerData.getBanners());
            bannerPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            bannerPager.setAdapter(adapter);

            // Link the tabs with the ViewPager
            new TabLayoutMediator(bannerTabs, bannerPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                }
            }).attach();

            // Create a Runnable to auto-scroll the banner carousel
            final Runnable bannerRunnable = new Runnable() {
                @Override
                public synchronized void run() {
                    // The loop stops once the banner data is cleared.
                    if (bannerData == null) return;

                    // Get the current item index
                    int currentItem = bannerPager.getCurrentItem();
                    // Move to the next item or wrap around to the start
                    if (currentItem == bannerData.getBanners().size() - 1) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    bannerPager.setCurrentItem(currentItem);
                    // Post the runnable again with a delay for continuous scrolling
                    if (bannerHandler != null) {
                        bannerHandler.postDelayed(this, ((PreferenceManagerApp) getApplicationContext()).config != null ?
                                ((PreferenceManagerApp) getApplicationContext()).config.bannerScrollInterval : 5000L);
                    }
                }
            };

            // Initialize the handler and start the auto-scroll runnable if not already running
            if (bannerHandler == null) {
                bannerHandler = new Handler();
                bannerHandler.postDelayed(bannerRunnable, ((PreferenceManagerApp) getApplicationContext()).config != null ?
                        ((PreferenceManagerApp) getApplicationContext()).config.bannerScrollInterval : 5000L);
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    // Function to display an exit dialog for the user to confirm leaving the app
    public final void showExitDialog() {
        // Create a new CustomDialog instance
        CustomDialog dialog = new CustomDialog(this, 3);

        // Set the dialog's title
        dialog.setTitle(getString(R.string.exit));

        // Set the dialog's message prompting the user whether they want to exit
        dialog.setMessage(getString(R.string.exit_game_message));

        // Set the negative button (Back), which dismisses the dialog when clicked
        dialog.setNegativeButton(getResources().getString(R.string.back), new CustomDialog.DialogButtonListener() {
            @Override
            public void onClick(CustomDialog clicked) {
                clicked.dismiss(); // Dismiss the dialog
            }
        });

        // Set the positive button (Yes), which disconnects the user from the socket and finishes all activities
        dialog.setPositiveButton(getResources().getString(R.string.yes), new CustomDialog.DialogButtonListener() {
            @Override
            public void onClick(CustomDialog clicked) {
                clicked.dismiss(); // Dismiss the dialog
                // Disconnect errors are only logged, and the exit goes ahead anyway.
                try {
                    if (session.socketManager.isConnected()) {
                        ErrorReporter.log("Disconnecting Socket because closed the app");
                    }
                    session.socketManager.disconnectManually();
                } catch (Exception e) {
                    AppLogger.log("Dashboard", e.toString()); // Log any exceptions during disconnection
                }
                // The flag is already true while finishAffinity finishes the task's activities.
                session.finishing = true; // Set a flag indicating the app is finishing
                finishAffinity(); // Finish all activities related to this app
            }
        });

        // Show the dialog
        dialog.show();
    }

    public final void showLoader(String message) {
        AppLogger.debug("Dashboard", "GlobalLoaderSHOW:  loader :: " + loader);
        try {
            if (loader == null) {
                loader = new LoaderDialog(this);
            }
            // The loader shows only while a dashboard is the socket manager's current activity and
            // this one is not finishing, so a dashboard in the background cannot raise it over
            // another screen. String.format with a null message yields the text "null".
            if (!isFinishing() && session.socketManager.currentActivity instanceof BaseDashboard) {
                loader.show(String.format("%s", message));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void showMessageDialog(String title, String message) {
        Dialog dialog = messageDialog;
        // The old dialog is dismissed before the field is replaced, so this activity keeps at most
        // one message dialog showing.
        if (dialog != null && dialog.isShowing()) {
            messageDialog.dismissPrompt();
        }
        messageDialog = new PromptDialog(this, new DialogCallback() {
            @Override
            public void onConfirm() {
                SoundPlayer.playClickSound();
                messageDialog.dismissPrompt();
            }

            @Override
            public void onCancel() {
            }
        });
        messageDialog.show();
        messageDialog.setupPrompt(message, title, "ok", null);
    }

    public final void showRateUsDialog() {
        Dialog dialog = rateUsDialog;
        if (dialog != null && dialog.isShowing()) {
            rateUsDialog.dismissPrompt();
        }
        rateUsDialog = new RatingDialog(this, new DialogCallback() {
            @Override
            public void onConfirm() {
                SoundPlayer.playClickSound();
                rateUsDialog.dismissPrompt();
                PreferenceManagerApp.setGameRated(true);
                final String packageName = getPackageName();
                try {
                    // The market: scheme targets the store app. If no app handles it,
                    // ActivityNotFoundException falls back to the store web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }

            @Override
            public void onCancel() {
                SoundPlayer.playClickSound();
                rateUsDialog.dismissPrompt();
            }
        });
        rateUsDialog.show();

        rateUsDialog.setupPrompt("Rate US", "if you love our game,please take a moment to Rate it in the Play Store.");
    }

    public final void showTutorialPrompt(String title, String message) {
        if (TextUtils.isEmpty(title))
            return;
        // An empty title shows nothing. After the tutorial closes, the callback waits 500 ms and
        // plays the assistant interaction only if the assistant is enabled, ready and interactions
        // are allowed. mainHandler must be non-null by then.
        new TutorialDialog(this, title, message, () -> mainHandler.postDelayed(()
                -> {

            AppLogger.info("Dashboard", "run: " + BaseActivityCompat.assistantReady);

            if (isAssistantEnabled() && BaseActivityCompat.assistantReady && ConfigUtils.isInteractionAllowed(this)) {
                // play the "dashboard play online" interaction
                playOnlineTriggered = true;
                // playOnlineTriggered makes the next Play Online click log the assisted event.
                playMisariaInteraction("DASHBOARD_PLAY_ONLINE", R.id.imageView2);
            }
        }, 500L));
    }

    public final void showTncDialog() {
        String htmlText = getResources().getString(R.string.dashboard_tnc);
        String textToUnderline = getResources().getString(R.string.terms_and_conditions);

        int startIndex = htmlText.indexOf(textToUnderline);
        SpannableString spannable = new SpannableString(htmlText);
        spannable.setSpan(new UnderlineSpan(), startIndex, startIndex + textToUnderline.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set the color span for the word inside the paragraph
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorYellow)), startIndex,
                startIndex + textToUnderline.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tncDialog = new PromptDialog(this, new DialogCallback() {
            @Override
            public void onConfirm() {
                showLoader(getString(R.string.localize_please_wait));
                EmitManager.emit(new JSONObject(), "ACCEPT_TNC");
            }

            @Override
            public void onCancel() {
                CustomDialog dialog = new CustomDialog(BaseDashboard.this, 3);
                dialog.setHeading(getResources().getString(R.string.localize_warning));
                dialog.setMessage(getResources().getString(R.string.dashboard_tnc_warning));
                dialog.setPositiveButton(getResources().getString(R.string.localize_warning), dialog1 -> dialog1.dismiss());
                dialog.show();
            }
        });
        tncDialog.show();

        tncDialog.setupPromptWithAction(R.drawable.ic_xmark_solid, "", spannable, getResources().getString(R.string.later), getResources().getString(R.string.read),
                () -> {
                    String url = ((PreferenceManagerApp) getApplicationContext()).config.tnc;
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }
                });
    }

    public final void showUpdateDialog() {
        // There are two guards. Only a versionCode above 10092 counts as an update, and a fragment
        // already tagged "UpdateDialog" blocks a second copy.
        if (10092 < ApiUtils.versionInfo.versionCode && getSupportFragmentManager().findFragmentByTag("UpdateDialog") == null) {
            // A non-forced update is only shown again after a few skipped checks
            if (!ApiUtils.versionInfo.isForceUpdate) {
                // This throttles a non-forced update. Each showing sets updateRetryCount to 5, and
                // the next 5 calls only count down, so the dialog comes back on the 6th call.
                // Forced updates skip the countdown and show on every call.
                if (updateRetryCount > 0) {
                    updateRetryCount--;
                    return;
                }
            }
            updateRetryCount = 5;
            UpdateDialogFragment updateDialog = UpdateDialogFactory.create();
            try {
                updateDialog.show(getSupportFragmentManager(), "UpdateDialog");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    public final void updateNotificationCount() {
        AppLogger.info("Dashboard", "updateNotificationCount: Updating notifications count " + session.notificationCount);
        if (session.notificationCount > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(String.valueOf(session.notificationCount));
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    public final void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ludo_DB::WakelockTag");
                AppLogger.log("Dashboard", "_WAKELOCK TAKING WAKELOCK");
            }
            // The isHeld check avoids stacking acquisitions on a reference-counted wake lock,
            // where each acquire needs its own release. The 600000 ms timeout (10 minutes) lets
            // the lock expire even if releaseWakeLock is never reached.
            if (!wakeLock.isHeld()) {
                // Acquire wakelock and release after 10 minutes
                wakeLock.acquire(600000L);
                AppLogger.log("Dashboard", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void fetchUserDetails() {
        try {
            EmitManager.emit(new JSONObject(), "GET_USER_DETAILS");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onLanguageNotSet() {
        ErrorReporter.log("assistantLanguageNotSupported");
        hideInteractionOverlay();
    }

    public final void handleExistingTable(String responseJson) {
        try {
            ErrorReporter.log("Checking for Existing Table in Dashboard");
            JSONObject data = new JSONObject(responseJson).getJSONObject("data");
            // The order of checks sets priority. A table rejoin beats an MTT rejoin, which beats
            // clearing leftover gameplay state, which beats leaving a finished tournament screen.
            // If none holds, nothing happens.
            if (data.has("rejoin") && data.getInt("rejoin") == 1) {
                synchronized (this) {
                    ErrorReporter.log("Joining Existing Table");
                    GameplayServer server = GameplayServer.Companion.parse(data.getJSONObject("gameplayServer"));
                    JSONObject joinData = new JSONObject();
                    joinData.put("_id", PreferenceManagerApp.getUid());
                    // gt is optional and is sent only when a game token is stored.
                    if (!TextUtils.isEmpty(session.gameToken)) {
                        joinData.put("gt", session.gameToken);
                    }
                    joinGameplayTable("RJT", joinData, server);
                }
            } else if (data.optInt("rejoin_Mtt", 0) == 1) {
                ErrorReporter.log("rejoin MTT");
                checkMttRejoin();
            } else if (PlayingScreen.sharedHandler != null || GameplayService.getHandler() != null || session.gameplayConnection != null) {
                logMessage("Redirecting user to Dashboard clearing task. Is handler Null? --> " + (PlayingScreen.sharedHandler == null && GameplayService.getHandler() == null) + " and CM active? --> " + (session.gameplayConnection != null));
                session.resetGame();
                ConfigUtils.returnToDashboard(this);
            } else if (RoundWinnerActivity.getHandler() != null) {
                ErrorReporter.log("Redirecting user to dashboard because mtt tournament is over");
                ConfigUtils.returnToDashboard(this);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void checkForUpdateOnResume() {
        // If an update is already known, show it
        if (ApiUtils.versionInfo.isUpdateAvailable)
            showUpdateDialog();
            // otherwise call server to check for update
        else {
            EmitManager.emit(new JSONObject(), "CHECK_FOR_UPDATE");
        }
    }

    public final synchronized void redeemReferralIfNeeded(UserResponse userResponse) {
        // optString defaults to "", so an absent property means no redemption.
        referralCode = AnalyticsManager.getInstance().getUserProfile().getSessionProps().optString("$referral_code", "");
        if (userResponse.getUserDetail().getReferredBy() == null) {
            if (referralCode != null && !referralCode.isEmpty())
                redeemReferralCode(referralCode);
        }
    }

    public final void onPlayWithFriendsClicked() {
        if (PreferenceManagerApp.isNetworkConnected()) {
            ErrorReporter.log("Clicked on PWF");

            // Each failed gate falls back to reconnecting the socket, except being offline, which
            // shows a dialog.
            if (session.socketManager.isConnected()) {
                ErrorReporter.log("Clicked on PWF and Socket Connected");

                if (session.userCache.get() != null && session.userCache.get().length() > 0) {
                    ErrorReporter.log("Clicked on PWF and Opening Activity");
                    Intent intent = new Intent(getApplicationContext(), PlayWithFriends.class);
                    intent.putExtra("isPrivateTable", true);
                    intent.putExtra("isGroupMode", false);
                    intent.putExtra("isLudoMode", true);
                    launchActivity(intent, false);

                    HashMap<String, Object> analytics = new HashMap<>();
                    analytics.put("uid", PreferenceManagerApp.getUid());
                    analytics.put("packageName", "in.crush.chocogold");
                    analytics.put("date", new Date(TimeUtils.currentTime()));
                    AnalyticsManager.getInstance().getTracker(this).pushEvent(AnalyticsManager.getInstance().EVENT_PLAY_WITH_FRIENDS, analytics);
                } else {
                    ErrorReporter.log("Calling socket connection from Dashboard on PWF Click and Signup Data null");
                    session.socketManager.connect(getString(R.string.please_wait));
                }
            } else {
                ErrorReporter.log("Calling socket connection from Dashboard on PWF Check");
                session.socketManager.connect(getString(R.string.please_wait));
            }
        } else {
            showMessageDialog(getResources().getString(R.string.localize_offline),
                    getResources().getString(R.string.localize_check_internets));
        }
    }

    public final void onPlayOnlineClicked() {
        if (PreferenceManagerApp.isNetworkConnected()) {
            ErrorReporter.log("Clicked on Play Online");

            if (session.socketManager.isConnected()) {
                ErrorReporter.log("Clicked on Play Online and socket is Connected");
                if (session.userCache.get() != null && session.userCache.get().length() > 0) {
                    ErrorReporter.log("Clicked on Play Online and Opening Activity");
                    ErrorReporter.log("Starting ActivityTournamentLobby 04");
                    Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                    intent.putExtra("isLudoMode", true);
                    intent.putExtra(IntentKeys.EXTRA_FLAG, musicEnabled);
                    launchActivity(intent, false);

                    HashMap<String, Object> analytics = new HashMap<>();
                    analytics.put("uid", PreferenceManagerApp.getUid());
                    analytics.put("packageName", "in.crush.chocogold");
                    analytics.put("date", new Date(TimeUtils.currentTime()));

                    // The assistant flag decides which of the two analytics events is pushed.
                    if (playOnlineTriggered) {
                        AnalyticsManager.getInstance().getTracker(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().EVENT_PLAY_ONLINE_ASSIST, analytics);
                    } else {
                        AnalyticsManager.getInstance().getTracker(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().EVENT_PLAY_ONLINE, analytics);
                    }

                } else {
                    ErrorReporter.log("Calling socket connection from Dashboard on PWF Click and Signup Data null");
                    session.socketManager.connect(getString(R.string.please_wait));
                }
            } else {
                ErrorReporter.log("Calling socket connection from Dashboard on Play Online Check");
                session.socketManager.connect(getString(R.string.please_wait));
            }
        } else {
            showMessageDialog(getResources().getString(R.string.localize_offline),
                    getResources().getString(R.string.localize_check_internets));
        }
    }

    @Override
    public void onLanguageReady(String language) {
        ErrorReporter.log("Dashboard assistantSpeechDataDownloaded: " + language);
        // T marks the assistant ready; a and u clear the flag, which stops the delayed
        // interactions from playing.
        BaseActivityCompat.assistantReady = true;
    }

    public void bindViews() {
        notificationIcon = findViewById(R.id.iv_notificationIcon);
        notificationCount = findViewById(R.id.notifications_count_text);
        howToPlayButton = findViewById(R.id.imageViewHowToPlay);
        tickerLayout = findViewById(R.id.layout_ticker);

        notificationIcon.setOnClickListener(this);
        howToPlayButton.setOnClickListener(this);

        tickerText = findViewById(R.id.tv_tickerText);

        avatarView = findViewById(R.id.imageViewAvatar);
        profileImage = findViewById(R.id.imageViewProfile);
        avatarFrame = findViewById(R.id.iv_avatarFrame);
        profileImage.setOnClickListener(this);

        nameText = findViewById(R.id.textViewName);
        walletButton = findViewById(R.id.textViewCoin);
        walletIcon = findViewById(R.id.iv_walletIcon);

        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(28));
        nameText.setTypeface(session.typeface);
        // A marquee TextView scrolls only while it is selected.
        nameText.setSelected(true);

        howToPlayTimedButton = findViewById(R.id.btn_how_to_play_timed);
        howToPlayClassicButton = findViewById(R.id.btn_how_to_play_classic);

        howToPlayClassicButton.setOnClickListener(this);
        howToPlayTimedButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.imageViewSettings);
        settingsButton.setOnClickListener(this);
        playOnlineButton = findViewById(R.id.imageView2);
        playOnlineButton.setOnClickListener(this);
        playWithFriendsButton = findViewById(R.id.imageView1);
        playWithFriendsButton.setOnClickListener(this);
        bannerLayout = findViewById(R.id.banner_layout);
        bannerTabs = findViewById(R.id.banner_tabs);
        bannerPager = findViewById(R.id.banner_pager);
        overlayLayout = findViewById(R.id.layout_overlay);


        hideProfileViews();
    }

    public final void initAdjust() {
        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
        // The timer starts only when the config asks for the GA id update. Its subscription is
        // kept so onDestroy can dispose of it.
        if (applicationContext != null && applicationContext.config != null && applicationContext.config.updateGAId)
            adjustSubscription = RxTimers.timer(AppTimeouts.adjustGAIdTimeout, this);
    }

    public final Handler getMainHandler() {
        if (mainHandler == null) {
            initHandler();
        }
        return mainHandler;
    }

    public final void checkMttRejoin() {
        // The defaults request runs on the io scheduler. The observer disposes itself after
        // success or error, and it is also kept in rejoinSubscription so onDestroy can cancel a
        // request still in flight.
        Single<JsonObject> request = Single.create(RestClient::fetchDefaults)
                .subscribeOn(Schedulers.io());
        DisposableSingleObserver<JsonObject> observer = new DisposableSingleObserver<JsonObject>() {

            @Override
            public void onSuccess(JsonObject nj) {
                try {
                    JSONObject object = new JSONObject(nj.toString());
                    JSONObject mtRejoinObject = object.optJSONObject("data");
                    if (mtRejoinObject == null) return;
                    mtRejoinObject = mtRejoinObject.optJSONObject("rejoinInfo");
                    // A missing rejoinInfo or an isJoinable of false sends the full response to
                    // the round winner screen. A response with no data object ends silently.
                    if (mtRejoinObject == null || !mtRejoinObject.optBoolean("isJoinable")) {
                        showRoundWinnerScreen(object);
                    } else {
                        JSONObject serverJson = mtRejoinObject.optJSONObject("gameplayServer");
                        if (serverJson == null) {
                            showRoundWinnerScreen(object);
                        } else {
                            GameplayServer server = GameplayServer.Companion.parse(serverJson);
                            JSONObject data = new JSONObject();
                            data.put("mttid", mtRejoinObject.optLong("mttid"));
                            ErrorReporter.log("Join Existing MTT table");
                            joinGameplayTable("JOIN_MT_TOURNAMENT_TABLE", data, server);
                        }
                    }
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
                if (rejoinSubscription != null && !rejoinSubscription.isDisposed())
                    rejoinSubscription.dispose();
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.log(e.getMessage());
                if (rejoinSubscription != null && !rejoinSubscription.isDisposed())
                    rejoinSubscription.dispose();
            }
        };
        request.subscribe(observer);
        rejoinSubscription = (Disposable) observer;
    }

    /**
     * This scales a size designed for a 720 px wide screen. 28 on a 1080 px screen gives 1080 * 28
     * / 720 = 42, and the integer division truncates.
     */
    public final int scaleToScreen(int size) {
        return (session.screenWidth * size) / 720;
    }

    public final void hideLoader() {
        try {
            AppLogger.debug("Dashboard", "GlobalLoaderSHOW: loaderFinish from activity :: ");

            if (loader == null)
                loader = new LoaderDialog(this);

            if (loader != null)
                loader.hide(0);

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onLanguageDownloadFailed() {
        ErrorReporter.log("DashboardSpeech download error");
        BaseActivityCompat.assistantReady = false;
        hideInteractionOverlay();
    }

    public final void initHandler() {
        // A Handler built from a Callback with no Looper argument binds to the calling thread's
        // looper, which is the main thread here. mainHandler is static, so the dashboard that
        // built it last gets every socket message routed to it. onDestroy sets it to null and
        // getMainHandler rebuilds it on demand. Returning false lets the Handler's own
        // handleMessage see each message as well.
        mainHandler = new Handler(msg -> {
            if (msg.what == 2730) {
                if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                    EmitManager.emit(new JSONObject(), "GET_USER_DETAILS");
                }
            } else if (msg.what == 1052) {
                updateNotificationCount();
            } else if (msg.what == 2601) {
                try {
                    JsonElement parse = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    AppLogger.info("Dashboard", "initHandler: user data " + parse.toString());
                    UserResponse userResponse = GsonInstrumentation.fromJson(new Gson(), parse.toString(), UserResponse.class);
                    // Any exception in this branch, from parsing or from a missing user detail,
                    // lands in the catch below. The catch shows the generic connection toast
                    // rather than the server error.
                    if (userResponse.isSuccess()) {
                        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
                        applicationContext.userData = userResponse;
                        if (userResponse != null) {
                            nameText.setText(userResponse.getUserDetail().getName());
                            walletButton.setText(ConfigUtils.formatCoins(userResponse.getUserDetail().getActualCoins() +
                                    userResponse.getUserDetail().getAddedCoins() +
                                    userResponse.getUserDetail().getBonusCoins(), ConfigUtils.isRestrictedMode(this)));
                            if (userResponse.getUserDetail().getPhone() != null && !userResponse.getUserDetail().getPhone().isEmpty()) {
                                HashMap<String, Object> profile = new HashMap<>();
                                profile.put(AnalyticsManager.KEY_PHONE, userResponse.getUserDetail().getPhone());
                                AnalyticsManager.getInstance().getTracker(this).pushProfile(profile);
                            }
                        }
                        // at most once every 2 minutes
                        if (applicationContext.userData != null && applicationContext.userData.getUserDetail() != null && (lastUserFetchTime == 0L || System.currentTimeMillis() > lastUserFetchTime + 120000L)) {
                            // lastUserFetchTime is static, so the 120000 ms window spans every
                            // dashboard instance, and 0 means it has never run. Example: stamped
                            // at 1,000,000 ms, the approval handling runs again only once the
                            // clock passes 1,120,000.
                            lastUserFetchTime = System.currentTimeMillis();
                            if (applicationContext.userData.getUserDetail().getAppUsagePermission().equals("APPROVED")) {
                                onAppUsageApproved(false);
                            }
                        }
                        // The bank de-link message is stored as JSON under "bankAccountDeLinked";
                        // apply() writes it asynchronously.
                        if (applicationContext.userData != null &&
                                applicationContext.userData.getUserDetail() != null &&
                                applicationContext.userData.getUserDetail().getBankDelinkMessage() != null) {
                            String json = GsonInstrumentation.toJson(new Gson(), applicationContext.userData.getUserDetail().getBankDelinkMessage());
                            SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            sharedPreferences.putString("bankAccountDeLinked", json);
                            sharedPreferences.apply();
                        }

                        // Listeners get "userDetails-changed" only after a successful response has
                        // been stored.
                        Intent intent = new Intent("userDetails-changed");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        Toast.makeText(this, "Error: " + userResponse.getError(), Toast.LENGTH_LONG).show();
                    }

                    // The terms dialog is shown whenever the server marks the terms as updated
                    // since the last acceptance, even if the response was not a success.
                    if (userResponse != null &&
                            userResponse.getUserDetail() != null &&
                            userResponse.getUserDetail().isTncUpdatedSinceLastAcceptance()) {
                        showTncDialog();
                    }

                    // redeemReferralIfNeeded checks for an existing referrer again, so both gates
                    // must pass.
                    if (userResponse.getUserDetail().getReferredBy() == null)
                        redeemReferralIfNeeded(userResponse);

                    // Pending scheduled tasks run once the response parses, whether or not it
                    // reported success.
                    TaskScheduler.getInstance().runPending();

                } catch (Exception exc) {
                    Toast.makeText(this, getResources().getString(R.string.localize_internet), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 70) {
                try {
                    showLoader(new JSONObject(msg.obj.toString()).optString("message"));
                } catch (JSONException te) {
                    ErrorReporter.report(te);
                }
            }

            // Ticker Text
            else if (msg.what == 2721) {
                try {
                    JsonObject tickerData = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    if (tickerData != null && tickerData.has("tickerText")) {
                        String text = tickerData.get("tickerText").getAsString();
                        if (!TextUtils.isEmpty(text)) {
                            tickerText.setText(Html.fromHtml(text));
                            // Selected so a long ticker can scroll as a marquee.
                            tickerText.setSelected(true);
                        }
                    }
                } catch (JsonParseException pe) {
                    ErrorReporter.report(pe);
                }
            } else if (msg.what == 2739) {
                try {
                    BannerResponse banners = GsonInstrumentation.fromJson(new Gson(), msg.obj.toString(), BannerResponse.class);
                    bannerData = banners;
                    if (banners != null && banners.isSuccess() && !bannerData.getBanners().isEmpty() && !ConfigUtils.isRestrictedMode(this)) {
                        setupBannerCarousel();
                    }
                } catch (JsonIOException ie) {
                    ErrorReporter.report(ie);
                }
            } else if (msg.what == 2750) {
                hideLoader();
                try {
                    JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    // Handle success
                    if (response != null && response.has("success") && response.get("success").getAsBoolean()) {
                        // A successful acceptance reply closes the terms dialog; the loader was
                        // already hidden above.
                        tncDialog.dismiss();
                    } else {
                        Toast.makeText(this, getString(R.string.error_message_lang_not_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonParseException je) {
                    ErrorReporter.report(je);
                }
            } else if (msg.what == 2728) {
                try {
                    hideLoader();
                    JSONObject response = new JSONObject(msg.obj.toString());
                    if (response.optBoolean("success") && response.has("data")) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("versionCode")) {
                            ApiUtils.versionInfo.setUpdateInfo(true,
                                    data.getInt("versionCode"),
                                    data.getString("versionName"),
                                    data.optBoolean("isAvailableOnPlayStore"),
                                    data.optBoolean("isForceUpdate"),
                                    data.getString("ludoAppApkUrl"),
                                    data.getString("ludoSupremeAppUpdateUrl"),
                                    data.optString("description"));

                            // Only a server versionCode above 10092 counts as newer. Anything else
                            // lets the queued deferred work proceed.
                            if (10092 < ApiUtils.versionInfo.versionCode)
                                showUpdateDialog();
                            else
                                runPostUpdateActions();
                        }
                    } else {
                        // A reply without success or data still releases the deferred work, so the
                        // pending navigation is not held back.
                        runPostUpdateActions();
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                    // A malformed reply also runs the deferred actions after reporting.
                    runPostUpdateActions();
                }
            } else if (msg.what == 71) {
                hideLoader();
            } else if (msg.what == 1003) {
                // Error codes 1005 and 257 take the sign-out path. Any other code, including -1,
                // continues as logged in.
                if (session.errorCode != 1005 && session.errorCode != 257) {
                    // check for existing table
                    PreferenceManagerApp.setLoggedIn(true);
                    handleExistingTable(msg.obj.toString());
                } else {
                    //show invalid uid message
                    Toast.makeText(this, TextUtils.isEmpty(session.errorMessage) ? getString(R.string.invalid_uid) : session.errorMessage, Toast.LENGTH_LONG).show();

                    // facebook logout
                    if (PreferenceManagerApp.getLoginType().equals("FB")) {
                        LoginManager.getInstance().logOut();
                    }
                    // google logout
                    else if (PreferenceManagerApp.getLoginType().equals("google")) {
                        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
                    }

                    Intent login = new Intent(this, Activity_Login.class);
                    // CLEAR_TOP brings an existing login screen forward and finishes everything
                    // above it in the task.
                    login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchActivity(login, true);
                }
            } else if (msg.what == 2741) {
                // The order here matters. Profile UI, attribution and push registration come
                // first, then the deferred action is chosen, then user details are requested. The
                // existing-table check may leave at once for a game screen, and nudges are
                // requested last.
                hideLoader();
                updateProfileUi();
                sendAdjustAttributes();
                registerMiPush();

                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        AppLogger.log("FireBase", "getInstanceId failed -->" + task.getException());
                        return;
                    }
                    // The new token goes to analytics, to the push registrar when that feature is
                    // on, and to the server as FCM_TOKEN. A failed task is only logged.
                    if (task.getResult() != null) {
                        String newToken = task.getResult().getToken();
                        AppLogger.log("Dashboard", "Token MainActivity---->" + newToken);
                        PreferenceManagerApp.setRegistrationId(newToken);
                        AnalyticsManager.getInstance().getTracker(this).pushFcmRegistrationId(newToken, true);
                        AnalyticsManager.getInstance().registerFcmToken(newToken, this);

                        if (FeatureConfig.instance.isPushEnabled()) {
                            PushRegistrar.register(newToken);
                        }

                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("fcmToken", newToken);
                            EmitManager.emit(payload, "FCM_TOKEN");
                        } catch (JSONException e) {
                            ErrorReporter.report(e);
                        }
                    }
                });

                // Each block below overwrites pendingAction, so the last extra present wins. An
                // onboarding flow beats a notification, which beats screenName, which beats
                // shareCode. At most one deferred action is kept.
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
                        CtaData ctaData = new CtaData();
                        ctaData.setType(GenericCTAHandler.CTATypes.IN_APP.name());
                        ctaData.setValue(screenName);
                        new GenericCTAHandler(this, ctaData).handle();
                    };
                }

                if (getIntent().hasExtra("notification")) {
                    pendingAction = () -> {
                        try {
                            String data = getIntent().getStringExtra("notification");
                            NotificationData notificationData = GsonInstrumentation.fromJson(new Gson(), data, NotificationData.class);
                            // The notification type picks the target screen. Unknown types do
                            // nothing, and any exception, including bad JSON, is swallowed.
                            if (notificationData.type == 1) {
                                ErrorReporter.log("Starting ActivityTournamentLobby 03");
                                Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                                intent.putExtra("ltid", notificationData.ltid);
                                launchActivity(intent, false);
                            } else if (notificationData.type == 2) {
                                launchActivity(new Intent(this, WalletActivity.class), false);
                            } else if (notificationData.type == 4) {
                                // This mirrors the profile click: with no cached user data it
                                // reconnects the socket instead of requesting the profile.
                                if (session.userCache.get() != null && session.userCache.get().length() > 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("uidForProfile", PreferenceManagerApp.getUid());
                                    } catch (JSONException e) {
                                        ErrorReporter.report(e);
                                    }

                                    showLoader(getResources().getString(R.string.localize_please_wait));
                                    EmitManager.emit(jsonObject, "MP");
                                } else {
                                    ErrorReporter.log("Calling socket connection from Dashboard on SP in Profile Check");
                                    session.socketManager.connect(getString(R.string.please_wait));
                                }
                            } else if (notificationData.type == 3) {
                                launchActivity(new Intent(this, ActivityReferral.class), false);
                            } else if (notificationData.type == 6) {
                                Intent intent = new Intent(this, TicketDetailsActivity.class);
                                intent.putExtra("ticketId", notificationData.ticketId);
                                launchActivity(intent, false);
                            } else if (notificationData.type == 8) {
                                Intent intent = new Intent(this, WhatsAppContestActivity.class);
                                intent.putExtra("whatsAppShareCount", notificationData.whatsAppShareCount);
                                launchActivity(intent, false);
                            } else if (notificationData.type == 10) {
                                launchActivity(new Intent(this, DailyChallengeActivity.class), false);
                            } else if (notificationData.type == 5) {
                                try {
                                    // Type 5 opens the notification URL outside the app. NEW_TASK
                                    // is added and a missing handler is only reported.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationData.url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ErrorReporter.report(e);
                                }
                            } else if (notificationData.type == 9) {
                                launchActivity(new Intent(this, KYCActivity.class), false);
                            }
                        } catch (Exception ignored) {
                        }
                    };
                }

                CleverTapTracker onboardingFlow = ((PreferenceManagerApp) getApplication()).cleverTapTracker;
                if (onboardingFlow != null) {
                    pendingAction = () ->
                            onboardingFlow.navigateToStep(this, onboardingFlow.getNext(OnboardingSteps.DASHBOARD), getIntent().getExtras(),
                                    () -> mainHandler.postDelayed(() -> {
                                        Log.d("Dashboard", "run: " + BaseActivityCompat.assistantReady);
                                        if (isAssistantEnabled() && BaseActivityCompat.assistantReady && ConfigUtils.isInteractionAllowed(this)) {
                                            // play the "dashboard play online" interaction
                                            playOnlineTriggered = true;
                                            // This is the same delayed assistant step as in
                                            // showTutorialPrompt, run after the onboarding step
                                            // completes.
                                            playMisariaInteraction("DASHBOARD_PLAY_ONLINE", R.id.imageView2);
                                        }
                                    }, 500L));
                }

                // A pending action waits for the update check. If update info is already known and
                // the server versionCode is not above 10092, it runs now. If no update info exists
                // yet, a loader is shown and the action runs from runPostUpdateActions when the
                // update-check reply arrives. If a newer version is known, nothing runs here.
                if (pendingAction != null) {
                    if (ApiUtils.versionInfo.isUpdateAvailable) {
                        if (10092 >= ApiUtils.versionInfo.versionCode) { //if newer version not available
                            runPostUpdateActions();
                        }
                    } else {
                        showLoader(getString(R.string.loading));
                    }

                }

                if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                    EmitManager.emit(new JSONObject(), "GET_USER_DETAILS");
                }

                // The existing-table check reuses the same login payload.
                handleExistingTable(msg.obj.toString());

                if (ApiUtils.nudgeCheckRequired)
                    EmitManager.emit(new JSONObject(), "GET_NUDGES");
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
            } else if (msg.what == 1083) {
                updateProfileUi();
            } else if (msg.what == 1063) {
                PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
                if (applicationContext.userData != null) {
                    walletButton.setText(ConfigUtils.formatCoins(applicationContext.userData.getUserDetail().getActualCoins() +
                            applicationContext.userData.getUserDetail().getAddedCoins() +
                            applicationContext.userData.getUserDetail().getBonusCoins(), ConfigUtils.isRestrictedMode(this)));
                }
            } else if (msg.what == 2723) {
                hideLoader();
                try {
                    JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    if (response.get("success").getAsBoolean()) {
                        HashMap<String, Object> referralSuccess = new HashMap<>();
                        referralSuccess.put("uid", PreferenceManagerApp.getUid());
                        referralSuccess.put("code_used", referralCode);
                        referralSuccess.put("date", new Date(TimeUtils.currentTime()));
                        referralSuccess.put("packageName", "in.crush.chocogold");
                        AnalyticsManager.getInstance().getTracker(this).pushEvent(AnalyticsManager.getInstance().EVENT_REFERRAL_SUCCESS, referralSuccess);

                        new BranchEvent("REFERRAL_SUCCESSFUL").logEvent(this);

                        Toast.makeText(this, response.get("data").getAsJsonObject().get("message").getAsString(), Toast.LENGTH_LONG).show();
                        // After a successful redemption the notification count is refreshed and
                        // user details are refetched for the new balance.
                        EmitManager.emit(new JSONObject(), "NRC");
                        fetchUserDetails();
                    } else {
                        Toast.makeText(this, response.get("error").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ie) {
                    ErrorReporter.report(ie);
                }
            } else if (msg.what == 2768 || msg.what == 2767) {
                try {
                    JsonObject parse = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    // Handle success
                    if (parse != null && parse.get("success").getAsBoolean()) {
                        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
                        if (applicationContext != null && applicationContext.userData != null && applicationContext.userData.getUserDetail() != null) {

                            applicationContext.userData.getUserDetail().setAppUsagePermission(parse.get("status").getAsString());

                            // Both codes store the new permission status, but only 2768 also
                            // refetches user details.
                            if (msg.what == 2768) {
                                EmitManager.emit(new JSONObject(), "GET_USER_DETAILS");
                            }
                        }
                    }
                } catch (JsonParseException pe) {
                    ErrorReporter.report(pe);
                }
            } else if (msg.what == 2765) {
                try {
                    JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    if (response.get("success").getAsBoolean() && response.has("nudges")) {
                        String nudgeJson = response.get("nudges").getAsJsonArray().toString();
                        Type nudgeListType = new NudgeListType(this).getType();
                        ArrayList<Nudge> nudges = GsonInstrumentation.fromJson(new Gson(), nudgeJson, nudgeListType);
                        if (nudges == null || nudges.size() == 0) {
                            AppLogger.info("Dashboard", "Nudges Null or empty");
                            // Returning here leaves ApiUtils.nudgeCheckRequired true, so the next
                            // login message requests nudges again.
                            return false;
                        }

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String shownNudges = prefs.getString("shownNudges", "");
                        ArrayList<String> shownNudgeCodes = new ArrayList<>();

                        if (!shownNudges.isEmpty()) {
                            NudgeRecord record = GsonInstrumentation.fromJson(new Gson(), shownNudges, NudgeRecord.class);
                            if (record != null)
                                shownNudgeCodes = record.getRecord(PreferenceManagerApp.getUid());
                        }

                        for (Nudge nudge : nudges) {
                            // Only the first nudge whose code is not in this user's shown list is
                            // opened; the break limits it to one per response. A null record list
                            // suppresses every nudge.
                            if (shownNudgeCodes != null && !shownNudgeCodes.contains(nudge.code)) {
                                Intent intent = new Intent(this, ActivityNudgeEvent.class);
                                intent.putExtra("nudge", GsonInstrumentation.toJson(new Gson(), nudge));
                                launchActivity(intent, false);
                                break;
                            }
                        }

                        // The flag is cleared after any non-empty list, whether or not a nudge
                        // opened, so GET_NUDGES is not sent again.
                        ApiUtils.nudgeCheckRequired = false;
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
            return false;
        });
    }

    @Override
    public void onAssistantAvailable() {
        if (isAssistantEnabled()) {
            // The assistant language falls back to "en".
            String language = LanguageHelper.getLanguage(this, "en");
            ErrorReporter.log("DashboardSetting misaria language:" + language);
            MisariaAssistant.setSpeakingLanguage(language);
        }
        ErrorReporter.log("Dashboard assistantAvailable: " + BaseActivityCompat.assistantReady);
    }

    @Override
    public void onInteractionStart(InteractionEvent speakable) {
        ErrorReporter.log("DashboardassistantSpeechStart " + speakable.getId() + " interaction started");
        overlayLayout.findViewById(R.id.overlay_loading_text).setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logMessage("onActivityResult >> requestCode :: " + requestCode + "  resultCode :: " + resultCode + "  data :: " + (data != null ? data.getDataString() : null));

        // Request 101 is handled as the Google sign-in result; everything else goes to the login
        // callback manager.
        if (requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            logMessage("onActivityResult >> signInResult:task=" + task.toString());
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                logMessage("onActivityResult >> signInResult:success=" + account);
                logMessage("onActivityResult >> signInResult:success=" + account.getEmail());
                logMessage("onActivityResult >> signInResult:success=" + account.getId());

            } catch (ApiException e) {
                logMessage("onActivityResult >> signInResult:failed code=" + e);
            }

        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // One debounce is shared by all buttons: a click within 1000 ms of the last accepted click
        // is dropped. elapsedRealtime is monotonic, so changing the wall clock cannot block or
        // release clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (v == settingsButton) {
            SoundPlayer.playClickSound();
            Intent intent = new Intent(this, Activity_Dashboard_Setting.class);
            intent.putExtra("initiated_from","dashboard");
            launchActivity(intent, false);
        } else if (v == notificationIcon) {
            SoundPlayer.playClickSound();
            if (PreferenceManagerApp.isNetworkConnected()) {
                // The notification request goes out only with cached user data, while the
                // analytics event below is pushed in every case.
                if (session.userCache.get() != null && session.userCache.get().length() > 0) {
                    showLoader(getResources().getString(R.string.localize_please_wait));
                    EmitManager.emit(new JSONObject(), "NRD");
                }
            } else {
                showMessageDialog(getResources().getString(R.string.localize_offline), getResources().getString(R.string.localize_check_internets));
            }

            HashMap<String, Object> analytics = new HashMap<>();
            analytics.put("un", PreferenceManagerApp.getUserName());
            analytics.put("uid", PreferenceManagerApp.getUid());
            analytics.put("packageName", "in.crush.chocogold");
            AnalyticsManager.getInstance().getTracker(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().EVENT_NOTIFICATION_ICON, analytics);
        } else if (v == howToPlayButton) {
            SoundPlayer.playClickSound();
            Intent intent = new Intent(this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", true);
            launchActivity(intent, false);

            HashMap<String, Object> analytics = new HashMap<>();
            analytics.put("uid", PreferenceManagerApp.getUid());
            analytics.put("packageName", "in.crush.chocogold");
            analytics.put("date", new Date(TimeUtils.currentTime()));
            AnalyticsManager.getInstance().getTracker(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().EVENT_HOW_TO_PLAY, analytics);
        } else if (v == profileImage) {
            SoundPlayer.playClickSound();

            // A guest tapping profile, wallet, Play Online or Play With Friends is logged out
            // instead of reaching the screen.
            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                if (PreferenceManagerApp.isNetworkConnected()) {
                    if (session.userCache.get() != null && session.userCache.get().length() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uidForProfile", PreferenceManagerApp.getUid());
                        } catch (JSONException e) {
                            ErrorReporter.report(e);
                        }

                        showLoader(getResources().getString(R.string.localize_please_wait));
                        EmitManager.emit(jsonObject, "MP");
                    } else {
                        ErrorReporter.log("Calling socket connection from Dashboard on Profile Click");
                        session.socketManager.connect(getString(R.string.please_wait));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.localize_offline), getResources().getString(R.string.localize_check_internets));
                }

            } else {
                ErrorReporter.log("Clicked on Profile and user was not logged in so logout triggered from Dashboard");
                session.socketManager.forceLogout();
            }

            HashMap<String, Object> analytics = new HashMap<>();
            analytics.put("uid", PreferenceManagerApp.getUid());
            analytics.put("packageName", "in.crush.chocogold");
            analytics.put("date", new Date(TimeUtils.currentTime()));
            analytics.put("initiated_from", "dashboard");
            AnalyticsManager.getInstance().getTracker(this).pushEvent(AnalyticsManager.getInstance().EVENT_PROFILE, analytics);
        } else if (v == walletButton) {
            SoundPlayer.playClickSound();

            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                if (PreferenceManagerApp.isNetworkConnected()) {
                    if (session.userCache.get() != null && session.userCache.get().length() > 0) {
                        Intent intent = new Intent(this, WalletActivity.class);
                        intent.putExtra("initiated_from","dashboard");
                        launchActivity(intent, false);
                    } else {
                        ErrorReporter.log("Calling socket connection from Dashboard on Wallet Check");
                        session.socketManager.connect(getString(R.string.please_wait));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.localize_offline), getResources().getString(R.string.localize_check_internets));
                }
            } else {
                ErrorReporter.log("Clicked on Wallet and user was not logged in so logout triggered from Dashboard");
                session.socketManager.forceLogout();
            }

        } else if (v == playOnlineButton) {
            if (isAssistantEnabled()) {
                hideInteractionOverlay();
            }
            SoundPlayer.playClickSound();

            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                onPlayOnlineClicked();
            } else {
                ErrorReporter.log("Clicked on Play Online and user was not logged in so logout triggered from Dashboard");
                session.socketManager.forceLogout();
            }

        } else if (v == playWithFriendsButton) {
            SoundPlayer.playClickSound();

            if (!PreferenceManagerApp.getLoginType().equals("guest")) {
                onPlayWithFriendsClicked();
            } else {
                ErrorReporter.log("Clicked on PWF and user was not logged in so logout triggered from Dashboard");
                session.socketManager.forceLogout();
            }

        } else if (v == howToPlayTimedButton) {
            SoundPlayer.playClickSound();
            Intent intent = new Intent(this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", true);
            launchActivity(intent, false);
        } else if (v == howToPlayClassicButton) {
            SoundPlayer.playClickSound();
            Intent intent = new Intent(this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", false);
            launchActivity(intent, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound only when none is held yet; onServiceConnected fills
        // networkService.
        if (networkService == null) {
            serviceBound = bindService(new Intent(this, NetworkStateService.class), this, BIND_AUTO_CREATE);
        }

        if (getIntent().hasExtra(IntentKeys.EXTRA_FLAG)) {
            getIntent().getExtras().getBoolean(IntentKeys.EXTRA_FLAG, false);
        }

        // musicEnabled follows the new-signup flag and is passed on to the tournament lobby.
        musicEnabled = PreferenceManagerApp.isNewSignUp();

        registerMessageHandler();

        callbackManager = CallbackManager.Factory.create();

        // init AppConfig object which will be used throughout the app
        AppConfig.load();

        soundPlayer = new SoundPlayer(this);
        // play music if supported and enabled
        if (FeatureConfig.instance.isAudioSupported(this) && PreferenceManagerApp.isMusicEnabled()) {
            BackgroundMusicManager.play(getApplicationContext());
        }

        //init loader
        loader = new LoaderDialog(this);

        //start prefetching
        PrefetchManager.instance.start();

        initHandler();

        // The message is only queued here. The handler was built on this thread's looper, so it
        // runs after onCreate returns. By then bindViews and initLayout have run and the views the
        // 2741 branch touches exist.
        if (getIntent().hasExtra("SignUp") && getMainHandler() != null) {
            Message message = new Message();

            message.what = 2741;
            message.obj = getIntent().getStringExtra("data");

            getMainHandler().sendMessage(message);
        }

        //Binding
        bindViews();

        initLayout();

        //wakelock
        acquireWakeLock();

        // The installed-apps push runs on its own thread, off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreferenceManagerApp.pushInstalledApps();
            }
        }).start();

        setupDashboard();

        initDataSources();

        //init adjust GAId
        initAdjust();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Objects.requireNonNull throws if getDefaultInstance returns null, which ends onCreate
        // with an exception.
        firebaseAnalytics.setUserProperty("ct_objectId", Objects.requireNonNull(CleverTapAPI.getDefaultInstance(this)).getCleverTapID());
        firebaseAnalytics.setUserProperty("ct_packageName", "in.crush.chocogold");
        firebaseAnalytics.setUserProperty("ct_language", LanguageHelper.getLanguage(this, "en"));

        Map<String, Object> screenViewData = new HashMap<>();
        screenViewData.put("uid", PreferenceManagerApp.getUid());
        screenViewData.put("date", new Date(TimeUtils.currentTime()));
        screenViewData.put("packageName", "in.crush.chocogold");

        AnalyticsManager.getInstance().getTracker(this).pushEvent("EVENT_SCREEN_VIEW_HOME", screenViewData);

    }

    @Override
    public void onDestroy() {
        // Unbinding is keyed on whether bindService succeeded in onCreate.
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        // Clears the static handler; the next getMainHandler call builds a fresh one.
        mainHandler = null;
        releaseWakeLock();

        //dismiss loader
        try {
            if (loader != null) {
                loader.destroy();
                loader = null;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        // Disk cache clearing runs on its own thread, so onDestroy does not wait on disk I/O.
        try {
            //glide cache clear
            new Thread(() -> Glide.get(this).clearDiskCache()).start();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        //cancel timer
        try {
            if (scheduler != null)
                scheduler.cancel();

            scheduler = null;
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        //NOTIFICATION_MANAGER
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // cancelAll removes every notification this app has posted.
                nm.cancelAll();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        if (rejoinSubscription != null && !rejoinSubscription.isDisposed()) {
            rejoinSubscription.dispose();
            rejoinSubscription = null;
        }

        if (adjustSubscription != null && !adjustSubscription.isDisposed())
            adjustSubscription.dispose();

        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String deepLink = intent.getStringExtra(IntentKeys.EXTRA_DEEP_LINK);
        if (deepLink != null && !deepLink.isEmpty()) {
            showTutorialPrompt(deepLink, getString(R.string.deep_link_activity_name_dashboard));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // set event handler
        SocketConnectionManager.setHandler(getMainHandler());

        // clock sync
        TimeUtils.setClockSync(this, false);

        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
        }

        // Banners and the ticker are requested only while none are loaded, so returning to the
        // dashboard does not fetch them again.
        if (bannerData == null || bannerData.getBanners() == null || bannerData.getBanners().size() == 0) {
            EmitManager.emit(new JSONObject(), "GET_BANNERS");
        }

        if (tickerText != null && TextUtils.isEmpty(tickerText.getText().toString())) {
            EmitManager.emit(new JSONObject(), "TICKER");
        }

        // A maxRetries of 0 disables the rating prompt, and once the game is rated it never shows.
        // After showing, the counter resets, so it takes maxRetries more retries to come back.
        if (session.maxRetries != 0 && session.retryCount >= session.maxRetries && !PreferenceManagerApp.isGameRated()) {
            showRateUsDialog();
            session.retryCount = 0;
        }

        // separate checks by popping the showing dialog
        if (session.hasPendingDialog) {
            // A pending dialog takes precedence over a pending error; at most one message dialog
            // opens per resume.
            session.hasPendingDialog = false;
            //show second level dialog
            if (session.isSecondaryDialog) {
                session.isSecondaryDialog = false;
                showMessageDialog(getString(R.string.pref_connection_error), getString(R.string.url_unreacheable_error));
            } else {
                showMessageDialog(getString(R.string.server_data_error), getString(R.string.internal_server_error_toast));
            }
        } else if (session.pendingError && session.errorCode != -1) {
            // errorCode is reset to -1 afterwards, so the same error shows only once.
            EmitManager.emit(new JSONObject(), "NRC");
            session.pendingError = false;
            showMessageDialog(session.errorMessage, getString(R.string.error_title));
            session.errorCode = -1;
        }

        // Every resume refreshes the profile and re-runs the update check.
        updateProfileUi();
        checkForUpdateOnResume();

        AppLogger.info("Dashboard", "onResume: ");
        overlayLayout.setVisibility(View.GONE);
        if (isAssistantEnabled()) {
            // setting interaction listeners
            MisariaAssistant.attachAssistant(this,
                    0,
                    0,
                    0,
                    0,
                    this, null);
            MisariaAssistant.setInteractionListener(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This cast holds only for NetworkStateService's in-process LocalBinder.
        networkService = ((NetworkStateService.LocalBinder) service).getService();
        networkService.registerCallback();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        networkService = null;
    }

    public final void joinGameplayTable(final String eventName, final JSONObject data, GameplayServer server) throws JSONException {
        final String gameUrl = server.getGamePlaySocketUrl();

        // An empty socket URL is reported and the join is abandoned with no retry.
        if (TextUtils.isEmpty(gameUrl)) {
            ErrorReporter.report(new Exception("Dashboard::CheckForExistingTable::Gameplay url empty"));
            return;
        }
        // ngIdx, ngIpx and callbacks are set on the new connection before connect(), so
        // onAuthenticated reaches this code. An ng_idx of -1 or an empty ng_ipx leaves the
        // connection's own value in place.
        session.openGameplayConnection(gameUrl);

        if (server.getNg_idx() != -1) {
            session.gameplayConnection.ngIdx = server.getNg_idx();
        }
        if (!TextUtils.isEmpty(server.getNg_ipx())) {
            session.gameplayConnection.ngIpx = server.getNg_ipx();
        }

        session.gameplayConnection.listener = new ConnectionListener() {

            @Override
            public void onConnected() {
                ErrorReporter.log("Connection established in Dashboard Screen");
            }

            @Override
            public void onConnectionFailed() {
                ErrorReporter.log("Connection Failed in Dashboard Screen");
            }

            @Override
            public void onAuthenticated() {
                ErrorReporter.log("Connection Authenticated in Dashboard Screen");

                try {
                    // Make sure game screen is not in memory
                    if (GameplayService.getHandler() == null) {
                        // close any screen other than the dashboard before opening the game
                        Activity actv = session.socketManager.currentActivity;
                        if (actv != null && !(actv instanceof Dashboard)) {
                            if (actv instanceof Activity_Winner) {
                                ErrorReporter.report(new Exception("moving to gameplay screen on rejoin when user is already on winner declared"));
                            }
                            actv.finish();
                        }

                        PreferenceManagerApp applicationContext = (PreferenceManagerApp) getApplicationContext();
                        Intent intent = new Intent(BaseDashboard.this, PlayingScreen.class);
                        intent.putExtra("en", eventName);
                        intent.putExtra("data", !(data instanceof JSONObject) ? data.toString() : JSONObjectInstrumentation.toString(data));
                        intent.putExtra("isOnline", true);
                        intent.putExtra("gameServerUrl", gameUrl);
                        intent.putExtra("ngIdx", server.getNg_idx());
                        intent.putExtra("ingIpx", server.getNg_ipx());
                        intent.putExtra("uid", PreferenceManagerApp.getUid());
                        intent.putExtra("zupclock_skew", TimeUtils.clockSkew());
                        intent.putExtra("turn_timer", 20);
                        intent.putExtra("is_firebase_analytics_enabled", ConfigUtils.isFirebaseAnalyticsEnabled(BaseDashboard.this));
                        intent.putExtra("gameplay_timestamp", System.currentTimeMillis());
                        intent.putExtra("is_music_on", PreferenceManagerApp.isMusicEnabled());
                        intent.putExtra("is_sound_on", PreferenceManagerApp.isSoundEnabled());
                        intent.putExtra("game_stuck_timer", applicationContext.config.gameStuckCheckTimer);
                        launchActivity(intent, false);

                        // Joining a table turns off the pending nudge check.
                        ApiUtils.nudgeCheckRequired = false;
                    } else {
                        // send the event manually if gameplay screen is already in memory
                        EmitManager.emitGameplay(data, "RJT");
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        };
        session.gameplayConnection.connect(getResources().getString(R.string.connecting_to_game));
    }

    /**
     * synchronized plus the early return keep two results from opening a second
     * RoundWinnerActivity.
     */
    public final synchronized void showRoundWinnerScreen(JSONObject data) {
        Activity currentActivity = session.socketManager.currentActivity;
        if (currentActivity instanceof RoundWinnerActivity) {
            ErrorReporter.log("Already on round winner so not navigating to round winner");
            return;
        }
        // With the dashboard or nothing on top, the play screen is asked to finish through the
        // gameplay service handler instead.
        if (currentActivity != null && !(currentActivity instanceof Dashboard)) {
            currentActivity.finish();
        } else {
            if (GameplayService.getHandler() != null) {
                Message msg = new Message();
                AppLogger.info("LUDO_LOGS", "Finish_Playscreen 1");
                msg.what = 147852;
                GameplayService.getHandler().sendMessage(msg);
            }
        }

        Intent intent = new Intent(this, RoundWinnerActivity.class);
        intent.putExtra("data", !(data instanceof JSONObject) ? data.toString() : JSONObjectInstrumentation.toString(data));
        intent.putExtra("isOnline", true);
        intent.putExtra("isLudoMode", true);
        launchActivity(intent, false);
    }

    public void playMisariaInteraction(String interactionId, int id) {
        // The screen is dimmed with a 70% black overlay, the music is lowered and the play button
        // moves down 36 dp. hideInteractionOverlay undoes the overlay and margin, and an assistant
        // exception calls it.
        overlayLayout.setVisibility(View.VISIBLE);
        overlayLayout.setBackgroundColor(getResources().getColor(in.ludo.supreme.R.color.black));
        overlayLayout.setAlpha(0.7f);
        LayoutUtils.setMarginTop(playOnlineButton, DisplayUtils.dpToPx(36.0F, this));
        ErrorReporter.log("Dashboard playMisariaInteraction: " + interactionId);

        BackgroundMusicManager.lowerVolume();
        showLoadingText();

        ViewInteraction.Builder builder = null;
        builder = ViewInteraction.Builder.create();
        builder.setInteractionName(interactionId);
        builder.setPosition(id);
        builder.setFingerAnimation(MisariaAssistant.MisariaFingerAnim.ANIM_CLICK_BRIGHT);

        ViewInteraction request = new ViewInteraction(builder);
        try {
            MisariaAssistant.requestInteraction(request);
        } catch (MisariaAssistantException e) {
            ErrorReporter.log("Misaria crashed in Dashboard");
            ErrorReporter.report(e);
            hideInteractionOverlay();
        }
    }

    public final void redeemReferralCode(String referralCode) {
        AppLogger.info("Dashboard", "redeemReferralCode: " + referralCode);
        try {
            JSONObject data = new JSONObject();
            data.put("referralCode", referralCode);
            // The loader shown here is hidden by the 2723 reply branch.
            showLoader(getResources().getString(R.string.loading_text));
            EmitManager.emit(data, "REDEEM_REFERRAL_CODE");

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void registerMiPush() {
        try {
            MiPushClient.registerPush(this, getResources().getString(R.string.mipush_id), getResources().getString(R.string.mipush_key));
            String regId = MiPushClient.getRegId(this);
            if (CleverTapAPI.getDefaultInstance(this) != null) {
                CleverTapAPI.getDefaultInstance(this).pushXiaomiRegistrationId(regId, null, true);

            } else {
                AppLogger.debug("Dashboard", "CleverTap is NULL");
                ErrorReporter.log("RegisterMiPush - CleverTap is NULL");
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onInteractionError(InteractionEvent speakable, Exception e) {
        ErrorReporter.log("Dashboard" + speakable.getId() + " interaction speech error");
        ErrorReporter.report(e);
        BaseActivityCompat.assistantReady = false;
        hideInteractionOverlay();
    }

    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                AppLogger.log("Dashboard", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void hideInteractionOverlay() {
        // This restores the 2 dp top margin used when no interaction is showing.
        overlayLayout.setVisibility(View.GONE);
        LayoutUtils.setMarginTop(playOnlineButton, DisplayUtils.dpToPx(2.0F, this));
    }

    public void runPostUpdateActions() {
        ErrorReporter.log("executing code after update check");
        // pendingAction is not cleared, so every call reruns it. GET_DAILY_CHALLENGE is emitted
        // even when no action is pending.
        Runnable action = pendingAction;
        if (action != null)
            action.run();

        EmitManager.emit(new JSONObject(), "GET_DAILY_CHALLENGE");
    }

    public final void sendAdjustAttributes() {
        // The user id is set before the sync check, so it updates even when no attributes are
        // sent.
        AnalyticsManager.getInstance().getUserProfile().setUserId(PreferenceManagerApp.getUid());

        try {
            // Attributes are sent only after the attribution has been marked as synced.
            if (!PreferenceManagerApp.isUserAttributionSynced())
                return;

            String adjustUserAttributes = PreferenceManagerApp.getAdjustUserAttributes();
            // split takes a regex, and "%;%" has no special characters. A value made only of
            // separators yields an empty array, hence the length check. "a%;%b" gives source a,
            // medium b and no campaign, because JSONObject.put with null removes the key.
            String[] attribution = adjustUserAttributes.split("%;%");

            if (attribution.length < 1)
                return;

            String source = attribution.length > 0 ? attribution[0] : null;
            String medium = attribution.length > 1 ? attribution[1] : null;
            String campaign = attribution.length > 2 ? attribution[2] : null;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", source);
            jsonObject.put("medium", medium);
            jsonObject.put("campaign", campaign);
            EmitManager.emit(jsonObject, "ADJUST_ATTRIBUTES");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void registerMessageHandler() {
        SocketConnectionManager.setHandler(getMainHandler());
    }

    public abstract void initLayout();

    public abstract void initDataSources();

    @Override
    public int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    public void onAssistantClick(boolean shown) {

    }

    /**
     * Starts the voice assistant when the config turns it on: it gets ready (and downloads its
     * speech data) in the background, and onResume attaches it to this screen.
     */
    public void setupDashboard() {
        if (isAssistantEnabled()) {
            MisariaAssistant.initialize(getApplicationContext(),
                    mode -> ErrorReporter.log("Dashboard assistant initialized, mode " + mode));
        }
    }

    /**
     * Shows a loading text on the dimmed overlay while the assistant's interaction loads; the
     * interaction's start hides it, and so does hiding the overlay.
     */
    public void showLoadingText() {
        TextView loadingText = overlayLayout.findViewById(R.id.overlay_loading_text);
        loadingText.setText(R.string.loading);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * The user allows the app to read the device's app usage: the usage of the last day (each app
     * used, its time in the foreground and its last use) goes to the server with the apps the user
     * installed, off the main thread. justApproved tells the server of the approval first.
     */
    public void onAppUsageApproved(boolean justApproved) {
        if (justApproved) {
            try {
                JSONObject data = new JSONObject();
                data.put("status", "APPROVED");
                EmitManager.emit(data, "UPDATE_PERMISSION_USAGE_STATS");
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }
        Context context = getApplicationContext();
        new Thread(() -> {
            try {
                AppUsageStats usage = new AppUsageStats();
                usage.endTime = System.currentTimeMillis();
                usage.beginTime = usage.endTime - 24L * 60 * 60 * 1000;
                usage.stats = new ArrayList<>();
                UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> used = manager != null
                        ? manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, usage.beginTime, usage.endTime) : null;
                if (used != null) {
                    for (UsageStats app : used) {
                        ArrayList<String> row = new ArrayList<>();
                        row.add(app.getPackageName());
                        row.add(String.valueOf(app.getTotalTimeInForeground()));
                        row.add(String.valueOf(app.getLastTimeUsed()));
                        usage.stats.add(row);
                    }
                }
                usage.userDeviceAppStats = new UserDeviceAppStats();
                usage.userDeviceAppStats.installedApps = new ArrayList<>();
                for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        usage.userDeviceAppStats.installedApps.add(info.packageName);
                    }
                }
                ServiceGenerator.getApiService().saveApps(usage).execute();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }).start();
    }
}
