/*
 * Runs a gameplay screen that shows the view built by InputController and talks to Unity through
 * the static gameplayListener, while all network traffic goes through a bound GameplayService over
 * Messenger IPC. onCreate binds the service and reads the launch intent to choose a countdown
 * start or a direct game start. Once the service connects, message 4 carries the server URL and
 * game state, and IpcHandler receives the replies on the main thread. Those replies become Unity
 * parameters, dialogs, signal indicators or socket events sent on to Unity. Unity calls back into
 * the send and log methods, which wrap their data in Bundles for the service, and key input is
 * ignored until onRoomReady sets gameReady.
 */
package in.cyritro.core;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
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

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.clevertap.android.sdk.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.unity3d.player.IUnityPlayerLifecycleEvents;

import in.cyritro.core.interfaces.PlayingActivityState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.ConnectingDialog;
import unnamed.CountdownFragment;
import unnamed.GameEventListener;
import unnamed.GameStatus;
import unnamed.InputController;
import unnamed.LoaderDialog;
import unnamed.Logger2;
import unnamed.MessageDialog;
import unnamed.ShareDialog2;
import unnamed.ShareDialogCallback;
import unnamed.ShareDialogListener;
import unnamed.SignalAnimationListener;
import unnamed.TncDialog;
import unnamed.de;

@Instrumented
public class PlayingScreen extends BaseActivityCompat implements IUnityPlayerLifecycleEvents, GameEventListener {
    /**
     * Holds work for after Unity registers; onRoomReady drains it and onDestroy clears it.
     */
    public PendingTasks pendingTasks;
    public InputController inputController;
    /**
     * Static, so one Unity callback is shared by every PlayingScreen instance; every null check
     * below turns Unity calls into no-ops until setUnityCallback runs.
     */
    public static GameplayUnityListener gameplayListener;

    public FirebaseAnalytics firebaseAnalytics;

    public String uid;
    /**
     * Skew from the last timestamp-skew-changed broadcast; it is folded into zupclockSkew only
     * once skewSyncEnabled is true.
     */
    public int skew;
    /**
     * Clock skew handed to Unity, read as a long from the service or the intent and narrowed to
     * int.
     */
    public int zupclockSkew;
    public String language;

    /**
     * Defaults to 30 when the start data lacks it, and is passed to Unity unchanged.
     */
    public int gameStuckTimer;


    public int turnTimer;
    public de fragmentTransaction;
    public LoaderDialog progressDialog;

    public ShareDialog2 roomDialog;
    public Handler uiHandler;
    /**
     * Cleared by event 1006, after which onStop no longer sends the leave message 14 when the
     * screen finishes.
     */
    public boolean leaveEventEnabled = true;
    public boolean roomReadyFired = false;

    /**
     * Together with eventData, holds the start event that onRoomReady replays to the service as
     * message 9.
     */
    public String eventName;
    public String eventData;
    /**
     * False until onRoomReady runs; gates key handling and the event-70 alert.
     */
    public boolean gameReady;

    /**
     * Set only from the start data; logAnalyticsEventToFirebase drops events while it is false.
     */
    public boolean firebaseAnalyticsEnabled = false;

    public Button shareButton;
    public TncDialog tncDialog;

    public FrameLayout loadingContainer;
    public FrameLayout fragmentContainer;
    /**
     * True between events 70 and 71; the delayed connecting-dialog callbacks act only while it is
     * still true.
     */
    public boolean alertShowing = false;
    public ConnectingDialog connectingDialog;
    /**
     * Filled from event 1006 data and reused when the share button builds a dialog.
     */
    public String shareCode = "";
    public boolean musicOn = true;
    public boolean soundOn = true;
    public LinearLayout signalLayout;
    public ImageView signalIcon;
    public LottieAnimationView signalAnimation;
    public TextView signalText;


    @Override
    public int getLayoutResource() {
        return 2131558443;
    }




    /**
     * Mirrored to the service by setGameStateInternal and by the GAME_STATE entry of message 4.
     */
    public PlayingActivityState gameState;
    /**
     * Start instant for launch timing in epoch milliseconds; it falls back to the current time
     * when the value is absent.
     */
    public long gameplayTimestamp;
    /**
     * Time from gameplayTimestamp to the end of onCreate; onRoomReady subtracts it to isolate the
     * Unity part.
     */
    public long unityLaunchDuration;

    public static Handler sharedHandler = null;
    /**
     * Built from the binder on connect and nulled on disconnect; sendMessageToService drops
     * messages while it is null.
     */
    public volatile Messenger serviceMessenger;
    /**
     * Created on the first send and reused, so every outgoing message names the same reply target.
     */
    public volatile Messenger replyMessenger;
    // set while bound to GameplayService
    public boolean serviceDisconnected = false;
    /**
     * Latched true by the first skew broadcast and never reset here.
     */
    public boolean skewSyncEnabled = false;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on the main thread once the bind from onCreate or onNewIntent completes. It sends
        // message 4 with the server URL, the ngIdx extra (default -1), the ingIpx extra and the
        // current gameState. The message 21 sent from onCreate went out before serviceMessenger
        // existed and was dropped, so the state reaches the service only through this bundle. It
        // then attaches the countdown fragment when the screen is in countdown mode.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceDisconnected = true;
            Logger2.log("***** onServiceConnected GOT CALLED IN ACTIVITY ****");
            serviceMessenger = new Messenger(iBinder);

