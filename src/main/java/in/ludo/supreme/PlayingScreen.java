/*
 * Hosts the Unity gameplay view and relays events between it and a separate gameplay service
 * reached through Android Messenger IPC. onCreate reads the launch extras, binds the service and
 * starts the host; onServiceConnected then sends the server details as message type 4, and every
 * later request goes through sendMessageToService, whose replies arrive in ServiceMessageHandler
 * on the main looper. Those replies either drive native overlays (connecting dialog, loader text,
 * signal banner, share-code and table dialogs, winner screen) or are forwarded to Unity through
 * the static gameplayListener. When Unity calls onRoomReady, gameReady opens key handling, the
 * game-start event goes to the service, queued actions run if a listener is set, and launch
 * timings are reported.
 */
package in.ludo.supreme;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.clevertap.android.sdk.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.unity3d.player.IUnityPlayerLifecycleEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import unnamed.ConfigUtils;
import unnamed.ConnectingDialog;
import unnamed.DialogCallback;
import unnamed.ErrorReporter;
import unnamed.GameplayHost;
import unnamed.LanguageHelper;
import unnamed.LoaderDialog;
import unnamed.MessageDialog;
import unnamed.AppLogger;
import unnamed.ShareCodeDialog;
import unnamed.ShareCodeListener;
import unnamed.SignalAnimationListener;
import unnamed.StatusCodes;
import unnamed.TableDialog;

/**
 * Implements IUnityPlayerLifecycleEvents so the host can report Unity unloading and quitting back
 * to this activity.
 */
@Instrumented
public class PlayingScreen extends BaseActivityCompat implements IUnityPlayerLifecycleEvents {

    /**
     * Set by setUnityCallback and static so that the static sendEventToUnity and
     * notifyConnectionRetry can reach it; until Unity registers it stays null, and each forward
     * checks for null and drops the event.
     */
    public static GameplayUnityListener gameplayListener;
    public static Handler sharedHandler;
    /** The playing screen while it exists (from onCreate to onDestroy), else null. */
    public static PlayingScreen instance;
    public ConnectingDialog connectingDialog;
    public Handler mainHandler;
    public LoaderDialog loadingIndicator;
    /**
     * While true, a finishing onStop on a ready game sends message 14 to the service; event 1006
     * clears it, so after that event onStop sends nothing.
     */
    public boolean keepOnStop = true;
    public FirebaseAnalytics analytics;
    public boolean roomReady = false;
    public FrameLayout loadingOverlay;
    public boolean firebaseEnabled = false;
    /**
     * True while a reconnect (event 70) is in progress on a ready game; the delayed retry and
     * timeout callbacks check it, so they do nothing once event 71 has cleared it.
     */
    public boolean waitingForOpponent = false;
    public ShareCodeDialog shareCodeDialog;
    /**
     * Starts empty, is overwritten from the event 1006 payload in showShareCodeDialog, and is used
     * when the share button builds its dialog.
     */
    public String shareCode = "";
    public GameplayHost host;
    public String userId;
    /**
     * These three, together with language, musicOn, soundOn and the logger flag, are passed to
     * Unity in setUnityCallback.
     */
    public int clockSkew, turnTimer, gameStuckTimer;
    public String language;
    public boolean musicOn = true, soundOn = true;
    public PendingActions pendingActions;
    /**
     * Toggled by the connection callbacks; onNewIntent uses it to choose between messaging the
     * bound service and binding again.
     */
    public boolean serviceBound = false;
    /**
     * False until onRoomReady; it gates key input, the reconnect UI for event 70 and the message
     * sent from onStop.
     */
    public boolean gameReady;
    /**
     * Taken from the launch intent; onRoomReady sends locale as the event name and this string as
     * its payload.
     */
    public String gameData;
    public String locale;
    /**
     * uiCreateTime is the milliseconds from startTimestamp to the end of onCreate; onRoomReady
     * subtracts it from the total to get the Unity share of the launch.
     */
    public long uiCreateTime, startTimestamp;
    public LinearLayout loadingLayout;
    public ImageView signalIcon;
    public LottieAnimationView signalAnimation;
    public TextView statusText;
    public Button shareButton;
    public TableDialog tableDialog;
    /**
     * Volatile because the connection callbacks write these and the send path reads them;
     * replyMessenger is built lazily on the first send and cleared on disconnect.
     */
    public volatile Messenger replyMessenger;
    public volatile Messenger serviceMessenger;

