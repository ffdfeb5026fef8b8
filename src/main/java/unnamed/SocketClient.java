/*
 * Extends SocketConnectionManager with the app's lifecycle around one socket. onStart starts a
 * background config fetch, and on first load that fetch calls connect. connectSocket attaches
 * listeners to each newly built socket and opens it. Every connect marks the client busy and
 * starts an idle countdown, which disconnects after about 12 minutes unless markActive resets it.
 * routeSocketEvent turns incoming events into handler messages, activity launches or popups. The
 * client shares configThread with FetchConfigTask, and the idle fields with the timer thread and
 * the main looper.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import in.ludo.supreme.ActivityCountdownAndLobby;
import in.ludo.supreme.ActivityTournamentLobby;
import in.ludo.supreme.Activity_Login;
import in.ludo.supreme.Activity_Winner;
import in.ludo.supreme.BaseDashboard;
import in.ludo.supreme.Dashboard;
import in.ludo.supreme.RoundWinnerActivity;
import in.ludo.supreme.utils.DialogType;
import in.ludo.supreme.utils.PreferenceManagerApp;

import com.google.gson.JsonParser;

import io.socket.client.Socket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient extends SocketConnectionManager {
    /**
     * Holds the seconds left before an idle disconnect. startIdleTimer and markActive set it to
     * 720, and each timer tick lowers it by one.
     */
    public long idleCounter;
    /**
     * Becomes true only when the countdown disconnects the socket. Each onConnect sets it back to
     * false, and onDisconnect leaves it unchanged.
     */
    public boolean idle;

    /**
     * The running countdown timer, or null when none is active. startIdleTimer replaces it, and
     * the tick that disconnects or onDisconnect clears it.
     */
    public Timer idleTimer;

    /**
     * The pending or running config fetch thread. FetchConfigTask sets it to null when it finishes
     * or schedules a retry, and that is what lets fetchConfig create a new one.
     */
    public Thread configThread;

    /** The most recently constructed client; the socket listeners deliver to it. */
    public static SocketClient instance;

    public SocketClient(AppSession session) {
        this.appSession = session;
        instance = this;
    }

    @Override
    public String getServerUrl() {
        // The URL is read from AppConfig each time it is asked for. FetchConfigTask stores the
        // config response there just before it connects.
        return AppConfig.getInstance().getSocketUrl();
    }

    /**
     * The superclass must build the socket before listeners can be attached. All listeners must be
     * in place before open(), or an early "connect" or "res" would be missed. On "connect" the
     * login data is passed on as the event name, which also starts the idle countdown. When the
     * superclass keeps the socket it already has, that socket has its listeners and is left alone.
     */
    @Override
    public synchronized void connectSocket(final String spData) {
        Socket previous = socketState.getSocket();
        super.connectSocket(spData);
        Socket emitter = socketState.getSocket();
        if (emitter == null || emitter == previous) {
            return;
        }
        emitter.on("res", eventHandler);
        // The handlers call the static instance, not this object. Events from this socket
        // therefore go to whichever client was constructed last.
        emitter.on("connect_error", os -> instance.onConnectError(os));
        emitter.on("connect_timeout", os -> instance.onConnectTimeout(os));
        emitter.on("connect", os -> instance.onConnect(spData,os));
        emitter.on("disconnect", os -> instance.onDisconnect(os));
        emitter.on("error", os -> instance.onError(os));
        emitter.on("pong", os -> instance.onPong(os));
        socketState.getSocket().open();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first-load fetch ends by calling connect, so the socket opens only after the config
        // response has been handled, or after the retries succeed.
        fetchConfig(true);
    }

    @SuppressLint("HardwareIds")
    public final void resolveDeviceId() {
        WifiManager winMgr;
        WifiInfo wifiInfo = null;
        winMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (winMgr != null) {
            wifiInfo = winMgr.getConnectionInfo();
        }
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            /**
             * PLACEHOLDER MAC: READ THE REAL ONE FROM THE wlan0 INTERFACE
             */
            if (wifiInfo.getMacAddress() != null && wifiInfo.getMacAddress().toUpperCase().equals("02:00:00:00:00:00")) {
                try {
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface intf : interfaces) {
                        // Only interfaces named wlan0 count. If more than one matched, the last
                        // one written would win.
                        if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                        byte[] mac = intf.getHardwareAddress();
                        StringBuilder buf = new StringBuilder();
                        for (byte aMac : mac) {
                            // Bytes are written as hex with no zero padding and in lower case. For
                            // example, bytes 0x0A, 0x1B give "a:1b", unlike the Wi-Fi path below,
                            // which is upper-cased.
                            buf.append(Integer.toHexString(aMac & 0xFF)).append(":");
                        }
                        // This drops the trailing colon when at least one byte was written.
                        if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                        PreferenceManagerApp.setMacId(buf.toString());
                    }
                } catch (Exception ex) {
                    ErrorReporter.logException(ex);
                }
            } else {
                PreferenceManagerApp.setMacId(wifiInfo.getMacAddress().toUpperCase());
            }
        }
        try {
            // This covers both a device where no MAC could be found and one where only the
            // placeholder was stored.
            if (PreferenceManagerApp.getMacId().equals("")) {
                PreferenceManagerApp.setMacId(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {
                if (PreferenceManagerApp.getMacId().equals("02:00:00:00:00:00") && getContext() != null) {
                    PreferenceManagerApp.setMacId(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Every connect marks the client busy and restarts the idle countdown. The restart is posted to
     * the main looper, so the timer is replaced on the main thread rather than on the socket's
     * thread.
     */
    @Override
    public synchronized void onConnect(String event, Object... args) {
        super.onConnect(event, args);
        idle = false;
        try {
            new Handler(Looper.getMainLooper()).post(this::startIdleTimer);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    // Ticks once per second and disconnects the socket when the counter runs out
    public final void startIdleTimer() {
        // Cancels the previous timer first so only one countdown ticks. Without this, each emit
        // would add another task that calls disconnectManually.
        if (idleTimer != null) {
            ErrorReporter.log("timer removed: " + idleTimer);
            idleTimer.cancel();
            idleTimer = null;
        }
        // Worked example: the first tick runs at once and takes 720 to 719. The counter first goes
        // below zero on the 721st tick, 720 s in, which is 12 minutes after the start or the last
        // reset.
        idleCounter = 720;
        idleTimer = new Timer();
        ErrorReporter.log("Idle Timer initialised: " + idleTimer);
        // Ticks run on the Timer's own thread, not on the main thread that called this method.
        idleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // markActive resets this counter without restarting the timer, which postpones the
                // disconnect by another 720 ticks.
                idleCounter--;
                if (idleCounter < 0) {
                    ErrorReporter.log("Disconnecting Socket because device went ideal, idleTimer " + idleTimer);
                    // The timer cancels itself before disconnecting, so no later tick calls
                    // disconnectManually again.
                    if (idleTimer != null) {
                        idleTimer.cancel();
                        idleTimer = null;
                    }
                    // idle is set before disconnectManually, so anything reading isUserIdle
                    // during the disconnect already sees true.
                    idle = true;
                    disconnectManually();
                }
            }
        }, 0, 1000);
    }

    @Override
    public synchronized void onDisconnect(Object... args) {
        super.onDisconnect(args);
        // This stops the countdown so a socket that is already disconnected is not disconnected
        // again by a later tick.
        if (idleTimer != null) {
            ErrorReporter.log("timer removed: " + idleTimer);
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    public boolean isUserIdle() {
        return idle;
    }

    @Override
    public void routeSocketEvent(final String event, final String data) throws JSONException {
        // The superclass handles the event first. The chains below add app-specific handling, and
        // most branches forward the raw data string to handler with a code for that event.
        super.routeSocketEvent(event, data);
        if (event.equals("ON_PAYMENT")) {
            Message message = new Message();
            message.what = 2606;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("TOURNAMENT_STARTING")) {
            Message message = new Message();
            message.what = 2716;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("MT_TOURNAMENT_STARTING")) {
            Message message = new Message();
            message.what = 2796;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("REGISTRATION_COUNT")) {
            Message message = new Message();
            message.what = 2731;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("MTT_REGISTRATION_COUNT")) {
            Message message = new Message();
            message.what = 2799;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("TOURNAMENT_STARTED")) {
            try {
                JSONObject object = new JSONObject(data).getJSONObject("data");
                long ltid = object.getLong("ltid");
                final Activity activity = currentActivity;
                // The countdown screen opens only when a screen is showing that is not the lobby
                // or the countdown itself, no game is running, and the screen is not the login
                // screen unless this ltid was already seen. Example: on the login screen, the
                // first event for a new ltid takes the else branch and records it. A repeat of
                // that ltid then opens the countdown.
                if (activity != null && !(activity instanceof ActivityTournamentLobby) && !(activity instanceof ActivityCountdownAndLobby) && (!(activity instanceof Activity_Login) || ApiUtils.startedTournaments.containsKey(ltid)) && appSession.currentGame == null) {
                    int countdownOffset = object.getInt("timer");
                    ApiUtils.startedTournaments.put(ltid, true);
                    activity.runOnUiThread(() -> {
                        ErrorReporter.log("starting ActivityCountdownAndLobby 001");
                        Intent intent = new Intent(activity.getApplicationContext(), ActivityCountdownAndLobby.class);
                        intent.putExtra("ltid", ltid);
                        intent.putExtra("countdownOffset", countdownOffset);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(2130772016, 0);
                        // Dashboard stays on the back stack. Any other screen is finished behind
                        // the countdown.
                        if (!(activity instanceof Dashboard)) {
                            activity.finish();
                            activity.overridePendingTransition(0, android.R.anim.slide_out_right);
                        }
                    });
                } else if (!ApiUtils.startedTournaments.containsKey(ltid)) {
                    ApiUtils.startedTournaments.put(ltid, true);
                    Message message = new Message();
                    message.what = 2717;
                    message.obj = data;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                e.printStackTrace();
            }
        } else if (event.equals("MT_TOURNAMENT_STARTED")) {
            try {
                JSONObject object = new JSONObject(data).getJSONObject("data");
                long mttid = object.getLong("mttid");
                final Activity activity = currentActivity;
                // The same rule as TOURNAMENT_STARTED applies, keyed by mttid, with code 2797 for
                // the first event that cannot open the screen.
                if (activity != null && !(activity instanceof ActivityTournamentLobby) && !(activity instanceof ActivityCountdownAndLobby) && (!(activity instanceof Activity_Login) || ApiUtils.startedTournaments.containsKey(mttid)) && appSession.currentGame == null) {
                    int countdownOffset = object.getInt("timer");
                    ApiUtils.startedTournaments.put(mttid, true);
                    activity.runOnUiThread(() -> {
                        ErrorReporter.log("starting ActivityCountdownAndLobby 002");
                        Intent intent = new Intent(activity.getApplicationContext(), ActivityCountdownAndLobby.class);
                        intent.putExtra("mttid", mttid);
                        intent.putExtra("countdownOffset", countdownOffset);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(2130772016, 0);
                        if (!(activity instanceof Dashboard)) {
                            activity.finish();
                            activity.overridePendingTransition(0, android.R.anim.slide_out_right);
                        }
                    });
                } else if (!ApiUtils.startedTournaments.containsKey(mttid)) {
                    ApiUtils.startedTournaments.put(mttid, true);
                    Message message = new Message();
                    message.what = 2797;
                    message.obj = data;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                e.printStackTrace();
            }
        } else if (event.equals("GAME_STARTED")) {
            Message message = new Message();
            message.what = 2718;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("MTT_GAME_STARTED")) {
            Message message = new Message();
            message.what = 2798;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("TOURNAMENT_JOIN_STATUS") || event.equals("MT_TOURNAMENT_JOIN_STATUS")) {
            // Join status is forwarded only while the countdown screen is the current activity;
            // otherwise the event is dropped.
            if (currentActivity != null && currentActivity instanceof ActivityCountdownAndLobby) {
                Message message = new Message();
                message.what = 2720;
                message.obj = data;
                handler.sendMessage(message);
            }
        } else if (event.equals("GET_TOURNAMENT_FILTERS")) {
            Message message = new Message();
            message.what = 2740;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("RESET_FILTER")) {
            Message message = new Message();
            message.what = 2742;
            message.obj = data;
            handler.sendMessage(message);
        } else if (event.equals("GET_USER_DETAILS")) {
            Message message = new Message();
            message.what = 2601;
            // Only the "response" member, parsed with Gson, is sent, and it goes to
            // BaseDashboard.mainHandler rather than handler. Nothing is sent when that handler is
            // null.
            message.obj = JsonParser.parseString(data).getAsJsonObject().get("response");
            if (BaseDashboard.mainHandler != null) {
                BaseDashboard.mainHandler.sendMessage(message);
            }
        } else if (event.equals("GENERIC_POPUP")) {
            try {
                JSONObject object = new JSONObject(data).getJSONObject("data");
                final Activity activity = currentActivity;
                if (activity != null && !activity.isFinishing()) {
                    // The data is parsed on the calling thread, and only showing the dialog moves
                    // to the UI thread.
                    activity.runOnUiThread(() -> new PopupDialog(activity, object).show());
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                e.printStackTrace();
            }
        } else if (event.equals("DAILY_CHALLENGE")) {
            final Activity activity = currentActivity;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    try {
                        // Here parsing happens on the UI thread. The "type" field is overwritten
                        // with the DAILY_CHALLENGE name before the dialog is built.
                        JSONObject object = new JSONObject(data).getJSONObject("data");
                        object.put("type", DialogType.DAILY_CHALLENGE.name());
                        new PopupDialog(activity, object).show();
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                        e.printStackTrace();
                    }

                });
            }
        } else if (event.equals("WD")) {
            // Code 1020 is posted first, and it is posted even when no activity is current.
            postMessage(1020, data, true);
            final Activity activity = currentActivity;
            if (activity != null) {
                try {
                    JSONObject object = new JSONObject(data).getJSONObject("data");
                    Intent intent = new Intent(activity.getApplicationContext(), Activity_Winner.class);
                    // RoundWinnerActivity is chosen when the isRoundWon key is present, whatever
                    // its value is.
                    if (object.has("rpi") && object.getJSONObject("rpi").has("isRoundWon")) {
                        intent = new Intent(activity.getApplicationContext(), RoundWinnerActivity.class);
                    }
                    intent.putExtra("data", data);
                    intent.putExtra("isOnline", true);
                    intent.putExtra("isLudoMode", true);
                    if (appSession != null) {
                        // The game state is reset before the winner screen starts, so the switch
                        // happens with no current game.
                        appSession.resetGame();
                    }
                    Intent winnerIntent = intent;
                    activity.runOnUiThread(() -> {
                        activity.startActivity(winnerIntent);
                        activity.overridePendingTransition(2130772016, 0);
                        if (!(activity instanceof Dashboard)) {
                            activity.finish();
                            activity.overridePendingTransition(0, android.R.anim.slide_out_right);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Replies to the screen that asked, as the raw "res" text: the helpdesk attachment upload
        // (2801), the withdraw screen's nudge (2802), and the avatar update (UA), after which the
        // user's details are read again (1063).
        if (event.equals("HELP_DESK_ATTACHMENT")) {
            // This second chain runs for every event, after the first chain.
            postMessage(2801, data, true);
        } else if (event.equals("GET_SCREEN_NUDGE")) {
            postMessage(2802, data, true);
        } else if (event.equals("UA")) {
            postMessage(1063, data, true);
        }
    }

    /**
     * Joins the lines with no separators and parses the result as one JSON object. If reading or
     * parsing fails, it logs the error and returns an object holding only "m_mode": true, so the
     * result is never null.
     */
    public final JSONObject readJsonResponse(InputStream in) {
        JSONObject jsonObject = new JSONObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String response = sb.toString();
            jsonObject = new JSONObject(response);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            try {
                jsonObject.put("m_mode", true);
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
            }
        }
        return jsonObject;
    }

    /**
     * At most one fetch thread runs at a time. A call made while a fetch is still running finds
     * configThread non-null and not NEW, so it does nothing and its firstLoad value is lost. The
     * next call after the fetch has cleared configThread creates a new thread.
     */
    public void fetchConfig(boolean firstLoad) {
        try {
            if (configThread == null) {
                configThread = new Thread(new FetchConfigTask(this, firstLoad));
            }
            if (configThread.getState() == Thread.State.NEW) {
                configThread.start();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public void markActive() {
        // This only resets the counter. If no timer is running, the value has no effect until
        // startIdleTimer sets it to 720 again.
        idleCounter = 720;
    }
}
