/*
 * Waits out a tournament start on a countdown screen, then either opens the game screen or sends
 * the player back to the tournament lobby. onCreate uses the intent extras to choose between
 * fetching tournament details at once and running the animated countdown; when the countdown ends,
 * a one-shot 6-second timer requests the details again. Socket replies reach messageHandler, which
 * may restart the countdown, connect the gameplay socket through moveToPlayingScreen, schedule a
 * delayed lobby redirect, or start another timed retry. The timer task and the handler share
 * retriesLeft, which counts down from three; once it is zero, the fallback branches report a join
 * failure instead of retrying. finish() dismisses the loader and cancels pending messages, the
 * redirect and the timer.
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

import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.utils.PreferenceManagerApp;
import in.ludo.supreme.utils.TournamentJoinException;
import in.ludo.supreme.utils.customviews.AnimatedCountdownView;
import in.ludo.supreme.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ConfigUtils;
import unnamed.Clock;
import unnamed.ClickTracker;
import com.google.gson.Gson;
import unnamed.GameStartResponse;
import unnamed.SocketConnectionManager;
import unnamed.GameStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.LoaderDialog;
import unnamed.ErrorReporter;
import unnamed.MttTournamentDetails;
import unnamed.EmitManager;
import unnamed.ConnectionListener;
import unnamed.RegularTournament;
import unnamed.GameplayProvider;
import unnamed.TournamentResponse;

/**
 * onClick acts only on the view with id btnBack; clicks from any other view are ignored.
 */
@Instrumented
public class ActivityCountdownAndLobby extends BaseActivityCompat implements View.OnClickListener {
  public RelativeLayout countdownLayout;
  public AnimatedCountdownView countdownView;
  public ProgressBar progressBar;
  /**
   * Non-null once a lobby redirect has been posted; finish() checks it to decide whether there is
   * a redirect to cancel.
   */
  public Handler delayHandler;
  public LinearLayout statusLayout;
  public ImageView statusIcon;
  public TextView statusText;
  /**
   * finish() dismisses this dialog and sets it to null, and showLoader and hideLoader create a new
   * one when they find it null.
   */
  public LoaderDialog loader;
  /**
   * Receives socket messages by their what code; it is registered with SocketConnectionManager in
   * both onCreate and onResume.
   */
  public Handler messageHandler;
  /**
   * Shared AppSession instance taken in the constructor; it holds the main client and the gameplay
   * connection that the redirect and reconnect checks read.
   */
  public AppSession socketManager;
  /**
   * At most one live timer: setRetryTimer cancels the old one before scheduling, and finish()
   * cancels it through setRetryTimer(false).
   */
  public Timer retryTimer;
  /**
   * Timed detail requests still allowed: it starts at 3, the timer task decrements it before each
   * request, and setRetryTimer(false) sets it back to 3.
   */
  public int retriesLeft;

  /**
   * Regular tournament id from the ltid extra, 0 when the extra is absent.
   */
  public long liveTournamentId;
  /**
   * MTT id from the mttid extra; -1 when absent, which makes requestTournament take the
   * GET_TOURNAMENT path.
   */
  public long mttId;


  /**
   * Field setup runs before onCreate, so socketManager is ready for onResume and every handler
   * branch.
   */
  public ActivityCountdownAndLobby() {
    socketManager = AppSession.getInstance();
    retriesLeft = 3;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_tournament_lobby_countdown;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Views and the handler must exist before startCountdown touches countdownLayout and before
    // any reply can be delivered.
    initViews();
    initMessageHandler();
    // A details request sent below must be answered to this screen.
    SocketConnectionManager.setHandler(messageHandler);

    Intent sIntent = getIntent();

    mttId = sIntent.getLongExtra("mttid", -1L);

    // Three entries: the getTournamentDetails extra requests details at once; countdownOffset
    // starts the countdown from that value (10 if the int extra is missing); otherwise the
    // countdown runs from 10.
    if (sIntent.hasExtra("getTournamentDetails")) {
      liveTournamentId = sIntent.getLongExtra("ltid", 0);
      requestTournament(liveTournamentId, mttId);
    } else if (sIntent.hasExtra("countdownOffset")) {
      liveTournamentId = sIntent.getLongExtra("ltid", 0);
      startCountdown(sIntent.getIntExtra("countdownOffset", 10));
    } else {
      liveTournamentId = sIntent.getLongExtra("ltid", 0);
      startCountdown(10);
    }
  }

