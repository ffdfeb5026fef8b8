/*
 * Runs the tournament lobby: it fetches regular and multi-table (MTT) tournaments, merges each
 * reply into two lists kept across fetches, and rebuilds lobbyItems from them with banners mixed
 * in for TournamentAdapter. Socket replies reach the screen through uiHandler, which
 * SocketConnectionManager receives in onResume; the message's what code picks loaders,
 * registration results, join dialogs, deposits or the countdown lobby. Joining goes from verify,
 * to the details reply, to the join dialog, to register, to refreshRegistrations. Quick, advanced
 * and intent filters all write the codes in ApiUtils.selectedFilterCodes before fetchTournaments
 * reads them. A first-run onboarding chains assistant interactions over the first tournament row.
 */
package in.ludo.supreme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParseException;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.MisariaAssistantException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.model.ChallengeState;
import in.ludo.supreme.model.OnboardingSteps;
import in.ludo.supreme.utils.AlarmReceiver;
import in.ludo.supreme.utils.CustomLayoutManager;
import in.ludo.supreme.utils.PreferenceManagerApp;
import in.ludo.supreme.utils.TournamentJoinException;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.CurrencyType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.DialogCallback;
import unnamed.TournamentRegistration;
import unnamed.ChallengeRewardDialog;
import unnamed.DailyChallenge;
import unnamed.FilterItem;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.ErrorReporter;
import unnamed.TournamentApi;
import unnamed.QuickFilterAdapter;
import unnamed.ZeroBalanceDialog;
import unnamed.UserDetailsNotifier;
import unnamed.ImageLoader;
import unnamed.SocketConnectionManager;
import unnamed.LanguageHelper;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import unnamed.ConnectingDialog;
import unnamed.JoinDialogListener;
import unnamed.DisplayUtils;
import com.google.gson.Gson;
import unnamed.PlayLimitDialog;
import unnamed.AppSession;
import unnamed.AnalyticsManager;
import unnamed.InteractionEvent;
import unnamed.OnboardingVideoDialog;
import unnamed.FilterBottomSheet;
import unnamed.UserDetailsListener;
import unnamed.MarketingEvents;
import unnamed.AppConfig;
import unnamed.BackgroundMusicManager;
import unnamed.ZeroBalanceListener;
import unnamed.TournamentAdapter;
import unnamed.RefundDialog;
import unnamed.YoutubePlayerFragment;
import unnamed.AppInitializer;
import unnamed.MisariaAnimationCallback;
import io.reactivex.rxjava3.core.Single;
import unnamed.UserAddress;
import unnamed.Tournament;
import unnamed.PromptDialog;
import com.google.gson.JsonObject;
import unnamed.PrizeDistributionDialog;
import unnamed.AppLogger;
import com.google.gson.JsonParser;
import unnamed.MttTournamentList;
import unnamed.YoutubePlayerBaseFragment;
import unnamed.VideoPlayerListener;
import androidx.core.view.ViewCompat;
import unnamed.CleverTapTracker;
import unnamed.TournamentList;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.StartingSoonDialog;
import unnamed.MttRegistrationCount;
import unnamed.EmitManager;
import unnamed.Resource;
import unnamed.TournamentDetails;
import unnamed.MttRegistration;
import unnamed.ViewInteraction;
import unnamed.MttTournamentDetailsFragment;
import unnamed.ConfigUtils;
import unnamed.MttRegistrationSync;
import unnamed.BonusDialog;
import androidx.fragment.app.FragmentTransaction;
import unnamed.TournamentRegistrationSync;
import io.branch.referral.util.BranchEvent;
import unnamed.JoinTournamentDialog;
import unnamed.LudoTournament;
import unnamed.LoaderDialog;
import unnamed.TimeUtils;
import unnamed.ApiUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import unnamed.CustomDialog;
import unnamed.TournamentRegistrationCount;

/**
 * The activity is its own listener for the assistant, the video player, the MTT details fragment,
 * the filter sheet and the header buttons. All these callbacks therefore read and change the same
 * fields: the lists, the selected tournament, the onboarding flags and the dialogs.
 */
@Instrumented
public class ActivityTournamentLobby extends BaseActivityCompat implements UserDetailsListener, MisariaAssistant.AssistantListener, MisariaAssistant.InteractionListener, MttTournamentDetailsFragment.Listener, View.OnClickListener, VideoPlayerListener, FilterBottomSheet.OnApplyListener {

    private static final String TAG = "ActivityTournamentLobby";
    /**
     * Image loader singleton; setUserData uses it to draw the profile picture into profileImage.
     */
    public final ImageLoader dataStore = ImageLoader.getInstance();
    /**
     * Rows given to the adapter: upcoming MTTs first, then upcoming regular tournaments, with
     * remote-config banners inserted among them. populateTournaments clears and refills this same
     * list object and hands it to the adapter, so an index here is also an adapter position.
     * refreshRegistrations and startMisariaLobbyFlow rely on that.
     */
    public ArrayList<Object> lobbyItems = new ArrayList<>();

    /**
     * Regular tournaments kept across fetches. mergeTournaments updates this list in place, keyed
     * by ltid. It can also hold tournaments that have already started; populateTournaments keeps
     * those out of the rows but checks them for one to auto-join.
     */
    public ArrayList<LudoTournament> tournaments = new ArrayList<>();
    /**
     * MTTs kept across fetches. mergeMttTournaments updates this list in place, keyed by mttid,
     * and populateTournaments splits it at the registration end time.
     */
    public ArrayList<Tournament> mttTournaments = new ArrayList<>();
    /**
     * Quick-filter chips taken from ApiUtils.filterConfig. Each chip's selected flag is meant to
     * mirror the shared filter codes: clearFilterSelections clears the flags and
     * applyFilterSelection sets them again from the codes.
     */
    public ArrayList<FilterItem> filters = new ArrayList<>();

    /**
     * Paging token from the latest list reply. A value of zero hides the adapter's loading footer.
     */
    public Long nextToken;
    /**
     * Timer that fetches every 30 seconds. It is non-null only between
     * setRefreshTimerEnabled(true) and setRefreshTimerEnabled(false); onResume, onPause and finish
     * drive those calls.
     */
    public Timer refreshTimer;
    /**
     * Set when the filters change, so fetchTournaments shows the "applying filters" loader even
     * when tournaments are already listed. Cleared again once a reply has been merged.
     */
    public boolean needsRefresh = false;
    public AppSession appState = AppSession.getInstance();
    /**
     * Holds the onboarding video fragment. showMisariaIntro makes it visible and onVideoClosed
     * hides it.
     */
    public FrameLayout videoContainer;
    /**
     * Overlay that is visible while the onboarding runs. startMisariaLobbyFlow and the video steps
     * show it, and clearMisariaState hides it.
     */
    public FrameLayout misariaOverlay;

    /**
     * Main-thread handler built in initHandler. It receives socket messages through
     * SocketConnectionManager and also runs the delayed connecting, onboarding and join-hint
     * tasks. finish clears its queue.
     */
    public Handler uiHandler;
    public ImageView videoCloseButton;

    /**
     * Created lazily by showConnectingDialog(true). It is set back to null on dismissal, so the
     * next show builds a new dialog with a new listener.
     */
    public ConnectingDialog connectingDialog;
    public LoaderDialog loaderDialog;
    /**
     * The one error dialog showErrorDialog keeps. A new call dismisses the previous dialog if it
     * is still showing.
     */
    public PromptDialog messageDialog;

    /**
     * Join dialog from the latest showJoinDialog call. startMisariaInteraction points the finger
     * animation at its content view.
     */
    public JoinTournamentDialog joinDialog;
    /**
     * True from a what-70 message until a what-71 message. The delayed reconnecting and timeout
     * tasks check it, so they leave the dialog alone once the connection has settled.
     */
    public boolean isConnecting = false;
    /**
     * Tournament details parsed from the latest 2736 or 2793 reply. They feed the join dialog and
     * the deposit intent, and onActivityResult verifies again with its rupee boot value.
     */
    public TournamentDetails.Data joinRequest;

    /**
     * Layout manager whose scrolling can be switched off. The onboarding locks it while a row is
     * highlighted, and clearMisariaState unlocks it.
     */
    public CustomLayoutManager lobbyLayoutManager;

    public TournamentAdapter tournamentAdapter;
    public RecyclerView tournamentList;

    /**
     * Stays null when no filter config is loaded or the config has no quick filters, so every use
     * checks it for null.
     */
    public QuickFilterAdapter filterAdapter;

    public ImageButton backButton;

    public ImageView profileBanner;
    public ImageView profileImage;
    public ImageView nrdButton;
    public ImageView howToPlayButton;
    public ImageView settingsButton;
    public ImageView quickFilterButton;
    public ImageView filterClearButton;
    public TextView userNameText;
    public Button walletButton;
    public ImageButton liveChallengeButton;
    /**
     * Shows the daily-challenge state; updateDailyChallengeIcon sets or clears its image.
     */
    public GifImageView challengeGif;

    /**
     * Single "starting soon" dialog, reused across calls. openCountdownLobby dismisses it before
     * leaving the lobby.
     */
    public StartingSoonDialog promptFragment;
    /**
     * Built once with onFilterSheetApplied as its apply callback and reused on later opens.
     */
    public FilterBottomSheet filterSheet;
    public RecyclerView filterList;

    /**
     * True from startMisariaLobbyFlow until clearMisariaState. While true, back presses only show
     * a toast, join taps send an onboarding event, and the flow cannot start a second time.
     */
    public volatile boolean isOnboardingActive = false;
    /**
     * Starts from the stored preference and is forced on for new users in onCreate. It gates the
     * join-dialog hint and the onboarding analytics. clearAllFilters and clearMisariaState switch
     * it off; some interaction endings switch it on again.
     */
    public boolean isMisariaFlow = false;

    public Group dailyChallengeGroup;

    /**
     * Position in lobbyItems of the row the onboarding highlights: the first LudoTournament row,
     * or -1 when there is none. playMisariaInteraction and onVideoClosed read it.
     */
    public int selectedIndex = -1;
    public TextView notificationCount;
    /**
     * Shown only when a filtered fetch returns no tournaments and the reply carries a no-result
     * text.
     */
    public RelativeLayout noResultLayout;

    public TextView noResultText;
    public TextView secondaryText;

    public Button resetButton;
    /**
     * At most one play-limit dialog is shown; a new one is built only when none is showing.
     */
    public PlayLimitDialog limitDialog;

    /**
     * Set by an assistant speech or interaction failure. Once it is true, the next completed
     * interaction ends the onboarding instead of moving on, and showJoinDialog skips its hint.
     */
    public volatile boolean speechFailed = false;
    /**
     * Tap target layer for the onboarding. Each step changes whether it is visible, whether it is
     * clickable and which listener it has.
     */
    public FrameLayout tapAndJoinLayout;

    /**
     * Makes the sign-up onboarding step run only on the first populateTournaments call of this
     * activity.
     */
    public boolean isFirstLoad = true;

    /**
     * Holds the fetch subscriptions. onDestroy disposes it, so replies still in flight never reach
     * a destroyed screen.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Regular tournament the user last tapped join on. The join dialog registers it, and
     * onActivityResult verifies it again after a deposit.
     */
    public LudoTournament selectedTournament;
    /**
     * MTT chosen in onMttRegisterClick. It plays the same role as selectedTournament for MTT joins
     * and deposits.
     */
    public Tournament selectedMtt;
    /**
     * Static, so it reflects the onboarding video of any instance. It is true from
     * showMandatoryOnboardingVideo until onVideoClosed. While it is true, back closes the video,
     * and onStop and onDestroy send video analytics.
     */
    public static volatile boolean isVideoPlaying = false;

