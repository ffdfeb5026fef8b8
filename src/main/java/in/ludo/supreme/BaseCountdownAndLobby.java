/*
 * Runs the waiting screen that sits between joining a tournament and playing it. onCreate reads
 * the tournament ids from the launching intent and either asks the server for the tournament's
 * details or starts a countdown. Server replies arrive on messageHandler, which onResume registers
 * with SocketConnectionManager, and are told apart by msg.what. A details reply leads to one of
 * four outcomes: the countdown restarts, a gameplay connection opens, a redirect to the tournament
 * lobby is scheduled, or a 6-second retry timer fetches the details again. moveToPlayingScreen
 * opens the game connection on the shared AppSession and starts PlayingScreen once that connection
 * authenticates. finish stops the loader, the queued messages, the pending redirect and the retry
 * timer.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.utils.PreferenceManagerApp;
import in.ludo.supreme.utils.TournamentJoinException;
import in.ludo.supreme.utils.customviews.AnimatedCountdownView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.SocketConnectionManager;
import com.google.gson.Gson;
import unnamed.AppSession;
import unnamed.StatusCodes;
import unnamed.AppInitializer;
import unnamed.Tournament;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.EmitManager;
import unnamed.GameplayProvider;
import unnamed.ConnectionListener;
import unnamed.GameStartedResponse;
import unnamed.ConfigUtils;
import unnamed.RegularTournament;
import unnamed.LoaderDialog;
import unnamed.TimeUtils;
import unnamed.CommonExitResp;

/**
 * Of the clicks, only the header home icon does anything. Subclasses can override onCountdownTick
 * to react to each countdown tick.
 */
@Instrumented
public class BaseCountdownAndLobby extends BaseActivityCompat implements View.OnClickListener {

    /**
     * Comes from the "ltid" intent extra, which defaults to 0, and is sent again on every retry
     * fetch.
     */
    public long ltid;
    /**
     * This is -1 when the intent has no "mttid" extra, and -1 selects the GET_TOURNAMENT request.
     * Any other value makes fetches ask for the mtt tournament instead.
     */
    public long mttid;
    /**
     * This is the retry budget. Each retry timer run lowers it by one, from 3 toward 0, and
     * stopping the timer sets it back to 3.
     */
    public int retriesLeft = 3;

    /**
     * showLoader and hideLoader create this again if it is null, and finish dismisses it and sets
     * it to null.
     */
    public LoaderDialog loader;
    /**
     * redirectHandler stays non-null once a redirect has been scheduled, and scheduleRedirect
     * checks it to avoid scheduling a second one.
     */
    public Handler messageHandler, redirectHandler;

