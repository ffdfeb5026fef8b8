/*
 * Runs the tournament lobby screen. It fetches pages of regular and MTT tournaments, merges them
 * into in-memory lists, and rebuilds one mixed row list of open MTTs, upcoming tournaments and
 * config banners for the adapter. Row taps lead to verify or register requests sent through
 * RequestSender, and the Handler built in initMessageHandler handles the messages it receives by
 * updating rows, showing dialogs or opening the countdown screen. A timer started in onResume and
 * stopped in onPause or finish re-fetches the lobby on the main thread. When the Misaria assistant
 * is available, startMisariaOnboarding locks the list on one highlighted row and chains
 * interactions through F until resetMisariaOnboarding unlocks it. Filter state lives in AppConfig
 * statics shared by the quick filter row, the filter sheet and intent extras.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.model.ChallengeState;
import in.cyritro.core.model.OnboardingSteps;
import in.cyritro.core.utils.CustomLayoutManager;
import in.cyritro.core.utils.GenericCTAHandler;
import in.cyritro.core.utils.PreferenceManagerApp;
import in.cyritro.core.utils.TournamentJoinException;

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

import unnamed.AlertDialogBuilder;
import unnamed.Analytics;
import unnamed.AnalyticsEventKeys;
import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.BonusDialog;
import unnamed.BranchEvent;
import unnamed.CacheStrategy;
import unnamed.CashbackSheet;
import unnamed.ChallengeRewardDialog;
import unnamed.ClickTracker;
import unnamed.Clock;
import unnamed.ConfigManager;
import unnamed.ConfirmationSheet;
import unnamed.ConnectingDialog;
import unnamed.DailyChallenge;
import unnamed.DepositRedirectListener;
import unnamed.DimensUtils;
import unnamed.Disposable;
import unnamed.DisposableBag;
import unnamed.ErrorDialog;
import unnamed.EventBus;
import unnamed.FeatureFlags;
import unnamed.FilterAdapter;
import unnamed.FilterItem;
import unnamed.FilterSheet;
import unnamed.FragmentTx;
import unnamed.GamePlayHelper;
import unnamed.Gson;
import unnamed.ImageLoader;
import unnamed.ImageManager;
import unnamed.InfoDialog;
import unnamed.InsufficientBalanceDialog;
import unnamed.Interaction;
import unnamed.InteractionCallback;
import unnamed.ItemAnimator;
import unnamed.JoinConfirmDialog;
import unnamed.JoinConfirmListener;
import unnamed.JoinResponse;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.LanguageUtils;
import unnamed.LimitDialog;
import unnamed.LoaderDialog;
import unnamed.LobbyListener;
import unnamed.LobbyRequest;
import unnamed.Logger2;
import unnamed.MttCount;
import unnamed.MttCountsResponse;
import unnamed.MttDetailsFragment;
import unnamed.MttPage;
import unnamed.MttRegisterResponse;
import unnamed.MttSelectionListener;
import unnamed.MttTournamentDetails;
import unnamed.MisariaRequest;
import unnamed.OnboardingConfig;
import unnamed.OnboardingVideoDialog;
import unnamed.OverlayController;
import unnamed.PrizeDialog;
import unnamed.ReferralResponse;
import unnamed.RegisterResponse;
import unnamed.RemoteConfig;
import unnamed.RequestSender;
import unnamed.Resource;
import unnamed.ResultObserver;
import unnamed.Schedulers;
import unnamed.ServiceHolder;
import unnamed.SessionHolder;
import unnamed.ShareDialogListener;
import unnamed.StartingSoonSheet;
import unnamed.TournamentAdapter;
import unnamed.TournamentBanner;
import unnamed.TournamentCount;
import unnamed.TournamentCountsResponse;
import unnamed.TournamentDetails;
import unnamed.TournamentPage;
import unnamed.UserAddress;
import unnamed.UserData;
import unnamed.ViewUtils;
import unnamed.YoutubeFragment;
import unnamed.YoutubePlayerFragment;
import unnamed.ZipSingle;

/**
 * The activity implements the assistant callbacks F, e, w, X, a, c, S and B, whose bodies below
 * drive or end the onboarding chain. It also registers itself with EventBus through selfReference
 * while it is resumed.
 */