    /**
     * The user-details notifier gets only this weak reference. onResume registers it and onDestroy
     * unregisters the same object.
     */
    public WeakReference<UserDetailsListener> weakListener = new WeakReference<>(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_tournament_lobby;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read before the onboarding checks below so the new-user branch can override it.
        isMisariaFlow = PreferenceManagerApp.isMisariaFlowEnabled();

        AppLogger.log(TAG, "onCreate: " + isMisariaFlow);

        // When isMisariaOnboarding holds, the stored video-completed flag and the attempt count
        // both start over.
        if(isMisariaOnboarding()){
            PreferenceManagerApp.setOnboardingVideoCompleted(false);
            PreferenceManagerApp.setOnboardingAttempts(0);
        }

        // A new user with unfinished onboarding gets the assistant flow forced on in both the
        // remote config and this screen, and one more attempt is counted for each lobby creation.
        // For example, if 235 also applied, attempts go from 0 at 237 to 1 at 244.
        if(ConfigUtils.isNewUser(this) && !PreferenceManagerApp.isOnboardingCompleted()){
            // set misaria enabled to true
            remoteConfig.isMisariaEnabled = true;
            isMisariaFlow = true;
            PreferenceManagerApp.setOnboardingAttempts(PreferenceManagerApp.getOnboardingAttempts()+1);
        }

        // Runs before setupViews so the adapter and the filter views exist when setupViews reaches
        // applyIntentFilter, whose fetch callback updates tournamentAdapter.
        setupTournamentList();
        setupViews();


        // The handler is built last. It only reaches the socket layer in onResume, which runs
        // after onCreate.
        initHandler();
    }

    public final void setupViews() {
        // Created eagerly here; showLoader, hideLoader and the handler branches still rebuild it
        // if finish has released it.
        loaderDialog = new LoaderDialog(this);

        profileBanner = findViewById(R.id.profile_banner);
        profileImage = findViewById(R.id.profile_image);
        userNameText = findViewById(R.id.user_name);
        walletButton = findViewById(R.id.wallet_button);
        howToPlayButton = findViewById(R.id.how_to_play);
        nrdButton = findViewById(R.id.nrd_button);
        challengeGif = findViewById(R.id.challenge_gif);
        notificationCount = findViewById(R.id.notification_count);
        settingsButton = findViewById(R.id.settings);
        backButton = findViewById(R.id.back_button);
        liveChallengeButton = findViewById(R.id.live_challenge_button);
        dailyChallengeGroup = findViewById(R.id.dailyChallenge_group);
        misariaOverlay = findViewById(R.id.misaria_overlay);

        tapAndJoinLayout = findViewById(R.id.tap_and_join);

        nrdButton.setOnClickListener(this);
        howToPlayButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        liveChallengeButton.setOnClickListener(this);

        // Play Store builds hide the wallet button. INVISIBLE keeps its space in the header
        // layout.
        if(ConfigUtils.isPlayStoreBuild(this))
            walletButton.setVisibility(View.INVISIBLE);
        else
            walletButton.setVisibility(View.VISIBLE);

        // With the daily challenge enabled, the observer repaints the gift icon on every state
        // change. It is bound to this activity's lifecycle, so it stops on destroy.
        if(remoteConfig.isDailyChallengeEnabled){
            dailyChallengeGroup.setVisibility(View.VISIBLE);
            ApiUtils.dailyChallengeState.observe(this, this::updateDailyChallengeIcon);
        }else
            dailyChallengeGroup.setVisibility(View.GONE);

        noResultLayout = findViewById(R.id.no_result);
        secondaryText = findViewById(R.id.secondary_text);
        noResultText = findViewById(R.id.primary_text);
        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(this);

        videoCloseButton = findViewById(R.id.videoCloseButton);
        videoCloseButton.setOnClickListener(view -> closeYoutubePlayer());

        videoContainer = findViewById(R.id.youtubePlayerContainer);

        AppConfig.load();

        setUserData();

        // A "showRefundDialog" extra opens the refund dialog. If "msg" is missing or empty, the
        // remote config's no-table text is used instead.
        if(getIntent().hasExtra("showRefundDialog")) {
            String msg = getIntent().getStringExtra("msg");
            RefundDialog dialog = new RefundDialog(this);
            dialog.setMessage((msg == null || msg.isEmpty()) ? remoteConfig.noTableFoundMsg : msg);
            dialog.display();

        }

        // Launched with a daily challenge id: the reward dialog opens only if the cached challenge
        // state has already loaded with reward info. Its claim button calls claimChallengeReward.
        if(getIntent().hasExtra("dcid")){
            String dailyChallengeId = getIntent().getStringExtra("dcid");

            Resource<DailyChallenge> state = ApiUtils.dailyChallengeState.getValue();
            DailyChallenge challenge = null;

            // Only a Success resource carries data; a loading or error state leaves challenge
            // null, and nothing is shown.
            if (state instanceof Resource.Success)
                challenge = (DailyChallenge) ((Resource.Success) state).getData();

            if(challenge != null && challenge.getRewardInfo() != null){
                ChallengeRewardDialog dialog = new ChallengeRewardDialog(this, challenge.getRewardInfo(), this::claimChallengeReward);
                dialog.display();

                JSONObject data = new JSONObject();

                try {
                    data.put("dcid", dailyChallengeId);
                    data.put("uid", PreferenceManagerApp.getUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stores the dcid and uid as a JSON string, recording that a reward claim is
                // pending for this user.
                PreferenceManagerApp.setPendingRewardClaim(data.toString());
            }

        }

        // Bonus and filter extras are handled last, after the header and dialogs exist.
        // onNewIntent repeats these two calls for later intents.
        showBonusDialog(getIntent());

        applyIntentFilter(getIntent());
    }

    public final void setupTournamentList() {
        try{
            tournamentList = findViewById(R.id.recycler_tournament);

            lobbyLayoutManager = new CustomLayoutManager(this.getApplicationContext());

            // Fixed size means adapter changes do not re-measure the RecyclerView itself.
            tournamentList.setHasFixedSize(true);
            tournamentList.setLayoutManager(lobbyLayoutManager);
            tournamentList.setItemAnimator(new DefaultItemAnimator());

            // The adapter gets lobbyItems by reference. Later, populateTournaments mutates that
            // list and also assigns adapter.items before notifying.
            tournamentAdapter = new TournamentAdapter(
                    this,
                    lobbyItems,
                    new TournamentAdapter.TournamentActionListener() {
                        @Override
                        public void onPrivateTournamentJoin(Tournament tournament) {

                            // A private MTT row opens the details fragment instead of registering;
                            // registration then goes through onMttRegisterClick.
                            openTournamentDetails(tournament.getMttid());
                        }

                        @Override
                        public void onRefresh() {
                            // Rebuilds the rows from the cached lists without a network call.
                            populateTournaments();

                        }

                        @Override
                        public void onLoadMore() {
                            // Loading more re-runs the same time-window fetch with the current
                            // filters.
                            fetchTournaments();
                        }

                        @Override
                        public void onPrizeDistributionClick(
                                Map<String, Map<String, Float>> prizePot,
                                int numWinners,
                                int maxNumberOfPlayers,
                                String winnerType
                        ) {
                            AppInitializer.onUserAction();
                            new PrizeDistributionDialog(
                                    ActivityTournamentLobby.this,
                                    prizePot,
                                    String.valueOf(numWinners),
                                    maxNumberOfPlayers,
                                    winnerType
                            ).display();

                        }

                        // Order matters: the USB debugging check blocks the join first, then
                        // onboarding taps are logged, then the registration path is chosen.
                        @Override
                        public void onTournamentJoin(LudoTournament tournament) {

                            // if adb is enabled and adb check is enabled in remote config, show dialog and return
                            if (remoteConfig != null && remoteConfig.checkForADB && ConfigUtils.isAdbEnabled(ActivityTournamentLobby.this)) {
                                // Blocked only when the remote config asks for the check and
                                // debugging is on; the dialog sends the user to developer
                                // settings.
                                showUsbDebuggingDialog();
                                return;
                            }

                            if(isOnboardingActive){
                                Map<String, Object> payload = new HashMap<>();
                                payload.put("uid", PreferenceManagerApp.getUid());
                                payload.put("packageName","in.crush.chocogold");
                                payload.put("date", new Date(TimeUtils.now()));

                                AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingJoinClick, payload);

                            }
                            AppInitializer.onUserAction();


                            // An empty status means the user is not registered yet. A free entry
                            // registers at once. A paid entry is verified first, and the details
                            // reply then continues in initHandler. A registered tournament goes to
                            // the countdown lobby only if it is joinable; otherwise the case is
                            // reported.
                            if (tournament.getRegistrationStatus().isEmpty()) {
                                // Stored before any request so the join dialog callback and
                                // onActivityResult can reach the same tournament.
                                ActivityTournamentLobby.this.selectedTournament = tournament;
                                if (tournament.getEntryFee() == 0) {
                                    registerTournament(tournament);
                                } else {
                                    verifyTournament(tournament.getEntryFee(), tournament.getLtid());
                                }
                            } else {
                                if(tournament.isJoinable())
                                    openCountdownLobby(tournament.getLtid(), -1L, 0, true);
                                else {
                                    reportJoinError("isJoinable: false");
                                }
                            }
                        }
                    }
            );
            tournamentAdapter.showLoadingFooter = false;
            tournamentList.setAdapter(tournamentAdapter);
            tournamentAdapter.showLoadingFooter = false;
            tournamentList.setAdapter(tournamentAdapter);

            quickFilterButton = findViewById(R.id.filter_icon);
            filterClearButton = findViewById(R.id.menu_close_button);

            LinearLayout quickFilterLayout = findViewById(R.id.quickFilterLayout);

            // The quick-filter strip appears only once the server filter config has loaded;
            // otherwise the strip is hidden and filterAdapter stays null.
            if(ApiUtils.filterConfig != null){
                quickFilterLayout.setVisibility(View.VISIBLE);

                quickFilterButton.setOnClickListener(this);

                // Only chips of the QUICK_FILTER type appear in the strip; advanced ones belong to
                // the bottom sheet.
                filters = ApiUtils.filterConfig.getFilters(FilterItem.QUICK_FILTER);
                // The advanced-filter marker is restored from the state shared through ApiUtils,
                // which outlives this activity.
                if(ApiUtils.advancedFilterApplied) {
                    filterClearButton.setVisibility(View.VISIBLE);
                    quickFilterButton.setSelected(true);
                }else{
                    filterClearButton.setVisibility(View.GONE);
                    quickFilterButton.setSelected(false);
                }

              if(filters.size() > 0){

                  // With no codes chosen yet, the config defaults become the selection. Otherwise
                  // chips are ticked to match codes chosen earlier, for example on a previous
                  // visit.
                  applyFilterSelection(ApiUtils.selectedFilterCodes.size() == 0);


                    filterList = findViewById(R.id.quickFilterList);

                    LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

                    filterList.setHasFixedSize(true);
                    filterList.setLayoutManager(filterLayoutManager);

                    filterAdapter = new QuickFilterAdapter(this, filters, new QuickFilterAdapter.OnFilterClickListener() {
                        @Override
                        public void onFilterClick(FilterItem item) {

                            AppInitializer.onUserAction();


                            // A quick filter replaces any advanced selection, so the codes and the
                            // advanced marker are cleared before the chip is applied.
                            ApiUtils.selectedFilterCodes.clear();
                            ApiUtils.advancedFilterApplied = false;
                            filterClearButton.setVisibility(View.GONE);
                            quickFilterButton.setSelected(false);

                            // The tapped chip's flag, as the adapter left it, is saved before
                            // clearFilterSelections resets every chip and then put back. Only this
                            // chip can stay selected.
                            boolean isFilterSelected = item.isSelected();

                            clearFilterSelections();

                            item.setSelected(isFilterSelected);

                            // A selected chip's code becomes the only filter. A chip turned off
                            // brings back the config defaults as both codes and ticked chips.
                            if(item.isSelected()){
                                ApiUtils.selectedFilterCodes.add(item.code);
                            }else{
                                applyFilterSelection(true);
                            }

                            filterAdapter.notifyDataSetChanged();

                            // needsRefresh makes fetchTournaments show the "applying filters"
                            // loader. The event records a reset when the chip was turned off.
                            needsRefresh = true;
                            fetchTournaments();
                            trackFilterEvent("QUICK", !isFilterSelected);

                        }
                    });

                    filterList.setAdapter(filterAdapter);
                }


            }else{
                quickFilterLayout.setVisibility(View.GONE);
            }

        }
        catch (Exception exception){
            ErrorReporter.report(exception);
        }
    }

    /**
     * Replaces the container's content under the tag that onBackPressed, closeYoutubePlayer and
     * onVideoClosed look up. commitAllowingStateLoss lets this run even after the activity state
     * has been saved.
     */
    public final void showYoutubeFragment(YoutubePlayerBaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.youtubePlayerContainer, fragment,"YoutubePlayerFragment");
        ft.setReorderingAllowed(true);
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
    }

    //-----------------------------------------------------------------------------------------------