            Bundle bundle = new Bundle();
            bundle.putString("gameplay_url", getIntent().getStringExtra("gameServerUrl"));
            bundle.putInt("ngIdx", getIntent().getIntExtra("ngIdx", -1));
            bundle.putString("ingIpx", getIntent().getStringExtra("ingIpx"));
            bundle.putSerializable("GAME_STATE", gameState);
            sendMessageToService(4, bundle);
            showCountdownFragment();
        }

        // Clears both messengers, so the next send builds a new reply messenger.
        // serviceDisconnected false makes onNewIntent bind again rather than send message 16.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceDisconnected = false;
            Logger2.log("****** onServiceDisconnected GOT CALLED IN ACTIVITY ****");
            replyMessenger = null;
            serviceMessenger = null;
        }
    };
    public CountdownFragment countdownFragment;
    public long unityReadyTime = 0;
    public long unityLaunchTime = 0;

    /**
     * Built on the main looper in sendMessageToService, so its view changes and runOnUiThread
     * calls take effect on the UI thread at once; it branches on msg.what.
     */
    public class IpcHandler extends Handler {
        public IpcHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger2.log("Received message from IPC service for: " + msg.what);
            switch (msg.what) {
                // Reply to message 4; only logged.
                case 4: {
                    Logger2.log("Reply-to-messenger has been set on IPC service");
                    break;
                }
                // Game start data: hides the countdown container, switches the state to game
                // (which sends message 21) and copies the parameters into fields, with the same
                // defaults as the direct-start path in onCreate.
                case 18: {

                    runOnUiThread(() -> {
                        fragmentContainer.setVisibility(View.GONE);
                        removeCountdownFragment();
                    });

                    setGameStateInternal(PlayingActivityState.game);

                    uid = msg.getData().getString("uid");
                    zupclockSkew = (int) msg.getData().getLong("zupclock_skew", 0L);
                    if (skewSyncEnabled) {
                        // When both values are negative the one nearer zero wins, otherwise the
                        // smaller one. Example: -40 and -15 give -15; 25 and 60 give 25; -5 and 10
                        // give -5.
                        zupclockSkew = (zupclockSkew < 0 && skew < 0) ? Math.max(zupclockSkew, skew) : Math.min(zupclockSkew, skew);
                    }

                    turnTimer = msg.getData().getInt("turn_timer", 0);
                    firebaseAnalyticsEnabled = msg.getData().getBoolean("is_firebase_analytics_enabled", false);

                    gameplayTimestamp = msg.getData().getLong("gameplay_timestamp", System.currentTimeMillis());
                    language = msg.getData().getString("language");
                    musicOn = msg.getData().getBoolean("is_music_on", true);
                    soundOn = msg.getData().getBoolean("is_sound_on", true);
                    gameStuckTimer = msg.getData().getInt("game_stuck_timer", 30);

                    eventData = msg.getData().getString("data");
                    eventName = msg.getData().getString("en");

                    // If Unity has not registered yet, the fields stay stored and setUnityCallback
                    // pushes them later.
                    if (gameplayListener != null) {
                        gameplayListener.setGamePlayParams(uid, zupclockSkew, turnTimer, language, musicOn, soundOn, AppLogger.debugEnabled, gameStuckTimer);
                        onRoomReady();
                    }

                    break;
                }
                // Returns to Dashboard; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above
                // an existing Dashboard in the task.
                case 7: {
                    Intent dashboard = new Intent(PlayingScreen.this, Dashboard.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();
                    break;
                }
                // Opens the link from the "tnc" entry in WebviewActivity.
                case 8: {
                    String link = msg.getData().getString("tnc");
                    openWebView(link);
                    break;
                }
                // Gameplay event: the int under "key" picks a branch, and codes with no branch of
                // their own go to Unity in the final else.
                case 5: {
                    int eventCode = msg.getData().getInt("key");
                    Logger2.log("GamePlay Event Code = " + eventCode);
                    // The countdown fragment receives every event until removeCountdownFragment
                    // nulls the reference.
                    if (countdownFragment != null) {
                        countdownFragment.handleEvent(msg);

                    }
                    // Any event other than the alert pair 70/71 closes a showing connecting
                    // dialog.
                    if (eventCode != 70 && eventCode != 71) {
                        if (connectingDialog != null && connectingDialog.isShowing()) {
                            showConnectingDialog(false);
                        }
                    }
                    // 1006 is not in the else-if chain below, so after this it still reaches
                    // forwardToUnity in the final else.
                    if (eventCode == 1006) {
                        AppLogger.log("LUDO_LOGS Unity Alex", "Gti received on playing screen ");
                        leaveEventEnabled = false;
                        showShareDialog(msg.getData().getString("data"));
                        hideOverlays();

                    }


                    // Events 1012 and 1013 close the share dialog and hide the share button and
                    // overlays; they too end up in forwardToUnity.
                    if (eventCode == 1013 || eventCode == 1012) {
                        if (roomDialog != null && roomDialog.isShowing()) {
                            roomDialog.dismiss();
                        }
                        shareButton.setVisibility(View.GONE);
                        hideOverlays();
                    }

                    // Alerts are handled only once the game is ready. alertShowing is set before
                    // the JSON is parsed, so it stays true even when parsing throws.
                    if (eventCode == 70) {
                        try {
                            if (gameReady) {
                                alertShowing = true;
                                JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                                String message = jsonObject.optString("message");

                                // Only the two messages matching these string resources also raise
                                // the connecting dialog; any other text goes only to the loader
                                // dialog.
                                if (message.equals(getResources().getString(2131886745)) ||
                                        message.equals(getResources().getString(2131886746))) {
                                    showConnectingDialog(true);
                                }

                                showMessage(message);
                            }

                        } catch (JSONException e) {
                            Logger2.logException(e);
                        }
                    } else if (eventCode == 71) {
                        // Alert end: clearing the flag makes the pending dialog timers do nothing,
                        // then progress resets and the connecting dialog closes.
                        alertShowing = false;
                        showProgress(0);

                        if (connectingDialog != null && connectingDialog.isShowing())
                            showConnectingDialog(false);

                    } else if (eventCode == 2770) {
                        // Maps the status to updateSignalState's 2 for good and 1 for weak; any
                        // other value, unknown ones included, gives 0.
                        try {
                            JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                            int signalStatus = jsonObject.getInt("status");
                            if (signalStatus == GameStatus.SIGNAL_GOOD) {
                                updateSignalState(2);
                            } else if (signalStatus == GameStatus.SIGNAL_WEAK) {
                                updateSignalState(1);
                            } else {
                                updateSignalState(0);
                            }


                        } catch (JSONException e) {
                            Logger2.logException(e);
                        }
                    } else if (eventCode == 1020) {
                        // Shows a message, then schedules Activity_Winner with the raw data
                        // through postDelayed with 1000; the activity starts only if this screen
                        // is still valid when that runs.
                        showMessage(getString(2131886422));
                        Intent intent = new Intent(PlayingScreen.this, Activity_Winner.class);
                        intent.putExtra("data", msg.getData().getString("data"));
                        intent.putExtra("isOnline", true);
                        intent.putExtra("isLudoMode", true);
                        postDelayed(() -> {
                            if (AppUtils.isActivityValid(PlayingScreen.this)) {
                                startActivity(intent);
                                finishCountdown();
                            }

                        }, 1000);
                    } else if (eventCode == 2804) {
                        String errorMessage = getString(2131886747);
                        new MessageDialog(PlayingScreen.this, errorMessage);
                    } else if (eventCode == 2803) {
                        String message = msg.getData().getString("data");
                        Toast.makeText(PlayingScreen.this, message, Toast.LENGTH_LONG).show();
                    } else if (eventCode == 147852) {
                        finishCountdown();
                    } else if (eventCode == 1004) {
                        String data = msg.getData().getString("data");
                        showProgress(0);
                        if (tncDialog == null || !tncDialog.isShowing()) {
                            tncDialog = new TncDialog(PlayingScreen.this);
                            tncDialog.setMessage(data);
                            tncDialog.showDialog();
                        }

                    } else {
                        // Unhandled codes, 1006, 1012 and 1013 included, go to Unity with their
                        // raw data string.
                        forwardToUnity(eventCode, msg.getData().getString("data"));
                    }

                    break;
                }
                // With "finish" true only the countdown UI is torn down; otherwise the user goes
                // to ActivityTournamentLobby with the refund dialog and the service's message, and
                // the countdown ends.
                case 20: {
                    if (msg.getData().getBoolean("finish")) {
                        runOnUiThread(() -> {
                            fragmentContainer.setVisibility(View.GONE);
                            removeCountdownFragment();
                        });
                    } else {
                        Logger2.log("Starting ActivityTournamentLobby 02");
                        Intent activityTournamentLobby = new Intent(PlayingScreen.this, ActivityTournamentLobby.class);
                        activityTournamentLobby.putExtra("showRefundDialog", true);
                        activityTournamentLobby.putExtra("msg", msg.getData().getString("msg"));
                        startActivity(activityTournamentLobby);
                        finishCountdown();
                    }
                    break;
                }

            }
        }
    }

    /**
     * GameEventListener entry point; it shares sendMessageToService, so an unbound service drops
     * these messages too.
     */
    @Override
    public void sendToService(int msgToSend, Bundle dataToSend) {
        sendMessageToService(msgToSend, dataToSend);
    }

    /**
     * Static, so it can be called without an instance; the event is dropped without notice while
     * Unity has not registered.
     */
    public static void forwardToUnity(int eventCode, String eventData) {
        if (eventCode == 1006) {
            AppLogger.log("LUDO_LOGS Unity Alex", "Gti sending to unity " + (gameplayListener != null));
        }
        if (gameplayListener != null) {
            gameplayListener.javaToUnityGamePlaySocketEvent(eventCode, eventData);
        }
    }

    /**
     * Every message gets replyTo so the service can answer through IpcHandler. While
     * serviceMessenger is null (before connect or after disconnect) the message is logged and
     * lost, not queued, and send failures are only printed.
     */
    public final void sendMessageToService(int messageId, Bundle bundle) {
        Message msg = Message.obtain(null, messageId);
        // IpcHandler is tied to the main looper, whichever thread sends.
        replyMessenger = (replyMessenger != null) ? replyMessenger : new Messenger(new IpcHandler(Looper.getMainLooper()));
        msg.replyTo = replyMessenger;
        if (bundle != null) msg.setData(bundle);

        if (serviceMessenger != null) {
            try {
                Logger2.log("Sending message to Gameplay IPC Service for: " + messageId);
                serviceMessenger.send(msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else
            Logger2.log("Message not sent. IPC service is no longer bounded.");
    }

    /**
     * Detaches the fragment's listener and drops the reference; the callers in IpcHandler hide
     * fragmentContainer next to it.
     */
    public final void removeCountdownFragment() {
        if (countdownFragment != null) {
            countdownFragment.setListener(null);
            countdownFragment = null;
        }
    }


    /**
     * Relays a Unity event and its data to the service as message 19.
     */
    @Override
    public void onUnityEvent(String event, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putString("event_data", data);
        sendMessageToService(19, bundle);
    }

    /**
     * Hides the loading and fragment containers on the UI thread, skipping any that are already
     * gone.
     */
    public final void hideOverlays() {
        runOnUiThread(() -> {
            if (loadingContainer.getVisibility() != View.GONE) {
                loadingContainer.setVisibility(View.GONE);

            }

            if (fragmentContainer.getVisibility() != View.GONE) {
                fragmentContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Acts only in countdown state, which onCreate sets in the same branch that creates
     * countdownFragment.
     */
    public final void showCountdownFragment() {
        if (gameState == PlayingActivityState.countdown) {
            runOnUiThread(() -> {
                fragmentTransaction = getSupportFragmentManager().m();
                fragmentTransaction.r(fragmentContainer.getId(), countdownFragment, "Countdown");
                fragmentTransaction.j();
            });
        }
    }

    /**
     * Builds the room share dialog at most once per screen. created is true only when ownerId
     * equals this uid and tst is present and empty. Example: data
     * {"shareCode":"AB12","ownerId":uid,"tst":""} shows the dialog; with a non-empty tst it shows
     * only if the intent had isJoinRoom true. A missing "data" object throws JSONException, which
     * is logged.
     */
    public final void showShareDialog(String eventData) {

        try {
            JSONObject jsonObject = new JSONObject(eventData);
            shareCode = jsonObject.getJSONObject("data").optString("shareCode");
            boolean created = jsonObject.getJSONObject("data").has("ownerId") && jsonObject.getJSONObject("data").getString("ownerId").equals(uid) &&
                    jsonObject.getJSONObject("data").has("tst") && jsonObject.getJSONObject("data").getString("tst").equals("");

            // Whenever these conditions fail, including when a dialog already exists, the share
            // button is hidden.
            if (!TextUtils.isEmpty(shareCode) && roomDialog == null && ((getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false)) || created)) {
                shareButton.setVisibility(View.VISIBLE);
                roomDialog = new ShareDialog2(PlayingScreen.this, shareCode, new ShareDialogListener() {
                    @Override
                    public void onShare() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                roomDialog.show();
            } else {
                shareButton.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            Logger2.logException(e);
        }

    }


    /**
     * If no activity can handle the intent, the ActivityNotFoundException is logged instead of
     * crashing.
     */
    public final void openWebView(String link) {
        Intent i = new Intent(PlayingScreen.this, WebviewActivity.class);
        i.putExtra("webviewUrl", link);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Updates the local state first, then sends message 21; before the bind completes that message
     * is dropped.
     */
    public final void setGameStateInternal(PlayingActivityState state) {
        this.gameState = state;
        Bundle bundle = new Bundle();
        bundle.putSerializable("GAME_STATE", gameState);
        sendMessageToService(21, bundle);
    }

    /**
     * Message 5 carries named events; the GTI, LT and MUK senders below go through it.
     */
    public final void sendAnalyticsEventToServer(String eventName, String eventData) {
        Bundle bundle = new Bundle();
        bundle.putString("event", eventName);
        bundle.putString("event_data", eventData);
        sendMessageToService(5, bundle);
    }

    /**
     * Message 8 with an empty bundle.
     */
    public void ShowTermsAndCond() {
        sendMessageToService(8, new Bundle());
    }

    /**
     * Message 9; onRoomReady replays the start event through it.
     */
    public final void sendEventToServer(String eventName, String eventData) {
        Bundle bundle = new Bundle();
        bundle.putString("event", eventName);
        bundle.putString("event_data", eventData);
        sendMessageToService(9, bundle);
    }

    /**
     * Packs both durations into one JSON string and sends it as UNITY_PERF_EVENT with message 15.
     */
    public final void logLaunchTimes(long unityLaunchTime, long totalLaunchTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UNITY_LAUNCH_TIME", unityLaunchTime);
            jsonObject.put("TOTAL_LAUNCH_TIME", totalLaunchTime);

            logAnalyticsEventToClevertap("UNITY_PERF_EVENT", jsonObject.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }


    }

    /**
     * Sends a bare message id with no data bundle.
     */
    public final void sendEmptyEvent(int eventId) {
        sendMessageToService(eventId, null);
    }

    /**
     * Creates the loader dialog on first use, on the UI thread, and sets its text; the %s format
     * leaves the text unchanged, or gives "null" for null.
     */
    public final void showMessage(final String msg) {
        try {
            runOnUiThread(() -> {
                if (progressDialog == null) {
                    progressDialog = new LoaderDialog(PlayingScreen.this);
                }

                progressDialog.setMessage(String.format(("%s"), msg));
            });
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Tells Unity whether a reconnect is underway; showConnectingDialog calls it with its show
     * flag every time.
     */
    public static void notifyConnectionRetry(boolean isRetry) {
        if (gameplayListener != null) {
            gameplayListener.ConnectionRetry(isRetry);
        }

    }

    /**
     * Runs on the calling thread, unlike showMessage; the callers here run on the main thread
     * through IpcHandler.
     */
    public void showProgress(final int progress) {
        try {
            if (progressDialog == null) {
                progressDialog = new LoaderDialog(PlayingScreen.this);
            }
            progressDialog.setProgress(progress);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Creates the dialog once, with its listener and with cancelling turned off. show=true opens
     * it only if it isn't already showing, starts the 10-second check and marks the signal low.
     * show=false marks the signal weak, dismisses the dialog and drops it so the next call builds
     * a fresh one. Both branches require a valid activity, and the window errors a finishing
     * activity can raise are logged.
     */
    public void showConnectingDialog(boolean show) {
        try {
            if (connectingDialog == null) {
                connectingDialog = new ConnectingDialog(PlayingScreen.this);
                connectingDialog.setListener(new ConnectingDialog.Listener() {
                    @Override
                    public void onShown() {
                        // Two seconds after the dialog reports it is shown, hides it if the alert
                        // is still active.
                        uiHandler.postDelayed(() -> {
                            if (alertShowing && AppUtils.isActivityValid(PlayingScreen.this)) {
                                if (connectingDialog != null && connectingDialog.isShowing()) {
                                    connectingDialog.hideDialog();
                                }

                            }

                        }, 2000);
                    }

                    @Override
                    public void onTimeout() {
                        // Each timeout schedules another 10-second check, so the cycle repeats
                        // while alertShowing stays true.
                        scheduleDialogDismiss();
                    }
                });
                connectingDialog.setCancelable(false);
            }
            notifyConnectionRetry(show);
            if (show && !connectingDialog.isShowing() && AppUtils.isActivityValid(PlayingScreen.this)) {
                connectingDialog.showDialog();
                scheduleDialogDismiss();
                updateSignalState(0);
                Logger2.log("Show Connecting Dialog");
            } else if (!show && AppUtils.isActivityValid(PlayingScreen.this)) {
                updateSignalState(1);
                connectingDialog.dismissDialog();
                connectingDialog = null;
                Logger2.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException e) {
            Logger2.logException(e);
        } catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        }

    }

    /**
     * After 10000 ms, calls dismissOnTimeout only if the alert is still on and the dialog is
     * showing; otherwise nothing happens.
     */
    public final void scheduleDialogDismiss() {
        uiHandler.postDelayed(() -> {
            if (alertShowing && AppUtils.isActivityValid(PlayingScreen.this)) {
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.dismissOnTimeout();
                }
            }

        }, 10000);
    }

    /**
     * Unlike IPC message 7, sets no CLEAR_TOP flag; used when the intent or the start event is
     * missing.
     */
    public final void openDashboard() {
        Intent dashboard = new Intent(PlayingScreen.this, Dashboard.class);
        startActivity(dashboard);
        finish();
    }

    /**
     * Updates the signal strip on the UI thread: 0 and 1 show a static icon and text, 2 swaps the
     * icon for the Lottie animation.
     */
    public final void updateSignalState(int signalState) {
        try {
            runOnUiThread(() -> {
                switch (signalState) {
                    case 0: //Low Signal
                        signalLayout.setVisibility(View.VISIBLE);
                        signalIcon.setVisibility(View.VISIBLE);
                        signalAnimation.setVisibility(View.GONE);
                        signalIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231386));
                        signalText.setText(getResources().getString(2131886644));
                        signalText.setTextColor(getResources().getColor(2131099692));
                        break;
                    case 1: //Weak Signal
                        signalLayout.setVisibility(View.VISIBLE);
                        signalIcon.setVisibility(View.VISIBLE);
                        signalAnimation.setVisibility(View.GONE);
                        signalIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231235));
                        signalText.setText(getResources().getString(2131886972));
                        signalText.setTextColor(getResources().getColor(2131100011));
                        break;
                    case 2: //Good Signal
                        // A good signal only updates a strip that is already visible and never
                        // shows it, so it appears only after a low or weak state.
                        if (signalLayout.getVisibility() != View.VISIBLE)
                            break;
                        signalIcon.setVisibility(View.GONE);
                        signalText.setText(getResources().getString(2131886446));
                        signalText.setTextColor(getResources().getColor(2131099878));
                        signalAnimation.setVisibility(View.VISIBLE);
                        signalAnimation.setAnimation("good_signal.json");
                        // Earlier listeners are removed before a new one is added on each good-signal update.
                        signalAnimation.removeAllAnimatorListeners();
                        signalAnimation.addAnimatorListener(new SignalAnimationListener(this));
                        signalAnimation.playAnimation();
                        break;
                }
            });

        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Until gameReady every key event is reported unhandled and the default handling is skipped.
     * ACTION_MULTIPLE goes straight to the input controller; other actions go through super, which
     * leads to onKeyDown and onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!gameReady) return false;
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return inputController.handleKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }




    /**
     * Sends the event to the service as message 15.
     */
    public void logAnalyticsEventToClevertap(String eventName, String eventData) {

        Bundle bundle = new Bundle();
        bundle.putString("event", eventName);
        bundle.putString("event_data", eventData);

        sendMessageToService(15, bundle);
    }

    /**
     * Logs every call locally, but sends to Firebase only when the flag from the start data is
     * set, adding this screen's uid.
     */
    public void logAnalyticsEventToFirebase(String tableId, String eventName, String clientState, String serverState, int scorePlayer1, int scorePlayer2) {
        Logger2.log("tableId: " + tableId + " ," + "eventName: " + eventName + " ," + "clientState: " +
                clientState + " ," + "serverState: " + serverState +
                " scorePlayer1: " + scorePlayer1 + " scorePlayer2: " + scorePlayer2);
        if (!firebaseAnalyticsEnabled) return;

        Bundle bundle = new Bundle();
        bundle.putString("tableId", tableId);
        bundle.putString("uid", uid);
        bundle.putString("clientState", clientState);
        bundle.putString("serverState", serverState);
        bundle.putInt("scorePlayer1", scorePlayer1);
        bundle.putInt("scorePlayer2", scorePlayer2);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Wraps the text in an Exception so it goes through the same Logger2.logException path as
     * caught errors.
     */
    public void logNonFatalToFirebase(String msg) {
        Exception ex = new Exception(msg);
        Logger2.logException(ex);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        inputController.onConfigurationChanged(newConfig);
    }


    /**
     * Without an intent there is nothing to start, so the user is sent to Dashboard. Otherwise it
     * binds GameplayService, whose connection arrives later on the main thread, and puts the input
     * controller's view into frame_layout. It then wires the views and share button and reads the
     * start mode: START means countdown state and a fragment given the intent's extras; without
     * it, the game parameters come straight from the intent. Last, it records launch time so far
     * and registers for skew broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            openDashboard();
            return;
        }
        gameReady = false;
        pendingTasks = new PendingTasks();
        Intent serviceIntent = new Intent(this, GameplayService.class);
        serviceIntent.putExtra("gameplay_url", intent.getStringExtra("gameServerUrl"));
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        uiHandler = new Handler(Looper.getMainLooper());

        FrameLayout frameLayout = findViewById(R.id.frame_layout);

        // The frame is emptied, then filled with the controller's view only when it has one.
        inputController = InputController.Builder.build(PlayingScreen.this, this);
        frameLayout.removeAllViews();
        if (inputController.getView() != null) {
            frameLayout.addView(inputController.getView());
        }
        signalLayout = findViewById(R.id.signalLayout);
        signalIcon = findViewById(R.id.img_status);
        signalAnimation = findViewById(R.id.signalAnimation);
        signalText = findViewById(R.id.lbl_signal);

        loadingContainer = findViewById(R.id.ll_progress);
        fragmentContainer = findViewById(R.id.fragmentContainer);

        shareButton = findViewById(R.id.sbtn_share);
        shareButton.setOnClickListener(v -> {
            if (roomDialog == null) {
                roomDialog = new ShareDialog2(PlayingScreen.this, shareCode, new ShareDialogCallback(PlayingScreen.this));
            }
            roomDialog.show();
        });
        inputController.setup();

        Logger2.log("Unity Process and Activity Creation Time: " + unityLaunchDuration);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        if (intent.hasExtra("START")) {
            setGameStateInternal(PlayingActivityState.countdown);

            countdownFragment = new CountdownFragment();
            countdownFragment.setListener(this);
            countdownFragment.setArguments(intent.getExtras());
            Logger2.log("Launching Countdown");

        } else {
            setGameStateInternal(PlayingActivityState.game);
            uid = intent.getStringExtra("uid");
            zupclockSkew = (int) intent.getLongExtra("zupclock_skew", 0L);
            // Same rule as in IpcHandler case 18; before any skew broadcast the flag is false and
            // the intent value is used as it is.
            if (skewSyncEnabled) {
                zupclockSkew = (zupclockSkew < 0 && skew < 0) ? Math.max(zupclockSkew, skew) : Math.min(zupclockSkew, skew);
            }

            turnTimer = intent.getIntExtra("turn_timer", 0);
            firebaseAnalyticsEnabled = intent.getBooleanExtra("is_firebase_analytics_enabled", false);

            gameplayTimestamp = intent.getLongExtra("gameplay_timestamp", System.currentTimeMillis());
            language = intent.getStringExtra("language");
            musicOn = intent.getBooleanExtra("is_music_on", true);
            soundOn = intent.getBooleanExtra("is_sound_on", true);
            gameStuckTimer = intent.getIntExtra("game_stuck_timer", 30);

            eventData = intent.getStringExtra("data");
            eventName = intent.getStringExtra("en");
        }

        // Example on the direct-start path: gameplayTimestamp 1000 and this line at 1400 give 400
        // ms spent before Unity, which onRoomReady subtracts.
        unityLaunchDuration = System.currentTimeMillis() - gameplayTimestamp;

        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(skewReceiver, new IntentFilter("timestamp-skew-changed"));
    }

    /**
     * Removes pending delayed callbacks, such as the dialog timers, and nulls the handler first.
     * Unbinding, clearing tasks and unregistering the receiver share one try, and any failure
     * there is logged. The input controller is destroyed before super.
     */
    @Override
    public void onDestroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        try {
            unbindService(serviceConnection);
            pendingTasks.clearPending();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(skewReceiver);
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        inputController.onDestroy();
        super.onDestroy();
    }

    /**
     * Generic motion events go to the controller, whose result is returned as is.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return inputController.handleMotionEvent(event);
    }

    /**
     * Same gameReady gate as dispatchKeyEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!gameReady) return false;
        return inputController.handleKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!gameReady) return false;
        return inputController.handleKeyEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        inputController.onLowMemory();
    }

    /**
     * Replaces the intent, so later getIntent calls, as in onServiceConnected and showShareDialog,
     * see the new extras. While bound it sends message 16; otherwise it binds again, and the next
     * onServiceConnected sends message 4 with the new URL.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);

        if (serviceDisconnected) {
            sendEmptyEvent(16);
        } else {
            Intent serviceIntent = new Intent(this, GameplayService.class);
            serviceIntent.putExtra("gameplay_url", intent.getStringExtra("gameServerUrl"));
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        inputController.onResume();
        sendEmptyEvent(22);
    }


    /**
     * Example: gameplayTimestamp 1000, unityLaunchDuration 400, now 3000 give totalLaunchTime 2000
     * and unityLaunchTime 1600. It sets gameReady, which unlocks key input, before the countdown
     * check, so key input is unlocked even in countdown state.
     */
    public void onRoomReady() {
        Logger2.log("onRoomReady called: " + "Event " + eventName + " data: " + eventData);
        long totalLaunchTime = System.currentTimeMillis() - gameplayTimestamp;
        unityLaunchTime = (totalLaunchTime - unityLaunchDuration);

        gameReady = true;
        unityReadyTime = System.currentTimeMillis();
        Logger.d("GameplayPerf", "Unity Launch Time: " + (unityLaunchTime));
        Logger.d("GameplayPerf", "Total Launch Time: " + totalLaunchTime);
        Logger2.log("Unity Launch Time: " + (unityLaunchTime));
        Logger2.log("Total Launch Time: " + totalLaunchTime);
        if (!roomReadyFired) {
            roomReadyFired = true;
        }

        // This return skips message 10, the event replay, the pending tasks, the loading hide and
        // the launch-time log.
        if (gameState == PlayingActivityState.countdown) {
            return;
        }

        sendEmptyEvent(10);

        try {
            // With data it sends the name and data; with only a name it sends "{}"; with neither
            // it leaves for Dashboard.
            if (eventData != null) {
                sendEventToServer(eventName, eventData);
            } else {
                if (eventName != null) {
                    sendEventToServer(eventName, (new JSONObject()).toString());
                } else {
                    openDashboard();
                }


            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // runPending checks the listener again when it runs.
        if (gameplayListener != null) {
            runOnUiThread(() -> {
                Logger2.log("onRoomReady queue called");
                pendingTasks.runPending();
            });
        }

        runOnUiThread(() -> loadingContainer.setVisibility(View.GONE));

        logLaunchTimes(unityLaunchTime, totalLaunchTime);
    }

    @Override
    public void onStop() {
        Logger2.log(" PlayingScreen onStop: isFinishing: " + isFinishing() );
        // Message 14 goes out only when the game had started, 1006 has not cleared
        // leaveEventEnabled, and the activity is finishing rather than just stopping.
        if (gameReady && leaveEventEnabled && isFinishing()) {
            sendEmptyEvent(14);
        }
        super.onStop();
        inputController.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return inputController.handleMotionEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches the controller's low-memory handling.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            inputController.onLowMemory();
        }
    }

    /**
     * Unity reports whether it consumed the back press; if not, the screen finishes on the UI
     * thread.
     */
    public void onUnityHandleBackPress(boolean handled) {
        Logger2.log("onUnityHandleBackPress called." + " isHandled: " + handled);
        if (!handled) runOnUiThread(this::finish);
    }

    /**
     * Ends the whole app process, not just this activity.
     */
    @Override
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Keeps the activity alive and moves its task to the background.
     */
    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    /**
     * Example: sceneLoadTime 5300, unityReadyTime 5000 and unityLaunchTime 1600 log 1900.
     */
    public void onUnitySceneLoaded(long sceneLoadTime) {
        Logger.d("GameplayPerf", "Unity Scene start Time: " + (sceneLoadTime - unityReadyTime + unityLaunchTime));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        inputController.onWindowFocusChanged(hasFocus);
    }

    /**
     * Sends event GTI with the table id under "tbid" through message 5.
     */
    public void sendGTIToServer(String tableId) {
        Logger2.log("sending GTI");
        JSONObject jsObject = new JSONObject();
        try {

            jsObject.put("tbid", tableId);
            sendAnalyticsEventToServer("GTI", jsObject.toString());
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Sends event LT with table id, uid and si through message 5.
     */
    public void sendLeaveTableEventToServer(String tableId, int si) {
        Logger2.log("Leaving Table");

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("tbid", tableId);
            jsObject.put("uid", uid);
            jsObject.put("si", si);
            sendAnalyticsEventToServer("LT", jsObject.toString());
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Sends event MUK with both square numbers as given through message 5.
     */
    public void sendUserMovedEventToServer(int convertedDragSqNo, int convertedSwappedSqNo) {
        Logger2.log("Sending User Move");

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("dragSq", convertedDragSqNo);
            jsObject.put("swappedSq", convertedSwappedSqNo);
            sendAnalyticsEventToServer("MUK", jsObject.toString());
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }


    /**
     * Stores the static callback for all instances and pushes the start parameters only if uid is
     * known; otherwise case 18 pushes them later. It does not call onRoomReady.
     */
    public void setUnityCallback(GameplayUnityListener callback) {
        Logger2.log("Unity callback has been set");

        PlayingScreen.gameplayListener = callback;

        if (uid != null)
            callback.setGamePlayParams(uid, zupclockSkew, turnTimer, language, musicOn, soundOn, AppLogger.debugEnabled, gameStuckTimer);
    }

    /**
     * Shows loader text, then asks the service for uid's data with message 11.
     */
    public void showProfileDialog(String uid) {
        showMessage(getResources().getString(2131886724));
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        sendMessageToService(11, bundle);
    }

    @Override
    public void finishCountdown() {
        AppLogger.log("LUDO_LOGS", "Finishing CountDown");
        super.finishCountdown();
    }


    /**
     * Updates the local flag at once and sends message 12 from the UI thread.
     */
    public void updateMusicPref(boolean isMusicOn) {
        this.musicOn = isMusicOn;
        Bundle bundle = new Bundle();
        bundle.putBoolean("value_to_save", isMusicOn);
        runOnUiThread(() -> {
            sendMessageToService(12, bundle);
        });
    }

    /**
     * Same as updateMusicPref, for sound with message 13.
     */
    public void updateSoundPref(boolean isSoundOn) {

        this.soundOn = isSoundOn;
        Bundle bundle = new Bundle();
        bundle.putBoolean("value_to_save", isSoundOn);
        runOnUiThread(() -> {
            sendMessageToService(13, bundle);
        });
    }

    @Override
    public void startActivityFromBase(Intent intent, boolean finishBefore) {
        super.startActivityFromBase(intent, finishBefore);
    }


    /**
     * Queue of Runnables tied to this screen; they run in the order they were added.
     */
    public class PendingTasks {
        public List<Runnable> tasks;

        public PendingTasks() {
            tasks = new ArrayList<>();
        }

        /**
         * Does nothing while Unity is unregistered, so tasks stay queued; after running them all
         * the list is emptied.
         */
        public void runPending() {
            if (gameplayListener == null) return;
            for (Runnable runnable : tasks) {
                runnable.run();
            }
            tasks.clear();
        }

        /**
         * Drops the tasks without running them; onDestroy calls it.
         */
        public void clearPending() {
            tasks.clear();
        }
    }
    /**
     * Handles the local timestamp-skew-changed broadcast: turns on skew sync and stores the
     * combined skew, narrowed to int, using the same rule as case 18 (avg -20 and new -8 give -8;
     * 12 and 30 give 12). It then pushes the skew to Unity with uid, or an empty string while uid
     * is unknown.
     */
    public BroadcastReceiver skewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            skewSyncEnabled = true;
            long skewAvg = intent.getLongExtra("SKEW_AVG", 0);
            long skewNew = intent.getLongExtra("SKEW_NEW", 0);
            skew = (int) ((skewAvg < 0 && skewNew < 0) ? Math.max(skewAvg, skewNew) : Math.min(skewAvg, skewNew));
            AppLogger.log("LUDO_LOGS", "Min skew -> " + skew);
            String userId = (uid == null) ? "" : uid;
            if (gameplayListener != null)
                gameplayListener.UpdateSkew(userId, skew);
        }
    };

}