@Instrumented
public class ActivityTournamentLobby extends BaseActivityCompat implements View.OnClickListener, LobbyListener,
    MisariaAssistant.m, MisariaAssistant.k, MttSelectionListener, MttDetailsFragment.Listener {

  // True while the mandatory onboarding video is on screen
  public static volatile boolean isVideoShowing;

  /**
   * Created in initViews, but showLoader, hideLoader and several click and message paths recreate
   * it when it is null, because finish dismisses it and sets it to null.
   */
  public LoaderDialog loaderDialog;
  /**
   * showErrorDialog closes a visible previous instance before it builds the replacement, so at
   * most one error dialog is tracked at a time.
   */
  public ErrorDialog errorDialog;
  /**
   * playDialogInteraction reads the target id from this dialog. showResultSheet builds the dialog
   * synchronously and only then lets its 600 ms delayed post run, so the dialog exists when that
   * call is made.
   */
  public JoinConfirmDialog joinConfirmDialog;
  public ImageView closeVideoButton;
  public FrameLayout videoContainer;
  public ConstraintLayout referralBanner;
  public TextView referralTitle;
  public TextView referralSubtitle;
  public TextView claimReferralButton;
  public ImageView removeReferralButton;
  /**
   * Its items list is the same object as lobbyItems (see populateTournaments), so any change to
   * lobbyItems must be followed by a notify call on this adapter.
   */
  public TournamentAdapter tournamentAdapter;
  public FilterAdapter filterAdapter;
  public RecyclerView tournamentList;
  public RecyclerView filterList;
  public ImageButton homeButton;
  public ImageButton challengesButton;
  public ImageButton referButton;
  public TextView homeButtonText;
  public TextView challengesButtonText;
  public TextView referButtonText;
  public Group challengeGroup;
  public Group referGroup;
  public ImageView backgroundImage;
  public ImageView profileImage;
  public ImageView notificationButton;
  public ImageView howToPlayButton;
  public ImageView settingsButton;
  public ImageView filterButton;
  public ImageView filterActiveIndicator;
  public ImageView challengeIcon;
  public TextView notificationBadge;
  public TextView userNameText;
  public Button coinsButton;
  /**
   * Created once and reused. startCountdownActivity dismisses it with state loss allowed before it
   * leaves the lobby.
   */
  public StartingSoonSheet startingSoonSheet;
  public FilterSheet filterSheet;
  /**
   * Stays null until initMessageHandler runs at the end of onCreate. onResume passes this instance
   * to GamePlayHelper, and finish clears all of its pending posts.
   */
  public Handler handler;
  public RelativeLayout noMatchLayout;
  /**
   * The last parsed verify reply. It goes to the join confirm dialog, and onActivityResult reads
   * its boot value to re-verify the same entry after a deposit returns.
   */
  public JoinResponse.Info verifyInfo;
  public TextView noMatchSubtitle;
  /**
   * Set only when an unregistered regular row is tapped. The join dialog's onConfirm registers
   * whatever this holds, and onActivityResult reads its ltid.
   */
  public TournamentDetails selectedTournament;
  public TextView noMatchTitle;
  /**
   * The MTT counterpart of selectedTournament. It is set in onMttSelected and read by onConfirmMtt
   * and onActivityResult.
   */
  public MttTournamentDetails selectedMttTournament;
  public Button noMatchResetButton;
  public LimitDialog limitDialog;
  public ConnectingDialog connectingDialog;
  /**
   * Onboarding switches scrolling off through this manager so the highlighted row stays still
   * under the overlay.
   */
  public CustomLayoutManager layoutManager;
  /**
   * Next-page token from the last parsed tournament page. A value of zero turns load-more off on
   * the adapter.
   */
  public Long nextToken;
  /**
   * A full-screen layer made visible while onboarding or the onboarding video runs.
   * resetMisariaOnboarding hides it again.
   */
  public FrameLayout clickBlocker;
  /**
   * A tap target laid over the highlighted row. Its listener and clickability change from step to
   * step of the walkthrough.
   */
  public FrameLayout highlightOverlay;
  /**
   * Non-null exactly while polling runs. setPollingEnabled uses null as the "not running" marker,
   * so a second enable call never starts a second timer.
   */
  public Timer pollTimer;
  public final ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Rows in display order: open MTTs first, then upcoming tournaments, with active banners
   * inserted at their placement index. populateTournaments rebuilds it in place, and the adapter
   * holds the same list.
   */
  public ArrayList<Object> lobbyItems = new ArrayList<>();
  /**
   * Every merged regular tournament, including those that have already started.
   * populateTournaments sorts and partly reverses it in place on each call.
   */
  public ArrayList<TournamentDetails> tournaments = new ArrayList<>();
  public ArrayList<MttTournamentDetails> mttTournaments = new ArrayList<>();
  /**
   * Chips of the quick filter row. Their selected flags mirror the codes in
   * AppConfig.selectedFilters, and the two are kept in step by clearFilterSelections and
   * applyFilterSelections.
   */
  public ArrayList<FilterItem> quickFilters = new ArrayList<>();
  /**
   * Set by every filter change so that fetchTournaments shows the filter loader text. It is
   * cleared as soon as a tournament page is parsed.
   */
  public boolean filtersChanged = false;
  public UserData userState = UserData.getInstance();
  /**
   * Set by message 70 and cleared by message 71. The delayed cancel and retry tasks of the
   * connecting dialog check it so they do nothing once the connection has settled.
   */
  public boolean isConnecting = false;
  /**
   * True from the moment startMisariaOnboarding locks the screen until resetMisariaOnboarding
   * runs. While it is true, back presses only show a toast and tournament taps push an extra
   * analytics event.
   */
  public volatile boolean isOnboardingActive = false;
  /**
   * Read from preferences in onCreate and forced on for first-time eligible users. The join
   * dialog's delayed interaction and the registration analytics are gated on it.
   */
  public boolean misariaFlowEnabled = false;
  /**
   * Adapter position of the highlighted TournamentDetails row, or -1 when there is none.
   * playMisariaInteraction and onYoutubeClosed both index the adapter with it.
   */
  public int highlightPosition = -1;
  /**
   * Set by a dialog interaction failure or a speech error. Nothing in this class clears it, so for
   * the rest of the activity's life F only resets onboarding.
   */
  public volatile boolean misariaFailed = false;
  /**
   * Lets the sign-up handover in populateTournaments happen once per activity, even though polling
   * calls populateTournaments again and again.
   */
  public boolean firstPopulate = true;
  public final DisposableBag disposables = new DisposableBag();
  /**
   * True when onCreate found no game session and redirected elsewhere. onResume then returns at
   * once, because the views and the handler were never set up.
   */
  public boolean processDied = false;
  /**
   * The same WeakReference instance is passed to EventBus register in onResume and unregister in
   * onDestroy, so both calls refer to one object.
   */
  public WeakReference<LobbyListener> selfReference = new WeakReference<>(this);
  // Elapsed realtime at which the onboarding video was finished
  public long videoFinishedAt = 0L;

  /**
   * Chains the lobby walkthrough by interaction id: any format intro, then prize pot, then game
   * timer, then tap and join. After tap and join, the overlay waits for a tap. That tap starts the
   * video when enabled, or otherwise ends the walkthrough with the voice flow left on. Once
   * misariaFailed is set, every id just ends the walkthrough.
   */
  @Override
  public void F(Interaction interaction) {
    if (!misariaFailed) {
      if (interaction.getId().equals("LOBBY_1v1") || interaction.getId().equals("LOBBY_1_WINNER")
          || interaction.getId().equals("LOBBY_2_WINNERS") || interaction.getId().equals("LOBBY_3_WINNERS")) {
        // Each step of the chain passes its own view id, which the highlighted row's view holder
        // uses as the target for the interaction.
        playMisariaInteraction("LOBBY_PRIZE_POT", 2131362829);
      } else if (interaction.getId().equals("LOBBY_PRIZE_POT")) {
        // Each finished step pushes its own analytics event before it queues the next interaction
        // one second later.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        Analytics.getInstance().getTracker(getApplicationContext())
            .pushEvent(Analytics.getInstance().prizePotEvent, params);

        playMisariaInteraction("LOBBY_GAME_TIMER", 2131362139);
      } else if (interaction.getId().equals("LOBBY_GAME_TIMER")) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        Analytics.getInstance().getTracker(getApplicationContext())
            .pushEvent(Analytics.getInstance().gameTimerEvent, params);

        playMisariaInteraction("LOBBY_TAP_AND_JOIN", 2131362794);
      } else if (interaction.getId().equals("LOBBY_TAP_AND_JOIN")) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        Analytics.getInstance().getTracker(getApplicationContext())
            .pushEvent(Analytics.getInstance().tapAndJoinEvent, params);

        // At the last chained step the overlay is lifted 94 dp and armed with a tap listener. No
        // further interaction is queued here, so only the user's tap continues the walkthrough.
        ViewUtils.setBottomMargin(highlightOverlay, DimensUtils.dpToPx(94.0F, this));
        highlightOverlay.setClickable(true);
        highlightOverlay.setOnClickListener(view -> {
          // The video flag is read when the tap happens, not when the listener is set.
          if (config.isMisariaVideoEnabled) {
            showOnboardingVideoPrompt();
          } else {
            // Resetting turns both misariaFlowEnabled and config.isMisariaEnabled off, so they are
            // set back on afterwards. This lets the join dialog play its DIALOG_TAP_AND_JOIN step
            // later.
            resetMisariaOnboarding();
            misariaFlowEnabled = true;
            config.isMisariaEnabled = true;
          }
        });
        OverlayController.hide();
      } else if (interaction.getId().equals("LOBBY_TAP_AND_JOIN_2")) {
        // onYoutubeClosed plays this id after the video. It ends the highlight walkthrough in the
        // same way as the no-video tap path, with the flow left on for the join dialog.
        resetMisariaOnboarding();
        misariaFlowEnabled = true;
        config.isMisariaEnabled = true;
      } else if (interaction.getId().equals("DIALOG_TAP_AND_JOIN")) {
        // The step played from the join confirm dialog. Besides ending onboarding, it zeroes the
        // attempt counter that onCreate increments for eligible first-time users.
        resetMisariaOnboarding();
        PreferenceManagerApp.setMisariaAttempts(0);
      }
    } else {
      resetMisariaOnboarding();
    }
  }

  /**
   * Builds the tournament list, its adapter callbacks and, when a filter config exists, the quick
   * filter row. Any exception is logged so that the screen still opens. onCreate calls it before
   * initViews, whose handleFilterIntent uses the filter adapter and indicator set up here.
   */
  public final void initTournamentViews() {
    try {
      tournamentList = findViewById(2131362871);
      layoutManager = new CustomLayoutManager(getApplicationContext());
      tournamentList.setHasFixedSize(true);
      tournamentList.setLayoutManager(layoutManager);
      tournamentList.setItemAnimator(new ItemAnimator());
      tournamentAdapter = new TournamentAdapter(this, lobbyItems, new TournamentAdapter.Listener() {
        @Override
        public void onRefresh() {
          // A refresh only rebuilds the rows from the lists already held and sends no request,
          // while load-more goes through a full fetchTournaments.
          populateTournaments();
        }

        @Override
        public void onLoadMore() {
          fetchTournaments();
        }

        @Override
        public void onTournamentClick(TournamentDetails tournamentDetails) {
          // When the config asks for it and ADB is on, a tap only opens the settings prompt and
          // never reaches a join request.
          if (config != null && config.checkForADB && AppUtils.isAdbEnabled(ActivityTournamentLobby.this)) {
            showAdbDialog();
            return;
          }
          if (isOnboardingActive) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", PreferenceManagerApp.getUid());
            params.put("packageName", "in.crush.chocogold");
            params.put("date", new Date(Clock.now()));
            Analytics.getInstance().getTracker(getApplicationContext())
                .pushEvent(Analytics.getInstance().onboardingJoinClickEvent, params);
          }
          ClickTracker.track();
          // An empty registration status means the user has not registered yet. A free entry
          // registers at once, while a paid entry first sends a verify request with its fee. A
          // registered row that is joinable opens the countdown screen and asks it to load details
          // from the server.
          if (tournamentDetails.getRegistrationStatus().isEmpty()) {
            selectedTournament = tournamentDetails;
            if (tournamentDetails.getEntryFee() == 0) {
              registerTournament(tournamentDetails);
            } else {
              verifyTournamentEntry(tournamentDetails.getEntryFee(), tournamentDetails.getLtid());
            }
          } else if (tournamentDetails.isJoinable()) {
            startCountdownActivity(tournamentDetails.getLtid(), -1L, 0, true);
          } else {
            logJoinError("isJoinable: false");
          }
        }

        @Override
        public void onMttClick(MttTournamentDetails mttTournamentDetails) {
          openMttDetails(mttTournamentDetails.getMttid());
        }

        @Override
        public void onPrizeClick(Map<String, Map<String, Float>> prizes, int entryFee, int winnerCount, String winnerType) {
          ClickTracker.track();
          new PrizeDialog(ActivityTournamentLobby.this, prizes, String.valueOf(entryFee),
              winnerCount, winnerType).display();
        }
      });
      // Load-more starts off, and this class only ever sets the flag to false.
      tournamentAdapter.canLoadMore = false;
      tournamentList.setAdapter(tournamentAdapter);
      tournamentAdapter.canLoadMore = false;
      tournamentList.setAdapter(tournamentAdapter);

      filterButton = findViewById(2131362301);
      filterActiveIndicator = findViewById(2131362988);
      LinearLayout filterContainer = findViewById(2131362303);
      // With no filter config the whole filter row is hidden, and quickFilters keeps its empty
      // initial list.
      if (AppConfig.filterConfig != null) {
        filterContainer.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(this);
        quickFilters = AppConfig.filterConfig.getFilters(FilterItem.QUICK_FILTER);

        // The indicator is restored from the shared AppConfig flag, so an advanced-filter state
        // set earlier survives this activity being recreated.
        if (AppConfig.quickFilterActive) {
          filterActiveIndicator.setVisibility(View.VISIBLE);
          filterButton.setSelected(true);
        } else {
          filterActiveIndicator.setVisibility(View.GONE);
          filterButton.setSelected(false);
        }

        if (quickFilters.size() > 0) {
          // When no codes are saved, the config defaults become the selection. Otherwise the saved
          // codes only mark the chips that match them.
          applyFilterSelections(AppConfig.selectedFilters.size() == 0);
          filterList = findViewById(2131362302);
          LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getApplicationContext(),
              LinearLayoutManager.HORIZONTAL, false);
          filterList.setHasFixedSize(true);
          filterList.setLayoutManager(filterLayoutManager);
          filterAdapter = new FilterAdapter(this, quickFilters, new FilterAdapter.Listener() {
            @Override
            public void onFilterSelected(FilterItem filterItem) {
              ClickTracker.track();
              // Quick filters act as single select. The tapped chip's selected state is kept, all
              // chips are cleared, and then that state is put back. If the chip stays selected,
              // its code becomes the only filter; if not, the defaults return.
              AppConfig.selectedFilters.clear();
              AppConfig.quickFilterActive = false;
              filterActiveIndicator.setVisibility(View.GONE);
              filterButton.setSelected(false);
              boolean status = filterItem.isSelected();
              clearFilterSelections();
              filterItem.setSelected(status);
              if (filterItem.isSelected()) {
                AppConfig.selectedFilters.add(filterItem.code);
              } else {
                applyFilterSelections(true);
              }
              filterAdapter.notifyDataSetChanged();
              filtersChanged = true;
              fetchTournaments();
              // The reset flag is true when the tap left the chip unselected, which means the
              // defaults were restored.
              sendFilterAnalytics("QUICK", !status);
            }
          });
          filterList.setAdapter(filterAdapter);
        }
      } else {
        filterContainer.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Logger2.logError(e);
    }
  }

  /**
   * Binds the header, navigation, no-match and video views and applies config titles and
   * visibility. It then handles intent extras for refund, claimed challenge, bonus and filter.
   * populateUserData may replace config with the app's remote config, so reads after that call can
   * see different values from reads before it.
   */
  public final void initViews() {
    loaderDialog = new LoaderDialog(this);

    backgroundImage = findViewById(2131363204);
    profileImage = findViewById(2131362502);
    userNameText = findViewById(2131363247);
    coinsButton = findViewById(2131361991);
    howToPlayButton = findViewById(2131362496);
    notificationButton = findViewById(2131362499);
    challengeIcon = findViewById(2131362172);
    notificationBadge = findViewById(2131363240);
    settingsButton = findViewById(2131362011);

    homeButton = findViewById(2131362391);
    challengesButton = findViewById(2131362171);
    referButton = findViewById(2131362878);

    homeButtonText = findViewById(2131362392);
    challengesButtonText = findViewById(2131362057);
    referButtonText = findViewById(2131362881);

    challengeGroup = findViewById(2131362055);
    referGroup = findViewById(2131362879);

    clickBlocker = findViewById(2131361947);
    highlightOverlay = findViewById(2131363218);

    notificationButton.setOnClickListener(this);
    howToPlayButton.setOnClickListener(this);
    settingsButton.setOnClickListener(this);
    coinsButton.setOnClickListener(this);
    profileImage.setOnClickListener(this);
    homeButton.setOnClickListener(this);
    challengesButton.setOnClickListener(this);
    referButton.setOnClickListener(this);

    // INVISIBLE keeps the button's space in the layout while hiding it from users that AppUtils
    // treats as India.
    if (AppUtils.isIndia(this)) {
      coinsButton.setVisibility(View.INVISIBLE);
    } else {
      coinsButton.setVisibility(View.VISIBLE);
    }

    if (config.homeButtonTitle != null) {
      homeButtonText.setText(config.homeButtonTitle);
    }

    if (config.challengesButtonTitle != null) {
      challengesButtonText.setText(config.challengesButtonTitle);
    }

    if (config.referAndEarnButtonTitle != null) {
      referButtonText.setText(config.referAndEarnButtonTitle);
    }

    // The observer is tied to this activity's lifecycle, so onChallengeLoaded runs for every
    // challenge update only while the screen is active.
    if (config.isDailyChallengeEnabled) {
      challengeGroup.setVisibility(View.VISIBLE);
      AppConfig.challengeRepository.observe(this, this::onChallengeLoaded);
    } else {
      challengeGroup.setVisibility(View.GONE);
    }

    if (config.isReferNavigationIconEnabled) {
      referGroup.setVisibility(View.VISIBLE);
    } else {
      referGroup.setVisibility(View.GONE);
    }

    noMatchLayout = findViewById(2131362727);
    noMatchTitle = findViewById(2131363300);
    noMatchSubtitle = findViewById(2131363299);
    noMatchResetButton = findViewById(2131361997);
    noMatchResetButton.setOnClickListener(this);
    closeVideoButton = findViewById(2131362092);

    closeVideoButton.setOnClickListener((v) -> {
      closeYoutubePlayer();
    });

    videoContainer = findViewById(2131363440);

    ConfigManager.init();

    populateUserData();

    referralBanner = findViewById(2131362893);
    referralTitle = findViewById(2131362887);
    referralSubtitle = findViewById(2131362886);
    claimReferralButton = findViewById(2131362889);
    removeReferralButton = findViewById(2131362890);

    if (config != null && howToPlayButton != null && config.howToPlayEnabled) {
      howToPlayButton.setVisibility(View.VISIBLE);
    } else if (howToPlayButton != null) {
      howToPlayButton.setVisibility(View.GONE);
    }

    // The refund message falls back to the config text when the "msg" extra is missing or empty.
    if (getIntent().hasExtra("showRefundDialog")) {
      String message = getIntent().getStringExtra("msg");
      InfoDialog infoDialog = new InfoDialog(this);
      if (message == null || message.isEmpty()) {
        message = config.noTableFoundMsg;
      }
      infoDialog.setMessage(message);
      infoDialog.display();
    }

    // For a dcid extra, the reward dialog appears only if the cached challenge loaded successfully
    // and carries reward info. The dcid and uid are then saved together as one JSON string.
    if (getIntent().hasExtra("dcid")) {
      String dcid = getIntent().getStringExtra("dcid");

      Resource<DailyChallenge> challengeResource = AppConfig.challengeRepository.getValue();
      // Only a Resource.Success yields a challenge. Loading or error states give null, and in that
      // case no dialog is shown and nothing is saved.
      DailyChallenge challenge = challengeResource instanceof Resource.Success ? ((Resource.Success<DailyChallenge>) challengeResource).getData() : null;

      if (challenge != null && challenge.getRewardInfo() != null) {
        ChallengeRewardDialog dialog = new ChallengeRewardDialog(this, challenge.getRewardInfo(), this::claimChallengeReward);
        dialog.display();

        JSONObject data = new JSONObject();

        try {
          data.put("dcid", dcid);

          data.put("uid", PreferenceManagerApp.getUid());
        } catch (JSONException e) {
          e.printStackTrace();
        }

        PreferenceManagerApp.saveClaimedChallenge(JSONObjectInstrumentation.toString(data));
      }
    }

    removeReferralButton.setOnClickListener((v) -> {
      ClickTracker.track();

      ServiceHolder serviceHolder = ((PreferenceManagerApp) getApplication()).serviceHolder;
      ServiceHolder.UserDetail user = serviceHolder != null ? serviceHolder.getUserDetail() : null;

      // Without a loaded user detail the tap does nothing: no sheet is shown and no analytics are
      // sent.
      if (user == null) return;

      String msg = user.getReferralResponse().getCancelReferralInfo().getTitle();

      // An empty or missing server title falls back to a string resource.
      if (msg == null || msg.isEmpty()) {
        msg = getString(2131886175);
      }

      ConfirmationSheet sheet = ConfirmationSheet.newInstance(msg);

      sheet.setOnConfirm(() -> {
        // The removal is stored persistently, so updateReferralBanner keeps the banner hidden on
        // every later resume.
        PreferenceManagerApp.setReferralBannerRemoved(true);

        referralBanner.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        params.put("screenName", "tournament_lobby");
        Analytics.getInstance().getTracker(this).pushEvent("EVENT_CONFIRM_REMOVE_REFERRAL", params);
        return null;
      });

      sheet.setOnCancel(() -> {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        params.put("screenName", "tournament_lobby");
        Analytics.getInstance().getTracker(this).pushEvent("EVENT_CANCEL_REMOVE_REFERRAL", params);
        return null;
      });

      // Showing a dialog fragment can throw once the activity's state has been saved, so any
      // failure is logged and the click event below is still sent.
      try {
        sheet.show(getSupportFragmentManager(), "ConfirmationBottomSheet");
      } catch (Exception ex) {
        Logger2.logError(ex);
      }

      HashMap<String, Object> params = new HashMap<>();
      params.put("uid", PreferenceManagerApp.getUid());
      params.put("packageName", "in.crush.chocogold");
      params.put("date", new Date(Clock.now()));
      params.put("screenName", "tournament_lobby");
      Analytics.getInstance().getTracker(this).pushEvent("EVENT_CLICK_REMOVE_REFERRAL", params);
    });

    claimReferralButton.setOnClickListener((v) -> {
      ClickTracker.track();

      Intent intent = new Intent(this, DepositActivity.class);
      intent.putExtra("initiated_from", "tournament_lobby");

      // Request code 102 brings the deposit result back to onActivityResult, which checks whether
      // a referral was applied.
      launchActivityForResult(intent, 102);

      HashMap<String, Object> params = new HashMap<>();
      params.put("uid", PreferenceManagerApp.getUid());
      params.put("packageName", "in.crush.chocogold");
      params.put("date", new Date(Clock.now()));
      params.put("screenName", "tournament_lobby");
      Analytics.getInstance().getTracker(this).pushEvent("EVENT_CLICK_CLAIM_REFERRAL", params);
    });

    // The extras are handled from the launching intent here and again in onNewIntent, so a bonus
    // or filter sent to an activity that is already running is not lost.
    handleBonusIntent(this.getIntent());

    handleFilterIntent(this.getIntent());
  }

  /**
   * Replaces the video container's content under the tag "YoutubePlayerFragment" and adds the
   * change to the back stack. Later lookups and the back handling depend on that tag.
   */
  public final void showYoutubeFragment(YoutubeFragment fragment) {
    FragmentTx fragmentTransaction = getSupportFragmentManager().m();
    fragmentTransaction.replace(2131363440, fragment, "YoutubePlayerFragment");
    fragmentTransaction.setReorderingAllowed(true);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * The overlay's tap listener is removed so that a tap cannot restart the prompt while the video
   * plays. isVideoShowing is set last and routes back presses to closeYoutubePlayer.
   */
  public void showMandatoryOnboardingVideo() {
    closeVideoButton.setVisibility(View.VISIBLE);
    highlightOverlay.setClickable(false);
    highlightOverlay.setOnClickListener(null);
    clickBlocker.setVisibility(View.VISIBLE);
    showYoutubeFragment(YoutubePlayerFragment.newInstance(config.mandatoryOnboardingVideoId, this, Boolean.TRUE));
    isVideoShowing = true;
  }

  @Override
  public void onYoutubeClosed(boolean firstPlay, boolean dummy) {
    // The fragment is removed only if it is still attached, so a second close call leaves the
    // fragment manager unchanged.
    Fragment fragment = getSupportFragmentManager().j0("YoutubePlayerFragment");
    if (fragment != null) {
      FragmentTx fragmentTransaction = getSupportFragmentManager().m();
      fragmentTransaction.remove(fragment);
      fragmentTransaction.commit();
    }
    isVideoShowing = false;
    // Only a first play stamps videoFinishedAt, and registration replies within 120000 ms of that
    // stamp push the assistant registration event.
    if (firstPlay) {
      videoFinishedAt = SystemClock.elapsedRealtime();
      // The guard returns before the cast below when the highlight is gone or beyond the current
      // items, for example after a repopulate shortened the list. In that case the analytics and
      // the rest of the method are skipped.
      if (highlightPosition >= tournamentAdapter.items.size()) {
        return;
      }
      if (highlightPosition == -1) {
        return;
      }
      // The cast relies on highlightPosition pointing at a TournamentDetails row, as chosen in
      // startMisariaOnboarding.
      String winnerType = ((TournamentDetails) tournamentAdapter.items.get(highlightPosition)).getWinnerType();

      HashMap<String, Object> params = new HashMap<>();
      params.put("uid", PreferenceManagerApp.getUid());
      params.put("packageName", "in.crush.chocogold");
      params.put("date", new Date(Clock.now()));
      params.put("formatExplained", winnerType);
      Analytics.getInstance().getTracker(getApplicationContext())
          .pushEvent(Analytics.getInstance().formatExplainedEvent, params);

      HashMap<String, Object> params1 = new HashMap<>();
      params1.put("uid", PreferenceManagerApp.getUid());
      params1.put("packageName", "in.crush.chocogold");
      params1.put("date", new Date(Clock.now()));
      params1.put("attempts", PreferenceManagerApp.getMisariaAttempts());
      Analytics.getInstance().getTracker(getApplicationContext())
          .pushEvent(Analytics.getInstance().attemptsEvent, params1);
    }
    // When the method gets this far, it hands off to F's LOBBY_TAP_AND_JOIN_2 branch, which resets
    // onboarding and re-enables the flow. F does that only while misariaFailed is false.
    playMisariaInteraction("LOBBY_TAP_AND_JOIN_2", 2131362794);
    // The completed flag takes the firstPlay value, so a close that was not a first play marks
    // onboarding as incomplete until a later reset sets it true.
    PreferenceManagerApp.setOnboardingCompleted(firstPlay);
    videoContainer.setVisibility(View.GONE);
    closeVideoButton.setVisibility(View.GONE);
    OverlayController.hide();
  }

  /**
   * Sends one filter analytics event and then stores the joined selection as the baseline for the
   * next event. For example, a selection of A and B is sent as "A , B". The state is APPLIED when
   * no earlier baseline exists and CHANGED otherwise.
   */
  public final void sendFilterAnalytics(String feature, boolean reset) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("uid", PreferenceManagerApp.getUid());
    params.put("packageName", "in.crush.chocogold");
    params.put("date", new Date(Clock.now()));
    params.put("t", feature);
    params.put("reset", reset);
    params.put("state", AppConfig.lastAppliedFilters.isEmpty() ? "APPLIED" : "CHANGED");

    StringBuilder filters = new StringBuilder();

    int index = 1;
    for (String filter : AppConfig.selectedFilters) {
      filters.append(filter);
      // The counter runs from 1, so the separator is left out after the last code. A single code
      // therefore has no separator.
      filters.append(index != AppConfig.selectedFilters.size() ? " , " : "");
      index++;
    }
    params.put("newAppliedFilters", filters.toString());
    params.put("prevAppliedFilters", AppConfig.lastAppliedFilters);
    Analytics.getInstance().getTracker(this)
        .pushEvent(Analytics.getInstance().filterAppliedEvent, params);

    // Saving this string is what makes the next call report CHANGED instead of APPLIED.
    AppConfig.lastAppliedFilters = filters.toString();
  }

  /**
   * Sends the claim with the dcid from the current intent. If that extra is missing,
   * JSONObject.put with a null value leaves the key out, so the request goes without a dcid.
   */
  public final void claimChallengeReward() {
    showLoader(getString(2131886724));
    JSONObject data = new JSONObject();

    try {
      data.put("dcid", getIntent().getStringExtra("dcid"));
    } catch (JSONException e) {
      Logger2.logError(e);
    }

    RequestSender.send(data, "CLAIM_CHALLENGE_REWARD");
  }

  /**
   * Does nothing unless a regular or MTT tournament was selected by a tap. The second argument
   * tells the dialog whether the entry being confirmed is an MTT.
   */
  public void showResultSheet(boolean textOnly, boolean isMttRegistered) {
    if (selectedTournament != null || selectedMttTournament != null) {
      // The assistant step on the dialog waits 600 ms and is skipped if the activity is no longer
      // active by then.
      if (misariaFlowEnabled && config.isMisariaEnabled && !misariaFailed) {
        handler.postDelayed(() -> {
          if (AppUtils.isActivityActive(this)) {
            playDialogInteraction("DIALOG_TAP_AND_JOIN");
          }
        }, 600L);
      }

      joinConfirmDialog = new JoinConfirmDialog(this, textOnly, isMttRegistered,
          new JoinConfirmListener() {
            @Override
            public void onConfirm(boolean firstJoin) {
              // The confirm callbacks read the selection fields when they run, not values captured
              // at build time. A later tap that changes the selection also changes what gets
              // registered.
              registerTournament(selectedTournament);

              if (misariaFlowEnabled) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid", PreferenceManagerApp.getUid());
                params.put("packageName", "in.crush.chocogold");
                params.put("date", new Date(Clock.now()));
                Analytics.getInstance().getTracker(getApplicationContext())
                    .pushEvent(Analytics.getInstance().onboardingConfirmEvent, params);
              }
            }

            @Override
            public void onConfirmMtt(boolean firstJoin) {
              registerMttTournament(selectedMttTournament);

              if (misariaFlowEnabled) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid", PreferenceManagerApp.getUid());
                params.put("packageName", "in.crush.chocogold");
                params.put("date", new Date(Clock.now()));
                Analytics.getInstance().getTracker(getApplicationContext())
                    .pushEvent(Analytics.getInstance().onboardingConfirmEvent, params);
              }
            }
          }, verifyInfo);
      joinConfirmDialog.display();
    }
  }

  // Start Episode screen
  public void startCountdownActivity(long ltid, long mttid, int countdownTimer, boolean getFromServer) {
    // A visible starting-soon sheet is dismissed with state loss allowed, because this can run
    // while the activity is being left.
    if (startingSoonSheet != null && startingSoonSheet.isVisible()) {
      startingSoonSheet.dismissAllowingStateLoss();
    }

    Logger2.log("starting ActivityCountdownAndLobby 000");

    Intent intent = new Intent(this, ActivityCountdownAndLobby.class);
    // A feature flag swaps the countdown screen for PlayingScreen. All the extras below are the
    // same for both screens.
    if (FeatureFlags.INSTANCE.isPlayingScreenEnabled()) {
      intent = new Intent(this, PlayingScreen.class);
    }
    intent.putExtra("ltid", ltid);
    intent.putExtra("mttid", mttid);
    intent.putExtra("countdownOffset", countdownTimer);
    // The timer is in seconds, and the long literal keeps the multiplication in long arithmetic.
    // For example, a timer of 30 gives the current time plus 30000 ms.
    intent.putExtra("timestamp", System.currentTimeMillis() + countdownTimer * 1000L);
    intent.putExtra("START", false);

    // Only lobby taps and auto-joins pass true. Server pushes that carry a timer pass false, so
    // the extra is omitted.
    if (getFromServer) {
      intent.putExtra("getTournamentDetails", true);
    }

    launchActivity(intent, true);
  }

  /**
   * Shows the container and blocks clicks before the dialog appears. The dialog's last argument
   * runs showMandatoryOnboardingVideo.
   */
  public final void showOnboardingVideoPrompt() {
    videoContainer.setVisibility(View.VISIBLE);
    clickBlocker.setVisibility(View.VISIBLE);
    new OnboardingVideoDialog(this, null, null, null, this::showMandatoryOnboardingVideo).show();
  }

  /**
   * Adds the details fragment on top of the lobby instead of replacing it, under a tag that
   * markMttDetailsRegistered and onBackPressed look up.
   */
  public final void openMttDetails(Long mttid) {
    FragmentTx fragmentTransaction = getSupportFragmentManager().m();

    Bundle bundle = new Bundle();
    bundle.putLong("tournament_id", mttid);

    Fragment fragment = new MttDetailsFragment();
    fragment.setArguments(bundle);

    fragmentTransaction.add(2131362701, fragment, "MttTournamentDetailsFragment");
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Waits one second so the list can settle, then plays the step on the view holder currently laid
   * out at highlightPosition. If no holder is bound at that position, the walkthrough is reset
   * instead.
   */
  public final void playMisariaInteraction(String target, int viewId) {
    Logger2.log("ActivityTournamentLobby playMisariaInteraction: " + target);
    handler.postDelayed(() -> {
      if (AppUtils.isActivityActive(this)) {
        TournamentAdapter.ViewHolder holder =
            (TournamentAdapter.ViewHolder) tournamentList.findViewHolderForLayoutPosition(highlightPosition);

        if (holder != null) {
          holder.playInteraction(target, viewId, new InteractionCallback(this));
        } else {
          resetMisariaOnboarding();
        }
      }
    }, 1000L);
  }

  @Override
  public void S() {
    Logger2.logError(new Exception("assistantLanguageNotSupported"));
  }

  /**
   * Points the assistant at a view inside the join confirm dialog, so joinConfirmDialog must
   * already exist. showResultSheet builds it before this delayed call runs.
   */
  public final void playDialogInteraction(String message) {
    MisariaRequest.Builder builder = ((MisariaRequest.Builder) null).newBuilder();
    builder.setMessage(message);
    builder.setTargetId(joinConfirmDialog.getTargetId());
    builder.setViewId(2131362709);
    builder.setAnimation(MisariaAssistant.MisariaFingerAnim.ANIM_CLICK_BRIGHT);

    MisariaRequest request = new MisariaRequest(builder);
    try {
      MisariaAssistant.Q0(request);
    } catch (MisariaAssistantException e) {
      Logger2.logError(e);
      // A failure sets misariaFailed, so later interaction callbacks only reset.
      misariaFailed = true;
      resetMisariaOnboarding();
      System.out.println(e.getMessage());
    }
  }

  /**
   * Rebuilds the row list from the merged lists, refreshes the adapter, continues or starts
   * onboarding, and opens the countdown screen for the first registered, joinable tournament that
   * has already started. Any exception is logged, and the rows may then be left partly rebuilt.
   */
  public void populateTournaments() {
    // Both sorts run newest first (descending), so the items still in the future form a prefix of
    // each list.
    try {
      Collections.sort(mttTournaments, (mttTournamentDetails, t1) -> t1.getRegistrationEndTime()
          .compareTo(mttTournamentDetails.getRegistrationEndTime()));

      Collections.sort(tournaments,
          (tournamentDetails, t1) -> t1.getStartTime().compareTo(tournamentDetails.getStartTime()));

      // Example: start times 300, 200 and 100 with now at 150 sort to [300, 200, 100]. Two start
      // later than now, so upcomingCount is 2.
      int upcomingCount = 0;
      for (TournamentDetails tournamentDetail : tournaments) {
        if (tournamentDetail.getStartTime() > Clock.now()) {
          upcomingCount++;
        }
      }

      // subList is a view of the list, so reversing it also reorders the list itself. In the
      // example, tournaments becomes [200, 300, 100]: upcoming ones soonest first, then the
      // started ones newest first.
      List<TournamentDetails> upcoming = tournaments.subList(0, upcomingCount);
      Collections.reverse(upcoming);

      // An MTT with no registration end time is never counted as open, so it is left out of the
      // displayed rows.
      int openMttCount = 0;
      for (MttTournamentDetails mttTournamentDetails : mttTournaments) {
        if (mttTournamentDetails.getRegistrationEndTime() != null
            && mttTournamentDetails.getRegistrationEndTime() > Clock.now()) {
          openMttCount++;
        }
      }

      List<MttTournamentDetails> openMtts = mttTournaments.subList(0, openMttCount);
      Collections.reverse(openMtts);

      // Only open MTTs and upcoming tournaments become rows. Started tournaments stay in the lists
      // and are used only by the auto-join loops below.
      lobbyItems.clear();
      lobbyItems.addAll(openMtts);
      lobbyItems.addAll(upcoming);

      // Each active banner goes at its placement index when the list is longer than that index,
      // and otherwise at the top. For example, with 5 rows a placement of 2 inserts at index 2 and
      // a placement of 7 inserts at index 0. Banners inserted earlier shift the positions of later
      // ones.
      if (config != null && config.tournamentBanners != null && config.tournamentBanners.size() > 0) {
        for (int i = 0; i < config.tournamentBanners.size(); i++) {
          TournamentBanner tournamentBanner = config.tournamentBanners.get(i);
          if (tournamentBanner != null && tournamentBanner.isActive()) {
            if (lobbyItems.size() > tournamentBanner.getPlacementIndex()) {
              lobbyItems.add(tournamentBanner.getPlacementIndex(), tournamentBanner);
            } else {
              lobbyItems.add(0, tournamentBanner);
            }
          }
        }
      }

      tournamentAdapter.items = lobbyItems;
      tournamentAdapter.notifyDataSetChanged();

      // Only the first populate after a sign-up marks the lobby step as done and hands over to the
      // next onboarding step. startMisariaOnboarding then runs when that step calls back, or at
      // once when there is no onboarding config.
      if (firstPopulate && getIntent().getBooleanExtra("SignUp", false)) {
        // Cleared before the handover, so later polls skip this branch even when the intent still
        // carries SignUp.
        firstPopulate = false;
        OnboardingConfig onboardingConfig = ((PreferenceManagerApp) getApplication()).deviceHelper;

        Map<String, Object> data = new HashMap<>();
        data.put(OnboardingSteps.TOURNAMENT_LOBBY.name(), Boolean.TRUE);
        ((PreferenceManagerApp) getApplication()).setOnboardingProgress(data);

        if (onboardingConfig != null) {
          onboardingConfig.navigateToStep(this,
              onboardingConfig.getNext(OnboardingSteps.TOURNAMENT_LOBBY),
              getIntent().getExtras(),
              this::startMisariaOnboarding);
        } else {
          startMisariaOnboarding();
        }
      } else {
        startMisariaOnboarding();
      }

      // Join the first registered tournament that can already be entered
      for (int i = upcomingCount; i < tournaments.size(); i++) {
        // The loop starts at upcomingCount, so it checks only tournaments that have already
        // started, newest first, and stops at the first registered one that is joinable.
        if (!tournaments.get(i).getRegistrationStatus().isEmpty() && tournaments.get(i).isJoinable()) {
          startCountdownActivity(tournaments.get(i).getLtid(), -1L, 0, true);
          break;
        }
      }

      // The same check for MTTs whose registration has closed. Both loops can fire in one call,
      // each starting its own countdown activity.
      for (int i = openMttCount; i < mttTournaments.size(); i++) {
        if (!mttTournaments.get(i).getRegistrationStatus().isEmpty() && mttTournaments.get(i).isJoinable()) {
          startCountdownActivity(-1L, mttTournaments.get(i).getMttid(), 0, true);
          break;
        }
      }
    } catch (Exception ex) {
      Logger2.log("Got an exception while populating tournaments");
      Logger2.logError(ex);
    }
  }

  /**
   * Falls back to a string resource when the config has no message. The positive button opens the
   * developer settings, and a failure to start that screen is logged.
   */
  public final void showAdbDialog() {
    String message = config.disableUsbDebuggingMessage;
    if (message == null) {
      message = getString(2131886332);
    }

    AlertDialogBuilder errorDialog = new AlertDialogBuilder(this, 1);
    errorDialog.setTitle(getString(2131886393));
    errorDialog.setMessage(message);
    errorDialog.setPositiveButton(getResources().getString(2131886331),
        positive -> {
          ClickTracker.track();
          positive.dismiss();
          try {
            startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
          } catch (Exception e) {
            Logger2.logError(e);
          }
        });
    errorDialog.show();
  }

  /**
   * Updates the details fragment only if it is present and attached, so a registration made from
   * the list with the fragment closed only changes the row.
   */
  public final void markMttDetailsRegistered() {
    MttDetailsFragment fragment =
        (MttDetailsFragment) getSupportFragmentManager().j0("MttTournamentDetailsFragment");
    if (fragment != null && fragment.isAdded()) {
      fragment.updateStatus("REGISTERED");
    }
  }

  @Override
  public void X(String path) {
    Logger2.log("ActivityTournamentLobby assistantSpeechDataDownloaded: " + path);
    // The flag read by startMisariaOnboarding.
    BaseActivityCompat.speechDataReady = true;
  }

  /**
   * Walks lobbyItems while counting positions so that only the changed row is redrawn. It stops at
   * the first regular or MTT match. Callers pass -1 for the id they do not use, so only one of the
   * two branches can match.
   */
  public void markRegistered(Long ltid, Long mttId, int numRegistrations) {
    int pos = 0;
    for (Object obj : lobbyItems) {
      if (obj instanceof TournamentDetails) {
        TournamentDetails tournamentDetails = (TournamentDetails) obj;
        if (tournamentDetails.getLtid().equals(ltid)) {
          AppLogger.debug("ActivityTournamentLobby", "refreshRegistrations: " + tournamentDetails.getRegistrationStatus());
          tournamentDetails.setRegistrationStatus("REGISTERED");
          AppLogger.debug("ActivityTournamentLobby", "refreshRegistrations: " + tournamentDetails.getRegistrationStatus());
          tournamentDetails.setNumRegistrations(numRegistrations);
          tournamentAdapter.notifyItemChanged(pos);

          HashMap<String, Object> params = new HashMap<>();
          params.put("uid", PreferenceManagerApp.getUid());
          params.put("tournament_id", tournamentDetails.getLtid());
          params.put("entry_fee", tournamentDetails.getEntryFee());
          params.put("type", tournamentDetails.getTournamentType());
          params.put("reg_count", tournamentDetails.getNumRegistrations());

          String maxPlayers = String.valueOf(tournamentDetails.getMaxNumberOfPlayers());
          // The prize is looked up under the maximum player count as a string key. It is included
          // only when such an entry exists.
          if (tournamentDetails.getPrizePot() != null && tournamentDetails.getPrizePot().containsKey(maxPlayers)) {
            params.put("prize_pot", tournamentDetails.getPrizePot().get(maxPlayers));
          }

          if (tournamentDetails.getDescription() != null && !tournamentDetails.getDescription().isEmpty()) {
            params.put("distribution", tournamentDetails.getDescription());
          }

          params.put("start_time", tournamentDetails.getStartTime());
          params.put("reg_time", Clock.now());
          params.put("date", new Date(Clock.now()));
          params.put("packageName", "in.crush.chocogold");
          Analytics.getInstance().getTracker(this)
              .pushEvent(Analytics.getInstance().tournamentRegisteredEvent, params);
          Analytics.getInstance().logEventWithParams(Analytics.getInstance().tournamentRegisteredEvent, params);
          Analytics.getInstance().logEvent(AnalyticsEventKeys.TOURNAMENT_REGISTRATION, params);
          Analytics.getInstance().logEvent(AnalyticsEventKeys.TOURNAMENT_REGISTRATION_SHORT, params);

          // Tournament starts within 15 seconds
          if (tournamentDetails.getStartTime() - Clock.now() < 15000L) {
            showStartingSoon();
          }

          return;
        }
      }
      if (obj instanceof MttTournamentDetails) {
        MttTournamentDetails mttTournamentDetails = (MttTournamentDetails) obj;
        if (mttTournamentDetails.getMttid() == mttId.longValue()) {
          Log.d("ActivityTournamentLobby", "refreshRegistrations: " + mttTournamentDetails.getRegistrationStatus());
          mttTournamentDetails.setRegistrationStatus("REGISTERED");
          Log.d("ActivityTournamentLobby", "refreshRegistrations: " + mttTournamentDetails.getRegistrationStatus());
          mttTournamentDetails.setNumRegistrations(numRegistrations);
          tournamentAdapter.notifyItemChanged(pos);

          HashMap<String, Object> params = new HashMap<>();
          params.put("uid", PreferenceManagerApp.getUid());
          params.put("tournament_id", mttTournamentDetails.getMttid());
          params.put("entry_fee", mttTournamentDetails.getEntryFee());
          params.put("type", mttTournamentDetails.getTournamentType());
          params.put("reg_count", mttTournamentDetails.getNumRegistrations());

          String maxPlayers = String.valueOf(mttTournamentDetails.getMaxParticipants());
          if (mttTournamentDetails.getPrizePot() != null && mttTournamentDetails.getPrizePot().containsKey(maxPlayers)) {
            params.put("prize_pot", mttTournamentDetails.getPrizePot().get(maxPlayers));
          }

          // Unlike the regular branch, this description is not null-checked before isEmpty is
          // called.
          if (!mttTournamentDetails.getDescription().isEmpty()) {
            params.put("distribution", mttTournamentDetails.getDescription());
          }

          params.put("start_time", mttTournamentDetails.getTournamentStartTime());
          params.put("reg_time", Clock.now());
          params.put("date", new Date(Clock.now()));
          params.put("packageName", "in.crush.chocogold");
          params.put("maximumPlayers", mttTournamentDetails.getMaxParticipants());
          Analytics.getInstance().getTracker(this)
              .pushEvent(Analytics.getInstance().mttRegisteredEvent, params);
          // The MTT branch pushes its own MTT event but logs the same registration events as the
          // regular branch.
          Analytics.getInstance().logEventWithParams(Analytics.getInstance().tournamentRegisteredEvent, params);
          Analytics.getInstance().logEvent(AnalyticsEventKeys.TOURNAMENT_REGISTRATION, params);
          Analytics.getInstance().logEvent(AnalyticsEventKeys.TOURNAMENT_REGISTRATION_SHORT, params);

          if (mttTournamentDetails.getTournamentStartTime() - Clock.now() < 15000L) {
            showStartingSoon();
          }

          return;
        }
      }

      pos++;
    }
  }

  /**
   * May be called off the main thread, because the dialog work goes
   * through runOnUiThread.
   */
  public void showLoader(String message) {
    try {
      runOnUiThread(() -> {
        logDebug("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
        if (loaderDialog == null) {
          loaderDialog = new LoaderDialog(this);
        }
        // Formatting with "%s" turns a null message into the text "null", so the loader always
        // gets a non-null string.
        loaderDialog.show(String.format("%s", message));
      });
    } catch (Exception ex) {
      Logger2.logError(ex);
    }
  }

  /**
   * Clears every filter, restores the config defaults when a filter config exists, re-fetches and
   * reports NO MATCH with reset set to true. It also turns off misariaFlowEnabled, which skips the
   * later dialog interaction.
   */
  public final void resetFiltersToNoMatch() {
    misariaFlowEnabled = false;
    AppConfig.quickFilterActive = false;
    AppConfig.selectedFilters.clear();
    clearFilterSelections();
    if (AppConfig.filterConfig != null) {
      applyFilterSelections(true);
    }
    if (filterAdapter != null) {
      filterAdapter.notifyDataSetChanged();
    }
    filterActiveIndicator.setVisibility(View.GONE);
    filterButton.setSelected(false);
    filtersChanged = true;
    fetchTournaments();
    sendFilterAnalytics("NO MATCH", true);
  }

  /**
   * Despite the name, it only sets the dialog's progress, and it creates the dialog first if
   * finish had cleared it. Response handlers call it with 0.
   */
  public void hideLoader(int progress) {
    try {
      if (loaderDialog == null) {
        loaderDialog = new LoaderDialog(this);
      }
      loaderDialog.setProgress(progress);
    } catch (Exception ex) {
      Logger2.logError(ex);
    }
  }

  /**
   * Undoes what startMisariaOnboarding locks: scroll, clicks and highlight. It marks onboarding
   * complete and turns the voice flow off both here and in config.
   */
  public final void resetMisariaOnboarding() {
    isOnboardingActive = false;
    PreferenceManagerApp.setMisariaPending(false);
    PreferenceManagerApp.setOnboardingCompleted(true);
    misariaFlowEnabled = false;
    config.isMisariaEnabled = false;
    layoutManager.setScrollEnabled(true);
    clickBlocker.setVisibility(View.GONE);
    // The root layout is made clickable again, undoing the lock set in startMisariaOnboarding.
    findViewById(in.juspay.hypersdk.R.id.main_layout).setClickable(true);

    // Passing -1 clears the adapter's highlight. The full notify redraws every row, because the
    // highlighted one may no longer be bound.
    tournamentAdapter.setHighlight(-1);
    tournamentAdapter.notifyDataSetChanged();

    layoutManager.setScrollEnabled(true);
    highlightOverlay.setVisibility(View.GONE);
    highlightOverlay.setClickable(false);
  }

  @Override
  public void a() {
    Logger2.log("ActivityTournamentLobbySpeech download error");
    Logger2.logError(new Exception("ActivityTournamentLobbySpeech download error"));
    // With the flag false, startMisariaOnboarding does not start.
    BaseActivityCompat.speechDataReady = false;
    MisariaAssistant.Z0(LanguageUtils.getLanguage(this));
  }

  /**
   * Enabling does nothing if a timer already exists, and disabling does nothing if none exists.
   * Each call is therefore idempotent.
   */
  public final void setPollingEnabled(boolean enabled) {
    if (enabled && pollTimer == null) {
      pollTimer = new Timer();
      // The first run has zero delay, so every resume fetches at once. The config period is in
      // seconds and is multiplied by 1000, and Timer rejects a period of zero or less.
      pollTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          if (PreferenceManagerApp.getInstance() != null) {
            // Posted from the timer thread to the main thread.
            runOnUiThread(() -> fetchTournaments());
          }
          // Runs on the timer thread on every tick, whether or not a fetch was posted.
          AppLogger.debug("LUDO_LOGS", "POLLING TIME " + config.tournamentPollTime);
        }
      }, 0L, config.tournamentPollTime * 1000);
    } else if (!enabled) {
      if (pollTimer != null) {
        pollTimer.purge();
        pollTimer.cancel();
        pollTimer = null;
      }
    }
  }

  @Override
  public void onCoinsUpdated() {
    PreferenceManagerApp app = (PreferenceManagerApp) getApplicationContext();
    ServiceHolder serviceHolder = app.serviceHolder;
    if (serviceHolder != null && coinsButton != null) {
      coinsButton.setText(AppUtils.formatCoins(serviceHolder.getUserDetail().getActualCoins()
          + app.serviceHolder.getUserDetail().getAddedCoins()
          + app.serviceHolder.getUserDetail().getBonusCoins(), AppUtils.isIndia(this)));
    }
  }

  /**
   * Sizes the header background, fills the profile, name and coins when a profile exists, and
   * otherwise asks GamePlayHelper to connect the socket. It then refreshes the notification badge.
   */
  public final void populateUserData() {
    logDebug("set Userata ::: " + (userState.userData.getProfile() != null));
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundImage.getLayoutParams();
    int screenWidth = userState.screenWidth;
    // The banner keeps a 4.1 width-to-height ratio. For example, a width of 1080 gives a height of
    // 263 after the int cast truncates 263.41.
    params.height = (int) (screenWidth / 4.1);
    params.width = screenWidth;

    if (userState.userData.getProfile() != null && userState.userData.getProfile().length() > 0) {
      String url = userState.profileImageUrl;
      logDebug("Profile picture =>>>> URL : " + url);
      imageLoader.load(this, url, profileImage, null);
      userNameText.setText(PreferenceManagerApp.getUserName());
      PreferenceManagerApp app = (PreferenceManagerApp) getApplicationContext();
      ServiceHolder serviceHolder = app.serviceHolder;
      if (serviceHolder != null) {
        coinsButton.setText(AppUtils.formatCoins(serviceHolder.getUserDetail().getActualCoins()
            + app.serviceHolder.getUserDetail().getAddedCoins()
            + app.serviceHolder.getUserDetail().getBonusCoins(), AppUtils.isIndia(this)));
      }
      // When the app has a remote config, it replaces this activity's config, and every later read
      // in the activity sees the replacement.
      RemoteConfig remoteConfig = app.manager;
      if (remoteConfig != null) {
        config = remoteConfig;
      }
    } else {
      logDebug("set Userata ::: 2 " + (userState.userData.getProfile() != null));
      Logger2.log("Calling socket connection from Play Online on Setting user data and Signup Data null");
      userState.gamePlayHelper.connectSocket(getString(2131886745));
    }
    updateNotificationBadge();
  }

  @Override
  public void c() {
    Logger2.log("ActivityTournamentLobby assistantAvailable: " + BaseActivityCompat.speechDataReady);
  }

  /**
   * Sends the user's address fields under a loader. A JSONException from put is logged, and in
   * that case no request is sent.
   */
  public void setUserAddress(UserAddress address) {
    JSONObject object = new JSONObject();
    try {
      object.put("state", address.getState());
      object.put("district", address.getDistrict());
      object.put("country", address.getCountry());
      object.put("rawAddress", address.getRawAddress());
      showLoader(getString(2131886541));
      RequestSender.send(object, "SET_USER_ADDRESS");
    } catch (JSONException e) {
      Logger2.logError(e);
    }
  }

  /**
   * Builds the dialog once with its listeners. A show request displays it and schedules the retry
   * button 10 s later. A hide request closes it and drops the reference, so the next show builds a
   * fresh instance.
   */
  public void showConnectingDialog(boolean show) {
    try {
      if (connectingDialog == null) {
        connectingDialog = new ConnectingDialog(this);
        connectingDialog.setListener(new ConnectingDialog.Listener() {
          @Override
          public void onCancel() {
            AppLogger.debug("ActivityTournamentLobby", "onCancelClick: ");
            if (handler != null) {
              // A cancel is honoured only after 2 s, and only if the connection is still pending
              // and the dialog is still up.
              handler.postDelayed(() -> {
                if (isConnecting && connectingDialog != null && connectingDialog.isShowing()) {
                  connectingDialog.markCancelled();
                }
              }, 2000L);
            }
          }

          @Override
          public void onRetry() {
            scheduleConnectingRetry();
          }
        });
        connectingDialog.setCancelable(false);
      }

      if (show && !connectingDialog.isShowing()) {
        connectingDialog.display();
        scheduleConnectingRetry();
        Logger2.log("Show Connecting Dialog");
      } else if (!show) {
        connectingDialog.close();
        connectingDialog = null;
        Logger2.log("Dismiss Connecting Dialog");
      }
    } catch (IllegalStateException ex) {
      Logger2.logError(ex);
    }
  }

  @Override
  public void e(Interaction interaction) {
    Logger2.log("ActivityTournamentLobby" + interaction.getId() + " interaction started");
  }

  /**
   * The sheet is created once with applyFilterList as its callback. The isAdded check keeps a
   * double tap from showing it twice.
   */
  public void showFilterSheet() {
    try {
      if (filterSheet == null) {
        filterSheet = new FilterSheet(this::applyFilterList);
      }

      if (!filterSheet.isAdded()) {
        filterSheet.show(getSupportFragmentManager(), filterSheet.getTag());
      }
    } catch (IllegalStateException ex) {
      Logger2.logError(ex);
    }
  }

  /**
   * The dialog is displayed before setContent fills in the title, message and button label. The
   * negative action does nothing.
   */
  public void showErrorDialog(String message, String title) {
    if (errorDialog != null && errorDialog.isShowing()) {
      errorDialog.close();
    }
    errorDialog = new ErrorDialog(this, new ShareDialogListener() {
      @Override
      public void onPositive() {
        ClickTracker.track();
        errorDialog.close();
      }

      @Override
      public void onNegative() {
      }
    });
    errorDialog.display();
    errorDialog.setContent(title, message, getString(2131886652), null);
  }

  @Override
  public void finish() {
    super.finish();

    try {
      if (loaderDialog != null) {
        loaderDialog.dismiss();
        loaderDialog = null;
      }
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      setPollingEnabled(false);
    } catch (Exception ex) {
      Logger2.logError(ex);
    }
  }

  /**
   * The banner shows only if the user has not removed it, the user detail exists, isFirstDeposit
   * is true and a referrer is set. Any other case hides it.
   */
  public final void updateReferralBanner(ServiceHolder.UserDetail user) {
    if (!PreferenceManagerApp.isReferralBannerRemoved() && user != null && user.isFirstDeposit()
        && user.getReferredBy() != null) {
      String title = null;
      String subtitle = null;

      // The chained getters can hit null parts of the referral response, so a NullPointerException
      // leaves the title null and the fallback string is used.
      try {
        title = user.getReferralResponse().getInfoLabel().getTitle();
      } catch (NullPointerException ignored) {
      }

      if (TextUtils.isEmpty(title)) {
        title = getString(2131887013);
      }

      try {
        subtitle = user.getReferralResponse().getInfoLabel().getSubTitle();
      } catch (NullPointerException ignored) {
      }

      referralTitle.setText(title);

      // An empty subtitle hides its view completely instead of leaving a blank line.
      if (!TextUtils.isEmpty(subtitle)) {
        referralSubtitle.setVisibility(View.VISIBLE);
        referralSubtitle.setText(subtitle);
      } else {
        referralSubtitle.setVisibility(View.GONE);
      }

      referralBanner.setVisibility(View.VISIBLE);
    } else {
      referralBanner.setVisibility(View.GONE);
    }
  }

  /**
   * Applies the selection from the advanced sheet. For example, two items set the active flag and
   * make their codes the whole selection, while an empty list restores the defaults and reports a
   * reset. Quick chips are cleared in both cases.
   */
  public final void applyFilterList(ArrayList<FilterItem> filters) {
    boolean reset = false;
    if (filters.size() > 0) {
      AppConfig.quickFilterActive = true;
      filterActiveIndicator.setVisibility(View.VISIBLE);
      filterButton.setSelected(true);
      clearFilterSelections();
    } else {
      AppConfig.quickFilterActive = false;
      filterActiveIndicator.setVisibility(View.GONE);
      filterButton.setSelected(false);
      clearFilterSelections();
      applyFilterSelections(true);
      reset = true;
    }
    if (filterAdapter != null) {
      filterAdapter.notifyDataSetChanged();
    }
    // The codes are rebuilt after the chip handling, so for an empty list the defaults written by
    // applyFilterSelections are cleared again here and the request goes with no filter codes.
    AppConfig.selectedFilters.clear();
    for (FilterItem filterItem : filters) {
      AppConfig.selectedFilters.add(filterItem.code);
    }
    filtersChanged = true;
    fetchTournaments();
    sendFilterAnalytics("ADVANCED", reset);
  }

  /**
   * After 10 s the retry option appears, but only if the connection is still pending and the
   * dialog is still showing.
   */
  public final void scheduleConnectingRetry() {
    if (handler != null) {
      handler.postDelayed(() -> {
        if (isConnecting && connectingDialog != null && connectingDialog.isShowing()) {
          connectingDialog.showRetry();
        }
      }, 10000L);
    }
  }

  /**
   * An extra of 0, or none at all, shows nothing. Any other amount opens the bonus dialog with the
   * optional text.
   */
  public final void handleBonusIntent(Intent intent) {
    if (intent == null) return;

    int amount = intent.getIntExtra("bonus_amount_available", 0);

    if (amount != 0) {
      new BonusDialog(this, Integer.toString(amount), intent.getStringExtra("bonusText"), null).show();
    }
  }

  /**
   * showNow adds the sheet at once, so isAdded is already true for any immediate repeat call, and
   * that call does nothing.
   */
  public void showStartingSoon() {
    try {
      if (startingSoonSheet == null) {
        startingSoonSheet = new StartingSoonSheet();
      }

      if (!startingSoonSheet.isAdded()) {
        startingSoonSheet.showNow(getSupportFragmentManager(), startingSoonSheet.getTag());
      }
    } catch (Exception ex) {
      Logger2.logError(ex);
    }
  }

  /**
   * A non-empty "Filter" extra replaces the whole selection with that one code. The false argument
   * keeps applyFilterSelections from restoring the defaults over it. The views are null-checked
   * because onNewIntent can run this too.
   */
  public final void handleFilterIntent(Intent intent) {
    String filter = intent.getStringExtra("Filter");

    if (!TextUtils.isEmpty(filter)) {
      AppConfig.selectedFilters.clear();
      AppConfig.quickFilterActive = false;

      if (filterActiveIndicator != null) {
        filterActiveIndicator.setVisibility(View.GONE);
      }
      if (filterButton != null) {
        filterButton.setSelected(false);
      }

      AppConfig.selectedFilters.add(filter);
      clearFilterSelections();
      applyFilterSelections(false);
      if (filterAdapter != null) {
        filterAdapter.notifyDataSetChanged();
      }

      filtersChanged = true;

      fetchTournaments();
    }
  }

  /**
   * Starts the walkthrough only when the assistant is available, speech data is ready and no
   * walkthrough is running. It chooses the highlight row, locks the screen and plays the intro for
   * that row's winner type.
   */
  public final void startMisariaOnboarding() {
    if (!(isMisariaAvailable() && !isOnboardingActive && BaseActivityCompat.speechDataReady)) {
      return;
    }

    // With no tournaments loaded there is nothing to highlight, so onboarding is reset and a new
    // fetch is requested.
    if (tournaments.isEmpty()) {
      resetMisariaOnboarding();
      fetchTournaments();
      Logger2.logError(new Exception("Tournaments is empty while misaria assistant is available"));
      return;
    }

    ServiceHolder serviceHolder = ((PreferenceManagerApp) getApplication()).serviceHolder;
    ServiceHolder.UserDetail user = serviceHolder != null ? serviceHolder.getUserDetail() : null;

    // Bonus coins are left out of the balance, unlike the coins button.
    float balance = 0.0F;
    if (user != null) {
      balance = user.getActualCoins() + user.getAddedCoins();
    }
    highlightPosition = -1;

    // Banners and MTT rows are skipped. For example, a balance of 10 with the within-balance flag
    // and rows [MTT, fee 25, fee 5] gives position 2. Without the flag the first regular row wins.
    for (int i = 0; i < lobbyItems.size(); i++) {
      Object obj = lobbyItems.get(i);
      if (config.misariaHighlightWithinBalance) {
        if (obj instanceof TournamentDetails && ((TournamentDetails) obj).getEntryFee() <= balance) {
          highlightPosition = i;
          break;
        }
      } else if (obj instanceof TournamentDetails) {
        highlightPosition = i;
        break;
      }
    }
    tournamentAdapter.notifyDataSetChanged();
    Logger2.log("first pos = " + highlightPosition);

    // Returns before anything is locked, so no overlay or interaction starts when no row
    // qualifies.
    if (highlightPosition == -1) {
      return;
    }

    highlightOverlay.setClickable(true);
    clickBlocker.setVisibility(View.VISIBLE);
    highlightOverlay.setOnClickListener(null);
    // Scrolling and clicks stay locked until resetMisariaOnboarding, so the highlighted row stays
    // under the overlay.
    layoutManager.setScrollEnabled(false);
    OverlayController.show();

    onOnboardingStarted();

    isOnboardingActive = true;

    // The list's bottom margin grows by 92 dp so the highlighted row can sit above the overlay.
    ViewUtils.setBottomMargin(tournamentList, DimensUtils.dpToPx(92.0F, this));
    tournamentAdapter.setHighlight(highlightPosition);
    tournamentList.scrollToPosition(highlightPosition);
    highlightOverlay.setVisibility(View.VISIBLE);
    highlightOverlay.setClickable(true);
    String winnerType = ((TournamentDetails) tournamentAdapter.items.get(highlightPosition)).getWinnerType();

    findViewById(in.juspay.hypersdk.R.id.main_layout).setClickable(false);

    // Only these four winner types start an intro interaction. The highlight analytics below are
    // pushed for any type.
    if (winnerType.equals("TWO_WINNERS")) {
      playMisariaInteraction("LOBBY_2_WINNERS", 2131363217);
    } else if (winnerType.equals("ONE_VS_ONE_BATTLE")) {
      playMisariaInteraction("LOBBY_1v1", 2131363217);
    } else if (winnerType.equals("THREE_WINNERS")) {
      playMisariaInteraction("LOBBY_3_WINNERS", 2131363217);
    } else if (winnerType.equals("ONE_WINNER")) {
      playMisariaInteraction("LOBBY_1_WINNER", 2131363217);
    }

    HashMap<String, Object> params = new HashMap<>();
    params.put("uid", PreferenceManagerApp.getUid());
    params.put("packageName", "in.crush.chocogold");
    params.put("date", new Date(Clock.now()));
    params.put("formatExplained", winnerType);
    Analytics.getInstance().getTracker(getApplicationContext())
        .pushEvent(Analytics.getInstance().highlightEvent, params);
  }

  @Override
  public void onMttSelected(MttTournamentDetails tournamentDetails) {
    ClickTracker.track();
    if (tournamentDetails.getRegistrationStatus().isEmpty() && tournamentDetails.getEntryFee() != null) {
      selectedMttTournament = tournamentDetails;
      if (tournamentDetails.getEntryFee() == 0) {
        registerMttTournament(tournamentDetails);
      } else {
        verifyMttEntry(tournamentDetails.getEntryFee(), tournamentDetails.getMttid());
      }
    } else if (tournamentDetails.isJoinable()) {
      startCountdownActivity(-1L, tournamentDetails.getMttid(), 0, true);
    } else {
      logJoinError("isJoinable: false");
    }
  }

  /**
   * Shows the cashback sheet only when all three result flags are true and the user detail holds a
   * referral success object. Failures while showing the sheet are logged.
   */
  public final void handleReferralResult(Intent intent) {
    PreferenceManagerApp application = (PreferenceManagerApp) getApplication();
    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
    boolean isReferralApplied = intent.getBooleanExtra("isReferralApplied", false);
    boolean isTransactionSuccessful = intent.getBooleanExtra("isTransactionSuccessful", false);

    if (isSuccess && isReferralApplied && isTransactionSuccessful) {
      ReferralResponse.Success referralResponse = null;
      try {
        if (application.serviceHolder != null && application.serviceHolder.getUserDetail() != null
            && application.serviceHolder.getUserDetail().getReferralResponse() != null) {
          referralResponse = application.serviceHolder.getUserDetail().getReferralResponse().getSuccess();
        }

        if (referralResponse == null) {
          return;
        }

        CashbackSheet.newInstance(referralResponse.getTitle(), referralResponse.getSubTitle(),
            intent.getStringExtra("referralMessage")).show(getSupportFragmentManager(), "CashbackBottomSheet");
      } catch (Exception ex) {
        Logger2.logError(ex);
      }
    }
  }

  /**
   * Wraps the message in a TournamentJoinException so that it goes through the same error logger
   * as real exceptions.
   */
  public final void logJoinError(String message) {
    try {
      throw new TournamentJoinException(message);
    } catch (TournamentJoinException e) {
      Logger2.logError(e);
    }
  }

  public final void clearFilterSelections() {
    for (FilterItem item : quickFilters) {
      item.setSelected(false);
    }
  }

  /**
   * Updates the challenge icon for each state. Active states load a placeholder, a completed
   * challenge loads its own drawable, and every other state or a non-success resource clears the
   * icon.
   */
  public final void onChallengeLoaded(Resource<DailyChallenge> resource) {
    DailyChallenge challenge = resource instanceof Resource.Success ? ((Resource.Success<DailyChallenge>) resource).getData() : null;

    if (challenge != null) {
      ChallengeState status = challenge.getStatus();
      switch (status) {
        case NOT_JOINED:
        case JOINED:
          ImageManager.with(this)
              .asDrawable()
              .placeholder(2131230966)
              .skipCache(true)
              .cacheStrategy(CacheStrategy.ALL)
              .into(challengeIcon);
          break;
        case COMPLETED:
          ImageManager.with(this)
              .load(2131230965)
              .skipCache(true)
              .cacheStrategy(CacheStrategy.ALL)
              .into(challengeIcon);
          break;
        case CLAIMED:
        case NOT_STARTED:
        case ENDED:
          challengeIcon.setImageDrawable(null);
          break;
        default:
          break;
      }
    } else {
      challengeIcon.setImageDrawable(null);
    }
  }

  /**
   * Only turns playback off on the player fragment and does not remove the fragment. A fragment of
   * any other type under this tag is left alone.
   */
  public final void closeYoutubePlayer() {
    Fragment fragment = getSupportFragmentManager().j0("YoutubePlayerFragment");
    if (fragment instanceof YoutubePlayerFragment) {
      ((YoutubePlayerFragment) fragment).setPlaybackEnabled(false);
    }
  }

  /**
   * A count only ever raises an MTT's registrations. For example, a local 12 with an incoming 10
   * stays 12. Ids with no matching MTT are ignored.
   */
  public final void updateMttRegistrations(ArrayList<MttCount> counts) {
    for (MttCount mttCount : counts) {
      for (MttTournamentDetails tournamentDetails : mttTournaments) {
        if (Objects.equals(mttCount.getMttid(), Long.valueOf(tournamentDetails.getMttid()))) {
          if (mttCount.getNumRegistrations() > tournamentDetails.getNumRegistrations().intValue()) {
            tournamentDetails.setNumRegistrations(mttCount.getNumRegistrations());
          }
          break;
        }
      }
    }
    tournamentAdapter.notifyDataSetChanged();
  }

  /**
   * Removes MTTs that are missing from the latest list, replaces matching ones by id and appends
   * new ones. Positions are kept, because populateTournaments re-sorts anyway.
   */
  public final void mergeMttTournaments(ArrayList<MttTournamentDetails> latest) {
    // Remove tournaments that are no longer returned
    ArrayList<Integer> toRemove = new ArrayList<>();
    // Indexes are gathered from the end backwards. For example, missing items at 1 and 3 give [3,
    // 1], so removing 3 first leaves index 1 still valid.
    for (int i = mttTournaments.size() - 1; i >= 0; i--) {
      boolean exists = false;
      Long mttid = mttTournaments.get(i).getMttid();
      for (MttTournamentDetails mttTournamentDetail : latest) {
        if (mttTournamentDetail.getMttid() == mttid.longValue()) {
          exists = true;
        }
      }

      if (!exists) {
        toRemove.add(i);
      }
    }

    for (Integer i : toRemove) {
      mttTournaments.remove(i.intValue());
    }

    // Update list with latest values
    for (MttTournamentDetails mttTournamentDetail : latest) {
      boolean exists = false;
      for (int i = 0; i < mttTournaments.size(); i++) {
        if (Objects.equals(Long.valueOf(mttTournaments.get(i).getMttid()), Long.valueOf(mttTournamentDetail.getMttid()))) {
          mttTournaments.set(i, mttTournamentDetail);
          exists = true;
          break;
        }
      }

      if (!exists) {
        mttTournaments.add(mttTournamentDetail);
      }
    }
  }

  public void updateNotificationBadge() {
    // A count of zero or less hides the badge, so it never shows "0".
    if (userState.notificationCount > 0) {
      notificationBadge.setVisibility(View.VISIBLE);
      notificationBadge.setText(String.valueOf(userState.notificationCount));
    } else {
      notificationBadge.setVisibility(View.GONE);
    }
  }

  /**
   * The regular-tournament version of mergeMttTournaments. The descending index order keeps each
   * removal from shifting the indexes still waiting to be removed.
   */
  public final void mergeTournaments(ArrayList<TournamentDetails> latest) {
    // Remove tournaments that are no longer returned
    ArrayList<Integer> toRemove = new ArrayList<>();
    for (int i = tournaments.size() - 1; i >= 0; i--) {
      boolean exists = false;
      Long ltid = tournaments.get(i).getLtid();
      for (TournamentDetails tournamentDetails : latest) {
        if (tournamentDetails.getLtid().equals(ltid)) {
          exists = true;
        }
      }

      if (!exists) {
        toRemove.add(i);
      }
    }

    for (Integer i : toRemove) {
      tournaments.remove(i.intValue());
    }

    // Update list with latest values
    for (TournamentDetails tournamentDetails : latest) {
      boolean exists = false;
      for (int i = 0; i < tournaments.size(); i++) {
        if (tournaments.get(i).getLtid().equals(tournamentDetails.getLtid())) {
          tournaments.set(i, tournamentDetails);
          exists = true;
          break;
        }
      }

      if (!exists) {
        tournaments.add(tournamentDetails);
      }
    }
  }

  /**
   * Only adds selected marks and never clears them, which is why callers run clearFilterSelections
   * first. The reset path requires AppConfig.filterConfig to be non-null.
   */
  public final void applyFilterSelections(boolean resetToDefaults) {
    if (resetToDefaults) {
      AppConfig.selectedFilters.clear();
      AppConfig.selectedFilters.addAll(AppConfig.filterConfig.defaultSelected);
    }
    for (FilterItem item : quickFilters) {
      for (String selected : AppConfig.selectedFilters) {
        if (item.code.equals(selected)) {
          item.setSelected(true);
          break;
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 102 && data != null) {
      boolean isSuccess = data.getBooleanExtra("isSuccess", false);
      boolean isReferralApplied = data.getBooleanExtra("isReferralApplied", false);

      if (isSuccess && isReferralApplied) {
        handleReferralResult(data);
      } else if (isSuccess && verifyInfo != null) {
        // The deposit screen echoes back the MTT flag set when it was launched, which chooses
        // which selection field is read here.
        if (data.getBooleanExtra("isMttTournament", false)) {
          verifyMttEntry(verifyInfo.getBootvalueInRupees(), selectedMttTournament.getMttid());
        } else {
          verifyTournamentEntry(verifyInfo.getBootvalueInRupees(), selectedTournament.getLtid());
        }
      } else {
        showErrorDialog(getResources().getString(2131886690), getResources().getString(2131886398));
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (isVideoShowing) {
      if (getSupportFragmentManager().j0("YoutubePlayerFragment") != null) {
        closeYoutubePlayer();
      }
    } else if (isOnboardingActive) {
      if (LanguageUtils.getLanguage(this).equals("hi")) {
        Toast.makeText(this,
            "\u0915\u0943\u092a\u092f\u093e \u0911\u0928\u092c\u094b\u0930\u094d\u0921\u093f\u0902\u0917 \u0938\u092e\u093e\u092a\u094d\u0924 \u0915\u0930\u0947\u0902\u0902",
            Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(this, "Please finish onboarding", Toast.LENGTH_SHORT).show();
      }
    } else {
      Fragment mttTournamentFragment = getSupportFragmentManager().j0("MttTournamentDetailsFragment");
      if (mttTournamentFragment != null) {
        FragmentTx fragmentTransaction = getSupportFragmentManager().m();
        fragmentTransaction.remove(mttTournamentFragment);
        fragmentTransaction.commit();
      } else {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case 2131361991:
        ClickTracker.track();
        // The coins case opens the wallet only for an active account with a profile, and otherwise
        // does nothing.
        if (PreferenceManagerApp.isAccountActive()) {
          if (userState.userData != null && userState.userData.getProfile() != null
              && userState.userData.getProfile().length() > 0) {
            Intent walletIntent = new Intent(this, WalletActivity.class);
            walletIntent.putExtra("initiated_from", "tournament_lobby");
            launchActivity(walletIntent, false);
          }
        }
        break;
      case 2131361997:
        ClickTracker.track();
        resetFiltersToNoMatch();
        break;
      case 2131362011:
        ClickTracker.track();
        launchActivity(new Intent(this, Activity_Dashboard_Setting.class).putExtra("initiated_from", "tournament_lobby"),
            false);
        break;
      case 2131362171: {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        Analytics.getInstance().getTracker(PreferenceManagerApp.getInstance())
            .pushEvent("EVENT_CLICK_LIVE_CHALLENGE", params);
        ClickTracker.track();
        launchActivity(new Intent(this, DailyChallengeActivity.class).putExtra("fromLobby", true), false);
        break;
      }
      case 2131362301:
        ClickTracker.track();
        showFilterSheet();
        break;
      case 2131362391:
        ClickTracker.track();
        navigateHome();
        break;
      case 2131362496: {
        ClickTracker.track();
        Intent intent = new Intent(this, Activity_HowToPlayVideo.class);
        intent.putExtra("isTimeBasedLudo", true);
        launchActivity(intent, false);
        break;
      }
      case 2131362499:
        ClickTracker.track();
        // For an active account without a profile, the notifications and profile cases only break.
        // The error dialog is shown only for an inactive account.
        if (PreferenceManagerApp.isAccountActive()) {
          if (userState.userData.getProfile() != null && userState.userData.getProfile().length() > 0) {
            if (loaderDialog == null) {
              loaderDialog = new LoaderDialog(this);
            }
            loaderDialog.show(getResources().getString(2131886724));
            RequestSender.send(new JSONObject(), "NRD");
          }
          break;
        }
        showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
        break;
      case 2131362502:
        ClickTracker.track();
        if (PreferenceManagerApp.isAccountActive()) {
          if (userState.userData != null && userState.userData.getProfile() != null
              && userState.userData.getProfile().length() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
              jsonObject.put("uidForProfile", PreferenceManagerApp.getUid());
            } catch (JSONException e) {
              Logger2.logError(e);
            }
            if (loaderDialog == null) {
              loaderDialog = new LoaderDialog(this);
            }
            loaderDialog.show(getResources().getString(2131886724));
            RequestSender.send(jsonObject, "MP");
          }
          break;
        }
        showErrorDialog(getResources().getString(2131886485), getResources().getString(2131886486));
        break;
      case 2131362878: {
        ClickTracker.track();
        Intent intent = new Intent(this, ActivityReferral.class);
        intent.putExtra("initiated_from", "tournament_lobby_cta");
        launchActivity(intent, false);
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GamePlayHelper gamePlayHelper = userState.gamePlayHelper;
    SessionHolder holder = gamePlayHelper != null ? gamePlayHelper.session : null;

    processDied = holder == null || holder.getSession() == null;

    if (processDied) {
      Logger2.logError(new Exception("Process Death happened"));

      Bundle bundle = new Bundle();
      bundle.putString("screenName", GenericCTAHandler.ScreenNames.PLAY_ONLINE.name());

      AppUtils.openScreen(this, bundle);
      return;
    }

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    misariaFlowEnabled = PreferenceManagerApp.isMisariaFlowEnabled();
    AppLogger.debug("ActivityTournamentLobby", "onCreate: " + misariaFlowEnabled);
    // When the assistant is available, each launch marks onboarding incomplete and zeroes the
    // attempts.
    if (isMisariaAvailable()) {
      PreferenceManagerApp.setOnboardingCompleted(false);
      PreferenceManagerApp.setMisariaAttempts(0);
    }

    // First-time eligible users get the flow forced on, and the stored attempt count goes up by
    // one.
    if (AppUtils.isMisariaEligible(this) && !PreferenceManagerApp.hasSeenMisaria()) {
      config.isMisariaEnabled = true;
      misariaFlowEnabled = true;
      PreferenceManagerApp.setMisariaAttempts(PreferenceManagerApp.getMisariaAttempts() + 1);
    }

    initTournamentViews();
    initViews();
    initMessageHandler();

    handleReferralResult(getIntent());
  }

  @Override
  public void onDestroy() {
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }

    super.onDestroy();

    EventBus.getInstance().unregister(selfReference);

    Logger2.log("Tournament Lobby destroyed");
    if (isVideoShowing) {
      HashMap<String, Object> params = new HashMap<>();
      params.put("uid", PreferenceManagerApp.getUid());
      params.put("packageName", "in.crush.chocogold");
      params.put("date", new Date(Clock.now()));
      Analytics.getInstance().getTracker(getApplicationContext())
          .pushEvent(Analytics.getInstance().lobbyDestroyedEvent, params);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (tournamentAdapter != null) {
      tournamentList.setAdapter(null);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleBonusIntent(intent);
    handleFilterIntent(intent);
    handleReferralResult(intent);
  }

  @Override
  public void onPause() {
    super.onPause();
    setPollingEnabled(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (processDied) {
      return;
    }
    GamePlayHelper.setHandler(handler);
    Clock.setAlive(this, false);

    setPollingEnabled(true);
    EventBus.getInstance().register(selfReference);

    updateNotificationBadge();

    if (isMisariaAvailable()) {
      MisariaAssistant.o1(this, 0, 0, 0, 0, this, null);
      MisariaAssistant.Y0(this);
    }

    ServiceHolder serviceHolder = ((PreferenceManagerApp) getApplicationContext()).serviceHolder;

    if (serviceHolder != null) {
      updateReferralBanner(serviceHolder.getUserDetail());
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (isVideoShowing) {
      HashMap<String, Object> params = new HashMap<>();
      params.put("uid", PreferenceManagerApp.getUid());
      params.put("packageName", "in.crush.chocogold");
      params.put("date", new Date(Clock.now()));
      Analytics.getInstance().getTracker(getApplicationContext())
          .pushEvent(Analytics.getInstance().lobbyStoppedEvent, params);
    }
  }

  /**
   * Requests one page of regular tournaments and one of MTTs for the current filters and time
   * window, merges both into the lists, then repopulates the lobby. It runs on the UI thread; the
   * poll timer posts it there.
   */
  public final void fetchTournaments() {
    try {
      JSONObject requestBody = new JSONObject();
      // With the assistant available, the window starts one minute ahead and the selection is
      // forced to the single code "EFF_005". Otherwise the window starts two minutes back. Either
      // way it ends 12 hours ahead, with at most 200 rows.
      if (isMisariaAvailable()) {
        requestBody.put("minTime", Clock.now() + 60000L);
        AppConfig.selectedFilters.clear();
        AppConfig.selectedFilters.add("EFF_005");
      } else {
        requestBody.put("minTime", Clock.now() - 120000L);
      }
      requestBody.put("maxTime", Clock.now() + 43200000L);
      requestBody.put("limit", 200);
      requestBody.put("filterCodes", new JSONArray(AppConfig.selectedFilters.toArray()));

      // The plain loader text is used for the very first load, and the filter text when filters
      // changed. A routine poll shows no loader.
      if (tournaments.size() == 0) {
        showLoader(getResources().getString(2131886541));
      } else if (filtersChanged) {
        showLoader(getString(2131886149));
      }

      DisposableBag bag = disposables;

      // Both requests run together. The combiner parses both pages, and onSuccess merges them into
      // the lists on the main thread and repopulates the view.
      ZipSingle<Pair<TournamentPage.Data, MttPage.Data>> request = ZipSingle.zip(
          new LobbyRequest().fetchTournaments(requestBody),
          new LobbyRequest().fetchMttTournaments(requestBody), (tournamentJson, mttJson) -> {
            Gson gson = AppConfig.gson;
            String json = tournamentJson.toString();
            TournamentPage.Data tournamentPage = (TournamentPage.Data) (!(gson instanceof Gson)
                ? gson.fromJson(json, TournamentPage.Data.class)
                : GsonInstrumentation.fromJson(gson, json, TournamentPage.Data.class));
            Gson mttGson = AppConfig.gson;
            String mttJsonText = mttJson.toString();
            MttPage.Data mttPage = (MttPage.Data) (!(mttGson instanceof Gson)
                ? mttGson.fromJson(mttJsonText, MttPage.Data.class)
                : GsonInstrumentation.fromJson(mttGson, mttJsonText, MttPage.Data.class));

            // The combiner runs as part of the zipped request, and it also stores the token and
            // clears filtersChanged before the merge reaches the main thread.
            if ((nextToken = tournamentPage.getNextToken()).longValue() == 0L) {
              tournamentAdapter.canLoadMore = false;
            }
            filtersChanged = false;

            return new Pair<>(tournamentPage, mttPage);
          }).subscribeOn(Schedulers.io());

      ResultObserver<Pair<TournamentPage.Data, MttPage.Data>> observer =
          new ResultObserver<Pair<TournamentPage.Data, MttPage.Data>>() {
            @Override
            public void onSuccess(Pair<TournamentPage.Data, MttPage.Data> pages) {
              runOnUiThread(() -> {
              hideLoader(0);
              mergeTournaments(pages.first.getTournamentList());
              mergeMttTournaments(pages.second.getTournamentList());

              // The no-match view appears only when both pages are empty, filters are selected and
              // a no-result text exists. An empty text keeps the earlier subtitle.
              if (pages.first.getTournamentList().size() == 0 && AppConfig.selectedFilters.size() > 0
                  && pages.first.getNoResultText() != null && pages.second.getTournamentList().size() == 0) {
                if (!pages.first.getNoResultText().isEmpty()) {
                  noMatchSubtitle.setText(pages.first.getNoResultText());
                }
                noMatchLayout.setVisibility(View.VISIBLE);
              } else {
                noMatchLayout.setVisibility(View.GONE);
              }

              populateTournaments();

              // The && binds first, so the dialog opens when the daily limit is exceeded, or when
              // the lifetime limit is exceeded for a user who is not eligible for the assistant. A
              // limit dialog that is already showing is not replaced.
              if ((pages.first.isDailyLimitExceeded()
                  || pages.first.isLifetimeLimitExceeded() && !AppUtils.isMisariaEligible(ActivityTournamentLobby.this))
                  && (limitDialog == null || !limitDialog.isShowing())) {
                // The second argument is false only when the lifetime limit is exceeded and the
                // daily one is not.
                limitDialog = new LimitDialog(ActivityTournamentLobby.this,
                    pages.first.isDailyLimitExceeded() || !pages.first.isLifetimeLimitExceeded(),
                    pages.first.isBlocking(), pages.first.getLimitDescription());
                limitDialog.display();
              }
              });
            }

            @Override
            public void onError(Throwable throwable) {
              // A failed fetch only resets the loader, and the lists and rows stay as they were.
              hideLoader(0);
            }
          };
      request.subscribe(observer);
      // The observer joins the bag so that onDestroy can dispose it.
      bag.add((Disposable) observer);
    } catch (Exception ex) {
      Logger2.logError(ex);
    }
  }

  /**
   * Counts only ever raise a tournament's registrations. The first ltid match ends the inner loop,
   * and the whole adapter is redrawn.
   */
  public final void updateTournamentRegistrations(ArrayList<TournamentCount> counts) {
    for (TournamentCount count : counts) {
      for (TournamentDetails tournamentDetails : tournaments) {
        if (count.getLtid().equals(tournamentDetails.getLtid())) {
          if (count.getNumRegistrations().intValue() > tournamentDetails.getNumRegistrations().intValue()) {
            tournamentDetails.setNumRegistrations(count.getNumRegistrations());
          }
          break;
        }
      }
    }
    tournamentAdapter.notifyDataSetChanged();
  }

  public final void initMessageHandler() {
    // Routes server messages by their what code on this handler's thread. Returning false lets the
    // Handler's own handleMessage run after this callback.
    handler = new Handler(message -> {
      int what = message.what;
      if (what == 70) {
        try {
          isConnecting = true;
          String text = new JSONObject(message.obj.toString()).optString("message");
          // Two known status texts open the connecting dialog instead. Any other text is shown in
          // the loader.
          if (!text.equals(getResources().getString(2131886745))
              && !text.equals(getResources().getString(2131886746))) {
            showLoader(text);
          } else {
            showConnectingDialog(true);
          }
        } catch (JSONException e) {
          Logger2.logError(e);
        }
      } else if (what == 71) {
        isConnecting = false;
        hideLoader(0);
        if (connectingDialog != null && connectingDialog.isShowing()) {
          showConnectingDialog(false);
        }
      } else if (what == 1004) {
        // The profile and notifications branches reset the loader progress and pass the raw
        // payload on as the "data" extra.
        if (loaderDialog == null) {
          loaderDialog = new LoaderDialog(this);
        }
        loaderDialog.setProgress(0);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("data", message.obj.toString());
        launchActivity(intent, false);

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(Clock.now()));
        params.put("initiated_from", "tournament_lobby");
        Analytics.getInstance().getTracker(this).pushEvent(Analytics.getInstance().profileOpenedEvent, params);
      } else if (what == 1054) {
        if (loaderDialog == null) {
          loaderDialog = new LoaderDialog(this);
        }
        loaderDialog.setProgress(0);
        Intent intent = new Intent(this, Activity_Notifications.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("data", message.obj.toString());
        launchActivity(intent, false);
      } else if (what == 2713) {
        try {
          hideLoader(0);
          if (message.obj != null) {
            // A single tournament page parsed outside fetchTournaments. It merges only regular
            // tournaments, and its no-match check ignores MTTs.
            JsonObject response = JsonParser.parse(message.obj.toString()).getAsJsonObject();
            if (response != null && response.has("success") && response.get("success").getAsBoolean()) {
              Gson gson = AppConfig.gson;
              String json = response.toString();
              TournamentPage.Data tournamentPage = (TournamentPage.Data) (!(gson instanceof Gson)
                  ? gson.fromJson(json, TournamentPage.Data.class)
                  : GsonInstrumentation.fromJson(gson, json, TournamentPage.Data.class));
              if ((nextToken = tournamentPage.getNextToken()).longValue() == 0L) {
                tournamentAdapter.canLoadMore = false;
              }
              filtersChanged = false;

              if (tournamentPage.getTournamentList().size() == 0 && AppConfig.selectedFilters.size() > 0
                  && tournamentPage.getNoResultText() != null) {
                if (!tournamentPage.getNoResultText().isEmpty()) {
                  noMatchSubtitle.setText(tournamentPage.getNoResultText());
                }
                noMatchLayout.setVisibility(View.VISIBLE);
              } else {
                noMatchLayout.setVisibility(View.GONE);
              }

              mergeTournaments(tournamentPage.getTournamentList());
              populateTournaments();

              if ((tournamentPage.isDailyLimitExceeded()
                  || tournamentPage.isLifetimeLimitExceeded() && !AppUtils.isMisariaEligible(this))
                  && (limitDialog == null || !limitDialog.isShowing())) {
                limitDialog = new LimitDialog(this,
                    tournamentPage.isDailyLimitExceeded() || !tournamentPage.isLifetimeLimitExceeded(),
                    tournamentPage.isBlocking(), tournamentPage.getLimitDescription());
                limitDialog.display();
              }
            }
          }
        } catch (Exception e) {
          Logger2.logError(e);
        }
      } else if (what == 2731) {
        try {
          if (message.obj != null) {
            Gson gson = AppConfig.gson;
            String json = message.obj.toString();
            TournamentCountsResponse res = (TournamentCountsResponse) (!(gson instanceof Gson)
                ? gson.fromJson(json, TournamentCountsResponse.class)
                : GsonInstrumentation.fromJson(gson, json, TournamentCountsResponse.class));
            // Counts are applied only when the response flag is set and the data is not null.
            if (res.flag && res.getData() != null) {
              updateTournamentRegistrations(res.getData());
            }
          }
        } catch (Exception ex) {
          Logger2.logError(ex);
        }
      } else if (what == 2799) {
        try {
          if (message.obj != null) {
            Gson gson = AppConfig.gson;
            String json = message.obj.toString();
            MttCountsResponse res = (MttCountsResponse) (!(gson instanceof Gson)
                ? gson.fromJson(json, MttCountsResponse.class)
                : GsonInstrumentation.fromJson(gson, json, MttCountsResponse.class));
            if (res.flag && res.getData() != null) {
              updateMttRegistrations(res.getData());
            }
          }
        } catch (Exception ex) {
          Logger2.logError(ex);
        }
      } else if (what == 2714) {
        hideLoader(0);
        try {
          JsonObject response = JsonParser.parse(message.obj.toString()).getAsJsonObject();
          if (response != null && response.has("success") && response.get("success").getAsBoolean()) {
            Gson gson = AppConfig.gson;
            RegisterResponse.Data data = (RegisterResponse.Data) (!(gson instanceof Gson)
                ? gson.fromJson(response, RegisterResponse.Data.class)
                : GsonInstrumentation.fromJson(gson, response, RegisterResponse.Data.class));
            // On success the row is marked, a user-details refresh is requested and a Branch event
            // is logged: a free event for a zero fee, and a spend event with the fee as revenue
            // otherwise.
            if (data != null && data.success) {
              markRegistered(data.ltid, -1L, data.numRegistrations);
              RequestSender.send(new JSONObject(), "GET_USER_DETAILS");

              if (data.entryFee == 0) {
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
                    .setRevenue(data.entryFee)
                    .logEvent(this);
              }

              // Registration within 2 minutes of the onboarding video
              if (misariaFlowEnabled && videoFinishedAt != 0L && SystemClock.elapsedRealtime() - videoFinishedAt <= 120000L) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid", PreferenceManagerApp.getUid());
                params.put("packageName", "in.crush.chocogold");
                params.put("date", new Date(Clock.now()));
                Analytics.getInstance().getTracker(getApplicationContext())
                    .pushEvent(Analytics.getInstance().misariaRegistrationEvent, params);
              }
            } else if (data != null && data.error != null && !data.error.isEmpty()) {
              Toast.makeText(this, data.error, Toast.LENGTH_SHORT).show();
            }
          } else if (response != null) {
            Toast.makeText(this, response.get("error").getAsString(), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception exception) {
          Logger2.logError(exception);
        }
      } else if (what == 2792) {
        hideLoader(0);
        try {
          JsonObject response = JsonParser.parse(message.obj.toString()).getAsJsonObject();
          if (response != null && response.has("success") && response.get("success").getAsBoolean()) {
            Gson gson = AppConfig.gson;
            MttRegisterResponse.Data data = (MttRegisterResponse.Data) (!(gson instanceof Gson)
                ? gson.fromJson(response, MttRegisterResponse.Data.class)
                : GsonInstrumentation.fromJson(gson, response, MttRegisterResponse.Data.class));
            if (data != null && data.getSuccess()) {
              markRegistered(-1L, data.getMttid(), data.getNumRegistrations());
              // Also updates the open details fragment, which the regular registration path has no
              // need to do.
              markMttDetailsRegistered();

              if (data.getEntryFee() == 0) {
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
                    .setRevenue(data.getEntryFee())
                    .logEvent(this);
              }

              // Registration within 2 minutes of the onboarding video
              if (misariaFlowEnabled && videoFinishedAt != 0L && SystemClock.elapsedRealtime() - videoFinishedAt <= 120000L) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid", PreferenceManagerApp.getUid());
                params.put("packageName", "in.crush.chocogold");
                params.put("date", new Date(Clock.now()));
                Analytics.getInstance().getTracker(getApplicationContext())
                    .pushEvent(Analytics.getInstance().misariaRegistrationEvent, params);
              }
            } else if (data != null && data.getError() != null && !data.getError().isEmpty()) {
              Toast.makeText(this, data.getError(), Toast.LENGTH_SHORT).show();
            }
          } else if (response != null) {
            Toast.makeText(this, response.get("error").getAsString(), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception exception) {
          Logger2.logError(exception);
        }
      } else if (what == 2716 || what == 2796) {
        try {
          // Parsing the "data" object acts as a check: a reply without it throws, the error is
          // logged, and no sheet is shown.
          new JSONObject(message.obj.toString()).getJSONObject("data");
          showStartingSoon();
        } catch (JSONException e) {
          Logger2.logError(e);
        }
      } else if (what == 2715) {
        // nothing to do
      } else if (what == 2717 || what == 2797) {
        try {
          JSONObject data = new JSONObject(message.obj.toString()).getJSONObject("data");
          // Missing ids default to -1, while a missing timer throws and is logged. false asks the
          // countdown screen not to reload details.
          startCountdownActivity(data.optLong("ltid", -1L), data.optLong("mttid", -1L),
              data.getInt("timer"), false);
        } catch (JSONException e) {
          Logger2.logError(e);
        }
      } else if (what == 2736 || what == 2793) {
        try {
          hideLoader(0);
          if (message.obj != null) {
            JsonObject response = JsonParser.parse(message.obj.toString()).getAsJsonObject();
            if (response != null && response.has("success") && response.get("success").getAsBoolean()
                && response.has("data")) {
              Gson gson = AppConfig.gson;
              String json = response.get("data").toString();
              JoinResponse.Info data = (JoinResponse.Info) (!(gson instanceof Gson)
                  ? gson.fromJson(json, JoinResponse.Info.class)
                  : GsonInstrumentation.fromJson(gson, json, JoinResponse.Info.class));
              // Stored before the balance check, so that onActivityResult can re-verify with the
              // same boot value after a deposit.
              verifyInfo = data;
              if (data != null && !data.isBalanceInsufficient()) {
                // The what code tells the join dialog whether this verify reply was for an MTT.
                showResultSheet(true, message.what == 2793);
              } else if (((PreferenceManagerApp) getApplicationContext()).manager.isDepositEnabled()
                  && !AppUtils.isIndia(this) && FeatureFlags.isDepositFlowEnabled()) {
                if (verifyInfo != null) {
                  Intent intent = new Intent(this, DepositActivity.class);
                  intent.putExtra("initiated_from", "tournament_lobby");
                  intent.putExtra("openAddMoneyFlow", true);
                  intent.putExtra("isJoinRoom", false);
                  intent.putExtra("entryFee", verifyInfo.getBootvalueInRupees());
                  intent.putExtra("isMttTournament", message.what == 2793);
                  launchActivityForResult(intent, 102);
                }
              } else {
                new InsufficientBalanceDialog(this, new DepositRedirectListener(this)).setDismissible(true).display();
              }
            } else if (response != null && response.has("errorType")
                && response.get("errorType").toString().contains("location")) {
              // A location error asks for the user's location, defaulting the state to "Assam"
              // when the reply has none, and sends the chosen address.
              requestUserLocation(response.has("state") ? response.get("state").getAsString() : "Assam",
                  address -> setUserAddress(address));
            } else if (response != null && response.has("error")) {
              Toast.makeText(this, response.get("error").getAsString(), Toast.LENGTH_SHORT).show();
            }
          }
        } catch (JsonParseException ex) {
          Logger2.logError(ex);
        }
      } else if (what == 2795) {
        openMttDetails(Long.valueOf(message.obj.toString()));
      } else if (what == 1083) {
        populateUserData();
      } else if (what == 2742) {
        if (AppConfig.filterConfig != null) {
          resetFiltersToNoMatch();
        }
      } else if (what == 2743) {
        hideLoader(0);
      } else if (what == 2788) {
        hideLoader(0);
        try {
          Resource<DailyChallenge> challengeResource = AppConfig.challengeRepository.getValue();
          DailyChallenge challenge = challengeResource instanceof Resource.Success ? ((Resource.Success<DailyChallenge>) challengeResource).getData() : null;

          if (challenge != null && challenge.getRewardInfo() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", PreferenceManagerApp.getUid());
            params.put("date", new Date(Clock.now()));
            params.put("packageName", "in.crush.chocogold");
            Analytics.getInstance().getTracker(this).pushEvent("EVENT_CHALLENGE_REWARD_CLAIMED", params);

            int amount = challenge.getRewardInfo().getBonusAmount() != null
                ? challenge.getRewardInfo().getBonusAmount().intValue() : 0;

            new BonusDialog(this, Integer.toString(amount),
                challenge.getRewardInfo().getBonusAnimationText(), null).show();
          }
        } catch (Exception ex) {
          Logger2.logError(ex);
        }
      }
      return false;
    });
  }

  /**
   * Sends the boot value and mttid under a loader. The reply is parsed in the same handler branch
   * as the regular verify reply.
   */
  public void verifyMttEntry(int bootValue, long mttid) {
    JSONObject data = new JSONObject();
    try {
      data.put("bootValue", bootValue);
      data.put("mttid", mttid);
      showLoader(getString(2131886541));
      RequestSender.send(data, "VERIFY_MT_TOURNAMENT");
    } catch (JSONException e) {
      Logger2.logError(e);
    }
  }

  /**
   * Registration sends only the MTT id. The loader uses the registration text, unlike the verify
   * loader.
   */
  public final void registerMttTournament(MttTournamentDetails mttTournamentDetails) {
    try {
      JSONObject data = new JSONObject();
      data.put("mttid", mttTournamentDetails.getMttid());
      showLoader(getResources().getString(2131886767));
      RequestSender.send(data, "REGISTER_MT_TOURNAMENT");
    } catch (Exception e) {
      Logger2.logError(e);
    }
  }

  /**
   * The fee is sent as "bootValue", the same key the MTT verify request uses.
   */
  public void verifyTournamentEntry(int entryFee, long ltid) {
    JSONObject data = new JSONObject();
    try {
      data.put("bootValue", entryFee);
      data.put("ltid", ltid);
      showLoader(getString(2131886541));
      RequestSender.send(data, "VERIFY_TOURNAMENT");
    } catch (JSONException e) {
      Logger2.logError(e);
    }
  }

  /**
   * Any failure while building or sending the request is logged, and the loader may then stay up.
   */
  public final void registerTournament(TournamentDetails tournamentDetails) {
    try {
      JSONObject data = new JSONObject();
      data.put("ltid", tournamentDetails.getLtid());
      showLoader(getResources().getString(2131886767));
      RequestSender.send(data, "REGISTER_TOURNAMENT");
    } catch (Exception e) {
      Logger2.logError(e);
    }
  }

  @Override
  public void w(Interaction interaction, Exception exception) {
    Logger2.log("ActivityTournamentLobby" + interaction.getId() + " interaction speech error");
    Logger2.logError(exception);
    // Sets misariaFailed, so the remaining steps reset instead of chaining.
    misariaFailed = true;
    resetMisariaOnboarding();
  }

  @Override
  public void B(boolean b) {
  }

  @Override
  public int getLayoutResId() {
    return 2131558466;
  }

  public interface ErrorCallback {

    void onError(Exception exception);
  }
}