    @Override
    public void onLanguageReady(String s) {

        ErrorReporter.log("ActivityTournamentLobby assistantSpeechDataDownloaded: " + s);
        BaseActivityCompat.assistantReady = true;
    }

    public final void setUserData() {
        logMessage("set Userata ::: " + (this.appState.userDataStore.getUserData() != null));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) profileBanner.getLayoutParams();
        // The banner keeps a width-to-height ratio of 4.1. For example, a 1080-pixel-wide screen
        // gives a height of 1080 / 4.1 = 263.4, cast to 263 pixels.
        params.height = (int) (this.appState.screenWidth / 4.1);
        params.width = this.appState.screenWidth;

        // With user data loaded, the header is filled. Without it, the socket connects with the
        // loading text, and message 1083 later runs this method again.
        if (this.appState.userDataStore.getUserData() != null && this.appState.userDataStore.getUserData().length() > 0) {

            String userImage = ConfigUtils.getProfileImageUrl(appState.profilePicture);

            logMessage("Profile picture =>>>> URL : " + userImage);

            //image
            dataStore.loadImage(this, userImage, profileImage, null);
            //name
            userNameText.setText(PreferenceManagerApp.getUserName());

            // The application object holds the user data and config read below.
            PreferenceManagerApp preferenceManagerApp = (PreferenceManagerApp) getApplicationContext();

            // The wallet shows actual, added and bonus coins summed, for example 100 + 50 + 20 =
            // 170 before formatting; the Play Store flag picks the format.
            if(preferenceManagerApp.userData != null)
                walletButton.setText(ConfigUtils.formatCoins((preferenceManagerApp.userData.getUserDetail().getActualCoins()+preferenceManagerApp.userData.getUserDetail().getAddedCoins()+preferenceManagerApp.userData.getUserDetail().getBonusCoins()), ConfigUtils.isPlayStoreBuild(this)));

            // The application's config replaces this screen's remote config whenever it is
            // present.
            if(preferenceManagerApp.config != null)
                remoteConfig = preferenceManagerApp.config;

        } else {
            logMessage("set Userata ::: 2 "+(this.appState.userDataStore.getUserData() != null));
            ErrorReporter.log("Calling socket connection from Play Online on Setting user data and Signup Data null");
            this.appState.socketClient.connect(getString(R.string.loading));
        }
        updateNotificationBadge();


    }

    /**
     * Posts to the UI thread, so the socket and timer threads can call it. The dialog is rebuilt
     * if finish released it.
     */
    public void showLoader(final String text) {
        try {
            runOnUiThread(() -> {
                logMessage("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: "+ text);
                if(loaderDialog == null){
                    loaderDialog = new LoaderDialog(ActivityTournamentLobby.this);
                }

                loaderDialog.showMessage(String.format("%s", text));
            });
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends state, district, country and raw address as SET_USER_ADDRESS behind a loader. The
     * location branch of initHandler passes this method as its callback.
     */
    public void saveUserAddress(UserAddress address) {
        JSONObject object = new JSONObject();
        try {
            object.put("state", address.getState());
            object.put("district", address.getDistrict());
            object.put("country", address.getCountry());
            object.put("rawAddress", address.getRawAddress());

            showLoader(getString(R.string.please_wait));
            EmitManager.emit(object,"SET_USER_ADDRESS");

        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Runs on the caller's thread. Creating a dialog when none exists lets it be called before any
     * loader was shown, as the handler branches do.
     */
    public void hideLoader(int delayMillis) {

        try {
            if(loaderDialog == null){
                loaderDialog = new LoaderDialog(ActivityTournamentLobby.this);
            }

            loaderDialog.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * On the first show the dialog starts a 10-second timeout check, and when it appears it posts
     * a 2-second reconnecting check. Both checks act only if isConnecting is still true and the
     * dialog is still showing.
     */
    public void showConnectingDialog(boolean show) {
        try {
            if (connectingDialog == null)
            {
                connectingDialog = new ConnectingDialog(this);
                connectingDialog.setListener(new ConnectingDialog.ConnectingDialogListener() {
                    @Override
                    public void onShow() {
                        AppLogger.log(TAG, "onCancelClick: ");
                        if(uiHandler!=null){
                            uiHandler.postDelayed(() -> {
                                if(isConnecting && connectingDialog != null && connectingDialog.isShowing()){
                                    connectingDialog.showReconnecting();
                                }
                            },2000);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // The dialog's timeout callback posts another 10-second check of the same
                        // kind.
                        scheduleConnectingTimeout();
                    }
                });
                connectingDialog.setCancelable(false);
            }

            if (show) {
                // Skips the show and the new timeout when the dialog is already up, so repeated
                // what-70 messages do not stack checks.
                if(!connectingDialog.isShowing()){
                    connectingDialog.showDialog();

                    scheduleConnectingTimeout();

                    ErrorReporter.log("Show Connecting Dialog");
                }
            } else {
                // Dropping the reference makes the next show build a new dialog and listener.
                connectingDialog.dismissDialog();
                connectingDialog = null;

                ErrorReporter.log("Dismiss Connecting Dialog");

            }

        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * One sheet is reused. The isAdded check stops a second show of a fragment already in the
     * manager, and IllegalStateException, for example after the state is saved, is reported
     * instead of crashing.
     */
    public void showFilterSheet() {
        try {
            if (filterSheet == null)
                filterSheet = new FilterBottomSheet(this::onFilterSheetApplied);

            if(!filterSheet.isAdded())
                filterSheet.show(getSupportFragmentManager(), filterSheet.getTag());

        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The confirm button, labelled retry, only dismisses. The content is set after display.
     */
    public void showErrorDialog(String title, String msg) {
        if(messageDialog!=null && messageDialog.isShowing()){
            messageDialog.dismissDialog();
        }
        messageDialog = new PromptDialog(this, new DialogCallback() {
            @Override
            public void onConfirm() {
                AppInitializer.onUserAction();
                messageDialog.dismissDialog();
            }

            @Override
            public void onCancel() {
            }
        });
        messageDialog.display();
        messageDialog.setContent(msg, title, this.getString(R.string.txt_retry), null);
    }

    /**
     * Posts a check 10,000 ms later that switches the dialog to its timeout view, but only if the
     * connection is still pending and the dialog is still up.
     */
    public final void scheduleConnectingTimeout() {
        if (uiHandler != null) {
            uiHandler.postDelayed(() -> {
                if (isConnecting && connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.showTimeout();
                }
            }, 10000);
        }
    }

    @Override
    public void onUserDetailsUpdated() {
        PreferenceManagerApp mainApp = (PreferenceManagerApp) getApplicationContext();
        if(mainApp.userData!=null && walletButton != null){
            walletButton.setText(ConfigUtils.formatCoins((mainApp.userData.getUserDetail().getActualCoins()+mainApp.userData.getUserDetail().getAddedCoins()+mainApp.userData.getUserDetail().getBonusCoins()), ConfigUtils.isPlayStoreBuild(this)));
        }
    }

    /**
     * showNow commits at once, so isAdded is already true for any later call and the dialog is
     * never added twice.
     */
    public void showPromptFragment() {
        try {
            if(promptFragment == null)
                promptFragment = new StartingSoonDialog();

            if(!promptFragment.isAdded())
                promptFragment.showNow(getSupportFragmentManager(),promptFragment.getTag());
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    @Override
    public void onLanguageDownloadFailed() {
        ErrorReporter.log("ActivityTournamentLobbySpeech download error");
        ErrorReporter.report(new Exception("ActivityTournamentLobbySpeech download error"));
        // The assistant is marked unusable, so startMisariaLobbyFlow will not start.
        BaseActivityCompat.assistantReady = false;

        // Speech falls back to the language LanguageHelper returns, with "en" as its default.
        MisariaAssistant.setSpeakingLanguage(LanguageHelper.getLanguage(this, "en"));

    }

    @Override
    public void onLanguageNotSet() {
        ErrorReporter.report(new Exception("assistantLanguageNotSupported"));
    }

    @Override
    public void onAssistantAvailable() {

        ErrorReporter.log("ActivityTournamentLobby assistantAvailable: " + BaseActivityCompat.assistantReady);
    }

    @Override
    public void onInteractionStart(InteractionEvent sqIn) {
        ErrorReporter.log(TAG + sqIn.getId() + " interaction started");

    }

    @Override
    public void onInteractionComplete(InteractionEvent sqIn) {

        // After a speech failure the flow ends at the next completion instead of playing further
        // steps.
        if(speechFailed){
            clearMisariaState();
            return;
        }

        // startMisariaLobbyFlow plays one of these four format intros, picked by the row's winner
        // type; each one continues to the prize pot.
        if(sqIn.getId().equals("LOBBY_1v1") || sqIn.getId().equals("LOBBY_1_WINNER") || sqIn.getId().equals("LOBBY_2_WINNERS") || sqIn.getId().equals("LOBBY_3_WINNERS")) {

           playMisariaInteraction("LOBBY_PRIZE_POT", R.id.div_prize_pot);
        }
        else if(sqIn.getId().equals("LOBBY_PRIZE_POT")){
            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingPrizePot, payload);

            playMisariaInteraction("LOBBY_GAME_TIMER", R.id.div_time_timer);

        }
        else if(sqIn.getId().equals("LOBBY_GAME_TIMER")){
            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingGameTimer, payload);

            playMisariaInteraction("LOBBY_TAP_AND_JOIN", R.id.join_btn_1);
        }
        else if(sqIn.getId().equals("LOBBY_TAP_AND_JOIN")){
            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingTapAndJoin, payload);
            // The tap layer is raised to 94 dp, above the list's 92 dp, so it now receives the
            // user's tap.
            ViewCompat.setElevation(tapAndJoinLayout, DisplayUtils.dpToPx(94, this));

            tapAndJoinLayout.setClickable(true);
            tapAndJoinLayout.setOnClickListener(v -> {
                // With the video enabled, the tap opens the intro dialog, which leads to the
                // mandatory video. Otherwise the flow ends, but isMisariaFlow and isMisariaEnabled
                // are set back on, so the next join dialog still plays its hint.
                if(remoteConfig.isMisariaVideoEnabled){
                    showMisariaIntro();
                }else{
                    clearMisariaState();
                    isMisariaFlow = true;
                    remoteConfig.isMisariaEnabled = true;
                }
            });

            // Restores the music volume that startMisariaLobbyFlow lowered.
            BackgroundMusicManager.raiseVolume();
        }
        else if(sqIn.getId().equals("LOBBY_TAP_AND_JOIN_2")){
            // The post-video step ends the flow but keeps the join-dialog hint enabled, as the
            // no-video path does.
            clearMisariaState();
            isMisariaFlow = true;
            remoteConfig.isMisariaEnabled = true;
        }
        else if(sqIn.getId().equals("DIALOG_TAP_AND_JOIN")){
            // The hint in the join dialog is the last step: the flow ends and the attempt count
            // returns to 0.
            clearMisariaState();
            PreferenceManagerApp.setOnboardingAttempts(0);
        }
    }

    @Override
    public void onInteractionError(InteractionEvent sqIn, Exception e) {
        ErrorReporter.log(TAG + sqIn.getId() + " interaction speech error");
        ErrorReporter.report(e);
        speechFailed = true;
        clearMisariaState();
    }

    @Override
    public void onAssistantClick(boolean b) {

    }

    public final void initHandler() {
        // The handler is built on the main thread in onCreate, so every branch runs there. Each
        // branch is chosen by message.what and reads message.obj as text.
        uiHandler = new Handler(message -> {

            if (message.what == 70) {
                // show loader
                try {
                    // What 70 shows a loader. A payload whose message equals the localized loading
                    // or connecting text gets the connecting dialog; any other message gets a
                    // plain loader with that text.
                    isConnecting = true;

                    JSONObject data = new JSONObject(message.obj.toString());
                    String msg = data.optString("message");

                    if (msg.equals(getResources().getString(R.string.loading)) || msg.equals(getResources().getString(R.string.connecting))) {
                        showConnectingDialog(true);
                    } else {
                        showLoader(msg);
                    }
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 71) {
                // hide loader
                isConnecting = false;
                // What 71 clears connecting, hides the loader, and dismisses the connecting dialog
                // if it is showing.
                hideLoader(0);
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    showConnectingDialog(false);
                }
            } else if (message.what == 1004) {
                // show profile
                if (loaderDialog == null)
                    loaderDialog = new LoaderDialog(this);
                
                // What 1004 carries profile data. The loader from the profile tap is hidden and
                // the raw payload goes to ProfileActivity, brought to the front if it already
                // exists.
                loaderDialog.hide(0);
                
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("data", message.obj.toString());
                openActivity(intent, false);

                Map<String, Object> payload = new HashMap<>();
                payload.put("uid", PreferenceManagerApp.getUid());
                payload.put("packageName","in.crush.chocogold");
                payload.put("date", new Date(TimeUtils.now()));
                payload.put("initiated_from", "tournament_lobby");

                AnalyticsManager.getInstance().getCleverTap(this).pushEvent(AnalyticsManager.getInstance().eventProfileOpened, payload);
            } else if (message.what == 1054) {
                // show notifications

                if (loaderDialog == null)
                    loaderDialog = new LoaderDialog(this);

                // What 1054 opens the notifications screen with the raw payload, the same way as
                // the profile branch.
                loaderDialog.hide(0);

                Intent intent = new Intent(this, Activity_Notifications.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("data", message.obj.toString());
                openActivity(intent, false);

            }

            else if (message.what == 2713) {
                // tournament list received
                try {
                    // What 2713 is a tournament list reply: its regular list is merged and the
                    // rows rebuilt, like the fetchTournaments success path but without MTTs.
                    hideLoader(0);

                    if (message.obj != null) {
                        JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();

                        if (jsonObject != null && jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {

                            TournamentList.Response response = GsonInstrumentation.fromJson(new Gson(), jsonObject.toString(), TournamentList.Response.class);
                            this.nextToken = response.getNextToken();
                            if (this.nextToken == 0) {
                                tournamentAdapter.showLoadingFooter = false;
                            }

                            needsRefresh = false;

                            // The no-result panel shows only for an empty reply with a filter
                            // active and a no-result text present. An empty text keeps the panel's
                            // previous wording.
                            if (response.getTournamentList().size() == 0 && ApiUtils.selectedFilterCodes.size() > 0 && response.getNoResultText() != null) {
                                if (!response.getNoResultText().isEmpty()) {
                                    noResultText.setText(response.getNoResultText());
                                }

                                noResultLayout.setVisibility(View.VISIBLE);
                            } else {
                                noResultLayout.setVisibility(View.GONE);
                            }

                            mergeTournaments(response.getTournamentList());

                            populateTournaments();

                            // Limit dialog: shown for the daily limit, or for the lifetime limit
                            // when the user is not new. Its second argument is false only for a
                            // lifetime-only limit: daily true gives true; daily false with
                            // lifetime true gives false.
                            if (response.isDailyLimitExceeded() || (response.isLifetimeLimitExceeded() && !ConfigUtils.isNewUser(this))) {
                                if(limitDialog == null || !limitDialog.isShowing()){
                                    limitDialog = new PlayLimitDialog(this, response.isDailyLimitExceeded() || !response.isLifetimeLimitExceeded(),response.isBlocking(), response.getLimitDescription());

                                    limitDialog.display();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 2731) {
                // registration counts of tournaments
                try {
                    // What 2731 carries registration counts for regular tournaments; 2799 carries
                    // the same for MTTs.
                    if (message.obj != null) {
                        TournamentRegistrationSync data = GsonInstrumentation.fromJson(new Gson(), message.obj.toString(), TournamentRegistrationSync.class);
                        if (data.flag && data.getData() != null) {
                            updateTournamentRegistrations(data.getData());
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 2799) {
                // registration counts of mtt tournaments
                try {
                    if (message.obj != null) {
                        MttRegistrationSync data = GsonInstrumentation.fromJson(new Gson(), message.obj.toString(), MttRegistrationSync.class);
                        if (data.flag && data.getData() != null) {
                            updateMttRegistrations(data.getData());
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 2714) {
                // tournament registration result
                hideLoader(0);

                // What 2714 is a regular registration result. The loader is hidden before parsing,
                // so it also goes away on failure.
                try {
                    JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();

                    if (jsonObject != null && jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {

                        TournamentRegistration.Response response = GsonInstrumentation.fromJson(new Gson(), jsonObject, TournamentRegistration.Response.class);
                        if (response != null && response.success) {
                            // Marks the row registered, sets its count and schedules its reminder.
                            // The user details are then requested again, since a paid entry
                            // changes the balance.
                            refreshRegistrations(response.ltid, -1L, response.numRegistrations);

                            EmitManager.emit(new JSONObject(), "GET_USER_DETAILS");

                            // Branch purchase events: a free entry logs zero revenue, a paid one
                            // logs the entry fee as revenue in INR.
                            if (response.entryFee == 0) {
                                new BranchEvent("FREE_TOURNAMENT_REGISTRATION")
                                        .setCurrency(CurrencyType.INR)
                                        .setDescription("Customer registered for a free tournament")
                                        .setShipping(0.0)
                                        .setTax(0.0)
                                        .setRevenue(0.0)
                                        .logEvent(this);
                            } else {
                                new BranchEvent(BRANCH_STANDARD_EVENT.SPEND_CREDITS)
                                        .setCurrency(CurrencyType.INR)
                                        .setDescription("Customer paid for a tournament")
                                        .setShipping(0.0)
                                        .setTax(0.0)
                                        .setRevenue(response.entryFee)
                                        .logEvent(this);
                            }

                            // The onboarding registration counts only within 2 × 60 × 1000 =
                            // 120,000 ms of the video finishing. For example, a video done at
                            // 500,000 ms elapsed and a reply at 600,000 ms is 100,000 apart, so it
                            // counts.
                            if(isMisariaFlow && lastInteractionTime != 0L && SystemClock.elapsedRealtime() - lastInteractionTime <= 2 * 60 * 1000L){
                                Map<String, Object> payload = new HashMap<>();
                                payload.put("uid", PreferenceManagerApp.getUid());
                                payload.put("packageName","in.crush.chocogold");
                                payload.put("date", new Date(TimeUtils.now()));

                                AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingRegistration, payload);
                            }
                        } else if (response != null && response.error != null && !response.error.isEmpty()) {
                            Toast.makeText(this, response.error, Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject != null) {
                        // A failed reply toasts its "error" text. A reply without that key throws,
                        // and the catch below reports it.
                        Toast.makeText(this, jsonObject.get("error").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 2792) {
                // mtt tournament registration result
                hideLoader(0);

                // What 2792 is the MTT registration result. It follows the regular branch and also
                // marks the open details fragment as registered.
                try {
                    JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();

                    if (jsonObject != null && jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {

                        MttRegistration.Response response = GsonInstrumentation.fromJson(new Gson(), jsonObject, MttRegistration.Response.class);
                        if (response != null && response.getSuccess()) {
                            refreshRegistrations(-1L, response.getMttid(), response.getNumRegistrations());
                            markDetailsRegistered();

                            if (response.getEntryFee() == 0) {
                                new BranchEvent("FREE_TOURNAMENT_REGISTRATION")
                                        .setCurrency(CurrencyType.INR)
                                        .setDescription("Customer registered for a free mtt tournament")
                                        .setShipping(0.0)
                                        .setTax(0.0)
                                        .setRevenue(0.0)
                                        .logEvent(this);
                            } else {
                                new BranchEvent(BRANCH_STANDARD_EVENT.SPEND_CREDITS)
                                        .setCurrency(CurrencyType.INR)
                                        .setDescription("Customer paid for a mtt tournament")
                                        .setShipping(0.0)
                                        .setTax(0.0)
                                        .setRevenue(response.getEntryFee())
                                        .logEvent(this);
                            }

                            if(isMisariaFlow && lastInteractionTime != 0L && SystemClock.elapsedRealtime() - lastInteractionTime <= 2 * 60 * 1000L){
                                Map<String, Object> payload = new HashMap<>();
                                payload.put("uid", PreferenceManagerApp.getUid());
                                payload.put("packageName","in.crush.chocogold");
                                payload.put("date", new Date(TimeUtils.now()));

                                AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingRegistration, payload);
                            }
                        } else if (response != null && response.getError() != null && !response.getError().isEmpty()) {
                            Toast.makeText(this, response.getError(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject != null) {
                        Toast.makeText(this, jsonObject.get("error").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

            } else if (message.what == 2716 || message.what == 2796) {
                // countdown started
                try {
                    // What 2716 or 2796 only shows the "starting soon" dialog; the payload is
                    // parsed but nothing else is taken from it.
                    JSONObject data = new JSONObject(message.obj.toString());

                    JSONObject response = data.getJSONObject("data");

                    showPromptFragment();

                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 2717 || message.what == 2797) {
                // open countdown lobby
                try {
                    JSONObject data = new JSONObject(message.obj.toString());

                    JSONObject response = data.getJSONObject("data");

                    // What 2717 or 2797 opens the countdown lobby. A missing ltid or mttid becomes
                    // -1, and a missing timer throws and is reported.
                    openCountdownLobby(response.optLong("ltid", -1), response.optLong("mttid", -1), response.getInt("timer"), false);

                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            } else if (message.what == 2736 ||
                    message.what == 2793) {
                // tournament details before joining
                try {
                    // What 2736 or 2793 carries tournament details before joining; 2793 marks the
                    // MTT case for the dialog and the deposit.
                    hideLoader(0);
                    if (message.obj != null) {
                        JsonObject jsonObject = JsonParser.parseString(message.obj.toString()).getAsJsonObject();

                        if (jsonObject != null && jsonObject.has("success") && jsonObject.get("success").getAsBoolean() && jsonObject.has("data")) {

                            // Kept in the field so onActivityResult can verify again with the same
                            // boot value after a deposit.
                            joinRequest = GsonInstrumentation.fromJson(new Gson(), jsonObject.get("data").toString(), TournamentDetails.Data.class);

                            // With enough balance, the join dialog opens; the second argument
                            // tells it whether this is an MTT.
                            if (joinRequest != null && !joinRequest.isBalanceInsufficient()) {
                                // open join dialog

                                showJoinDialog(true, message.what == 2793);

                            } else {
                                // Short on balance: when deposits are enabled and this is not a
                                // Play Store build, the deposit screen opens for request 102 with
                                // the entry fee in rupees. Otherwise the zero-balance dialog
                                // appears.
                                if(((PreferenceManagerApp) getApplicationContext()).config.isDepositEnabled()  && !ConfigUtils.isPlayStoreBuild(this)){
                                    if(joinRequest != null) {
                                        Intent intent = new Intent(this, DepositActivity.class);
                                        intent.putExtra("initiated_from", "tournament_lobby");
                                        intent.putExtra("openAddMoneyFlow", true);
                                        intent.putExtra("isJoinRoom", false);
                                        intent.putExtra("entryFee", joinRequest.getBootvalueInRupees());
                                        intent.putExtra("isMttTournament", message.what == 2793);

                                        openActivityForResult(intent, 102);
                                    }
                                }else {

                                    // open cash zero dialog
                                    ZeroBalanceDialog dialog = new ZeroBalanceDialog(this, new ZeroBalanceListener(ActivityTournamentLobby.this));

                                    dialog.setDismissible(true).display();
                                }
                            }
                        } else if (jsonObject != null && jsonObject.has("errorType") && jsonObject.get("errorType").toString().contains("location")) {

                            // A reply whose errorType mentions location asks for location access,
                            // using the reply's state or a fixed default. The chosen address goes
                            // to saveUserAddress.
                            requestLocationAccess(jsonObject.has("state") ? jsonObject.get("state").getAsString() : "Assam", this::saveUserAddress);

                        } else if (jsonObject != null && jsonObject.has("error")) {

                            Toast.makeText(this, jsonObject.get("error").getAsString(), Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (JsonParseException e) {
                    ErrorReporter.report(e);
                }

            } else if (message.what == 2795) {
                // open mtt tournament details
                openTournamentDetails(Long.valueOf(message.obj.toString()));
            } else if (message.what == 1083) {
                // What 1083 fills the header again, for example after setUserData had no user data
                // and started a socket connect.
                setUserData();
            } else if (message.what == 2742) {

                // What 2742 resets all filters, but only when a filter config exists to supply the
                // defaults.
                if(ApiUtils.filterConfig != null) {
                    clearAllFilters();
                }

            } else if (message.what == 2743) {
                hideLoader(0);
            } else if (message.what == 2788) {
                // challenge reward claimed
                hideLoader(0);
                // What 2788 follows a reward claim: with reward info cached, it logs the claim and
                // shows a bonus dialog. A null bonus amount is shown as 0.
                try {
                    Resource<DailyChallenge> state = ApiUtils.dailyChallengeState.getValue();
                    DailyChallenge challenge = null;

                    if (state instanceof Resource.Success)
                        challenge = (DailyChallenge) ((Resource.Success) state).getData();

                    if(challenge != null && challenge.getRewardInfo() != null) {

                        Map<String, Object> payload = new HashMap<>();
                        payload.put("uid", PreferenceManagerApp.getUid());
                        payload.put("date", new Date(TimeUtils.now()));
                        payload.put("packageName","in.crush.chocogold");

                        AnalyticsManager.getInstance().getCleverTap(this).pushEvent("EVENT_CHALLENGE_REWARD_CLAIMED", payload);

                        int coinsAdded = challenge.getRewardInfo().getBonusAmount() != null ?  challenge.getRewardInfo().getBonusAmount() : 0;

                        new BonusDialog(this, Integer.toString(coinsAdded), challenge.getRewardInfo().getBonusAnimationText(), null).show();
                    }
                } catch (Exception e){
                    ErrorReporter.report(e);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        });
    }

    public final void showBonusDialog(Intent intent){
        // A missing intent or a bonus amount of 0 shows nothing.
        if(intent == null)
            return;
        int bonusAmount = intent.getIntExtra("bonus_amount_available", 0);

        if(bonusAmount != 0){
            new BonusDialog(this, Integer.toString(bonusAmount), intent.getStringExtra("bonusText"), null).show();
        }
    }


    /**
     * Emits the MTT id behind a "registering" loader; the loader stays until a handler branch
     * hides it.
     */
    public final void registerMttTournament(Tournament mtt) {
        try {
            JSONObject data = new JSONObject();
            data.put("mttid", mtt.getMttid());
            showLoader(getResources().getString(R.string.registering));
            EmitManager.emit(data, "REGISTER_MT_TOURNAMENT");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Emits the ltid behind a "registering" loader; the loader stays until a handler branch hides
     * it.
     */
    public final void registerTournament(LudoTournament tournament) {
        try {
            JSONObject data = new JSONObject();
            data.put("ltid", tournament.getLtid());
            showLoader(getResources().getString(R.string.registering));
            EmitManager.emit(data,"REGISTER_TOURNAMENT");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Fetches regular and MTT lists for one time window and one filter set, merges both, and
     * rebuilds the rows. It is called from the timer, filters, paging and the onboarding.
     */
    public final void fetchTournaments() {

        try {
            JSONObject data = new JSONObject();
            // During onboarding, only tournaments starting at least 60,000 ms from now are asked
            // for, and the filter codes are overwritten with one fixed code. Otherwise the window
            // begins 120,000 ms in the past.
            if(isMisariaOnboarding()){
                data.put("minTime", TimeUtils.now() + 60 * 1000);
                ApiUtils.selectedFilterCodes.clear();
                ApiUtils.selectedFilterCodes.add("EFF_005");
            }
            else
                data.put("minTime", TimeUtils.now() - 2 * 60 * 1000);

            // The window ends 12 × 60 × 60 × 1000 = 43,200,000 ms ahead, with up to 200 results;
            // the current filter codes go along as an array.
            data.put("maxTime", TimeUtils.now() + 12 * 60 * 60 * 1000);
            data.put("limit", 200);
            data.put("filterCodes", new JSONArray(ApiUtils.selectedFilterCodes.toArray()));

            // A loader shows on the first load or after a filter change; timer refreshes with
            // tournaments already listed stay silent.
            if (tournaments.size() == 0) {
                showLoader(getResources().getString(R.string.please_wait));
            } else if (needsRefresh) {
                showLoader(getString(R.string.applying_filters));
            }

            // Load regular and mtt tournaments together and merge both lists
            disposables.add(
                    Single.zip(new TournamentApi().fetchTournaments(data).observeOn(AndroidSchedulers.mainThread()), new TournamentApi().fetchMttTournaments(data).observeOn(AndroidSchedulers.mainThread()), (jsonObject, jsonObject2) -> {
                        // Both sources are observed on the main thread, so this zipper merges on
                        // the UI thread. The merge happens only when both requests succeed; if
                        // either fails, onError keeps the old lists.
                        TournamentList.Response response = GsonInstrumentation.fromJson(new Gson(), jsonObject.toString(), TournamentList.Response.class);
                        MttTournamentList.Response mttResponse = GsonInstrumentation.fromJson(new Gson(), jsonObject2.toString(), MttTournamentList.Response.class);

                        this.nextToken = response.getNextToken();
                        if (this.nextToken == 0) {
                            tournamentAdapter.showLoadingFooter = false;
                        }

                        needsRefresh = false;

                        mergeTournaments(response.getTournamentList());
                        mergeMttTournaments(mttResponse.getTournamentList());

                        return new Pair<>(response, mttResponse);
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Pair<TournamentList.Response, MttTournamentList.Response>>() {

                                @Override
                                public void onSuccess(Pair<TournamentList.Response, MttTournamentList.Response> resultPair) {
                                    hideLoader(0);
                                    // The no-result panel needs both lists empty, unlike the 2713
                                    // branch, which sees only the regular list.
                                    if (resultPair.first.getTournamentList().size() == 0 && ApiUtils.selectedFilterCodes.size() > 0 && resultPair.first.getNoResultText() != null && resultPair.second.getTournamentList().size() == 0) {
                                        if (!resultPair.first.getNoResultText().isEmpty()) {
                                            noResultText.setText(resultPair.first.getNoResultText());
                                        }

                                        noResultLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        noResultLayout.setVisibility(View.GONE);
                                    }

                                    populateTournaments();

                                    if (resultPair.first.isDailyLimitExceeded() || (resultPair.first.isLifetimeLimitExceeded() && !ConfigUtils.isNewUser(ActivityTournamentLobby.this))) {
                                        if(limitDialog == null || !limitDialog.isShowing()){
                                            limitDialog = new PlayLimitDialog(ActivityTournamentLobby.this,
                                                    resultPair.first.isDailyLimitExceeded() || !resultPair.first.isLifetimeLimitExceeded(),resultPair.first.isBlocking(), resultPair.first.getLimitDescription());

                                            limitDialog.display();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed fetch only hides the loader; the rows keep their
                                    // last contents.
                                    hideLoader(0);
                                }
                            }));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }


    }

    /**
     * Elapsed-realtime time at which the onboarding video finished, or 0 if it has not. The
     * registration branches check it against a two-minute window.
     */
    public long lastInteractionTime = 0L;

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; most branches first call AppInitializer.onUserAction.
        int id = view.getId();

        // Needs a login and loaded user data. The loader waits for a reply to hide it, while
        // logged-out users get the login error. Logged in without data does nothing.
        if (id == R.id.nrd_button) {
            AppInitializer.onUserAction();
            if (PreferenceManagerApp.isLoggedIn()) {
                if (appState.userDataStore.getUserData() != null  && appState.userDataStore.getUserData().length() > 0) {

                    if (loaderDialog == null)
                        loaderDialog = new LoaderDialog(ActivityTournamentLobby.this);

                    loaderDialog.showMessage(getResources().getString(R.string.fetching_details));

                    EmitManager.emit(new JSONObject(),"NRD");
                }
            } else {
                // error
                showErrorDialog(getResources().getString(R.string.login_first), getResources().getString(R.string.login_to_play));
            }
        } else if (id == R.id.wallet_button) {
            // The wallet opens only for a logged-in user with user data; otherwise the tap is
            // ignored with no message.
            AppInitializer.onUserAction();
            if (PreferenceManagerApp.isLoggedIn()) {
                if (appState.userDataStore != null && appState.userDataStore.getUserData() != null  && appState.userDataStore.getUserData().length() > 0) {
                    Intent intent = new Intent(this, WalletActivity.class);
                    intent.putExtra("initiated_from", "tournament_lobby");
                    openActivity(intent, false);
                }
            }
        } else if (id == R.id.settings) {
            AppInitializer.onUserAction();
            openActivity(new Intent(this, Activity_Dashboard_Setting.class).putExtra("initiated_from", "tournament_lobby"), false);
        } else if (id == R.id.back_button) {
            AppInitializer.onUserAction();
            navigateBack();
        } else if (id == R.id.live_challenge_button) {

            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));

            AnalyticsManager.getInstance().getCleverTap(PreferenceManagerApp.getAppContext()).pushEvent("EVENT_CLICK_LIVE_CHALLENGE", payload);


            AppInitializer.onUserAction();

            Intent i = new Intent(this, DailyChallengeActivity.class).putExtra("fromLobby", true);

            openActivity(i, false);
        } else if (id == R.id.profile_image) {
            AppInitializer.onUserAction();
            if (PreferenceManagerApp.isLoggedIn()) {
                if (appState.userDataStore != null && appState.userDataStore.getUserData() != null  && appState.userDataStore.getUserData().length() > 0) {
                    JSONObject data = new JSONObject();

                    try {
                        data.put("uidForProfile", PreferenceManagerApp.getUid());
                    } catch (JSONException e) {
                        ErrorReporter.report(e);
                    }
                    if (loaderDialog == null)
                        loaderDialog = new LoaderDialog(ActivityTournamentLobby.this);

                    loaderDialog.showMessage(getResources().getString(R.string.fetching_details));
                    EmitManager.emit(data, "MP");

                }
            } else {
                // error
                showErrorDialog(getResources().getString(R.string.login_first), getResources().getString(R.string.login_to_play));
            }
        } else if (id == R.id.how_to_play) {
            AppInitializer.onUserAction();
            Intent i = new Intent(ActivityTournamentLobby.this, Activity_HowToPlayVideo.class);
            i.putExtra("isTimeBasedLudo", true);
            openActivity(i, false);
        } else if (id == R.id.reset_button) {
            AppInitializer.onUserAction();
            clearAllFilters();
        } else if(id == R.id.filter_icon){

            AppInitializer.onUserAction();
            showFilterSheet();

        }
    }

    /**
     * Returns to the default filters and fetches again. It also switches off isMisariaFlow, so the
     * join-dialog hint stops.
     */
    public final void clearAllFilters() {

        isMisariaFlow = false;

        ApiUtils.advancedFilterApplied = false;
        ApiUtils.selectedFilterCodes.clear();

        clearFilterSelections();
        // Defaults come from the filter config, so the codes stay empty when no config has loaded.
        if (ApiUtils.filterConfig != null)
            applyFilterSelection(true);

        if (filterAdapter != null)
            filterAdapter.notifyDataSetChanged();

        filterClearButton.setVisibility(View.GONE);
        quickFilterButton.setSelected(false);

        needsRefresh = true;
        fetchTournaments();
        trackFilterEvent("NO MATCH", true);

    }
    
    /**
     * Syncs the kept list with a reply by ltid. For example, kept [A,B,C] and reply [B,D] give
     * removal indexes [2,0]. A and C are removed, B is replaced with the reply's copy, and D is
     * appended, giving [B,D].
     */
    public final void mergeTournaments(ArrayList<LudoTournament> incomings) {
        ArrayList<Integer> toRemove = new ArrayList<>();
        // Walking backwards stores the indexes in descending order, so each removal leaves the
        // indexes still to remove unchanged.
        for (int i = tournaments.size() - 1; i >= 0; i--) {
            boolean isAvailable = false;
            Long ltid = tournaments.get(i).getLtid();
            
            for (LudoTournament incoming : incomings) {
                if (incoming.getLtid().equals(ltid)) {
                    isAvailable = true;
                }
            }
            
            if (!isAvailable) {
                toRemove.add(i);
            }
        }
        for (Integer i : toRemove) {
            // intValue picks remove(int index); passing the Integer itself would call
            // remove(Object) and remove nothing.
            tournaments.remove(i.intValue());
        }
        for (LudoTournament incoming : incomings) {
            boolean isAvailable = false;
            for (int j = 0; j < tournaments.size(); j++) {
                if (tournaments.get(j).getLtid().equals(incoming.getLtid())) {
                    // The reply's object replaces the kept one, so the server's status and counts
                    // win over local changes.
                    tournaments.set(j, incoming);
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable) {
                tournaments.add(incoming);
            }
        }
    }

    /**
     * Same merge as mergeTournaments, keyed by mttid instead of ltid.
     */
    public final void mergeMttTournaments(ArrayList<Tournament> incomings) {
        ArrayList<Integer> toRemove = new ArrayList<>();

        for (int i = mttTournaments.size() - 1; i >= 0; i--) {
            boolean isAvailable = false;

            Long ltid = mttTournaments.get(i).getMttid();

            for (Tournament incoming : incomings) {
                if (incoming.getMttid() == ltid) {
                    isAvailable = true;
                }
            }

            if (!isAvailable) {
                toRemove.add(i);
            }
        }
        for (Integer i : toRemove) {
            mttTournaments.remove(i.intValue());
        }
        for (Tournament incoming : incomings) {
            boolean isAvailable = false;
            for (int j = 0; j < mttTournaments.size(); j++) {
                // Objects.equals compares the boxed ids by value and treats two nulls as equal.
                if (Objects.equals(mttTournaments.get(j).getMttid(), incoming.getMttid())) {
                    mttTournaments.set(j, incoming);
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable) {
                mttTournaments.add(incoming);
            }
        }
    }

    public void populateTournaments() {
        try {
            // Both lists are sorted latest-first, so the tournaments still in the future sit at
            // the front.
            Collections.sort(mttTournaments, (t1, t2) -> t2.getRegistrationEndTime().compareTo(t1.getRegistrationEndTime()));
            Collections.sort(tournaments, (t1, t2) -> t2.getStartTime().compareTo(t1.getStartTime()));

            int upcomingIndex = 0;
            // Counts the tournaments that have not started. Because of the descending sort they
            // are exactly the first upcomingIndex entries; for example, start offsets of 30, 20,
            // 10 and -5 minutes give 3.
            for (LudoTournament tournament : tournaments) {
                if (tournament.getStartTime() > TimeUtils.now()) {
                    upcomingIndex++;
                }
            }

            // subList is a view, so reversing it reorders the backing list's front in place. The
            // example becomes 10, 20, 30, -5: soonest first, with started ones after.
            List<LudoTournament> upcomingSublist = tournaments.subList(0, upcomingIndex);
            Collections.reverse(upcomingSublist);

            int upcomingMttIndex = 0;
            for (Tournament tournament : mttTournaments) {
                // An MTT with no registration end time counts as not upcoming and stays out of the
                // rows.
                if (tournament.getRegistrationEndTime() != null && tournament.getRegistrationEndTime() > TimeUtils.now()) {
                    upcomingMttIndex++;
                }
            }

            List<Tournament> upcomingMttSubList = mttTournaments.subList(0, upcomingMttIndex);
            Collections.reverse(upcomingMttSubList);

            // The rows are rebuilt from scratch, MTTs before regular tournaments.
            lobbyItems.clear();

            lobbyItems.addAll(upcomingMttSubList);
            lobbyItems.addAll(upcomingSublist);

            // Each banner goes to its placement index when the rows are longer than that index,
            // otherwise to the front. With 5 rows, index 3 goes to position 3 and index 8 goes to
            // 0. Insertions happen in config order, so earlier banners shift later ones.
            if (remoteConfig != null && remoteConfig.tournamentBanners != null && remoteConfig.tournamentBanners.size() > 0) {
                for (int j = 0; j < remoteConfig.tournamentBanners.size(); j++) {
                    if (lobbyItems.size() > remoteConfig.tournamentBanners.get(j).getPlacementIndex()) {
                        lobbyItems.add(remoteConfig.tournamentBanners.get(j).getPlacementIndex(), remoteConfig.tournamentBanners.get(j));
                    } else {
                        // add at first position
                        lobbyItems.add(0, remoteConfig.tournamentBanners.get(j));
                    }
                }
            }

            tournamentAdapter.items = lobbyItems;
            tournamentAdapter.notifyDataSetChanged();

            // On the first rebuild after sign-up, the lobby step is saved as done. The tracker
            // then moves to the next onboarding step and calls startMisariaLobbyFlow as its
            // callback; without a tracker the flow starts directly.
            if (isFirstLoad && getIntent().getBooleanExtra("SignUp", false)) {

                isFirstLoad = false;

                CleverTapTracker cleverTapTracker = ((PreferenceManagerApp) getApplication()).cleverTapTracker;
                Map<String, Object> map = new HashMap<>();
                map.put(OnboardingSteps.TOURNAMENT_LOBBY.name(), true);
                ((PreferenceManagerApp) getApplication()).saveOnboardingProgress(map);

                if (cleverTapTracker != null) {
                    cleverTapTracker.navigateToStep(this, cleverTapTracker.getNext(OnboardingSteps.TOURNAMENT_LOBBY), getIntent().getExtras(), this::startMisariaLobbyFlow);
                }else {
                    startMisariaLobbyFlow();
                }
            }else {
                startMisariaLobbyFlow();
            }

            // Scans the tournaments that have already started, latest first, and opens the
            // countdown lobby for the first registered, joinable one. The MTT loop below does the
            // same for MTTs.
            for (int j = upcomingIndex; j < tournaments.size(); j++) {
                if (!tournaments.get(j).getRegistrationStatus().isEmpty() && tournaments.get(j).isJoinable()) {

                    openCountdownLobby(tournaments.get(j).getLtid(), -1L, 0, true);
                    break;
                }
            }

            for (int j = upcomingMttIndex; j < mttTournaments.size(); j++) {
                if (!mttTournaments.get(j).getRegistrationStatus().isEmpty() && mttTournaments.get(j).isJoinable()) {

                    openCountdownLobby(-1, mttTournaments.get(j).getMttid(), 0, true);
                    return;
                }
            }
        }catch (Exception e){
            ErrorReporter.log("Got an exception while populating tournaments");
            ErrorReporter.report(e);
        }

    }

    /**
     * Back press priority: close the video, then block during onboarding, then remove the MTT
     * details fragment, then leave with a slide-out animation.
     */
    @Override
    public void onBackPressed() {

        if (isVideoPlaying) {
            if (getSupportFragmentManager().findFragmentByTag("YoutubePlayerFragment") != null) {
                closeYoutubePlayer();
            }

        }else if(isOnboardingActive){
            // The warning is shown in Hindi when the app language is "hi", and in English
            // otherwise.
            if (LanguageHelper.getLanguage(this, "en").equals("hi")) {
                Toast.makeText(this, "कृपया ऑनबोर्डिंग समाप्त करें" + "ं", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(this,"Please finish onboarding", Toast.LENGTH_SHORT).show();
        }
        else {
            // The details fragment is removed directly; this does not pop the back stack entry
            // that openTournamentDetails added.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MttTournamentDetailsFragment");

            if (fragment != null) {


                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            } else {
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showBonusDialog(intent);
        applyIntentFilter(intent);
    }

    /**
     * While the lobby is resumed, socket messages come to this handler, the clock is synced,
     * refreshes run, and user-detail updates arrive. The assistant is attached only when
     * onboarding is due.
     */
    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(uiHandler);

        TimeUtils.syncTime(this, false);

        setRefreshTimerEnabled(true);

        UserDetailsNotifier.getInstance().register(weakListener);

        updateNotificationBadge();

        if (isMisariaOnboarding()) {
            MisariaAssistant.attachAssistant(this, 0, 0, 0, 0, this, null);

            MisariaAssistant.setInteractionListener(this);

        }
    }

    /**
     * Safe to call repeatedly: enabling twice keeps one timer, and disabling a missing timer does
     * nothing. The first run has no delay, so resuming fetches at once and then every 30,000 ms.
     */
    public final void setRefreshTimerEnabled(boolean enabled) {
        if (enabled && refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread, so the fetch is posted to
                    // the UI thread, which owns the filter codes and the lists.
                    if (PreferenceManagerApp.getAppContext() != null)
                        runOnUiThread(() -> fetchTournaments());
                }
            }, 0, 30000);
        } else if (!enabled && refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the reference is dropped and the
            // next enable builds a new one.
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        setRefreshTimerEnabled(false);
    }

    /**
     * Releases the loader, removes every pending handler task, including the onboarding and
     * timeout callbacks, and stops the refresh timer.
     */
    @Override
    public void finish() {
        super.finish();
        try {

            if (loaderDialog != null){
                loaderDialog.release();
                loaderDialog = null;
            }

            if(uiHandler != null)
                uiHandler.removeCallbacksAndMessages(null);

            setRefreshTimerEnabled(false);

        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching the adapter lets the list release its item views.
        if(tournamentAdapter!=null)
            tournamentList.setAdapter(null);

    }


    /**
     * Pending fetches are disposed before super.onDestroy, so no reply reaches the torn-down
     * views. A video still playing is logged as destroyed.
     */
    @Override
    public void onDestroy() {
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();


        super.onDestroy();

        UserDetailsNotifier.getInstance().unregister(weakListener);

        ErrorReporter.log("Tournament Lobby destroyed");

        if(isVideoPlaying){
            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingVideoDestroyed, payload);

        }
    }


    /**
     * Handles the deposit screen opened with request 102. On success the same entry is verified
     * again, using the MTT flag from the returned intent to pick the call; on failure an error
     * dialog appears. A null result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102 && data != null) {
            if (data.getBooleanExtra("isSuccess", false) && joinRequest != null) {

                if(data.getBooleanExtra("isMttTournament", false)){
                    verifyMttTournament(joinRequest.getBootvalueInRupees(), selectedMtt.getMttid());
                }else{
                    verifyTournament(joinRequest.getBootvalueInRupees(), selectedTournament.getLtid());
                }
            } else {
                showErrorDialog(getResources().getString(R.string.deposit_failed), getResources().getString(R.string.add_money_error));
            }
        }
    }

    /**
     * Sends the boot value and ltid behind a loader; the details branch of initHandler continues
     * the flow.
     */
    public void verifyTournament(int bootValue, long ltid) {
        JSONObject data = new JSONObject();
        try {
            data.put("bootValue", bootValue);
            data.put("ltid", ltid);

            showLoader(getString(R.string.please_wait));
            EmitManager.emit(data,"VERIFY_TOURNAMENT");
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onMttRegisterClick(Tournament detailedTournament) {

        AppInitializer.onUserAction();

        // open flow for registration
        if (detailedTournament.getRegistrationStatus().isEmpty() && detailedTournament.getEntryFee() != null) {

            this.selectedMtt = detailedTournament;

            if (detailedTournament.getEntryFee() == 0) {
                registerMttTournament(detailedTournament);
            } else {
                verifyMttTournament(detailedTournament.getEntryFee(), detailedTournament.getMttid());
            }
        } else {
            if(detailedTournament.isJoinable())
                openCountdownLobby(-1L, detailedTournament.getMttid(), 0, true);
            else {
                reportJoinError("isJoinable: false");
            }
        }

    }

    /**
     * Wraps the message in a TournamentJoinException with a stack trace from this call and reports
     * it; the user sees nothing.
     */
    public final void reportJoinError(String message){
        try{
            throw new TournamentJoinException(message);
        }catch (TournamentJoinException e){
            ErrorReporter.report(e);
        }
    }

    /**
     * Passes -1 for the id not in use and the countdown offset in timer. With fetchData set, the
     * next screen is asked to load the tournament details itself.
     */
    public void openCountdownLobby(long ltid, long mttid, int timer, boolean fetchData) {


        if(promptFragment!=null && promptFragment.isVisible()){
            promptFragment.dismissAllowingStateLoss();
        }
        ErrorReporter.log("starting ActivityCountdownAndLobby 000");

        Intent intent = new Intent(this, ActivityCountdownAndLobby.class);
        intent.putExtra("ltid", ltid);
        intent.putExtra("mttid", mttid);
        intent.putExtra("countdownOffset", timer);

        // send fetchData if required
        if(fetchData) {
            intent.putExtra("getTournamentDetails", true);
        }
        openActivity(intent, true);
    }

    /**
     * Starts the guided walkthrough only when onboarding is due, it is not already running, and
     * the assistant's language is ready.
     */
    public final void startMisariaLobbyFlow(){
        if(!(isMisariaOnboarding() && !isOnboardingActive && BaseActivityCompat.assistantReady))
            return;

        // With no tournaments yet, the flow is ended, a fetch is started, and the case is
        // reported; a later populate can start it again.
        if(tournaments.isEmpty()){
            clearMisariaState();
            fetchTournaments();
            ErrorReporter.report(new Exception("Tournaments is empty while misaria assistant is available"));
            return;
        }

        selectedIndex = -1;

        // Picks the first regular-tournament row, skipping banners and MTTs. For example, rows
        // [banner, MTT, T1, T2] give 2.
        for(int i = 0; i< this.lobbyItems.size(); i++){
            if(lobbyItems.get(i) instanceof LudoTournament) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex == -1)
            return;

        tapAndJoinLayout.setClickable(true);

        misariaOverlay.setVisibility(View.VISIBLE);

        tapAndJoinLayout.setOnClickListener(null);

        // Scrolling is locked so the highlighted row stays laid out. playMisariaInteraction looks
        // up its view holder by position.
        lobbyLayoutManager.setScrollEnabled(false);

        BackgroundMusicManager.lowerVolume();

        // Scrolling to the row before the first interaction lets playMisariaInteraction find its
        // view holder a second later.
        prepareOnboarding();

        // Set onboarding active
        isOnboardingActive = true;

        // The list is raised to 92 dp so it sits above the overlay; the tap layer later goes to 94
        // dp.
        ViewCompat.setElevation(tournamentList, DisplayUtils.dpToPx(92, this));

        tournamentAdapter.setSelectedPosition(selectedIndex);
        tournamentAdapter.notifyDataSetChanged();

        tapAndJoinLayout.setVisibility(View.VISIBLE);
        tapAndJoinLayout.setClickable(true);

        LudoTournament selectedTournament = (LudoTournament) tournamentAdapter.items.get(selectedIndex);
        String winnerType = selectedTournament.getWinnerType();

        findViewById(in.ludo.supreme.R.id.main_layout).setClickable(false);

        // The intro is picked by the row's winner type; the other three of the four types are
        // matched below.
        if(winnerType.equals("TWO_WINNERS")){
            playMisariaInteraction("LOBBY_2_WINNERS", R.id.div_member_status);
        } else if(winnerType.equals("ONE_VS_ONE_BATTLE")){
            playMisariaInteraction("LOBBY_1v1", R.id.div_member_status);
        }else if(winnerType.equals("THREE_WINNERS")){
            playMisariaInteraction("LOBBY_3_WINNERS", R.id.div_member_status);
        }else if(winnerType.equals("ONE_WINNER")){
            playMisariaInteraction("LOBBY_1_WINNER", R.id.div_member_status);
        }

        Map<String, Object> payload = new HashMap<>();
        payload.put("uid", PreferenceManagerApp.getUid());
        payload.put("packageName","in.crush.chocogold");
        payload.put("date", new Date(TimeUtils.now()));
        payload.put("formatExplained", winnerType);

        AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingFormatExplained, payload);
    }

    /**
     * Undoes everything startMisariaLobbyFlow set. It also stores the flow as disabled and the
     * video as completed in preferences.
     */
    public final void clearMisariaState(){
        isOnboardingActive = false;
        PreferenceManagerApp.setMisariaFlowEnabled(false);
        PreferenceManagerApp.setOnboardingVideoCompleted(true);

        isMisariaFlow = false;
        remoteConfig.isMisariaEnabled = false;

        lobbyLayoutManager.setScrollEnabled(true);

        misariaOverlay.setVisibility(View.GONE);

        findViewById(in.ludo.supreme.R.id.main_layout).setClickable(true);

        tournamentAdapter.setSelectedPosition(-1);
        tournamentAdapter.notifyDataSetChanged();

        lobbyLayoutManager.setScrollEnabled(true);

        tapAndJoinLayout.setVisibility(View.GONE);
        tapAndJoinLayout.setClickable(false);
    }

    /**
     * Waits 1,000 ms so the row can be laid out, then plays the animation on the highlighted row's
     * holder. If the row is not laid out, the flow ends instead.
     */
    public final void playMisariaInteraction(String interactionId, int focusViewId2){
        ErrorReporter.log("ActivityTournamentLobby playMisariaInteraction: " + interactionId);

        uiHandler.postDelayed(() -> {

            if(ConfigUtils.isActivityActive(this)){
                TournamentAdapter.TournamentViewHolder selectedTournamentUI = (TournamentAdapter.TournamentViewHolder) tournamentList.findViewHolderForLayoutPosition(selectedIndex);
                if (selectedTournamentUI != null)
                    selectedTournamentUI.triggerMisariaAnimation(
                            interactionId,
                            focusViewId2,
                            new MisariaAnimationCallback(this)
                    );
                else{
                    clearMisariaState();
                }
            }

        }, 1000);
    }

    /**
     * With applyDefault, the shared codes are overwritten with the config defaults. Chips whose
     * code is selected are then ticked; other chips are not unticked, so callers clear them first.
     * For example, codes [A] with chips A and B tick only A.
     */
    public final void applyFilterSelection(boolean applyDefault) {
        if(applyDefault)
        {
            ApiUtils.selectedFilterCodes.clear();
            ApiUtils.selectedFilterCodes.addAll(ApiUtils.filterConfig.defaultSelected);
        }

        for(FilterItem item : filters){
            for(String selectedCode : ApiUtils.selectedFilterCodes) {
                if (item.code.equals(selectedCode)) {
                    item.setSelected(true);
                    break;
                }
            }
        }

    }

    public final void clearFilterSelections() {
        for(FilterItem item : filters)
            item.setSelected(false);
    }


    /**
     * Only a YoutubePlayerFragment under the player tag is closed; otherwise nothing happens.
     */
    public final void closeYoutubePlayer() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("YoutubePlayerFragment");
        if (fragment instanceof YoutubePlayerFragment) {
            ((YoutubePlayerFragment) fragment).close(false);
        }
    }

    /**
     * Sends the boot value and mttid behind a loader; the 2793 branch of initHandler continues the
     * flow.
     */
    public void verifyMttTournament(int bootValue, long mttid) {
        JSONObject data = new JSONObject();
        try {
            data.put("bootValue", bootValue);
            data.put("mttid", mttid);

            showLoader(getString(R.string.please_wait));
            EmitManager.emit(data,"VERIFY_MT_TOURNAMENT");
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /** Sets utils/AlarmReceiver's reminder a minute before a registered tournament (an MTT's names no ltid) starts. */
    private void scheduleReminder(long id, String ltid, long startTime) {
        // Converts the server-clock start time into elapsed-realtime time and subtracts a minute.
        // For example, a start 10 minutes ahead fires 540,000 ms from now. The request code is the
        // id cast to int, so each tournament gets its own alarm and a repeat replaces the earlier
        // one's extras.
        Intent reminder = new Intent(this, AlarmReceiver.class).putExtra("ltid", ltid);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + startTime - TimeUtils.now() - 60000,
                PendingIntent.getBroadcast(this, (int) id, reminder, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Walks lobbyItems while counting positions, so index matches the adapter position. The first
     * row whose id matches is marked registered, its count set and a reminder scheduled, and then
     * the method returns. Callers pass -1 for the id type they don't use.
     */
    public void refreshRegistrations(Long ltid, Long mttid, int numRegistrations) {

        int index = 0;

        for (Object tournament1 : lobbyItems) {

            if (tournament1 instanceof LudoTournament) {
                LudoTournament tournament = (LudoTournament) tournament1;
                if (tournament.getLtid().equals(ltid)) {
                    AppLogger.log(TAG, "refreshRegistrations: " + tournament.getRegistrationStatus());
                    tournament.setRegistrationStatus("REGISTERED");
                    AppLogger.log(TAG, "refreshRegistrations: " + tournament.getRegistrationStatus());
                    tournament.setNumRegistrations(numRegistrations);

                    tournamentAdapter.notifyItemChanged(index);
                    scheduleReminder(tournament.getLtid(), String.valueOf(tournament.getLtid()), tournament.getStartTime());
                    
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("uid", PreferenceManagerApp.getUid());
                    payload.put("tournament_id", tournament.getLtid());
                    payload.put("entry_fee", tournament.getEntryFee());
                    payload.put("type", tournament.getTournamentType());
                    payload.put("reg_count", tournament.getNumRegistrations());

                    String numberOfPlayers = String.valueOf(tournament.getMaxNumberOfPlayers());

                    if (tournament.getPrizePot() != null && tournament.getPrizePot().containsKey(numberOfPlayers))
                        payload.put("prize_pot", tournament.getPrizePot().get(numberOfPlayers));


                    if(tournament.getDescription() != null && !tournament.getDescription().isEmpty())
                        payload.put("distribution", tournament.getDescription());

                    payload.put("start_time", tournament.getStartTime());
                    payload.put("reg_time", TimeUtils.now());
                    payload.put("date", new Date(TimeUtils.now()));
                    payload.put("packageName","in.crush.chocogold");

                    AnalyticsManager.getInstance().getCleverTap(this).pushEvent(AnalyticsManager.getInstance().eventTournamentRegistered, payload);
                    AnalyticsManager.getInstance().trackEvent(AnalyticsManager.getInstance().eventTournamentRegistered, payload);
                    AnalyticsManager.getInstance().trackMarketingEvent(MarketingEvents.TOURNAMENT_REGISTRATION, payload);
                    AnalyticsManager.getInstance().trackMarketingEvent(MarketingEvents.REGISTRATION_COMPLETE, payload);

                    // A start less than 15,000 ms away also opens the "starting soon" dialog; for
                    // example, a start 10 seconds away shows it.
                    if ((tournament.getStartTime() - TimeUtils.now()) < 15000) {
                        showPromptFragment();
                    }

                    return;
                }
            }

            // Same steps for an MTT row, keyed by mttid and timed by the tournament start rather
            // than registration end.
            if (tournament1 instanceof Tournament) {
                Tournament tournament = (Tournament) tournament1;
                if (tournament.getMttid() == mttid) {
                    Log.d(TAG, "refreshRegistrations: " + tournament.getRegistrationStatus());
                    tournament.setRegistrationStatus("REGISTERED");
                    Log.d(TAG, "refreshRegistrations: " + tournament.getRegistrationStatus());
                    tournament.setNumRegistrations(numRegistrations);

                    tournamentAdapter.notifyItemChanged(index);
                    scheduleReminder(tournament.getMttid(), null, tournament.getTournamentStartTime());
                    
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("uid", PreferenceManagerApp.getUid());
                    payload.put("tournament_id", tournament.getMttid());
                    payload.put("entry_fee", tournament.getEntryFee());
                    payload.put("type", tournament.getTournamentType());
                    payload.put("reg_count", tournament.getNumRegistrations());
                    
                    String numberOfPlayers = String.valueOf(tournament.getMaxParticipants());
                    if (tournament.getPrizePot() != null && tournament.getPrizePot().containsKey(numberOfPlayers))
                        payload.put("prize_pot", tournament.getPrizePot().get(numberOfPlayers));

                    String description = tournament.getDescription();
                    if(!tournament.getDescription().isEmpty())
                        payload.put("distribution", tournament.getDescription());

                    payload.put("start_time", tournament.getTournamentStartTime());
                    payload.put("reg_time", TimeUtils.now());
                    payload.put("date", new Date(TimeUtils.now()));
                    payload.put("packageName","in.crush.chocogold");
                    payload.put("maximumPlayers", tournament.getMaxParticipants());

                    AnalyticsManager.getInstance().getCleverTap(this).pushEvent(AnalyticsManager.getInstance().eventMttRegistered, payload);

                    if ((tournament.getTournamentStartTime() - TimeUtils.now()) < 15000) {
                        showPromptFragment();
                    }

                    return;
                }
            }

            index++;
        }
    }
    
    /**
     * A count of 0 or less hides the badge.
     */
    public void updateNotificationBadge() {
        if(appState.notificationCount > 0){
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(String.valueOf(appState.notificationCount));
        }
        else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Icon by challenge state: a live gift while it can be joined or is in progress, a gift
     * animation when completed, and nothing when ended, not started, claimed, or not loaded.
     */
    public final void updateDailyChallengeIcon(Resource<DailyChallenge> dailyChallengeState){

        DailyChallenge challenge = null;

        if (dailyChallengeState instanceof Resource.Success)
            challenge = (DailyChallenge) ((Resource.Success) dailyChallengeState).getData();

        if(challenge == null){
            challengeGif.setImageDrawable(null);
            return;
        }
        // load icon based on state
        ChallengeState state = challenge.getStatus();
        switch (state){
            case NOT_JOINED:
            case JOINED:
                challengeGif.setImageResource(R.drawable.live_gift_lobby);
                break;
            case COMPLETED:
                challengeGif.setImageResource(R.drawable.gift_anim);
                break;
            case ENDED:
            case NOT_STARTED:
            case CLAIMED:
                challengeGif.setImageDrawable(null);
                break;
        }
    }

    /**
     * Claims with the dcid of the intent that created this activity. The 2788 branch hides this
     * loader and shows the bonus.
     */
    public final void claimChallengeReward() {
        showLoader(getString(R.string.fetching_details));

        JSONObject data = new JSONObject();

        try {

            data.put("dcid", getIntent().getStringExtra("dcid"));

        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        EmitManager.emit(data,"CLAIM_CHALLENGE_REWARD");
    }

    /**
     * Uses the remote config's message when set, otherwise the bundled text. The button opens
     * developer settings, and a failure to open them is reported.
     */
    public final void showUsbDebuggingDialog() {
       
        String message = remoteConfig.disableUsbDebuggingMessage != null ? remoteConfig.disableUsbDebuggingMessage : getString(R.string.disable_usb_debugging);
        CustomDialog dialog = new CustomDialog(this, 1);
        dialog.setTitleText(getString(R.string.disable_usb_debugging_title));
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.settings), view -> {
            AppInitializer.onUserAction();

            view.dismiss();
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        });
        dialog.show();
    }


    /**
     * Adds rather than replaces, so the lobby stays underneath. The tag is what onBackPressed and
     * markDetailsRegistered search for.
     */
    public final void openTournamentDetails(Long mttid) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putLong("tournament_id", mttid);

        MttTournamentDetailsFragment mttTournamentDetailsFragment = new MttTournamentDetailsFragment();
        mttTournamentDetailsFragment.setArguments(bundle);

        ft.add(R.id.container, mttTournamentDetailsFragment, "MttTournamentDetailsFragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

    }

    /**
     * Updates the open details fragment only while it is attached.
     */
    public final void markDetailsRegistered(){
        MttTournamentDetailsFragment fragment = (MttTournamentDetailsFragment) getSupportFragmentManager().findFragmentByTag("MttTournamentDetailsFragment");

        if(fragment != null && fragment.isAdded()){
            fragment.updateRegistrationStatus("REGISTERED");
        }
    }

    /**
     * Counts only grow: a pushed count lower than the one shown is ignored. For example, shown 12
     * with a push of 10 stays 12, and a push of 15 becomes 15.
     */
    public final void updateMttRegistrations(ArrayList<MttRegistrationCount> data) {

        for(MttRegistrationCount registration : data){
            for (Tournament tournament : mttTournaments) {
                if (Objects.equals(registration.getMttid(), tournament.getMttid())) {
                   if(registration.getNumRegistrations() > tournament.getNumRegistrations()){
                       tournament.setNumRegistrations(registration.getNumRegistrations());
                   }
                   break;
                }
            }
        }

        tournamentAdapter.notifyDataSetChanged();
    }

    /**
     * Same grow-only update for regular tournaments, matched by ltid.
     */
    public final void updateTournamentRegistrations(ArrayList<TournamentRegistrationCount> data) {
        for(TournamentRegistrationCount registration : data){
            for (LudoTournament tournament : tournaments) {
                if (registration.getLtid().equals(tournament.getLtid())) {
                   if(registration.getNumRegistrations() > tournament.getNumRegistrations()){
                       tournament.setNumRegistrations(registration.getNumRegistrations());
                   }
                   break;
                }
            }
        }

       tournamentAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the container and overlay, then an intro dialog whose last callback starts the
     * mandatory video.
     */
    public final void showMisariaIntro() {
        videoContainer.setVisibility(View.VISIBLE);
        misariaOverlay.setVisibility(View.VISIBLE);

        OnboardingVideoDialog dialog = new OnboardingVideoDialog(
                this,
                null,
                null,
                null,
                this::showMandatoryOnboardingVideo
                );

        dialog.show();
    }

    /**
     * The tap layer is disabled so taps during the video do nothing. The fragment plays the remote
     * config's video id and reports back to this activity.
     */
    public void showMandatoryOnboardingVideo() {

        videoCloseButton.setVisibility(View.VISIBLE);

        tapAndJoinLayout.setClickable(false);
        tapAndJoinLayout.setOnClickListener(null);

        misariaOverlay.setVisibility(View.VISIBLE);

        YoutubePlayerBaseFragment fragment = YoutubePlayerFragment.newInstance(
                remoteConfig.mandatoryOnboardingVideoId,
                this,
                true);

        showYoutubeFragment(fragment);

        isVideoPlaying = true;
    }

    @Override
    public void onVideoClosed( boolean isCompleted, boolean isAlreadyCompleted) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("YoutubePlayerFragment");

        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


            fragmentTransaction.remove(fragment);

            // finish the fragment creation
            fragmentTransaction.commitAllowingStateLoss();
        }

        isVideoPlaying = false;


        if(isCompleted) {
            lastInteractionTime = SystemClock.elapsedRealtime();

            // Returns early when selectedIndex no longer points at a row, which also skips the
            // steps after this check.
            if(selectedIndex >= tournamentAdapter.items.size())
                return;

            if(selectedIndex == -1)
                return;

            LudoTournament selectedTournament = (LudoTournament) tournamentAdapter.items.get(selectedIndex);


            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));
            payload.put("formatExplained", selectedTournament.getWinnerType());

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingVideoCompleted, payload);

            payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));
            payload.put("attempts", PreferenceManagerApp.getOnboardingAttempts());

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingAttempts, payload);

        }

        playMisariaInteraction("LOBBY_TAP_AND_JOIN_2", R.id.join_btn_1);

        PreferenceManagerApp.setOnboardingVideoCompleted(isCompleted);

        videoContainer.setVisibility(View.GONE);
        videoCloseButton.setVisibility(View.GONE);

        BackgroundMusicManager.raiseVolume();
    }


    @Override
    public void onStop() {
        super.onStop();

        if(isVideoPlaying){
            Map<String, Object> payload = new HashMap<>();
            payload.put("uid", PreferenceManagerApp.getUid());
            payload.put("packageName","in.crush.chocogold");
            payload.put("date", new Date(TimeUtils.now()));

            AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingVideoStopped, payload);
        }
    }

    /**
     * Does nothing unless a regular tournament or an MTT was chosen. The buttons register
     * whichever one was selected.
     */
    public void showJoinDialog(boolean openDialog, boolean isMtt) {

        if(selectedTournament!=null || selectedMtt!=null){
            // The join hint plays 600 ms after the dialog opens. joinDialog is assigned
            // synchronously below, so startMisariaInteraction can read its content view when the
            // hint runs.
            if(isMisariaFlow && remoteConfig.isMisariaEnabled && !speechFailed){
                uiHandler.postDelayed(() -> {
                    if(ConfigUtils.isActivityActive(this)){
                        startMisariaInteraction("DIALOG_TAP_AND_JOIN");
                    }
                }, 600);
            }

            joinDialog = new JoinTournamentDialog(this, openDialog, isMtt, new JoinDialogListener() {
                @Override
                public void onMttJoinClick(boolean isMtt) {
                    registerMttTournament(selectedMtt);
                    if(isMisariaFlow){
                        Map<String, Object> payload = new HashMap<>();
                        payload.put("uid", PreferenceManagerApp.getUid());
                        payload.put("packageName","in.crush.chocogold");
                        payload.put("date", new Date(TimeUtils.now()));

                        AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingJoinConfirm, payload);
                    }
                }

                @Override
                public void onTournamentJoinClick(boolean isMtt) {
                    registerTournament(selectedTournament);

                    if(isMisariaFlow) {
                        Map<String, Object> payload = new HashMap<>();
                        payload.put("uid", PreferenceManagerApp.getUid());
                        payload.put("packageName", "in.crush.chocogold");
                        payload.put("date", new Date(TimeUtils.now()));

                        AnalyticsManager.getInstance().getCleverTap(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventOnboardingJoinConfirm, payload);
                    }
                }
            }, joinRequest);

            joinDialog.display();

        }
    }

    /**
     * Points a finger animation at the button layout inside the current join dialog. If the
     * request fails, speech is marked failed and the onboarding ends.
     */
    public final void startMisariaInteraction(String interactionId){

        int btnLayoutId = R.id.btnLayout;
        ViewInteraction.Builder joinInteraction = ViewInteraction.Builder.create();

        joinInteraction.setInteractionName(interactionId);
        joinInteraction.setTargetView(joinDialog.getContentView());
        joinInteraction.setPosition(btnLayoutId);
        joinInteraction.setFingerAnimation(MisariaAssistant.MisariaFingerAnim.ANIM_CLICK_BRIGHT);


        ViewInteraction interactionrequest = new ViewInteraction(joinInteraction);
        try {
            MisariaAssistant.requestInteraction(interactionrequest);
        } catch (MisariaAssistantException e) {
            ErrorReporter.report(e);
            speechFailed = true;
            clearMisariaState();
            System.out.println(e.getMessage());
        }

    }

    /**
     * State is APPLIED when no earlier filters were recorded, otherwise CHANGED. Codes are joined
     * with " , ", so [A, B, C] gives "A , B , C"; that string becomes the previous value for the
     * next event.
     */
    public final void trackFilterEvent(String type, boolean reset) {

        Map<String, Object> payload = new HashMap<>();
        payload.put("uid", PreferenceManagerApp.getUid());
        payload.put("packageName","in.crush.chocogold");
        payload.put("date", new Date(TimeUtils.now()));

        payload.put("t", type);
        payload.put("reset", reset);
        payload.put("state", ApiUtils.lastAppliedFilters.isEmpty() ? "APPLIED" : "CHANGED");

        StringBuilder newApplied = new StringBuilder();

        int index = 1;
        for(String filter : ApiUtils.selectedFilterCodes){
            newApplied.append(filter).append(index == ApiUtils.selectedFilterCodes.size() ? "" : " , ");
            index++;
        }

        payload.put("newAppliedFilters", newApplied.toString());
        payload.put("prevAppliedFilters", ApiUtils.lastAppliedFilters);

        AnalyticsManager.getInstance().getCleverTap(this).pushEvent(AnalyticsManager.getInstance().eventFilterApplied, payload);

        ApiUtils.lastAppliedFilters = newApplied.toString();
    }

    /**
     * A non-empty "Filter" extra replaces the whole selection with that one code, ticks the
     * matching chip and fetches again. A missing or empty extra does nothing.
     */
    public final void applyIntentFilter(Intent intent){
        String appliedFilter = intent.getStringExtra("Filter");
        if(!TextUtils.isEmpty(appliedFilter)){
            ApiUtils.selectedFilterCodes.clear();
            ApiUtils.advancedFilterApplied = false;

            if (filterClearButton != null)
                filterClearButton.setVisibility(View.GONE);

            if (quickFilterButton != null)
                quickFilterButton.setSelected(false);

            ApiUtils.selectedFilterCodes.add(appliedFilter);

            clearFilterSelections();

            applyFilterSelection(false);

            if(filterAdapter != null)
                filterAdapter.notifyDataSetChanged();

            needsRefresh = true;
            fetchTournaments();

        }
    }

    /** A filter sheet the system re-created (rotation, restore) has no listener and applies here. */
    @Override
    public void onApply(ArrayList<FilterItem> selectedFilters) {
        onFilterSheetApplied(selectedFilters);
    }

    /**
     * A non-empty sheet result turns on the advanced marker and clears the chips. An empty one
     * restores the default chips. Either way the shared codes end up holding exactly the sheet's
     * items before the fetch.
     */
    public final void onFilterSheetApplied(ArrayList<FilterItem> selectedFilters){
        boolean isRemoved = false;

        if(selectedFilters.size() > 0) {
            ApiUtils.advancedFilterApplied = true;
            filterClearButton.setVisibility(View.VISIBLE);
            quickFilterButton.setSelected(true);

            clearFilterSelections();

        }else {
            ApiUtils.advancedFilterApplied = false;
            filterClearButton.setVisibility(View.GONE);
            quickFilterButton.setSelected(false);

            clearFilterSelections();

            applyFilterSelection(true);

            isRemoved = true;
        }

        if(filterAdapter != null)
            filterAdapter.notifyDataSetChanged();

        ApiUtils.selectedFilterCodes.clear();

        for(FilterItem item: selectedFilters){
            ApiUtils.selectedFilterCodes.add(item.code);
        }

        needsRefresh = true;
        fetchTournaments();
        trackFilterEvent("ADVANCED", isRemoved);

    }

    public interface ErrorListener {
        void onError(Exception error);
    }

    /** Handles an assistant failure while a lobby row plays its onboarding interaction. */
    public interface ErrorHandler {
        void handle(Exception e);
    }

    /** Scrolls the row to highlight into view, so its holder is laid out for the interactions. */
    public final void prepareOnboarding() {
        tournamentList.scrollToPosition(selectedIndex);
    }
}