    public PlayingScreen() {
    }

    // Handles messages coming back from the IPC service
    public class ServiceMessageHandler extends Handler {
        public ServiceMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ErrorReporter.log("Received message from IPC service for: " + msg.what);

            switch (msg.what) {
                case 5:
                    int eventCode = msg.getData().getInt("key");
                    Log.d("Unity", "EventCode = " + eventCode);
                    // any event other than reconnecting (70) or reconnected (71) dismisses the connecting dialog
                    if (!(eventCode == 70 || eventCode == 71)) {
                        if (connectingDialog != null && connectingDialog.isShowing()) {
                            showConnectingDialog(false);
                        }
                    }
                    // ShareCode dialog handling
                    if (eventCode == 1006) {
                        // This if is not part of the else-if chain below, so a 1006 event also
                        // falls through to the final else and is forwarded to Unity; the same
                        // holds for 1012 and 1013.
                        AppLogger.log("LUDO_LOGS Unity Kiran", "Gti received on playing screen ");
                        keepOnStop = false;
                        // this may open a share code dialog
                        showShareCodeDialog(msg.getData().getString("data"));
                    }
                    // dismiss the share code dialog and hide the share button
                    if (eventCode == 1013 || eventCode == 1012) {
                        if (shareCodeDialog != null && shareCodeDialog.isShowing()) {
                            shareCodeDialog.dismiss();
                        }
                        // Hiding the button here means a later tap cannot reopen the share dialog
                        // for this game.
                        shareButton.setVisibility(View.GONE);
                    }
                    // Connection retrying message
                    if (eventCode == 70) {
                        try {
                            // The reconnect UI only appears on a ready game; before onRoomReady an
                            // event 70 takes this branch and is neither shown nor forwarded to
                            // Unity.
                            if (gameReady) {
                                waitingForOpponent = true;
                                JSONObject data = new JSONObject(msg.getData().getString("data"));
                                String message = data.optString("message");
                                // Only these two messages, compared with this activity's localized
                                // strings, open the connecting dialog; any other message only
                                // updates the loader text.
                                if (message.equals(getResources().getString(R.string.we_are_reconnecting_you_to_internet)) || message.equals(getResources().getString(R.string.reconnecting_to_ludo_supreme_server))) {
                                    showConnectingDialog(true);
                                }
                                showLoadingText(message);
                            }
                        } catch (JSONException e) {
                            ErrorReporter.report(e);
                        }
                    }
                    // on connection stabilized
                    else if (eventCode == 71) {
                        // Clearing the flag turns any pending retry or timeout callback into a
                        // no-op, and the loader is hidden at once with a zero delay.
                        waitingForOpponent = false;
                        hideLoadingIndicator(0);
                        if (connectingDialog != null && connectingDialog.isShowing()) {
                            showConnectingDialog(false);
                        }
                    }
                    // signal status code
                    else if (eventCode == 2770) {
                        try {
                            JSONObject json = new JSONObject(msg.getData().getString("data"));
                            // getInt throws if "status" is missing; the error is reported and the
                            // banner stays as it was. Good maps to 2, weak to 1, and any other
                            // status to 0 (slow).
                            int status = json.getInt("status");
                            if (status == StatusCodes.SIGNAL_GOOD) updateSignalStatus(2);
                            else if (status == StatusCodes.SIGNAL_WEAK) updateSignalStatus(1);
                            else updateSignalStatus(0);
                        } catch (JSONException e) {
                            ErrorReporter.report(e);
                        }
                    }
                    // game finished
                    else if (eventCode == 1020) {
                        // The waiting text shows first; the winner screen receives the raw payload
                        // unchanged and opens one second later.
                        showLoadingText(getString(R.string.waiting_for_other_players_to_finish));
                        Intent intent = new Intent(PlayingScreen.this, Activity_Winner.class);
                        intent.putExtra("data", msg.getData().getString("data"));
                        intent.putExtra("isOnline", true);
                        intent.putExtra("isLudoMode", true);
                        // postDelayed here is this handler's own method, so the launch runs on the
                        // main looper 1000 ms later, and it is skipped if the activity context is
                        // no longer valid by then.
                        postDelayed(() -> {
                            if (ConfigUtils.isContextValid(PlayingScreen.this)) {
                                startActivity(intent);
                                closeScreen();
                            }
                        }, 1000);
                    }
                    // daily login message
                    else if (eventCode == 2801) {
                        String message = getString(R.string.you_will_receive_your_daily_login_coin_in_10_minutes);
                        new MessageDialog(PlayingScreen.this, message);
                    }
                    // show the message as a toast
                    else if (eventCode == 2802) {
                        String temp = msg.getData().getString("data");
                        Toast.makeText(PlayingScreen.this, temp, Toast.LENGTH_LONG).show();
                    }

                    else if (eventCode == 147852) {
                        // Event 147852 closes the screen with no other handling and is not
                        // forwarded to Unity.
                        closeScreen();
                    }

                    else if (eventCode == 1004) {
                        String cause = msg.getData().getString("data");
                        hideLoadingIndicator(0);
                        // Only one table dialog is shown at a time; a second 1004 that arrives
                        // while it is open is dropped and does not update its message.
                        if (tableDialog == null || !tableDialog.isShowing()) {
                            tableDialog = new TableDialog(PlayingScreen.this);
                            tableDialog.setMessage(cause);
                            tableDialog.showDialog();
                        }
                    }
                    // default message handling and forwarding to unity
                    else {
                        // Any event code not matched above goes to Unity, and it is dropped if no
                        // listener is set.
                        sendEventToUnity(eventCode, msg.getData().getString("data"));
                    }
                    break;

                case 4:
                    // Type 4 is also the message that onServiceConnected sends; this reply is only
                    // logged.
                    ErrorReporter.log("Reply-to-messenger has been set on IPC service");
                    break;
                case 8:
                    // ShowTermsAndCond sends type 8 as well; the reply's "tnc" string is opened in
                    // the in-app webview.
                    String url = msg.getData().getString("tnc");
                    openWebview(url);
                    break;
                case 7:
                    // CLEAR_TOP removes the activities above an existing Dashboard in the task
                    // before this screen finishes.
                    Intent intent = new Intent(PlayingScreen.this, Dashboard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    // ServiceConnection
    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            ErrorReporter.log("***** onServiceConnected GOT CALLED IN ACTIVITY ****");
            // From here on sendMessageToService can deliver; before this, messages are logged and
            // dropped.
            serviceMessenger = new Messenger(service);

            // sending some required data (gameServerUrl, ngIdx & ingIpx)
            Bundle bundle = new Bundle();
            bundle.putString("gameplay_url", getIntent().getStringExtra("gameServerUrl"));
            // ngIdx defaults to -1 when the extra is absent.
            bundle.putInt("ngIdx", getIntent().getIntExtra("ngIdx", -1));
            bundle.putString("ingIpx", getIntent().getStringExtra("ingIpx"));
            // This is the first send on a new connection, so it also creates replyMessenger, and
            // the service learns the reply address from this message.
            sendMessageToService(4, bundle);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            ErrorReporter.log("****** onServiceDisconnected GOT CALLED IN ACTIVITY ****");
            // With replyMessenger cleared, the next send creates a fresh reply handler.
            replyMessenger = null;
            serviceMessenger = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before the intent check, so even the early-return path registers this instance;
        // onDestroy clears it only if it still points here.
        instance = this;

        Intent intent = getIntent();
        // Without a launch intent there is no game to join, so the dashboard opens and setup
        // stops.
        if (intent == null) {
            openDashboard();
            return;
        }

        gameReady = false;

        userId = intent.getStringExtra("uid");
        // The long extra is cast to int, so a value outside the int range would wrap.
        clockSkew = (int) intent.getLongExtra("zupclock_skew", 0);
        turnTimer = intent.getIntExtra("turn_timer", 0);
        firebaseEnabled = intent.getBooleanExtra("is_firebase_analytics_enabled", false);
        // If the extra is absent the timestamp is now, which makes uiCreateTime close to zero.
        startTimestamp = intent.getLongExtra("gameplay_timestamp", System.currentTimeMillis());
        musicOn = intent.getBooleanExtra("is_music_on", true);
        soundOn = intent.getBooleanExtra("is_sound_on", true);
        gameStuckTimer = intent.getIntExtra("game_stuck_timer", 30);
        language = LanguageHelper.getLanguage(this, "en");

        //intent data for 1. game creation and 2. game_start data that will be sent to unity
        gameData = getIntent().getStringExtra("data");
        locale = getIntent().getStringExtra("en");

        // pending actions for unity side
        pendingActions = new PendingActions();

        // bind the IPC service
        Intent serviceIntent = new Intent(this, GameplayService.class);
        serviceIntent.putExtra("gameplay_url", intent.getStringExtra("gameServerUrl"));
        // The server URL goes out twice: here in the bind intent, and again in the type 4 bundle
        // once connected.
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        mainHandler = new Handler(Looper.getMainLooper());

        FrameLayout container = findViewById(R.id.container);
        // The factory's view is added only when non-null; removeAllViews first keeps a single host
        // view in the container.
        host = GameplayHost.GameplayHostFactory.create(this, this);
        container.removeAllViews();
        if (host.getView() != null) {
            container.addView(host.getView());
        }

        loadingLayout = findViewById(R.id.loadingLayout);
        signalIcon = findViewById(R.id.iv_signal);
        signalAnimation = findViewById(R.id.signal_animation);
        statusText = findViewById(R.id.status_text);
        loadingOverlay = findViewById(R.id.loading_overlay);
        shareButton = findViewById(R.id.share_btn);
        // The dialog is built lazily with the current shareCode; once built, later taps reuse it
        // even if shareCode has changed since.
        shareButton.setOnClickListener(view -> {
            if (shareCodeDialog == null) {
                shareCodeDialog = new ShareCodeDialog(this, shareCode, new ShareCodeListener(this));
            }
            shareCodeDialog.show();
        });

        host.start();

        // Example: if the launcher stamped startTimestamp 800 ms before this line, uiCreateTime is
        // 800.
        uiCreateTime = System.currentTimeMillis() - startTimestamp;

        ErrorReporter.log("Unity Process and Activity Creation Time: " + uiCreateTime);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    // Callback to lifecycle events.
    public void onUnitySceneLoaded(long sceneTime) {
        // Adds the Unity launch time to the time from room-ready to scene start; for example, with
        // unityLaunchTime 2200 and a scene starting 500 ms after roomReadyTime, it logs 2700.
        Logger.d("GameplayPerf", "Unity Scene start Time: " + (sceneTime - roomReadyTime + unityLaunchTime));
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // The task goes to the background rather than finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Quitting the Unity player ends this whole process, not just the activity.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // setIntent makes later getIntent calls, such as the one in onServiceConnected and the
        // isJoinRoom check, read the new extras.
        setIntent(newIntent);
        if (serviceBound) {
            // If the service is already bound it gets message 16; otherwise binding again makes
            // onServiceConnected resend type 4 with the new intent's server details.
            sendMessage(16);
        } else {
            Intent serviceIntent = new Intent(this, GameplayService.class);
            serviceIntent.putExtra("gameplay_url", newIntent.getStringExtra("gameServerUrl"));
            bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        ErrorReporter.log(" PlayingScreen onStop: isFinishing: " + isFinishing());
        // Backgrounding without finishing, or finishing before the game is ready, sends nothing.
        if (gameReady && keepOnStop && isFinishing()) {
            sendMessage(14);
        }
        super.onStop();
        host.stop();
    }

    @Override
    public void onDestroy() {

        if (mainHandler != null) {
            // Removes pending retry and timeout callbacks posted through this handler so they do
            // not run after destruction.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        try {
            // unbindService throws if the service is not bound; that case is caught and reported
            // here.
            unbindService(mConnection);
            pendingActions.clear();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        host.destroy();
        super.onDestroy();
        // A newer PlayingScreen may already have replaced the static reference, so it is cleared
        // only if it is still this one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Resume Unity
    @Override
    public void onResume() {
        super.onResume();
        host.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        host.onConfigurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        host.onWindowFocusChanged(hasFocus);
    }

    // Multiple key events go straight to the host.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Until onRoomReady, key events go neither to the host nor to the default dispatch, so
        // back presses have no effect.
        if (!gameReady) return false;
        // ACTION_MULTIPLE goes straight to the host; other actions pass through super, which calls
        // onKeyDown and onKeyUp below, and those hand them to the host.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return host.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass key events straight to the host once the game is ready
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!gameReady) return false;
        return host.onKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!gameReady) return false;
         return host.onKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike key events, touch and generic motion reach the host even before the game is
        // ready.
        return host.onMotionEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return host.onMotionEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        host.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Of the trim levels, only running-critical is treated as low memory for the host.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            host.onLowMemory();
        }
    }

    /**
     * Called by Unity once the room is ready. Example: if startTimestamp is 3000 ms ago and
     * uiCreateTime is 800, the total is 3000 and unityLaunchTime is 2200.
     */
    public void onRoomReady() {
        ErrorReporter.log("onRoomReady called: ");
        long totalLaunchTime = System.currentTimeMillis() - startTimestamp;
        unityLaunchTime = totalLaunchTime - uiCreateTime;
        gameReady = true;

        // record time for scene start
        roomReadyTime = System.currentTimeMillis();

        Logger.d("GameplayPerf", "Unity Launch Time: " + unityLaunchTime);
        Logger.d("GameplayPerf", "Total Launch Time: " + totalLaunchTime);

        ErrorReporter.log("Unity Launch Time: " + unityLaunchTime);
        ErrorReporter.log("Total Launch Time: " + totalLaunchTime);

        if (!roomReady) {
            roomReady = true;
        }

        // Message 10 tells the service that the game is ready, before the start event is sent.
        sendMessage(10);

        try {
            // With game data the start event carries it; with only an event name it carries "{}";
            // with neither, the dashboard opens.
            if (gameData != null) {
                sendGameStartEvent(locale, gameData);
            } else if (locale != null) {
                // no game data: send the event with an empty JSON object
                sendGameStartEvent(locale, new JSONObject().toString());
            } else {
                // neither game data nor event name: go back to the dashboard
                openDashboard();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        // run the actions queued for the Unity side
        if (gameplayListener != null) {
            runOnUiThread(() -> {
                ErrorReporter.log("onRoomReady queue called");
                pendingActions.runPending();
            });
        }

        // hide loading layer after the game is ready
        runOnUiThread(() -> loadingOverlay.setVisibility(View.GONE));

        // The timings go out through the service as message 15 under the event name
        // UNITY_PERF_EVENT.
        reportLaunchTime(unityLaunchTime, totalLaunchTime);
    }

    /**
     * Sends message type 9; sendClientEvent below uses the same bundle shape under type 5.
     */
    public final void sendGameStartEvent(String event, String eventData) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putString("event_data", eventData);
        sendMessageToService(9, bundle);
    }

    public final void openWebview(String url) {
        // open the url in the in-app webview
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("webviewUrl", url);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.report(e);
        }
    }

    public void ShowTermsAndCond() {
        sendMessageToService(8, new Bundle());
    }

    public final void sendClientEvent(String event, String eventData) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putString("event_data", eventData);
        sendMessageToService(5, bundle);
    }