  public final void initViews() {
    loader = new LoaderDialog(this);
    countdownLayout = findViewById(R.id.layoutCountdown);
    countdownView = findViewById(R.id.view_countdown);
    progressBar = findViewById(R.id.progress_bar);
    statusLayout = findViewById(R.id.status_layout);
    statusIcon = findViewById(R.id.status_icon);
    statusText = findViewById(R.id.status_text);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btnBack) {
      ClickTracker.trackClick();
      closeScreen();
    }
  }

  @Override
  public void onBackPressed() {
    // Closes without calling super.onBackPressed, sliding out to the right; the overridden
    // finish() below does the cleanup.
    finish();
    overridePendingTransition(0, android.R.anim.slide_out_right);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set again on every resume, so replies come back here if the handler was changed while this
    // screen was hidden.
    SocketConnectionManager.setHandler(messageHandler);
    // The main socket's screen in front, which onAuthenticated checks before opening the game.
    socketManager.mainClient.currentActivity = this;
    Clock.registerActivity(this, false);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Can run many times (from onCreate, countdown messages and details replies); each call restarts
   * the view with the new duration and installs a fresh listener. When the count ends, the spinner
   * shows and a timed details request is scheduled, so the screen polls for the table rather than
   * waiting for a pushed message.
   */
  public void startCountdown(int countDuration) {
    countdownLayout.setVisibility(View.VISIBLE);
    countdownView.setTimerColor(getResources().getColor(R.color.white));
    countdownView.setCountNStart(this, countDuration);
    countdownView.setCountdownListener(new AnimatedCountdownView.CountdownListener() {
      @Override
      public void onTick(int countdownNumber) {
      }

      @Override
      public void onFinish() {
        progressBar.setVisibility(View.VISIBLE);
        setRetryTimer(true);
      }
    });
  }

  /**
   * With true, schedules one task 6000 ms later on the Timer's own background thread, not the main
   * thread. While retriesLeft is 1 to 3, the task decrements it and then requests details; for
   * example, 3 becomes 2 and the request goes out. Outside that range it only sets retriesLeft
   * back to 3 and sends nothing. With false, it resets the counter and cancels the timer, or does
   * nothing if no timer exists.
   */
  public final void setRetryTimer(boolean shouldSchedule) {
    if (shouldSchedule) {
      progressBar.setVisibility(View.VISIBLE);
      // A new Timer is created on every call, and the one before it is cancelled.
      if (retryTimer != null) {
        retryTimer.cancel();
      }
      retryTimer = new Timer();
      retryTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (retriesLeft > 0 && retriesLeft <= 3) {
            retriesLeft--;
            ErrorReporter.log("Joining Tournament: retriesLeft" + retriesLeft + " status --> fetching tournament details");
            requestTournament(liveTournamentId, mttId);
          } else {
            retriesLeft = 3;
          }
        }
      }, 1000 * 6);
    } else if (retryTimer != null) {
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

  /**
   * delay is in seconds: 30 becomes a 30000 ms postDelayed on the main thread before
   * redirectToTournamentLobby runs with msg. With false, pending callbacks are removed but
   * delayHandler stays set, so a later true call posts nothing.
   */
  public final void scheduleRedirect(boolean shouldSchedule, int delay, String msg) {
    // If delayHandler already exists and shouldSchedule is true, the pending redirect is kept and
    // no second one is posted. delayHandler is never set back to null, so at most one redirect is
    // ever posted on this screen.
    if (shouldSchedule && delayHandler == null) {
      progressBar.setVisibility(View.VISIBLE);
      delayHandler = new Handler();
      delayHandler.postDelayed(() -> {
        redirectToTournamentLobby(msg);
      }, 1000 * delay);
    } else if (!shouldSchedule && delayHandler != null) {
      try {
        delayHandler.removeCallbacksAndMessages(null);
      } catch (Exception e) {
        ErrorReporter.logException(e);
      }
    }
  }

  /**
   * Opens the lobby with the showRefundDialog flag and msg only when no PlayingScreen instance
   * exists and no gameplay connection is connected; if either is present, the countdown screen
   * just closes and the player stays with the game.
   */
  public final void redirectToTournamentLobby(String msg) {
    if (PlayingScreen.instance == null && (socketManager.connection == null
      || !socketManager.connection.isConnected())) {
      ErrorReporter.log("Starting ActivityTournamentLobby 02");
      Intent iLobby = new Intent(this, ActivityTournamentLobby.class);
      iLobby.putExtra("showRefundDialog", true);
      iLobby.putExtra("msg", msg);
      launchActivity(iLobby, true);
    } else {
      ErrorReporter.log("GamePlay running but this redirection got called...Closing Countdown screen");
      closeScreen();
    }
  }

  /**
   * Connects the gameplay socket at the URL from response and opens PlayingScreen only after that
   * socket authenticates. isMtt picks the join event name passed as en, and inId is the ltid or
   * mttid that the connection is keyed by. An empty URL stops here with a logged exception; any
   * other exception is printed and swallowed.
   */
  public void moveToPlayingScreen(GameplayProvider response, String data,
                                  boolean isMtt, Long inId) {
    try {
      // Serialises callers on this activity, so two replies cannot build a connection at the same
      // moment.
      synchronized (this) {
        final String gamePlaySocketUrl = response.getGamePlaySocketUrl();
        if (TextUtils.isEmpty(gamePlaySocketUrl)) {
          ErrorReporter.logException(new Exception("ActivityCountdown::MovingToPlayingScreen::Gameplay url empty"));
          return;
        }
        ConnectionListener sh = new ConnectionListener() {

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
            // These two checks stop a late authentication from opening the game when another
            // screen is in front, or when ConfigUtils.isActivityRunning reports this one as no
            // longer running.
            if (!(socketManager.mainClient.currentActivity instanceof ActivityCountdownAndLobby)) {
              return;
            }

            if (!ConfigUtils.isActivityRunning(ActivityCountdownAndLobby.this)) {
              return;
            }
            PreferenceManagerApp pm = (PreferenceManagerApp) getApplicationContext();

            ErrorReporter.log("Connection Authenticated:: playing screen intent called");
            Intent iPlayingScreen = new Intent(
              ActivityCountdownAndLobby.this,
              PlayingScreen.class
            );
            // The game screen receives the socket URL, the ng values from the response and the
            // tournament or game data as a JSON string.
            iPlayingScreen.putExtras(ConfigUtils.getCommonExtras(ActivityCountdownAndLobby.this));
            iPlayingScreen.putExtra("_ip", false);
            iPlayingScreen.putExtra("gameServerUrl", gamePlaySocketUrl);
            iPlayingScreen.putExtra("ngIdx", response.getNg_idx());
            iPlayingScreen.putExtra("ingIpx", response.getNg_ipx());
            iPlayingScreen.putExtra("en",
              !isMtt ? "JOIN_TOURNAMENT_TABLE" : "JOIN_MT_TOURNAMENT_TABLE");
            iPlayingScreen.putExtra("data", data);
            launchActivity(iPlayingScreen, true);

          }
        };

        // When the connection is already keyed to this id, only the listener is replaced, so this
        // call's callback gets the authentication and no second socket is created.
        if (isConnectingTo(inId)) {
          ErrorReporter.log("Socket already connecting or connecting, only updating handler");
          socketManager.connection.listener = sh;
          return;
        }

        socketManager.createConnection(gamePlaySocketUrl, inId);
        // A -1 index or an empty ng value from the response leaves whatever the new connection
        // already holds.
        if (response.getNg_idx() != -1) {
          socketManager.connection.ngIdx = response.getNg_idx();
        }
        if (!TextUtils.isEmpty(response.getNg_ipx())) {
          socketManager.connection.ngIpx = response.getNg_ipx();
        }
        // Attached before connect, so callbacks raised once connecting starts reach sh.
        socketManager.connection.listener = sh;
        socketManager.connection.connect(getResources().getString(R.string.authenticationError));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts to the UI thread, so any thread may call it; it recreates the dialog if finish() cleared
   * it. The text goes through String.format as an argument to %s, so percent signs in msg are not
   * read as format codes.
   */
  public void showLoader(String msg) {
    try {
      this.runOnUiThread(() -> {
        logDebug("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + msg);
        if (loader == null) {
          loader = new LoaderDialog(this);
        }
        loader.show(String.format("%s", msg));
      });
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }

  /**
   * Runs on the calling thread, unlike showLoader; the handler calls it on the main thread.
   */
  public void hideLoader(int delay) {
    try {
      if (loader == null) {
        loader = new LoaderDialog(this);
      }
      loader.hide(delay);
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }

  public final void initMessageHandler() {
    // Built in onCreate with the calling thread's looper, so the callback runs on the main thread.
    // Each branch parses the string form of msg.obj, and JSON errors are logged while the message
    // is dropped. Returning false lets the Handler's own handleMessage run afterwards, which does
    // nothing for a plain Handler.
    messageHandler = new Handler(msg -> {
      if (msg.what == 70) {
        // show loader
        try {
          JSONObject data = new JSONObject(msg.obj.toString());
          String message = data.optString("message");
          showLoader(message);
        } catch (JSONException e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 71) {
        // hide loader
        hideLoader(0);
      } else if (msg.what == 2717 || msg.what == 2797) {
        // tournament start countdown
        try {
          // Only data.timer is used; the countdown restarts with it even if one is already
          // running.
          JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
          long ltid = data.getLong("ltid");
          int countdown = data.getInt("timer");
          startCountdown(countdown);
        } catch (JSONException e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 2720) {
        // table not assigned
        Gson gson = AppConfig.gson;
        // Redirects immediately, without the delay used elsewhere, and only for
        // TABLE_NOT_ASSIGNED; any other status leaves the screen as it is.
        String data = msg.obj.toString();
        TournamentResponse response = gson.fromJson(data, TournamentResponse.class);
        if (response.getData() != null && response.getData().status.equals("TABLE_NOT_ASSIGNED")) {
          redirectToTournamentLobby(response.getData().message);
        }
      } else if (msg.what == 2794) {
        // tournament details response
        hideLoader(0);
        // A failed reply, or one with no tournament, retries only while retriesLeft is 1 or 2. So
        // a first reply that arrives while retriesLeft is still 3, as when details are fetched
        // from onCreate, goes straight to the 20-second redirect.
        try {
          JsonObject jsonResponse = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
          if (jsonResponse.get("success").getAsBoolean() &&
            (jsonResponse.get("tournament") != null)) {
            Gson gson = AppConfig.gson;
            RegularTournament t = gson.fromJson(jsonResponse.get("tournament").getAsJsonObject().toString(),
              RegularTournament.class);
            // diff is positive once Clock.now() is past the start time; a positive diff with a
            // start countdown still above zero just restarts the countdown.
            long diff = Clock.now() - t.getStartTime();
            if (diff > 0 &&
              t.getStartCountDown() > 0) {
              ErrorReporter.log("Tournament details, show countdown");
              startCountdown(t.getStartCountDown());
            } else {
              if (diff > 0 && t.isJoinable()) {
                // For a started, joinable tournament the registration status picks the path: an
                // assigned or joined table opens the game; the waiting statuses go to the lobby
                // after 30 s with no message; any other status retries while retriesLeft is 1 or
                // 2, and otherwise redirects in 20 s with the can't-join text and logs the
                // failure.
                if (t.getRegistrationStatus().equals("TABLE_ASSIGNED") ||
                  t.getRegistrationStatus().equals("TABLE_JOINED") ||
                  t.getRegistrationStatus().equals("TABLE_SYSTEM_JOINED")) {
                  ErrorReporter.log("Tournament details, move to playing screen");
                  moveToPlayingScreen(t, gson.toJson(t), false, t.getLtid());
                } else if (t.getRegistrationStatus().equals("REGISTERED") ||
                  t.getRegistrationStatus().equals("SKIPPED_ON_OFFLINE") ||
                  t.getRegistrationStatus().equals("PLAYING_ON_DIFFERENT_TABLE") ||
                  t.getRegistrationStatus().equals("TABLE_NOT_ASSIGNED")) {
                  ErrorReporter.log("Tournament details, back to lobby timer " + t.getRegistrationStatus());
                  scheduleRedirect(true, 30, "");
                } else if (retriesLeft > 0 && retriesLeft < 3) {
                  ErrorReporter.log("Tournament details, fallback timer");
                  setRetryTimer(true);
                } else {
                  scheduleRedirect(true, 20, getString(R.string.TOURNAMENT_CANT_BE_JOINED_MESSAGE));
                  String errMsg = "Can't join tournament now.";
                  ErrorReporter.log("Error Joining Tournament: offset " + diff + " msg --> " + errMsg);
                  reportJoinFailure();
                }
              } else {
                // Not started or not joinable: this retry also accepts retriesLeft 3, so the first
                // reply can start the timer. Trace: 3, timer fires, 2 and request; reply, 1 and
                // request; reply, 0 and request; the next reply falls through to the 20-second
                // redirect.
                if (t.getRegistrationStatus().equals("TABLE_NOT_ASSIGNED")) {
                  ErrorReporter.log("Tournament details, back to lobby timer TNA");
                  scheduleRedirect(true, 30, "");
                } else if (retriesLeft > 0 && retriesLeft <= 3) {
                  ErrorReporter.log("Tournament details, back to lobby timer (offset less than zero or not joinable)");
                  setRetryTimer(true);
                } else {
                  scheduleRedirect(true, 20, getString(R.string.TOURNAMENT_CANT_BE_JOINED_MESSAGE));
                  String errMsg = "Can't join tournament now.";
                  ErrorReporter.log("Error Joining Tournament: offset " + diff + " msg --> " + errMsg);
                  reportJoinFailure();
                }
              }
            }
          } else if (retriesLeft > 0 && retriesLeft < 3) {
            setRetryTimer(true);
          } else {
            scheduleRedirect(true, 20, getString(R.string
              .TOURNAMENT_CANT_BE_JOINED_MESSAGE));
            String errMsg = "Can't join tournament now.";
            ErrorReporter.log("Error Joining Tournament: " + errMsg);
            reportJoinFailure();
          }
        } catch (Exception e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 2716) {
        // tournament started
        try {
          JSONObject gData = new JSONObject(msg.obj.toString()).getJSONObject("data");
          // Passing -1 as mttid forces the GET_TOURNAMENT request for the ltid in the message, not
          // the screen's own ids.
          requestTournament(gData.getLong("ltid"), -1L);
        } catch (JSONException e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 2796) {
        // mtt tournament started
        try {
          JSONObject gData = new JSONObject(msg.obj.toString()).getJSONObject("data");
          // A missing mttid is sent as -1.
          requestMttTournament(gData.optLong("mttid", -1L));
        } catch (JSONException e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 2715) {
        // mtt tournament details response
        hideLoader(0);
        try {
          JsonObject jsonResponse = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
          if (jsonResponse.get("success").getAsBoolean() &&
            (jsonResponse.get("tournament") != null)) {
            Gson gson = AppConfig.gson;
            String jsonT = jsonResponse.get("tournament").getAsJsonObject().toString();
            MttTournamentDetails t = gson.fromJson(jsonT, MttTournamentDetails.class);
            // Follows the same decision tree as the regular reply, using the MTT start time and
            // keying the connection by mttid.
            long diff = Clock.now() - t.getTournamentStartTime();
            if (diff > 0 &&
              t.getStartCountDown() > 0) {
              ErrorReporter.log("Mtt Tournament details, show countdown");
              startCountdown(t.getStartCountDown());
            } else {
              if (diff > 0 && t.isJoinable()) {
                if (t.getRegistrationStatus().equals("TABLE_ASSIGNED") ||
                  t.getRegistrationStatus().equals("TABLE_JOINED") ||
                  t.getRegistrationStatus().equals("TABLE_SYSTEM_JOINED")) {
                  ErrorReporter.log("Mtt Tournament details, move to playing screen");
                  moveToPlayingScreen(t, gson.toJson(t), true, t.getMttid());
                } else if (t.getRegistrationStatus().equals("REGISTERED") ||
                  t.getRegistrationStatus().equals("SKIPPED_ON_OFFLINE") ||
                  t.getRegistrationStatus().equals("PLAYING_ON_DIFFERENT_TABLE") ||
                  t.getRegistrationStatus().equals("TABLE_NOT_ASSIGNED")) {
                  ErrorReporter.log("Mtt Tournament details, back to lobby timer " + t.getRegistrationStatus());
                  scheduleRedirect(true, 30, "");
                } else if (retriesLeft > 0 && retriesLeft < 3) {
                  ErrorReporter.log("Mtt Tournament details, fallback timer");
                  setRetryTimer(true);
                } else {
                  scheduleRedirect(true, 20, getString(R.string.TOURNAMENT_CANT_BE_JOINED_MESSAGE));
                  String errMsg = "Can't join tournament now.";
                  ErrorReporter.log("Error Joining Tournament: offset " + diff + " msg --> " + errMsg);
                  reportJoinFailure();
                }
              } else {
                if (t.getRegistrationStatus().equals("TABLE_NOT_ASSIGNED")) {
                  ErrorReporter.log("Mtt Tournament details, back to lobby timer TNA");
                  scheduleRedirect(true, 30, "");
                } else if (retriesLeft > 0 && retriesLeft <= 3) {
                  setRetryTimer(true);
                } else {
                  scheduleRedirect(true, 20, getString(R.string.TOURNAMENT_CANT_BE_JOINED_MESSAGE));
                  String errMsg = "Can't join tournament now.";
                  ErrorReporter.log("Error Joining Tournament: offset " + diff + " msg --> " + errMsg);
                  reportJoinFailure();
                }
              }
            }
          } else if (retriesLeft > 0 && retriesLeft < 3) {
            ErrorReporter.log("Mtt Tournament details, back to lobby timer (offset less than zero or not joinable)");
            setRetryTimer(true);
          } else {
            scheduleRedirect(true, 20, getString(R.string
              .TOURNAMENT_CANT_BE_JOINED_MESSAGE));
            String errMsg = "Can't join tournament now.";
            ErrorReporter.log("Error Joining Tournament: " + errMsg);
            reportJoinFailure();
          }
        } catch (Exception e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 2718 ||
        msg.what == 2798) {
        // game started
        boolean isMtt = (msg.what == 2798);
        // Only a parsed response whose flag is true moves on; its data part, serialised again as
        // JSON, goes to the game screen, and the ltid or mttid keys the connection.
        String logMsg = "GameStarted received";
        if (isMtt) {
          logMsg = "Mtt" + logMsg;
        }
        ErrorReporter.log(logMsg);
        GameStartResponse gsResponse = null;
        Gson gson = AppConfig.gson;
        String data = msg.obj.toString();
        gsResponse = gson.fromJson(data, GameStartResponse.class);
        try {
          if (gsResponse != null) {
            if (gsResponse.flag) {
              Long inId = !isMtt ? gsResponse.getData().getLtid()
                : gsResponse.getData().getMttid();
              moveToPlayingScreen(
                gsResponse,
                gson.toJson(gsResponse.getData()), isMtt, inId
              );
            }
          }
        } catch (Exception e) {
          ErrorReporter.logException(e);
        }
      } else if (msg.what == 2770) {
        // connection status
        try {
          JSONObject card = new JSONObject(msg.obj.toString());
          // GOOD hides the status bar; FAIR shows the fair icon, and every other status shows the
          // poor one.
          final int status = card.getInt("status");
          if (status == GameStatus.GOOD) {
            updateStatusIcon(2);
          } else if (status == GameStatus.FAIR) {
            updateStatusIcon(1);
          } else {
            updateStatusIcon(0);
          }
        } catch (JSONException e) {
          ErrorReporter.logException(e);
        }
      }
      return false;
    });
  }

  /**
   * An mttid other than -1 takes priority and switches to the MTT request, ignoring ltid.
   * Otherwise it emits GET_TOURNAMENT with the ltid, and messageHandler's details branch handles
   * the reply. Emit errors are logged, not rethrown, so a failed emit simply produces no reply.
   */
  public final void requestTournament(Long ltid, Long mttid) {
    if (mttid.longValue() != -1L) {
      requestMttTournament(mttid);
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("ltid", ltid);
      EmitManager.emit(jsonObject,
        "GET_TOURNAMENT");
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }

  /**
   * Emits GET_MT_TOURNAMENT with the mttid; it is called with -1 when a start message lacks the
   * id.
   */
  public final void requestMttTournament(Long mttid) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("mttid", mttid);
      EmitManager.emit(jsonObject,
        "GET_MT_TOURNAMENT");
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }

  /**
   * True only when a gameplay connection exists whose tournamentId equals the given id; a null at
   * any step gives false. Example: id 42 against a connection keyed 42 gives true, against 43
   * false. Long.equals compares values, so two distinct Long objects both holding 42 still match.
   */
  public final boolean isConnectingTo(Long ltid) {
    if (ltid == null) {
      return false;
    }
    if (socketManager == null) {
      return false;
    }
    if (socketManager.connection == null) {
      return false;
    }
    if (socketManager.connection.tournamentId == null) {
      return false;
    }
    return socketManager.connection.tournamentId.equals(ltid);
  }

  /**
   * 0 and 1 show the bar with the poor or fair icon and text; 2 hides it only if it is shown; any
   * other value changes nothing. Resource errors are logged.
   */
  public final void updateStatusIcon(int i) {
    try {
      if (i == 0) {
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.poor_signal));
        statusText.setText(getResources().getString(R.string.status_poor));
      } else if (i == 1) {
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.fair_signal));
        statusText.setText(getResources().getString(R.string.status_fair));
      } else if (i == 2) {
        if (statusLayout.getVisibility() != View.VISIBLE) {
          return;
        }
        statusLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }

  /**
   * Throws and catches at once, so ErrorReporter receives an exception object with a stack trace
   * for each failed join.
   */
  public final void reportJoinFailure() {
    try {
      throw new TournamentJoinException("TournamentJoinException");
    } catch (TournamentJoinException e) {
      ErrorReporter.logException(e);
    }
  }

  /**
   * super.finish() runs first and cleanup after it: the loader is cleared, queued socket messages
   * are dropped, a pending lobby redirect is cancelled and the retry timer is stopped with
   * retriesLeft reset to 3. An exception in one step skips the remaining steps and is logged.
   */
  @Override
  public void finish() {
    super.finish();
    try {
      if (loader != null) {
        loader.dismiss();
        loader = null;
      }
      if (messageHandler != null) {
        messageHandler.removeCallbacksAndMessages(null);
      }
      if (delayHandler != null) {
        scheduleRedirect(false, 0, "");
      }
      setRetryTimer(false);
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }
}