    /**
     * Holds at most one pending retry task, because each start cancels the timer it replaces.
     */
    public Timer retryTimer;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_countdownscreen;
    }

    public RelativeLayout countdownLayout;
    public AnimatedCountdownView countdownView;
    public ProgressBar progressBar;
    public AppSession gameSession = AppSession.getInstance();

    public LinearLayout statusContainer;
    public ImageView statusIcon;
    public TextView statusText;

    /**
     * This must run before startCountdown or toggleRetryTimer, since both use countdownLayout and
     * progressBar directly; onCreate calls it first for that reason.
     */
    public final void initViews() {
        loader = new LoaderDialog(this);
        countdownLayout = findViewById(R.id.countdown_layout);
        countdownView = findViewById(R.id.countdownView);
        progressBar = findViewById(R.id.progressBar5);

        statusContainer = findViewById(R.id.statusContainer);
        statusIcon = findViewById(R.id.statusIcon);
        statusText = findViewById(R.id.statusText);
    }

    /**
     * Delay is in seconds, so secs = 30 posts the redirect after 30 000 ms. A start only schedules
     * when no redirect handler exists yet and keeps a pending redirect; a stop removes it.
     */
    public final void scheduleRedirect(boolean start, int secs, String msg) {
        if (start && redirectHandler == null) {
            progressBar.setVisibility(View.VISIBLE);
            redirectHandler = new Handler();
            // The lambda captures msg, so the lobby later shows the message given when the
            // redirect was scheduled.
            redirectHandler.postDelayed(() -> redirectToTournamentLobby(msg), (secs * 1000));
        } else {
            if (!start && redirectHandler != null) {
                try {
                    redirectHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }
    }

    /**
     * Sends GET_MT_TOURNAMENT with the given mttid. Per the comment in the handler, the reply
     * comes back on messageHandler as what 2715. Failures while building or sending the request
     * are logged and not rethrown.
     */
    public final void fetchMttDetails(Long mttid) {
        try {
            JSONObject mtTournamentReObject = new JSONObject();
            mtTournamentReObject.put("mttid", mttid);
            EmitManager.emit(mtTournamentReObject, "GET_MT_TOURNAMENT");
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_nav_home_ic) {
            AppInitializer.onHomeClicked();
            closeActivity();
        }
    }

    /**
     * This default does nothing; the countdown listener calls it on every tick with the seconds it
     * reports.
     */
    public void onCountdownTick(int time) {
    }

    /**
     * An mttid other than -1 requests the mtt tournament and ignores ltid. With -1, GET_TOURNAMENT
     * is sent with ltid. For example, an intent without "mttid" gives -1, so the
     * regular-tournament path is taken.
     */
    public final void fetchTournamentOrMtt(Long ltid, Long mttid) {
        if (mttid != -1) {
            fetchMttDetails(mttid);
        } else {
            JSONObject regReqObject = new JSONObject();
            try {
                regReqObject.put("ltid", ltid);
                EmitManager.emit(regReqObject, "GET_TOURNAMENT");
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    public final void initMessageHandler() {
        // The callback returns false in every case, so Android still passes each message on to the
        // Handler's own handleMessage, and the default one does nothing. Message codes not listed
        // here are ignored.
        this.messageHandler = new Handler(msg -> {
            switch (msg.what) {
                case 70: { // show loader
                    try {
                        JSONObject messageJsonObj = new JSONObject(msg.obj.toString());
                        String messageString = messageJsonObj.optString("message");
                        showLoader(messageString);
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                    break;
                }
                case 71: { // hide loader
                    hideLoader(0);
                    break;
                }

                // Refetches the regular tournament named by data.ltid. Passing -1L forces the
                // GET_TOURNAMENT branch whatever this screen's mttid is.
                case 2716: {
                    try {
                        JSONObject messageJsonObj = new JSONObject(msg.obj.toString());
                        fetchTournamentOrMtt(messageJsonObj.getJSONObject("data").getLong("ltid"), -1L);
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                    break;
                }

                case 2796: {
                    try {
                        JSONObject mttJSONObj = new JSONObject(msg.obj.toString());
                        // optLong falls back to -1, so a reply without data.mttid still sends a
                        // request, with mttid -1.
                        fetchMttDetails(mttJSONObj.getJSONObject("data").optLong("mttid", -1L));
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                    break;
                }
                case 2715:
                case 2794: { // tournament details received
                    // Both kinds share one decision tree; only the model class and the id passed
                    // on differ. 2715 answers GET_MT_TOURNAMENT, 2794 GET_TOURNAMENT.
                    boolean isMtt = msg.what == 2715;
                    // The loader is hidden at once, before the reply is examined, so it closes on
                    // every outcome.
                    hideLoader(0);
                    try {
                        JsonObject obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                        // A missing "success" key gives null here, and the resulting
                        // NullPointerException is caught by the handler below. Any other failure,
                        // or a reply without "tournament", goes to the retry-or-redirect branch at
                        // the end.
                        if (obj.get("success").getAsBoolean() && obj.get("tournament") != null) {
                            if (!isMtt) {
                                RegularTournament tournament = GsonInstrumentation.fromJson(new Gson(), obj.get("tournament").getAsJsonObject().toString(), RegularTournament.class);
                                // A positive difference means the server clock has passed the
                                // start time. For example, a server time of 1000 and a start of
                                // 900 give 100, which leads to the countdown, join or wait checks
                                // below.
                                long timeDifference = TimeUtils.getServerTime() - (tournament.getStartTime());
                                // The countdown from the server takes priority over the
                                // registration status, and the handler waits for the countdown to
                                // end.
                                if (timeDifference > 0 && tournament.getStartCountDown() > 0) {
                                    startCountdown(tournament.getStartCountDown());
                                    return false;
                                } else if (timeDifference > 0 && tournament.isJoinable()) {
                                    // A null status throws here and is caught below. The three
                                    // table statuses mean a table is ready, so the gameplay
                                    // connection is opened with the tournament's ltid.
                                    if ((tournament.getRegistrationStatus()).equals("TABLE_ASSIGNED")
                                            || (tournament.getRegistrationStatus()).equals("TABLE_JOINED")
                                            || (tournament.getRegistrationStatus()).equals("TABLE_SYSTEM_JOINED")) {
                                        moveToPlayingScreen(tournament, GsonInstrumentation.toJson(new Gson(), tournament), isMtt, tournament.getLtid());
                                        return false;
                                    } else if ((tournament.getRegistrationStatus()).equals("REGISTERED")
                                            || (tournament.getRegistrationStatus()).equals("SKIPPED_ON_OFFLINE")
                                            || (tournament.getRegistrationStatus()).equals("PLAYING_ON_DIFFERENT_TABLE")
                                            || (tournament.getRegistrationStatus()).equals("TABLE_NOT_ASSIGNED")) {
                                        // These statuses mean the player is still waiting for a
                                        // table, so the screen leaves for the lobby after 30
                                        // seconds, with no message.
                                        scheduleRedirect(true, 30, "");
                                        return false;
                                    } else {
                                        // Retries only while retriesLeft is 1 or 2; a value of 0 or
                                        // 3 goes straight to the error redirect.
                                        if (retriesLeft > 0 && retriesLeft < 3) {
                                            toggleRetryTimer(true);
                                        } else {
                                            scheduleRedirect(true, 20, getString(R.string.error_join_tournament));
                                            ErrorReporter.log("Error Joining Tournament: offset " + timeDifference + " " + "msg --> Can't join tournament now.");
                                            reportJoinError();
                                        }
                                        return false;
                                    }
                                } else if ((tournament.getRegistrationStatus()).equals("TABLE_NOT_ASSIGNED")) {
                                    scheduleRedirect(true, 30, "");
                                    return false;
                                } else {
                                    // Unlike the joinable branch, this one also retries when
                                    // retriesLeft is 3. For example, the first reply for a
                                    // tournament that has not started, with status REGISTERED,
                                    // finds 3 and starts the timer; 6 s later retriesLeft becomes
                                    // 2 and the details are fetched again.
                                    if (retriesLeft > 0 && retriesLeft <= 3) {
                                        toggleRetryTimer(true);
                                    } else {
                                        scheduleRedirect(true, 20, getString(R.string.error_join_tournament));
                                        ErrorReporter.log("Error Joining Tournament: offset " + timeDifference + " " + "msg --> Can't join tournament now.");
                                        reportJoinError();
                                    }
                                    return false;
                                }
                            } else {
                                // The mtt branch mirrors the regular one, but uses
                                // getTournamentStartTime and passes getMttid as the connection id.
                                Tournament mtTournament = GsonInstrumentation.fromJson(new Gson(), obj.get("tournament").getAsJsonObject().toString(), Tournament.class);

                                long timeDifference = TimeUtils.getServerTime() - (mtTournament.getTournamentStartTime());
                                if (timeDifference > 0 && mtTournament.getStartCountDown() > 0) {
                                    startCountdown(mtTournament.getStartCountDown());
                                    return false;
                                } else if (timeDifference > 0 && mtTournament.isJoinable()) {
                                    if ((mtTournament.getRegistrationStatus()).equals("TABLE_ASSIGNED")
                                            || (mtTournament.getRegistrationStatus()).equals("TABLE_JOINED")
                                            || mtTournament.getRegistrationStatus().equals("TABLE_SYSTEM_JOINED")) {
                                        moveToPlayingScreen(mtTournament, GsonInstrumentation.toJson(new Gson(), mtTournament), isMtt, mtTournament.getMttid());
                                        return false;
                                    } else if ((mtTournament.getRegistrationStatus()).equals("REGISTERED")
                                            || (mtTournament.getRegistrationStatus()).equals("SKIPPED_ON_OFFLINE")
                                            || (mtTournament.getRegistrationStatus()).equals("PLAYING_ON_DIFFERENT_TABLE")
                                            || (mtTournament.getRegistrationStatus()).equals("TABLE_NOT_ASSIGNED")) {
                                        scheduleRedirect(true, 30, "");
                                        return false;
                                    } else {
                                        if (retriesLeft > 0 && retriesLeft < 3) {
                                            toggleRetryTimer(true);
                                        } else {
                                            scheduleRedirect(true, 20, getString(R.string.error_join_tournament));
                                            ErrorReporter.log("Error Joining Tournament: offset " + timeDifference + " " + "msg --> Can't join tournament now.");
                                            reportJoinError();
                                        }
                                        return false;
                                    }
                                } else if ((mtTournament.getRegistrationStatus()).equals("TABLE_NOT_ASSIGNED")) {
                                    scheduleRedirect(true, 30, "");
                                    return false;
                                } else {
                                    if (retriesLeft > 0 && retriesLeft <= 3) {
                                        toggleRetryTimer(true);
                                    } else {
                                        scheduleRedirect(true, 20, getString(R.string.error_join_tournament));
                                        ErrorReporter.log("Error Joining Tournament: offset " + timeDifference + " " + "msg --> Can't join tournament now.");
                                        reportJoinError();
                                    }
                                    return false;
                                }
                            }
                        } else {
                            // An unsuccessful reply, or one without a tournament, is retried only
                            // when a retry has already been used. With the initial value of 3, the
                            // 20-second error redirect is scheduled and the join error is reported
                            // right away.
                            if (retriesLeft > 0 && (retriesLeft < 3)) {
                                toggleRetryTimer(true);
                            } else {
                                scheduleRedirect(true, 20, getString(R.string.error_join_tournament));
                                ErrorReporter.log("Error Joining Tournament: Can't join tournament now.");
                                reportJoinError();
                            }
                            return false;
                        }
                    } catch (RuntimeException e) {
                        // both responses swallow any failure, a JsonParseException among them
                        ErrorReporter.logException(e);
                    }
                    break;
                }
                case 2717:
                case 2797: { // tournament start time update
                    try {
                        JSONObject messageJsonObj = new JSONObject(msg.obj.toString());
                        JSONObject dataObj = messageJsonObj.getJSONObject("data");
                        // fails when the ltid is missing
                        dataObj.getLong("ltid");
                        // Both start-time updates restart the countdown from the server's "timer"
                        // value. Each restart installs a fresh listener, whose finish starts the
                        // retry timer.
                        int timer = dataObj.getInt("timer");
                        startCountdown(timer);
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                    break;
                }
                case 2718:
                case 2798: { // game started
                    boolean isMtt = msg.what == 2798;
                    // Gson reads the whole message as a GameStartedResponse.
                    GameStartedResponse gameStartedData = GsonInstrumentation.fromJson(new Gson(), msg.obj.toString(), GameStartedResponse.class);
                    ErrorReporter.log(isMtt ? "MttGameStarted received" : "GameStarted received");
                    // moveToPlayingScreen also locks this activity, and the lock can be taken
                    // again by the same thread, so a game-started event and a details reply are
                    // handled one at a time.
                    synchronized (this) {
                        // A null response, or one whose flag is false, is ignored.
                        if (gameStartedData != null && gameStartedData.flag) {
                            if (TextUtils.isEmpty(gameStartedData.getGamePlaySocketUrl())) {
                                ErrorReporter.logException(new Exception("ActivityCountdown::GameStarted::Gameplay url empty"));
                                return false;
                            }
                            // The id matches the kind of tournament. The connection stores it, and
                            // isSameTournament compares against it later.
                            final Long id = !isMtt ? gameStartedData.getData().getLtid() : gameStartedData.getData().getMttid();
                            // Only the data part, serialized again, is handed to PlayingScreen,
                            // not the whole response.
                            moveToPlayingScreen(gameStartedData, GsonInstrumentation.toJson(new Gson(), gameStartedData.getData()), isMtt, id);
                        }
                    }
                    break;
                }
                case 2720: { // user left the tournament
                    CommonExitResp resp = GsonInstrumentation.fromJson(new Gson(), msg.obj.toString(), CommonExitResp.class);
                    // Only a TABLE_NOT_ASSIGNED exit redirects, and it does so at once with the
                    // server's message; any other exit status is ignored.
                    if (resp.getData() != null && resp.getData().status.equals("TABLE_NOT_ASSIGNED")) {
                        String msgToShow = resp.getData().message;
                        redirectToTournamentLobby(msgToShow);
                    }
                    break;
                }
                case 2770: // connection status
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        // Connected maps to 2, which hides the banner; disconnected maps to 1, the
                        // no-internet view; any other status maps to 0, the connecting view.
                        int status = obj.getInt("status");

                        if (status == StatusCodes.STATUS_CONNECTED) {
                            updateStatusView(2);

                        } else if (status == StatusCodes.STATUS_DISCONNECTED) {
                            updateStatusView(1);
                        } else {
                            updateStatusView(0);
                        }


                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Returns true only when a game connection exists and its tournamentId equals the given id. A
     * null id, a missing session or a missing connection all give false.
     */
    public final boolean isSameTournament(Long ltid) {
        if (ltid != null) {
            if (gameSession != null && gameSession.gameConnection != null){
                return gameSession.gameConnection.tournamentId != null && gameSession.gameConnection.tournamentId.equals(ltid);
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The work is posted to the UI thread, so this can be called from any thread. Formatting with
     * "%s" shows the message unchanged, and a null message appears as "null".
     */
    public void showLoader(final String message) {
        try {
            runOnUiThread(() -> {
                printLog("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                if (loader == null) {
                    loader = new LoaderDialog(BaseCountdownAndLobby.this);
                }
                loader.show(String.format("%s", message));
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * This runs on the calling thread. Creating a loader when none exists lets hiding still work
     * after finish has cleared it.
     */
    public void hideLoader(int delayMillis) {
        try {
            if (loader == null) {
                loader = new LoaderDialog(BaseCountdownAndLobby.this);
            }
            loader.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Returns early on an empty gameplay URL. It also returns early when a connection for the same
     * tournament id already exists, so repeated details or game-started messages do not open a
     * second connection. Otherwise it creates the session's game connection, copies the ng values,
     * attaches the listener and connects. Exceptions are printed and not rethrown.
     */
    public void moveToPlayingScreen(GameplayProvider gameStartedData, String msgData, boolean isMtt, Long id) {
        try {
            synchronized (this) {
                final String gamePlaySocketUrl = gameStartedData.getGamePlaySocketUrl();
                if (TextUtils.isEmpty(gamePlaySocketUrl)) {
                    ErrorReporter.logException(new Exception("ActivityCountdown::MovingToPlayingScreen::Gameplay url empty"));
                    return;
                }
                if (isSameTournament(id)) {
                    return;
                }
                gameSession.createGameConnection(gamePlaySocketUrl, id);
                // An ng_idx of -1 and an empty ng_ipx mean no value, so neither overwrites what
                // the connection already holds.
                if (gameStartedData.getNg_idx() != -1) {
                    gameSession.gameConnection.ngIdx = gameStartedData.getNg_idx();
                }
                if (!TextUtils.isEmpty(gameStartedData.getNg_ipx())) {
                    gameSession.gameConnection.ngIpx = gameStartedData.getNg_ipx();
                }
                // Of the listener callbacks, only onAuthenticated does more than log; it is the
                // one that moves the player to the game.
                gameSession.gameConnection.listener = new ConnectionListener() {
                    @Override
                    public void onConnected() {
                        ErrorReporter.log("Connection established in Countdown Screen");
                    }

                    @Override
                    public void onConnectionFailed() {
                        ErrorReporter.log("Connection Failed in Countdown Screen");
                    }

                    @Override
                    public void onAuthenticated() {
                        ErrorReporter.log("Connection Authenticated in Countdown Screen");
                        // The game starts only if the session still reports an activity of this
                        // type as current and the app is in the foreground. Otherwise
                        // authentication leads to no screen change.
                        if (gameSession.mainClient.currentActivity instanceof BaseCountdownAndLobby && ConfigUtils.isAppInForeground(BaseCountdownAndLobby.this)) {
                            PreferenceManagerApp app = ((PreferenceManagerApp) BaseCountdownAndLobby.this.getApplicationContext());
                            Intent startGameIntent = new Intent(BaseCountdownAndLobby.this, PlayingScreen.class);
                            startGameIntent.putExtra("_ip", false);
                            startGameIntent.putExtra("gameServerUrl", gamePlaySocketUrl);
                            startGameIntent.putExtra("ngIdx", gameStartedData.getNg_idx());
                            startGameIntent.putExtra("ingIpx", gameStartedData.getNg_ipx());
                            // The event name tells PlayingScreen which table-join request to use,
                            // and "data" carries the serialized tournament or game data.
                            startGameIntent.putExtra("en", isMtt ? "JOIN_MT_TOURNAMENT_TABLE" : "JOIN_TOURNAMENT_TABLE");
                            startGameIntent.putExtra("data", msgData);
                            startGameIntent.putExtra("isOnline", true);
                            startGameIntent.putExtra("uid", PreferenceManagerApp.getUid());
                            startGameIntent.putExtra("zupclock_skew", TimeUtils.getClockSkew());
                            startGameIntent.putExtra("turn_timer", 20);
                            startGameIntent.putExtra("is_firebase_analytics_enabled", ConfigUtils.isFirebaseAnalyticsEnabled(BaseCountdownAndLobby.this));
                            startGameIntent.putExtra("gameplay_timestamp", System.currentTimeMillis());
                            startGameIntent.putExtra("is_music_on", PreferenceManagerApp.isMusicEnabled());
                            startGameIntent.putExtra("is_sound_on", PreferenceManagerApp.isSoundEnabled());
                            startGameIntent.putExtra("game_stuck_timer", app.config.gameStuckCheckTimer);
                            launchActivity(startGameIntent, true);
                        }
                    }
                };
                // connect is called only after the listener and ng fields have been set on the new
                // connection.
                gameSession.gameConnection.connect(getResources().getString(R.string.str_game_url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Goes to the lobby only when there is no PlayingScreen.sharedHandler and no connected game
     * connection. Otherwise this screen just closes, so a game already running is not replaced by
     * the lobby.
     */
    public final void redirectToTournamentLobby(String msg) {
        if (PlayingScreen.sharedHandler == null &&
                (gameSession.gameConnection == null || !gameSession.gameConnection.isConnected())) {
            ErrorReporter.log("Starting ActivityTournamentLobby 02");
            Intent intent = new Intent(this, ActivityTournamentLobby.class);
            // The lobby always receives showRefundDialog true, along with the message, which may
            // be empty.
            intent.putExtra("showRefundDialog", true);
            intent.putExtra("msg", msg);
            launchActivity(intent, true);
        } else {
            ErrorReporter.log("GamePlay running but this redirection got called...Closing Countdown screen");
            closeActivity();
        }
    }

    /**
     * The countdown runs on the view. When it finishes, the progress bar appears and the retry
     * timer starts, so the first fetch after the countdown happens 6 s later.
     */
    public void startCountdown(int time) {
        countdownLayout.setVisibility(View.VISIBLE);
        countdownView.setTimerColor(getResources().getColor(R.color.white));
        countdownView.setCountNStart(this, time);
        countdownView.setCountdownListener(new AnimatedCountdownView.CountdownListener() {
            @Override
            public void onFinish() {
                progressBar.setVisibility(View.VISIBLE);
                toggleRetryTimer(true);
            }

            @Override
            public void onTick(int seconds) {
                onCountdownTick(seconds);
            }
        });
    }

    /**
     * Starting cancels any earlier timer and schedules one run 6000 ms later. Stopping resets
     * retriesLeft to 3 and discards the timer.
     */
    public final void toggleRetryTimer(boolean start) {
        if (start) {
            progressBar.setVisibility(View.VISIBLE);
            if (retryTimer != null) {
                retryTimer.cancel();
            }
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each run uses up one retry and fetches again; the outcome of the reply
                    // decides whether another timer starts. For example, 3 → 2 → 1 → 0 over three
                    // failed replies. A run that finds 0 resets the count to 3 and does not fetch.
                    if (retriesLeft > 0 && retriesLeft <= 3) {
                        retriesLeft--;
                        ErrorReporter.log("Joining Tournament: retriesLeft" + retriesLeft + " status --> " + "fetching tournament details");
                        // This runs on the Timer's own thread, not the UI thread, so the request
                        // is emitted from there.
                        fetchTournamentOrMtt(ltid, mttid);
                    } else {
                        retriesLeft = 3;
                    }
                }
            }, 6000);

        } else {
            if (retryTimer != null) {
                try {
                    retriesLeft = 3;
                    retryTimer.purge();
                    retryTimer.cancel();
                    retryTimer = null;
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }
    }

    /**
     * Throwing and catching at once gives the logged exception a stack trace pointing at this
     * method.
     */
    public final void reportJoinError() {
        try {
            throw new TournamentJoinException("TournamentJoinException");
        } catch (TournamentJoinException tournamentJoinException) {
            ErrorReporter.logException(tournamentJoinException);
        }
    }

    /**
     * Values other than 0, 1 and 2 change nothing. Status 2 hides the container only if it is
     * visible.
     */
    public final void updateStatusView(int status) {
        try {
            switch (status) {
                case 0:
                    statusContainer.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_communication));
                    statusText.setText(getResources().getString(R.string.connecting_to_server));

                    break;
                case 1:
                    statusContainer.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_off));
                    statusText.setText(getResources().getString(R.string.no_internet));
                    break;
                case 2:
                    if (statusContainer.getVisibility() == View.VISIBLE)
                        statusContainer.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * After the activity finishes, queued socket messages are dropped so they cannot act on it.
     * The pending redirect is removed, and stopping the retry timer also resets retriesLeft to 3.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (loader != null) {
                loader.dismiss();
                loader = null;
            }
            if (this.messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }
            if (redirectHandler != null) {
                scheduleRedirect(false, 0, "");
            }
            toggleRetryTimer(false);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through finish, so the same cleanup runs, and then a slide-out animation
        // plays.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the handler are set up before the intent is read, because the countdown needs
        // the views right away.
        initViews();
        initMessageHandler();

        Intent intent = getIntent();
        mttid = intent.getLongExtra("mttid", -1);
        // getTournamentDetails takes priority and fetches at once. If it is absent,
        // countdownOffset sets the countdown length, with a default of 10. Without either extra,
        // the countdown starts from 10.
        if (intent.hasExtra("getTournamentDetails")) {
            ltid = intent.getLongExtra("ltid", 0);
            fetchTournamentOrMtt(ltid, mttid);
        } else if (intent.hasExtra("countdownOffset")) {
            ltid = intent.getLongExtra("ltid", 0);
            int countdownOff = intent.getIntExtra("countdownOffset", 10);
            startCountdown(countdownOff);
        } else {
            ltid = intent.getLongExtra("ltid", 0);
            int countdownOff = 10;
            startCountdown(countdownOff);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen's handler again on every resume, so socket replies reach whichever
        // screen is in front.
        SocketConnectionManager.setHandler(messageHandler);
        TimeUtils.onActivityResumed(this, false);
    }
}