    public long roomReadyTime = 0;
    public long unityLaunchTime = 0;

    /**
     * The parameters shadow the fields of the same name, so the values passed in are reported, not
     * the fields.
     */
    public final void reportLaunchTime(long unityLaunchTime, long totalLaunchTime) {
        JSONObject e = new JSONObject();
        try {
            e.put("UNITY_LAUNCH_TIME", unityLaunchTime);
            e.put("TOTAL_LAUNCH_TIME", totalLaunchTime);
            logAnalyticsEventToClevertap("UNITY_PERF_EVENT", e.toString());
        } catch (JSONException ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * showConnectingDialog calls this with its show flag before deciding whether to show or
     * dismiss the dialog.
     */
    public static void notifyConnectionRetry(boolean isRetrying) {
        if (gameplayListener != null) {
            gameplayListener.ConnectionRetry(isRetrying);
        }
    }

    // forwards a socket event to unity
    public static void sendEventToUnity(int eventCode, String data) {
        // For event 1006 it logs whether a listener exists before forwarding.
        if (eventCode == 1006) {
            AppLogger.log("LUDO_LOGS Unity Kiran", "Gti sending to unity " + (gameplayListener != null));
        }
        if (gameplayListener != null) {
            gameplayListener.javaToUnityGamePlaySocketEvent(eventCode, data);
        }
    }

    // Unity Callbacks to log events

    // for showing the profile dialog
    public void showProfileDialog(String uid) {
        // The loader text appears first, then the uid goes to the service as message 11.
        showLoadingText(getResources().getString(R.string.opening_profile_dialog));
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        sendMessageToService(11, bundle);
    }

    public void logAnalyticsEventToClevertap(String eventName, String eventData) {
        Bundle bundle = new Bundle();
        bundle.putString("event", eventName);
        bundle.putString("event_data", eventData);
        sendMessageToService(15, bundle);
    }

    /**
     * The arguments are logged in every case; only when analytics is enabled is the Firebase event
     * logged, named by eventName, with the stored userId added.
     */
    public void logAnalyticsEventToFirebase(String tableId, String eventName, String clientState, String serverState, int scorePlayer1, int scorePlayer2) {
        ErrorReporter.log("tableId: " + tableId + " ,eventName: " + eventName + " ,clientState: " + clientState
                + " ,serverState: " + serverState + " scorePlayer1: " + scorePlayer1 + " scorePlayer2: " + scorePlayer2);
        if (!firebaseEnabled) return;
        Bundle bundle = new Bundle();
        bundle.putString("tableId", tableId);
        bundle.putString("uid", userId);
        bundle.putString("clientState", clientState);
        bundle.putString("serverState", serverState);
        bundle.putInt("scorePlayer1", scorePlayer1);
        bundle.putInt("scorePlayer2", scorePlayer2);
        analytics.logEvent(eventName, bundle);
    }

    public void logNonFatalToFirebase(String error) {
        ErrorReporter.report(new Exception(error));
    }

    /**
     * Sends client event GTI with the payload {"tbid": tableId}.
     */
    public void sendGTIToServer(String tableId) {
        ErrorReporter.log("Unity callback has been set");
        JSONObject json = new JSONObject();
        try {
            json.put("tbid", tableId);
            sendClientEvent("GTI", json.toString());
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends client event LT; for example, table "t1" and seat 2 give
     * {"tbid":"t1","uid":userId,"si":2}.
     */
    public void sendLeaveTableEventToServer(String tableId, int seatIndex) {
        ErrorReporter.log("Unity callback has been set");
        JSONObject json = new JSONObject();
        try {
            json.put("tbid", tableId);
            json.put("uid", userId);
            json.put("si", seatIndex);
            sendClientEvent("LT", json.toString());
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends client event MUK; for example, (3, 7) gives {"dragSq":3,"swappedSq":7}.
     */
    public void sendUserMovedEventToServer(int dragSquare, int swappedSquare) {
        ErrorReporter.log("Unity callback has been set");
        JSONObject json = new JSONObject();
        try {
            json.put("dragSq", dragSquare);
            json.put("swappedSq", swappedSquare);
            sendClientEvent("MUK", json.toString());
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The local flag changes at once, and the value to save goes to the service as message 12 on
     * the UI thread; sound uses message 13.
     */
    public void updateMusicPref(boolean isOn) {
        musicOn = isOn;
        Bundle bundle = new Bundle();
        bundle.putBoolean("value_to_save", isOn);
        runOnUiThread(() -> sendMessageToService(12, bundle));
    }

    public void updateSoundPref(boolean isOn) {
        soundOn = isOn;
        Bundle bundle = new Bundle();
        bundle.putBoolean("value_to_save", isOn);
        runOnUiThread(() -> sendMessageToService(13, bundle));
    }

    /**
     * Unity reports whether it consumed the back press; if not, the activity finishes on the UI
     * thread.
     */
    public void onUnityHandleBackPress(boolean isHandled) {
        ErrorReporter.log("onUnityHandleBackPress called. isHandled: " + isHandled);
        if (!isHandled) {
            runOnUiThread(this::finish);
        }
    }

    // method sends message to IPC service without any payload
    public final void sendMessage(int messageType) {
        // With a null bundle the message carries no data, only its type and replyTo.
        sendMessageToService(messageType, null);
    }

    // This method sends message to the IPC service
    public final void sendMessageToService(int messageType, Bundle bundle) {
        // replyTo is set on every message, so the service can always answer through
        // ServiceMessageHandler.
        Message msg = Message.obtain(null, messageType);

        if (replyMessenger == null) {
            replyMessenger = new Messenger(new ServiceMessageHandler(Looper.getMainLooper()));
        }

        msg.replyTo = replyMessenger;
        if (bundle != null) {
            msg.setData(bundle);
        }

        // When no service is connected the message is logged and dropped, not queued for later.
        if (serviceMessenger != null) {
            try {
                ErrorReporter.log("Sending message to Gameplay IPC Service for: " + messageType);
                serviceMessenger.send(msg);
            } catch (Throwable e) {
                // A send failure, such as a dead remote process, is printed but not rethrown, so
                // callers cannot tell it failed.
                e.printStackTrace();
            }
        } else {
            ErrorReporter.log("Message not sent. IPC service is no longer bounded.");
        }
    }

    /**
     * Runnables held until Unity is ready; runPending runs them in insertion order and then
     * empties the list, while clear drops them without running.
     */
    public class PendingActions {
        public List<Runnable> actions = new ArrayList<>();

        public void clear() {
            actions.clear();
        }

        public void runPending() {
            // Without a listener nothing runs and the list is kept.
            if (gameplayListener == null) return;

            for (Runnable r : actions) {
                r.run();
            }
            actions.clear();
        }
    }

    /**
     * The listener must be non-null, since it is used at once; it replaces any previous one and is
     * immediately given the gameplay parameters.
     */
    public void setUnityCallback(GameplayUnityListener listener) {
        ErrorReporter.log("Unity callback has been set");
        gameplayListener = listener;
        gameplayListener.setGamePlayParams(userId, clockSkew, turnTimer, language, musicOn, soundOn, AppLogger.enabled, gameStuckTimer);
    }

    public final void scheduleConnectingTimeout() {
        // After 10 seconds, if the reconnect is still pending and the dialog is still showing, the
        // dialog switches to its timeout state.
        mainHandler.postDelayed(() -> {
            if (waitingForOpponent && ConfigUtils.isContextValid(this)) {
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.showTimeout();
                }
            }
        }, 10_000);
    }

    public final void openDashboard() {
        startActivity(new Intent(this, Dashboard.class));
        finish();
    }

    /**
     * 0 shows a red slow-connection banner, 1 a yellow weak-signal banner, and 2 a green animated
     * one; any other value changes nothing.
     */
    public final void updateSignalStatus(int connectedStatus) {
        try {
            runOnUiThread(() -> {
                switch (connectedStatus) {
                    case 0:
                        loadingLayout.setVisibility(View.VISIBLE);
                        signalIcon.setVisibility(View.VISIBLE);
                        signalAnimation.setVisibility(View.GONE);
                        signalIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_loading_myself));
                        statusText.setText(getResources().getString(R.string.your_connection_is_slow));
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        break;
                    case 1:
                        loadingLayout.setVisibility(View.VISIBLE);
                        signalIcon.setVisibility(View.VISIBLE);
                        signalAnimation.setVisibility(View.GONE);
                        signalIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_signal_weak));
                        statusText.setText(getResources().getString(R.string.your_signal_is_weak));
                        statusText.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case 2:
                        // A good signal only updates a banner that is already visible, so with no
                        // earlier slow or weak state nothing appears.
                        if (loadingLayout.getVisibility() != View.VISIBLE) {
                            break;
                        }
                        signalIcon.setVisibility(View.GONE);
                        statusText.setText(getResources().getString(R.string.your_signal_is_good));
                        statusText.setTextColor(getResources().getColor(R.color.positive_green_color));
                        signalAnimation.setVisibility(View.VISIBLE);
                        signalAnimation.setAnimation("good_signal.json");
                        // Old listeners are removed first so that repeated good-signal updates do
                        // not stack SignalAnimationListener instances.
                        signalAnimation.removeAllAnimatorListeners();
                        signalAnimation.addAnimatorListener(new SignalAnimationListener(this));
                        signalAnimation.playAnimation();
                        break;
                }
            });
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void showConnectingDialog(boolean show) {
        try {
            // The dialog is built lazily. Its listener switches it to the retrying state 2 seconds
            // after it appears, and each timeout callback schedules another 10-second check.
            if (connectingDialog == null) {
                connectingDialog = new ConnectingDialog(this);
                connectingDialog.setListener(new ConnectingDialog.ConnectingDialogListener() {
                    @Override
                    public void onShow() {
                        mainHandler.postDelayed(() -> {
                            if (waitingForOpponent && ConfigUtils.isContextValid(PlayingScreen.this)) {
                                if (connectingDialog != null) {
                                    if (connectingDialog.isShowing()) connectingDialog.showRetrying();
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onTimeout() {
                        scheduleConnectingTimeout();
                    }
                });
                connectingDialog.setCancelable(false);
            }
            // Unity learns the retry state even when the dialog is already showing or the context
            // is invalid.
            notifyConnectionRetry(show);
            // Showing starts the 10-second timeout check and sets the banner to slow; a dialog
            // that is already visible is left alone.
            if (show && !connectingDialog.isShowing() && ConfigUtils.isContextValid(this)) {
                connectingDialog.showConnecting();
                scheduleConnectingTimeout();
                updateSignalStatus(0);
                ErrorReporter.log("Show Connecting Dialog");
            } else if (!show && ConfigUtils.isContextValid(this)) {
                updateSignalStatus(1);
                connectingDialog.dismissConnecting();
                // Nulling the dialog means the next show builds a new one with a fresh listener.
                connectingDialog = null;
                ErrorReporter.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
        } catch (WindowManager.BadTokenException e) {
            ErrorReporter.report(e);
        }
    }

    public final void showLoadingText(String text) {
        try {
            runOnUiThread(() -> {
                if (loadingIndicator == null) {
                    loadingIndicator = new LoaderDialog(this);
                }
                // Formatting with %s turns a null text into the string "null" instead of throwing.
                loadingIndicator.setMessage(String.format("%s", text));
            });
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void hideLoadingIndicator(int delayMillis) {
        try {
            // The loader is created here if none exists, then hidden after delayMillis.
            if (loadingIndicator == null) {
                loadingIndicator = new LoaderDialog(this);
            }
            loadingIndicator.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public final void showShareCodeDialog(String message) {
        try {
            // The fields are read from the nested "data" object; if it is missing, getJSONObject
            // throws, the error is reported and the button is left as it was.
            JSONObject jsonObject = new JSONObject(message);
            shareCode = jsonObject.getJSONObject("data").optString("shareCode");
            // The owner check needs ownerId equal to this user and a present, empty tst; for
            // example, {"ownerId": userId, "tst": ""} makes it true and a non-empty tst makes it
            // false.
            final boolean isOwner = jsonObject.getJSONObject("data").has("ownerId") && jsonObject.getJSONObject("data").getString("ownerId").equals(userId) && jsonObject.getJSONObject("data").has("tst")
                    && jsonObject.getJSONObject("data").getString("tst").equals("");
            if (!TextUtils.isEmpty(shareCode)) {
                // The dialog opens only the first time, and only for room joiners or the owner;
                // once the dialog exists, a later 1006 takes the else branch and hides the button.
                if (shareCodeDialog == null && ((getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false)) || isOwner)) {
                    shareButton.setVisibility(View.VISIBLE);
                    shareCodeDialog = new ShareCodeDialog(this, shareCode, new DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    shareCodeDialog.show();
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                shareButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Supplies the layout resource; the views looked up in onCreate, such as container,
     * loadingLayout and share_btn, must exist in it.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_playing_screen;
    }
}
