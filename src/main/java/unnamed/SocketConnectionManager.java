/*
 * Keeps a socket.io connection signed in: silent sign-in with the stored login type (Facebook
 * token, Google silent sign-in or stored phone tokens) yields login JSON that connectSocket passes
 * as the query string of a new socket. eventHandler checks incoming events for unauthenticated
 * errors and hands them to routeSocketEvent, where the server's "SP" reply ends the wait for
 * authentication and is forwarded to a screen. Lifecycle callbacks feed connect, the five-second
 * reconnect loop and the one-second wellness countdown. These share socketState, the timer fields
 * and the reconnecting flag across timer, RxJava and socket threads, and many of the entry points
 * are synchronized on the instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Tasks;

import in.ludo.supreme.Activity_Login;
import in.ludo.supreme.BaseActivity_Login;
import in.ludo.supreme.BaseDashboard;
import in.ludo.supreme.Dashboard;
import in.ludo.supreme.GameplayService;
import in.ludo.supreme.PlayingScreen;
import in.ludo.supreme.R;
import in.ludo.supreme.utils.LoginFailedException;
import in.ludo.supreme.utils.PreferenceManagerApp;
import in.ludo.supreme.utils.SocketException;

import io.branch.referral.Branch;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instanceof checks on SocketClient and GameplaySocketClient below decide the socketType sent
 * at sign-in, where an SP reply is delivered and when a disconnect schedules reconnection;
 * subclasses supply the server address through getServerUrl.
 */
public abstract class SocketConnectionManager implements SocketEventListener {

    /**
     * Optional; getContext falls back to the application context while this is null.
     */
    public Context context;
    /**
     * Told of a connection (onConnected), an accepted login (onAuthenticated) and the reconnect
     * loop giving up (onConnectionFailed).
     */
    public ConnectionListener listener;

    /**
     * Session shared with the rest of the app: referral code and game type go into requests, and
     * the SP error code, message and login response are written back into it.
     */
    public AppSession appSession;
    /**
     * When not -1, sent as the "ng-idx" header on every transport request of a socket built by
     * connectSocket; it is read at request time, so a change applies to the next request.
     */
    public int ngIdx = -1;
    /**
     * Sent as the "ng-ipx" header whenever non-empty, read at request time in the same way as
     * ngIdx.
     */
    public String ngIpx;

    /**
     * Text of the last connection dialog; it is set before a MessageDialog is shown or before
     * message 2801 goes to the gameplay service handler.
     */
    public String dialogMessage;
    /**
     * Countdown for the reconnect loop: set to 120 and lowered once per five-second tick starting
     * at once, so the tick at 600 seconds takes it below zero and the loop gives up.
     */
    public int reconnectAttempts;

    /**
     * Holds the current socket with its active, awaiting-SP and creation-time state; connectSocket
     * swaps the socket inside this holder rather than replacing the holder.
     */
    public SocketState socketState = new SocketState();

    /**
     * Non-null while a reconnect loop runs; the loop itself, onConnect and closeConnection (with
     * reconnectEnabled off) cancel it and set it back to null.
     */
    public Timer reconnectTimer = null;
    /**
     * Set by every reconnect tick; while true, onConnectError does not start its own connect. It
     * is cleared when a tick finds the socket connected or when the failure dialog or message is
     * posted.
     */
    public boolean reconnecting = false;
    /**
     * connectIfNeeded starts no sign-in while this is true.
     */
    public boolean connecting = false;

    /**
     * Screen used for UI-thread toasts and dialogs and finished on screen changes; when it is
     * null, several paths message the gameplay service handler instead.
     */
    public Activity currentActivity;
    /**
     * Static, so one handler serves every instance: postMessage and onConnectError send to it, and
     * retryAuth schedules its five-second check only when it is set.
     */
    public static Handler handler = null;
    public SocketEventListener eventListener;

    /**
     * Disconnects counted in the window that starts at firstDisconnectTime; onDisconnect resets
     * both once the count passes the configured threshold.
     */
    public int disconnectCount = 0;
    /**
     * Start of the disconnect counting window in milliseconds; 0 means no window is open yet.
     */
    public long firstDisconnectTime = 0;

    /**
     * When true, the next onConnectError shows the login failure toast (unless the host was
     * unknown), posts message 71 and clears it again.
     */
    public boolean signupTriggered = false;

    /**
     * One-second countdown started by startWellnessTimer; onConnect cancels it and clears the
     * field.
     */
    public Timer corruptSocketTimer = null;
    /**
     * Whether the wellness countdown may still act; the timer task clears it after reconnecting
     * and cancels itself on the first tick that finds it false.
     */
    public boolean wellnessRunning = false;
    /**
     * Observer of an in-flight Google sign-in; while it exists and is not disposed,
     * silentSignInGoogle returns at once, and disconnectManually disposes it.
     */
    public Disposable retrySubscription;

    /**
     * Written into sendingUid of every message sent by postMessage.
     */
    public int senderUid = 100;

    /**
     * Address the socket is built for in connectSocket.
     */
    public abstract String getServerUrl();

    /**
     * Stored in a static field, so the last call wins for all instances.
     */
    public static void setHandler(Handler handler) {
        SocketConnectionManager.handler = handler;
    }

    /**
     * Returns whether a socket exists and is currently connected.
     */
    public boolean isConnected() {
        return (socketState == null || socketState.getSocket() == null ? false : socketState.getSocket().connected());
    }

    /**
     * Reads googleLoginMaxRetryCount from the app config; any failure, such as an application
     * context of another type or a null config, is logged and 10 is used.
     */
    public final int getGoogleRetryCount() {
        try {
            PreferenceManagerApp application = (PreferenceManagerApp) getContext().getApplicationContext();
            return application.config.googleLoginMaxRetryCount;
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        return 10;
    }

    /**
     * Hook that connect calls instead of connectIfNeeded when AppConfig does not allow
     * connections; it does nothing here.
     */
    public void onStart() {
    }

    /**
     * Turns the login JSON into a query string of the form "?key=value&".
     */
    public String buildQuery(String spData) {
        // Null or empty login data gives an empty string, so the socket is built with no query.
        if (TextUtils.isEmpty(spData)) {
            return "";
        }

        // Example: {"ult":"phone","reauth":true} becomes "?ult=phone&reauth=true&". Only values
        // are URL-encoded as UTF-8, with a space becoming "+"; keys go in unchanged. Each pair is
        // followed by "&", and pairs come in the order JSONObject.keys() yields.
        StringBuilder queryParams = new StringBuilder();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(spData);
        }catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        Iterator<String> jsonKeysObjectIterator = jsonObject.keys();
        queryParams.append("?");

        while (jsonKeysObjectIterator.hasNext()) {
            String key = jsonKeysObjectIterator.next();
            queryParams.append(key);
            queryParams.append("=");
            try {
                queryParams.append(URLEncoder.encode(String.valueOf(jsonObject.get(key)), "UTF-8"));
            }catch (JSONException | UnsupportedEncodingException e) {
                ErrorReporter.logException(e);
            }
            queryParams.append("&");
        }
        return queryParams.toString();
    }

    /**
     * Decides whether to replace, keep or create the socket, then builds a new socket.io client
     * with the login data as its query. A socket that is active, still waiting for SP and stale is
     * disconnected and replaced. One that is connected or active and already authenticated makes
     * the call return with nothing changed. In every other case a new socket is built. The method
     * does not connect the socket, and any exception is logged and swallowed.
     */
    public synchronized void connectSocket(String spData) {
        if (this.socketState != null && this.socketState.getSocket() != null) {
            AppLogger.log("LUDO_LOGS", "makeSocketConnection: Starting new socket connection " + this.socketState.isAwaitingSp() + " : " + this.socketState.getSocket().connected());
        } else {
            AppLogger.log("LUDO_LOGS", "makeSocketConnection: Starting new socket connection " + this.socketState.isAwaitingSp());
        }

        try {
            if (this.socketState != null && this.socketState.getSocket() != null && this.socketState.isActive() && this.socketState.isAwaitingSp() && this.socketState.isStale()) {
                ErrorReporter.log("Disconnecting Socket cause old is active more than 5 seconds and SP didn't come");
                AppLogger.log("LUDO_LOGS", "makeSocketConnection: Disconnecting Socket cause old is active more than 5 seconds and SP didn't come");
                disconnectManually();
            } else if (this.socketState != null && this.socketState.getSocket() != null && (this.socketState.getSocket().connected() || this.socketState.isActive()) && !this.socketState.isAwaitingSp()) {
                ErrorReporter.log("Dropping new connection request cause socket running and authentication is also done");
                AppLogger.log("LUDO_LOGS", "makeSocketConnection: Dropping new connection request cause socket running and authentication is also done");
                return;
            }

            // Marked active before the socket exists, so connectIfNeeded treats an attempt in
            // progress as running and does not start another sign-in.
            this.socketState.setActive(true);
            ErrorReporter.log("Attempting new socket connection. Appending SP in Socket");

            IO.Options options = new IO.Options();
            // A negative timeout turns off the manager's connect timeout and library reconnection
            // is off, so retries are driven by scheduleReconnect, the wellness countdown and the
            // callbacks in this class.
            options.timeout = -1L;
            options.reconnection = false;
            options.query = buildQuery(spData);
            // WebSocket only, unless the app config supplies its own transport list.
            String[] socketTransports = new String[]{"websocket"};

            PreferenceManagerApp application = (PreferenceManagerApp) getContext().getApplicationContext();
            if (application != null && application.config != null && application.config.socketTransports != null) {
                socketTransports = application.config.socketTransports;
            }

            // Copies the latency sampling settings into StatusCodes on every connection attempt,
            // so config changes take effect with the next socket.
            if (application != null && application.config != null) {
                StatusCodes.connectivitySamplingWindow = application.config.connectivitySamplingWindow;
                StatusCodes.thresholdLatency = application.config.socketThresholdLatency;
                StatusCodes.connectivitySamplingSize = application.config.connectivitySamplingSize;
                StatusCodes.getInstance().postLatencyToFirebase = application.config.postLatencyToFirebase;
                StatusCodes.getInstance().postNetworkStatusToAdjust = application.config.postNetworkStatusToAdjust;
            }

            options.transports = socketTransports;
            this.socketState.setSocket(IO.socket(this.getServerUrl(), options));
            AppLogger.log("LUDO_LOGS", "makeSocketConnection: " + this.getServerUrl());
            AppLogger.log("LUDO_LOGS", "makeSocketConnection: socket headers " + IO.socket(ServerConfig.getBaseUrl(), options).id());
            this.socketState.getSocket().io().reconnection(false);
            this.socketState.setCreatedAt(System.currentTimeMillis());
            AppLogger.log("LUDO_LOGS", "makeSocketConnection: socket hashcode " + this.socketState.getSocket().hashCode());

            // Each transport the manager creates gets a request-headers listener, so the extra
            // headers are added to every request rather than once per socket.
            this.socketState.getSocket().io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    ((Transport) objects[0]).on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                        @Override
                        public void call(Object... objects) {
                            Map headers = (Map) objects[0];
                            // Header values are lists of strings; ngIdx 3, for example, goes out
                            // as ng-idx: ["3"].
                            if (SocketConnectionManager.this.ngIdx != -1) {
                                headers.put("ng-idx", Arrays.asList("" +SocketConnectionManager.this.ngIdx));
                            }

                            if (!TextUtils.isEmpty(SocketConnectionManager.this.ngIpx)) {
                                headers.put("ng-ipx", Arrays.asList(new String[]{SocketConnectionManager.this.ngIpx}));
                            }


                            // The complete header map, including any values added here, is written
                            // to the error log.
                            ErrorReporter.log(headers.toString());
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Runs Google silent sign-in on an RxJava IO thread, retries some failures, turns the account
     * into login JSON and passes it to connectSocket. Only one run exists at a time:
     * retrySubscription guards entry. A run that ends in LoginFailedException disposes itself and
     * starts a fresh run with a new retry budget.
     */
    public synchronized void silentSignInGoogle() {
        ErrorReporter.log("Silent Signin running for Google Called");
        if (retrySubscription != null && !retrySubscription.isDisposed()) {
            ErrorReporter.log("Google signin already in progress");
            return;
        }

        ErrorReporter.log("New Silent signin request started");

        // Read once per run; it sets how many errors the retry function pairs with attempt numbers
        // and the last attempt that may still retry.
        final int maxRetries = getGoogleRetryCount();
        try {
            Single<JSONObject> signIn = Single.<GoogleSignInAccount>create(mv -> {
                GoogleSignInOptions.Builder gsObj = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                gsObj.requestIdToken(getContext().getResources().getString(R.string.server_client_id));
                gsObj.requestEmail();
                GoogleSignInOptions gso = gsObj.build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
                try {
                    // Blocks the IO thread for at most ten seconds. A timeout arrives as
                    // TimeoutException, which the retry function does not retry within the run; it
                    // throws LoginFailedException, and that starts a new run.
                    GoogleSignInAccount account = Tasks.await(mGoogleSignInClient.silentSignIn(), 10, TimeUnit.SECONDS);
                    ErrorReporter.log("Silent signin success, emit success");
                    // Emits only while the subscriber is still attached; a disposed run drops its
                    // result.
                    if (!mv.isDisposed()) {
                        mv.onSuccess(account);
                    }
                } catch (ExecutionException | InterruptedException | TimeoutException ex) {
                    ErrorReporter.log("Silent signin failure, emit error");
                    if (!mv.isDisposed()) {
                        mv.onError(ex);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .retryWhen(bv -> bv.zipWith(Flowable.range(1, maxRetries), (Throwable throwable, Integer attempt) -> {
                        // zipWith pairs the nth error with attempt n, from 1 to maxRetries. Every
                        // value the function returns becomes a 500 ms timer through flatMap, after
                        // which the sign-in is subscribed again; a thrown LoginFailedException
                        // ends the run. Example with maxRetries 10: errors with status codes 7 or
                        // 8 retry on attempts 1 to 9, and the tenth reaches the throw at the end.
                        ErrorReporter.log("Got an exception in google signin");
                        // Only an ExecutionException whose cause is an ApiException is checked for
                        // a status code. Any other error, or an ApiException with another code,
                        // falls through to the LoginFailedException at the end.
                        if (throwable instanceof ExecutionException &&
                                attempt < maxRetries) {
                            Throwable cxException = throwable.getCause();
                            if (cxException instanceof ApiException) {
                                ApiException ex = (ApiException) cxException;
                                int errorCode = ex.getStatusCode();
                                // Status codes 4 and 14 log the user out through forceLogout
                                // before returning.
                                if (errorCode == 4
                                        || errorCode == 14) {
                                    ErrorReporter.log("Google Sign in failed, performing logout, errorCode: " + errorCode);
                                    forceLogout();

                                    return Flowable.error(throwable);
                                } else if (errorCode == 7
                                        || errorCode == 8) {
                                    ErrorReporter.log("Google Sign in retry count " + String.valueOf(attempt) + " errorCode: " + errorCode);
                                    return (Object) attempt;
                                }

                            }
                        } else if (attempt >= 10) {
                            // The two branches here only log; both end in the LoginFailedException
                            // thrown below.
                            ErrorReporter.log("Google signin retry limit reached");
                        } else {
                            ErrorReporter.log("Some other exception hence not retrying");
                        }

                        // Wrapping the error marks it for the observer's onError, which starts a
                        // new sign-in run.
                        throw new LoginFailedException(throwable);
                    }).flatMap(o1 -> Flowable.timer(500, TimeUnit.MILLISECONDS)))
                    .map(account -> {
                        // Builds the reauthentication payload sent as the socket query. uid is
                        // included only when one is stored, and socketType follows the subclass.
                        ErrorReporter.log("Google signin make SP");
                        JSONObject loginData = new JSONObject();

                        if (PreferenceManagerApp.getUid().length() > 0) {
                            loginData.put("uid", PreferenceManagerApp.getUid());
                        }

                        loginData.put("pp", PreferenceManagerApp.getProfilePicture());
                        loginData.put("un", PreferenceManagerApp.getUserName());
                        loginData.put("ult", "google");
                        loginData.put("rfc", this.appSession.referralCode);
                        loginData.put("ue", PreferenceManagerApp.getUserEmail());
                        // ID token issued for the server client id requested in the sign-in
                        // options above.
                        loginData.put("googleToken", account.getIdToken());
                        loginData.put("reauth", true);
                        loginData.put("connectionInfo", PreferenceManagerApp.getNetworkInfoJson());
                        loginData.put("socketType", this instanceof SocketClient ? "MAIN_CLIENT" : "GAMEPLAY_CLIENT");
                        EmitManager.addDeviceInfo(loginData);
                        return loginData;
                    });

            // One observer per run; it is kept in retrySubscription so later calls and
            // disconnectManually can see or cancel the run.
            DisposableSingleObserver<JSONObject> observer = new DisposableSingleObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ErrorReporter.log("google signin make socket connection");
                    connectSocket(jsonObject.toString());

                    if (!isDisposed()) {
                        dispose();
                    }
                }

                @Override
                public void onError(Throwable exception) {
                    ErrorReporter.logException(new Exception(exception));
                    // Disposing before the recursive call matters: otherwise the entry check would
                    // find this run still in progress and return without starting a new one.
                    if (!isDisposed()) {
                        dispose();
                    }

                    if (exception instanceof LoginFailedException) {
                        ErrorReporter.log("Retry google signin from error handle");
                        silentSignInGoogle();
                    }
                }
            };
            signIn.subscribe(observer);
            retrySubscription = observer;
        } catch (Exception ex) {
            // A failure while setting up the chain is logged and the whole sign-in is started
            // again straight away.
            ErrorReporter.logException(ex);
            silentSignInGoogle();
        }
    }

    /**
     * Starts a silent sign-in only when no socket is active and no connection is flagged as in
     * progress, and only for a logged-in user with a stored login type of "FB", "google" or
     * "phone". Any other stored type does nothing.
     */
    public synchronized void connectIfNeeded() {
        if ((this.socketState == null || !this.socketState.isActive()) && !this.connecting) {
            if (PreferenceManagerApp.isLoggedIn() && !PreferenceManagerApp.getLoginType().isEmpty()) {
                try {
                    if (PreferenceManagerApp.getLoginType().equals("FB")) {
                        this.silentSignInFb();
                    } else if (PreferenceManagerApp.getLoginType().equals("google")) {
                        this.silentSignInGoogle();
                    } else if (PreferenceManagerApp.getLoginType().equals("phone")) {
                        this.silentSignInPhone();
                    }
                } catch (Exception ex) {
                    ErrorReporter.logException(ex);
                }
            }
        } else {
            ErrorReporter.log("Socket already Connected or Connecting");
        }
    }

    /**
     * Starts a one-second daemon countdown that drops and reopens the connection when it reaches
     * zero, unless it is cancelled first. Example with socketWellnessThreshold 10, which is also
     * the default: the ticks at 0 to 9 seconds lower the counter from 10 to 0, the tick at 10
     * seconds finds 0, reconnects and clears wellnessRunning, and the next tick cancels the timer.
     * onConnect cancels it when a connection is made before then.
     */
    public final synchronized void startWellnessTimer() {
        try {
            this.wellnessRunning = true;
            // Cancels any earlier countdown, so only one runs per instance.
            if (corruptSocketTimer != null) {
                corruptSocketTimer.cancel();
                corruptSocketTimer = null;
            }

            // Array of one element so the timer task can change the count.
            final int[] remaining = new int[] {10};

            PreferenceManagerApp application = (PreferenceManagerApp) getContext().getApplicationContext();

            if (application != null && application.config != null) {
                remaining[0] = application.config.socketWellnessThreshold;
            }

            corruptSocketTimer = new Timer(true);
            corruptSocketTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {

                        if (isWellnessRunning(SocketConnectionManager.this) &&
                                remaining[0] == 0) {

                            disconnectManually();
                            connect(getContext().getString(R.string.connecting_to_server));
                            setWellnessRunning(SocketConnectionManager.this, false);
                        } else if (!isWellnessRunning(SocketConnectionManager.this)) {
                            getCorruptSocketTimer(SocketConnectionManager.this).cancel();
                            setCorruptSocketTimer(SocketConnectionManager.this, null);
                        }

                        // Lowered on every tick, so after zero the count goes negative and the
                        // reconnect branch cannot fire twice in one countdown.
                        remaining[0]--;
                    }  catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }
            }, 0, 1000);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Static accessors the timer task uses to read and change this instance's wellness flag and
     * timer.
     */
    public static boolean isWellnessRunning(SocketConnectionManager t) {
        return t.wellnessRunning;
    }

    public static boolean setWellnessRunning(SocketConnectionManager t, boolean on) {
        return t.wellnessRunning = on;
    }

    public static Timer getCorruptSocketTimer(SocketConnectionManager t) {
        return t.corruptSocketTimer;
    }

    public static Timer setCorruptSocketTimer(SocketConnectionManager t, Timer timer) {
        return t.corruptSocketTimer = timer;
    }

    /**
     * Returns the static handler shared by all instances; retryAuth posts its delayed check
     * through it.
     */
    public static Handler getSharedHandler() {
        return SocketConnectionManager.handler;
    }

    /**
     * Listener for incoming events; the first argument is parsed as JSON whose "en" field names
     * the event. A reply with flag false and errorCode "0401" or "1005" forces a logout, and the
     * event is still routed afterwards. A missing errorCode reads as "0000", so it never matches.
     * A payload that cannot be parsed, or one without "en", is logged and dropped.
     */
    public Emitter.Listener eventHandler = os -> {
        try {
            String eventName = new JSONObject(os[0].toString()).getString("en");
            AppLogger.log("LUDO_LOGS", "<<<<<<<<< Receiving : " + os[0].toString());

            JSONObject jsonObject = new JSONObject(os[0].toString());
            if (jsonObject.has("flag")
                    && !jsonObject.getBoolean("flag")
                    && (jsonObject.optString("errorCode", "0000").equals("0401")
                    || jsonObject.optString("errorCode", "0000").equals("1005"))) {
                ErrorReporter.log(eventName + "<<<-----" + jsonObject.toString());
                ErrorReporter.logException(new Exception("App logged out because of unauthenticated request event: " + eventName + " ---->>>" + jsonObject.toString()));
                forceLogout();
            }

            this.routeSocketEvent(eventName, os[0].toString());
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    };

    /**
     * Acts on CONNECTION_MANAGE, SP, NRC and NNTF; any other event name is ignored here. JSON
     * errors propagate to the caller.
     */
    public void routeSocketEvent(String eventName, String data) throws JSONException {
        // CONNECTION_MANAGE is handled only while the dashboard handler exists; otherwise the
        // event matches no branch and nothing happens.
        if (eventName.equals("CONNECTION_MANAGE") && BaseDashboard.mainHandler != null) {

            JSONObject disconnectData = new JSONObject(data).getJSONObject("data");
            // Only a forceDisconnect aimed at this user's own uid logs out; because of
            // short-circuiting, forceDisconnect is read only after the uid matches.
            if (disconnectData != null && disconnectData.has("userId") && (disconnectData.getString("userId")).equals(PreferenceManagerApp.getUid()) && disconnectData.getBoolean("forceDisconnect")) {
                ErrorReporter.log("Connection Manage Error came from Server so force logout triggered from Connection Manger");
                // The server's message is shown as a long toast on the current screen's UI thread.
                // With no screen, it is sent as message 2802 to the gameplay service.
                if (this.currentActivity != null && disconnectData.has("msg")) {
                    this.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(SocketConnectionManager.this.getContext(), disconnectData.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else if (GameplayService.getHandler() != null && disconnectData.has("msg")) {
                    Message msg = Message.obtain();
                    AppLogger.log("LUDO_LOGS", "ShowToast 1");
                    msg.what = 2802;
                    msg.obj = disconnectData.getString("msg");
                    GameplayService.getHandler().sendMessage(msg);
                }

                this.forceLogout();
            }

            // Logged for every CONNECTION_MANAGE event handled here, whether or not it caused a
            // logout.
            ErrorReporter.logException(new Exception("App Logged out because of Other App Opened"));
        } else if (eventName.equals("SP")) {
            this.socketState.setAwaitingSp(false);
            postMessage(71, "", false);
            // getInt throws when errorCode is missing, which skips the rest of this branch; the
            // exception reaches the catch in eventHandler.
            appSession.errorCode = new JSONObject(data).getInt("errorCode");
            appSession.errorMessage = new JSONObject(data).getString("msg");
            // Error codes 1005, 257, 2005 and 1006 leave the stored login response and login type
            // unchanged, and they also skip the authenticated step at the end.
            if (appSession.errorCode != 1005 && appSession.errorCode != 257 && appSession.errorCode != 2005 && appSession.errorCode != 1006) {
                this.appSession.loginResponse.update(data);
                try {
                    JSONObject spData = new JSONObject(data).getJSONObject("data");
                    appSession.loginType = spData.optString("ult");
                    // The login type the server reports replaces the stored one, which decides the
                    // next silent sign-in.
                    PreferenceManagerApp.setLoginType(spData.optString("ult"));
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }

            }

            // The full SP reply goes out as message 1003 to a single receiver, chosen by client
            // kind and by which screen handler exists.
            Message msg = new Message();
            msg.what = 1003;
            msg.obj = data;
            // Main client: the dashboard handler is tried first, then the login handler. With
            // neither, a new Dashboard is started with the reply as an extra, and the current
            // screen is finished or the gameplay service is sent message 147852.
            if (this instanceof SocketClient) {
                if (BaseDashboard.mainHandler != null) {
                    ErrorReporter.log("After SP Handler of Dashboard triggered");
                    BaseDashboard.mainHandler.sendMessage(msg);
                } else if (BaseActivity_Login.mainHandler != null) {
                    ErrorReporter.log("After SP Handler of Splash triggered");
                    BaseActivity_Login.mainHandler.sendMessage(msg);
                } else {
                    ErrorReporter.log("After SP new Dashboard Instance created");
                    Intent dashboard = new Intent(this.getContext(), Dashboard.class);
                    dashboard.putExtra("SignUp", true);
                    dashboard.putExtra("data", data);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // getContext() is the application when no screen set one: it needs a new task.
                    dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getContext().startActivity(dashboard);
                    if (this.currentActivity != null) {
                        this.currentActivity.finish();
                    } else if (GameplayService.getHandler() != null) {

                        Message msgToPlayscreen = new Message();
                        AppLogger.log("LUDO_LOGS", "Finish_Playscreen 3");
                        msgToPlayscreen.what = 147852;
                        GameplayService.getHandler().sendMessage(msgToPlayscreen);
                    }
                }
            } else if ((this instanceof GameplaySocketClient)
                    && (PlayingScreen.sharedHandler != null || GameplayService.getHandler() != null)) {
                // Gameplay client, only while a playing screen or the gameplay service is present.
                // A reply with rejoin 1 emits RJT with the user id; otherwise the game state is
                // reset and the user is sent to the dashboard, directly or through message 147852.
                ErrorReporter.log("game play socket reconnected on playing screen");
                JSONObject spData = new JSONObject(data).getJSONObject("data");
                if (spData.has("rejoin") && spData.getInt("rejoin") == 1) {
                    JSONObject emitData = new JSONObject();
                    emitData.put("_id", PreferenceManagerApp.getUid());
                    // gt is added only when a game type is set.
                    if (!TextUtils.isEmpty(appSession.gameType)) {
                        emitData.put("gt", appSession.gameType);
                    }
                    EmitManager.emitGameplay(emitData, "RJT");
                } else if (PlayingScreen.sharedHandler != null || GameplayService.getHandler() != null || this.appSession.gameplayClient != null) {
                    ErrorReporter.log("Redirecting user to Dashboard clearing task. Is handler Null? --> " + (PlayingScreen.sharedHandler == null && GameplayService.getHandler() == null) + " and CM active? --> " + (this.appSession.gameplayClient != null));
                    this.appSession.resetGameState();
                    if (ConfigUtils.isActivityRunning(this.currentActivity)) {
                        ConfigUtils.redirectToDashboard(this.currentActivity);
                    } else if (GameplayService.getHandler() != null) {

                        Message msgToPlayscreen = new Message();
                        msgToPlayscreen.what = 147852;
                        GameplayService.getHandler().sendMessage(msgToPlayscreen);

                    }
                }
            }

            if (appSession.errorCode != 1005 && appSession.errorCode != 257 && appSession.errorCode != 2005 && appSession.errorCode != 1006) {
                this.logAuthenticated();
                // The screen that opened this connection goes on once the server has taken the
                // login.
                if (this.listener != null) {
                    this.listener.onAuthenticated();
                }
            }
        } else if (eventName.equals("NRC")) {
            // NRC carries the absolute notification count in data.ct, which replaces the session
            // value; the event is then posted as 1052 with its payload.
            JSONObject object = new JSONObject(data);
            JSONObject eventData = object.getJSONObject("data");
            this.appSession.notificationCount = eventData.getInt("ct");
            postMessage(1052, data, true);
        } else if (eventName.equals("NNTF")) {
            // NNTF adds one to the count only when data has a sender "s" other than this user;
            // without "s" the count stays. The event is posted as 1083 either way.
            JSONObject object = new JSONObject(data);
            JSONObject eventData = object.getJSONObject("data");
            if (eventData.has("s") && !eventData.getString("s").contentEquals(PreferenceManagerApp.getUid())) {
                this.appSession.notificationCount += 1;
            }
            postMessage(1083, data, true);
        }

    }

    /**
     * Sends to the static handler and does nothing without one. The payload is attached only when
     * asked for, so postMessage(71, "", false) delivers what 71 with a null obj and a sendingUid
     * of 100, unless senderUid was changed.
     */
    public void postMessage(int code, String data, boolean shouldInjectMessage) {
        if (handler != null) {
            Message message = new Message();
            message.what = code;
            message.sendingUid = this.senderUid;
            if (shouldInjectMessage) {
                message.obj = data;
            }

            handler.sendMessage(message);
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Logs the id of the socket once the login has been accepted.
     */
    public void logAuthenticated() {
        if (this.socketState != null && this.socketState.getSocket() != null)
            AppLogger.log("Socket ID => after connection authentication", this.socketState.getSocket().id());
    }

    /**
     * Cancels an in-flight Google sign-in, then tears down the socket, and finally reports an idle
     * user. A socket that is not connected is left as it is, flags included.
     */
    public void disconnectManually() {
        if (retrySubscription != null && !retrySubscription.isDisposed()) {
            retrySubscription.dispose();
            retrySubscription = null;
        }

        AppLogger.log("LUDO_LOGS", "Connection disconnected Manually");
        if (this.socketState != null && this.socketState.getSocket() != null && this.socketState.getSocket().connected()) {
            // Listeners are removed before disconnecting, so handlers registered on this socket
            // are not called for the disconnect that follows. Clearing the flags lets a later
            // connectSocket build a fresh socket instead of returning early.
            this.socketState.getSocket().off();
            this.socketState.setAwaitingSp(false);
            this.socketState.setActive(false);
            this.socketState.getSocket().disconnect();
        }

        // Only when the main client reports the user idle: the idle dialog and an analytics event
        // go to a running screen, or message 2801 goes to the gameplay service.
        if (this.appSession.mainClient != null && this.appSession.mainClient.isUserIdle()) {
            ErrorReporter.logException(new Exception("User Went Idle"));
            final Activity activity = this.currentActivity;
            if (ConfigUtils.isActivityRunning(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SocketConnectionManager.this.dialogMessage = getContext().getString(R.string.connection_idle);
                        HashMap<String, Object> eventParams = new HashMap();
                        eventParams.put("uid", PreferenceManagerApp.getUid());
                        eventParams.put("packageName", "in.crush.chocogold");
                        eventParams.put("date", new Date(TimeUtils.getCurrentTime()));
                        eventParams.put("screen", activity.getLocalClassName());
                        AnalyticsManager.getInstance().forActivity(activity).pushEvent("EVENT_SCREEN_USER_IDLE", eventParams);
                        new MessageDialog(activity, SocketConnectionManager.this.dialogMessage);
                    }
                });
            } else if (GameplayService.getHandler() != null) {

                dialogMessage = getContext().getString(R.string.connection_idle);

                Message msg = Message.obtain();
                AppLogger.log("LUDO_LOGS", "ShowServerError 2");
                msg.what = 2801;
                GameplayService.getHandler().sendMessage(msg);
            }
        }

    }

    /**
     * Whether closeConnection leaves a running reconnect loop alone; the splash turns it off before
     * it closes the connection of an earlier session.
     */
    public boolean reconnectEnabled = true;

    /**
     * Closes the connection on purpose: with reconnectEnabled off, the reconnect loop is stopped
     * first so that it cannot open the socket again; then the socket is disconnected.
     */
    public void closeConnection() {
        if (!reconnectEnabled && reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
            reconnecting = false;
        }
        disconnectManually();
    }

    /**
     * Sends an event only on a socket that is both connected and active; otherwise the event is
     * dropped, not queued, and connect is started. A type of "SP" first marks the login as waiting
     * for the server's reply.
     */
    public void emit(String eventName, String data, String type) {
        if (type.equals("SP")) {
            this.retryAuth();
        }

        if (this.socketState != null && this.socketState.getSocket() != null && this.socketState.getSocket().connected() && this.socketState.isActive()) {

            AppLogger.log("LUDO_LOGS", "Socket ID => " + this.socketState.getSocket().id());
            this.socketState.getSocket().emit(eventName, data);
        } else {
            ErrorReporter.log("Trying to send an event but the scoket is not connected so calling socket connection");
            connect(getContext().getString(R.string.connecting_to_server));
        }
    }

    /**
     * Marks the login as waiting for SP and, five seconds later, repeats the silent sign-in if SP
     * has still not arrived and the socket is not connected. Without the shared handler only the
     * flag is set. The stored login type picks the sign-in; other types do nothing.
     */
    public void retryAuth() {
        if (this.socketState != null) {
            this.socketState.setAwaitingSp(true);
        }

        if (getSharedHandler() != null) {
            getSharedHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SocketConnectionManager.this.socketState != null && SocketConnectionManager.this.socketState.isAwaitingSp() && !SocketConnectionManager.this.isConnected()) {
                        if (PreferenceManagerApp.getLoginType().equals("FB")) {
                            SocketConnectionManager.this.silentSignInFb();
                        } else if (PreferenceManagerApp.getLoginType().equals("google")) {
                            SocketConnectionManager.this.silentSignInGoogle();
                        } else if (PreferenceManagerApp.getLoginType().equals("phone")) {
                            SocketConnectionManager.this.silentSignInPhone();
                        }
                    }

                }
            }, 5000L);
        }
    }

    /**
     * Signs out of the provider matching the stored login type (phone has no provider sign-out),
     * wipes the stored user data and drops the socket. The user is then sent to login: message
     * 3511 to the login screen's handler, or a new login activity in a cleared task. A showing
     * screen other than the login screen is finished; otherwise the gameplay service, if present,
     * gets message 147852.
     */
    public void forceLogout() {
        AppLogger.log("LUDO_LOGS", "logout: Trying logging out");
        if (PreferenceManagerApp.getLoginType().equals("FB")) {
            LoginManager.getInstance().logOut();
        } else if (PreferenceManagerApp.getLoginType().equals("google")) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(PreferenceManagerApp.getAppContext(), gso);
            mGoogleSignInClient.signOut();
        }

        this.resetUserData();
        ErrorReporter.log("Disconnecting Socket because user force logged out from login activity");
        this.disconnectManually();
        Handler handler = BaseActivity_Login.mainHandler;
        if (handler != null) {
            handler.sendEmptyMessage(3511);
        } else if (this.getContext() != null) {
            ErrorReporter.log("Splash is no longer available");
            Intent intent = new Intent((this.getContext() != null) ? this.getContext() :
                    PreferenceManagerApp.getAppContext(), Activity_Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            (this.getContext() != null ? this.getContext() : PreferenceManagerApp.getAppContext()).startActivity(intent);
            if (this.currentActivity != null && !(this.currentActivity instanceof Activity_Login)) {
                this.currentActivity.finish();
            } else if (GameplayService.getHandler() != null) {

                Message msg = new Message();
                AppLogger.log("LUDO_LOGS", "Finish_Playscreen 2");
                msg.what = 147852;
                GameplayService.getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Checks the new connection's id: an empty id, a null id or the text "null" counts as a bad
     * connection, and connect is called again. Otherwise the listener hears onConnected and, when
     * an event name was passed, retryAuth starts waiting for SP. In every case, exceptions
     * included, the reconnect loop and the wellness countdown are cancelled.
     */
    @Override
    public synchronized void onConnect(String event, Object... args) {
        try {
            AppLogger.log("LUDO_LOGS", "<<<<<<<<<<............... EVENT_CONNECT");
            if (this.socketState != null
                    && this.socketState.getSocket() != null
                    && (this.socketState.getSocket().id() == null
                    || this.socketState.getSocket().id().equals("")
                    || this.socketState.getSocket().id().equals("null"))) {
                ErrorReporter.log("Calling socket connection from Connection Manager on Connect but Socket id null");
                this.connect(this.getContext().getString(R.string.connecting_to_server));
            } else {
                if (this.listener != null) {
                    this.listener.onConnected();
                }
                if (TextUtils.isEmpty(event)) {
                    return;
                }

                this.retryAuth();
            }

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        } finally {
            if (this.reconnectTimer != null) {
                ErrorReporter.log("Socket Connected and removing reconnection thread");
                this.reconnectTimer.cancel();
                this.reconnectTimer = null;
            }

            if (this.corruptSocketTimer != null) {
                ErrorReporter.log("Socket Connected and removing corruptSocketTimer thread");
                this.corruptSocketTimer.cancel();
                this.corruptSocketTimer = null;
            }
        }
    }

    /**
     * Runs connect every five seconds, starting at once, until the socket is connected or the
     * attempts run out. A call while connected does nothing, and a running loop is replaced. When
     * the count drops below zero, the listener hears onConnectionFailed and the loop stops. A
     * failure dialog is then shown on a running screen, or message 2801 goes to the gameplay
     * service.
     */
    public void scheduleReconnect(final String dialogMessage) {
        try {
            ErrorReporter.log("Reconnecting Socket if was not disconnected by the user or forcefully");
            if (this.isConnected()) {
                return;
            }

            if (this.reconnectTimer != null) {
                this.reconnectTimer.cancel();
                this.reconnectTimer = null;
            }

            this.reconnectAttempts = 120;
            this.reconnectTimer = new Timer();
            this.reconnectTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {

                        SocketConnectionManager.this.reconnecting = true;
                        --SocketConnectionManager.this.reconnectAttempts;
                        if (SocketConnectionManager.this.isConnected()) {
                            if (SocketConnectionManager.this.reconnectTimer != null) {
                                SocketConnectionManager.this.reconnectTimer.cancel();
                                SocketConnectionManager.this.reconnectTimer = null;
                            }

                            SocketConnectionManager.this.reconnecting = false;
                        } else {
                            if (SocketConnectionManager.this.reconnectAttempts < 0) {
                                ErrorReporter.log("Not able to connect after multiple reconnection attempt showing Disconnection dialog");
                                if (SocketConnectionManager.this.listener != null) {
                                    SocketConnectionManager.this.listener.onConnectionFailed();
                                }
                                if (SocketConnectionManager.this.reconnectTimer != null) {
                                    SocketConnectionManager.this.reconnectTimer.cancel();
                                    SocketConnectionManager.this.reconnectTimer = null;
                                }

                                final Activity activity = SocketConnectionManager.this.currentActivity;
                                if (ConfigUtils.isActivityRunning(activity)) {
                                    activity.runOnUiThread(() -> {
                                        SocketConnectionManager.this.dialogMessage = getContext().getString(R.string.connection_failed);
                                        SocketConnectionManager.this.reconnecting = false;
                                        new MessageDialog(activity, SocketConnectionManager.this.dialogMessage);
                                    });
                                } else if (GameplayService.getHandler() != null) {

                                    SocketConnectionManager.this.dialogMessage = getContext().getString(R.string.connection_failed);
                                    SocketConnectionManager.this.reconnecting = false;

                                    Message msg = Message.obtain();
                                    AppLogger.log("LUDO_LOGS", "ShowServerError 1");
                                    msg.what = 2801;
                                    GameplayService.getHandler().sendMessage(msg);
                                }
                            } else {
                                // Each tick retries through connect, which skips clients
                                // whose socket is already active.
                                ErrorReporter.log("Calling socket connection from Connection Manager on Reconnection");
                                SocketConnectionManager.this.connect(dialogMessage);
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }

                }
            }, 0, 5000);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

    }

    /**
     * Marks the socket inactive so connectIfNeeded may start again; a first argument that is not
     * an Exception only breaks the log step, and that is caught.
     */
    @Override
    public synchronized void onConnectTimeout(Object... args) {
        try {
            this.socketState.setActive(false);
            AppLogger.log("LUDO_LOGS", "<<<<<<<<<<............... EVENT_CONNECT_TIMEOUT---> " + ((Exception)args[0]).getMessage());
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Marks the socket inactive and counts how often disconnects happen. For a user who is not
     * idle, it may schedule reconnection with a message that depends on that count.
     */
    @Override
    public synchronized void onDisconnect(Object... os) {
        try {
            this.socketState.setActive(false);
            PreferenceManagerApp application = (PreferenceManagerApp) this.getContext().getApplicationContext();

            // Example with disconnectionWindowThreshold 60000 and disconnectionCounterThreshold 5:
            // the first disconnect opens the window and counts 1, and each disconnect within 60 s
            // of its start adds one. The sixth, for a user who is not idle, switches to the
            // unstable text and resets the count and the window. A disconnect after the window
            // only restarts it, without counting or clearing.
            if (firstDisconnectTime == 0) {
                firstDisconnectTime = System.currentTimeMillis();
            }

            long timeDiff = System.currentTimeMillis() - firstDisconnectTime;
            if (timeDiff < application.config.disconnectionWindowThreshold) {
                disconnectCount++;
            } else {
                firstDisconnectTime = System.currentTimeMillis();
            }

            // The time of each disconnect is recorded in StatusCodes.
            StatusCodes.getInstance().setLastDisconnectTime(System.currentTimeMillis());
            try {
                if (os[0] instanceof Exception) {
                    Exception ex = (Exception)os[0];
                    AppLogger.log("LUDO_LOGS", "<<<<<<<<<<<<<.............EVENT_DISCONNECT" + ex.getMessage());
                }
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
            }

            if (this.appSession.mainClient != null && !this.appSession.mainClient.isUserIdle()) {
                String disconnectionMessage = getContext().getString(R.string.connection_lost_reconnecting);
                if (application.config != null && disconnectCount > application.config.disconnectionCounterThreshold) {

                    ErrorReporter.logException(new Exception("Lot of Disconnection happened count -> " + disconnectCount + " in Time(ms) --> " + application.config.disconnectionWindowThreshold));

                    disconnectionMessage = getContext().getResources().getString(R.string.connection_unstable);
                    firstDisconnectTime = 0;
                    disconnectCount = 0;
                }

                // Operator precedence groups this as (gameplay client and main client connected)
                // or (not disconnected by the user, logged in and main client); only then does the
                // reconnect loop start.
                if ((this instanceof GameplaySocketClient) && this.appSession.mainClient.isConnected()
                        || !this.appSession.disconnectedByUser && PreferenceManagerApp.isLoggedIn() && this instanceof SocketClient) {
                    scheduleReconnect(disconnectionMessage);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Marks the socket inactive, notes whether the cause was an unknown host (taken as no
     * internet), and calls connect unless the reconnect loop is running. A pending signup then
     * gets a toast, which is skipped for unknown-host failures. It also gets message 71 whose obj
     * is a JSONObject such as {"isInternetError":true}, unlike the empty 71 posted for SP.
     */
    @Override
    public synchronized void onConnectError(Object... os) {
        boolean isInternetError = false;
        this.socketState.setActive(false);
        try {
            Exception ex = (Exception)os[0];
            AppLogger.log("LUDO_LOGS", "<<<<<<<<<<<<............... EVENT_CONNECT_ERROR" + ex.getCause());
            if (ex.getCause() instanceof UnknownHostException) {
                isInternetError = true;
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

        if (!this.reconnecting) {
            ErrorReporter.log("Calling socket connection from Connection Manager on Connection Error");
            this.connect(this.getContext().getString(R.string.connecting_to_server));
        }
        ErrorReporter.log("ifTheUserTriggeredSignup = " + signupTriggered + " activity = " + currentActivity);

        if (signupTriggered && currentActivity != null) {
            final boolean internetError = isInternetError;
            currentActivity.runOnUiThread(() -> {
                if (!internetError) {
                    Toast.makeText(getContext(), getContext().getString(R.string.login_connect_failed), Toast.LENGTH_SHORT).show();
                }
                signupTriggered = false;
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 71;
                    JSONObject jsonMessage = new JSONObject();
                    try {
                        jsonMessage.put("isInternetError", internetError);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message.obj = jsonMessage;
                    handler.sendMessage(message);
                }
            });


        }

    }

    /**
     * The first argument is parsed as a whole number and handed to StatusCodes as a latency
     * sample; anything that cannot be parsed is logged and dropped.
     */
    @Override
    public synchronized void onPong(Object... os) {
        try {
            long latency = Long.parseLong(os[0].toString());
            StatusCodes.getInstance().recordLatency(latency);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Marks the socket inactive and logs the error together with the network state. While a
     * playing screen or the gameplay service is present and the socket still reports connected,
     * the wellness countdown decides whether to reconnect; otherwise connect runs at once.
     */
    @Override
    public synchronized void onError(Object... os) {
        try {
            this.socketState.setActive(false);
            Exception ex = (Exception)os[0];
            AppLogger.log("LUDO_LOGS", "<<<<<<<<<<<<......................... EVENT_ERROR---> " + ex.getMessage());
            ErrorReporter.logException(new SocketException("Socket Event Error -->" + ex.getMessage() + " -- Net Connected = " + PreferenceManagerApp.isNetworkConnected() + " -- Ludo Connectivity State: " + StatusCodes.connectivityState + " -- Connection Type: " + NetworkUtils.getConnectionType(PreferenceManagerApp.getAppContext())));
            if ((PlayingScreen.sharedHandler != null || GameplayService.getHandler() != null) && this.isConnected()) {
                this.startWellnessTimer();
            } else {
                this.connect(this.getContext().getString(R.string.connecting_to_server));
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

    }

    /**
     * Dismisses a visible MessageDialog. For a logged-in user, it posts 70 with {"message":
     * dialogMessage} and signs in again, but only when this kind of client is stored in the
     * session and is not connected; otherwise nothing more happens. A user who is not logged in is
     * sent to login: message 3511 to the login screen's handler or, with the app in the
     * foreground, a new login activity.
     */
    public synchronized void connect(String dialogMessage) {
        try {
            if (MessageDialog.dialog != null && MessageDialog.dialog.isShowing()) {
                MessageDialog.dialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorReporter.log("Exeption while dismissing reconnect dialog, message = " + ex.getMessage());
        }

        if (PreferenceManagerApp.isLoggedIn()) {

            ErrorReporter.log("User is logged in. Connecting to " + (this instanceof SocketClient ? "MAIN CLIENT" : "GAME PLAY") + " socket");

            if (((this instanceof SocketClient) && this.appSession.mainClient != null && !this.appSession.mainClient.isConnected())
                    || ((this instanceof GameplaySocketClient) && this.appSession.gameplayClient != null && !(this.appSession.gameplayClient).isConnected())) {
                JSONObject jsonMessage = new JSONObject();
                try {
                    jsonMessage.put("message", dialogMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postMessage(70, jsonMessage.toString(), true);
                // AppConfig decides between a real sign-in and the onStart hook.
                if (AppConfig.getInstance().isConnectionAllowed()) {
                    this.connectIfNeeded();
                } else {
                    this.onStart();
                }
            }
        } else {
            ErrorReporter.log("User is not logged in. Asking for login");
            if (BaseActivity_Login.mainHandler != null) {
                BaseActivity_Login.mainHandler.sendEmptyMessage(3511);
            } else if (PreferenceManagerApp.isAppInForeground()) {
                ErrorReporter.log("Splash is no longer available");
                Intent intent = new Intent(this.getContext(), Activity_Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.getContext().startActivity(intent);
                if (this.currentActivity != null) {
                    this.currentActivity.finish();
                } else if (GameplayService.getHandler() != null) {
                    Message msgToPlayscreen = new Message();
                    msgToPlayscreen.what = 147852;
                    GameplayService.getHandler().sendMessage(msgToPlayscreen);

                }
            }
        }

    }

    public Context getContext() {
        return (this.context == null) ? PreferenceManagerApp.getAppContext() : this.context;
    }

    /**
     * Uses the Facebook SDK's current access token. A valid token is sent to connectSocket with
     * the stored user fields, where fid is the stored uid and prms an empty array. A missing or
     * expired token logs the user out instead.
     */
    public void silentSignInFb() {
        ErrorReporter.log("Silent Signin running for FB");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            JSONObject loginData = new JSONObject();
            try {
                loginData.put("un", PreferenceManagerApp.getUserName());
                loginData.put("ult", "FB");
                loginData.put("fid", PreferenceManagerApp.getUid());
                loginData.put("rfc", this.appSession.referralCode);
                loginData.put("ue", PreferenceManagerApp.getUserEmail());
                loginData.put("oft", accessToken.getToken());
                loginData.put("prms", new JSONArray());
                loginData.put("reauth", true);
                loginData.put("connectionInfo", PreferenceManagerApp.getNetworkInfoJson());
                loginData.put("socketType", this instanceof SocketClient ? "MAIN_CLIENT" : "GAMEPLAY_CLIENT");
                EmitManager.addDeviceInfo(loginData);
            } catch (JSONException ex) {
                ErrorReporter.logException(ex);
                this.forceLogout();
            }

            connectSocket(loginData.toString());
        } else {
            this.forceLogout();
            ErrorReporter.log("Silent Signin Access Token Expired in FB so force logout triggered from Connection Manger");
        }
    }

    /**
     * Builds the reauthentication payload from the stored phone number, access token and refresh
     * token; uid is added only when one is stored. A JSON failure is logged and no socket is
     * built.
     */
    public void silentSignInPhone() {
        ErrorReporter.log("Silent Signin running for Phone");
        JSONObject loginData = new JSONObject();

        try {
            if (PreferenceManagerApp.getUid().length() > 0) {
                loginData.put("uid", PreferenceManagerApp.getUid());
            }

            loginData.put("ult", "phone");
            loginData.put("rfc", this.appSession.referralCode);
            loginData.put("signupPhoneNumber", PreferenceManagerApp.getSignupPhoneNumber());
            loginData.put("reauth", true);
            loginData.put("lastAccessToken", PreferenceManagerApp.getLastAccessToken());
            loginData.put("refreshToken", PreferenceManagerApp.getRefreshToken());
            loginData.put("connectionInfo", PreferenceManagerApp.getNetworkInfoJson());
            loginData.put("socketType", this instanceof SocketClient ? "MAIN_CLIENT" : "GAMEPLAY_CLIENT");
            EmitManager.addDeviceInfo(loginData);
            connectSocket(loginData.toString());
        } catch (JSONException ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Logs the user out locally: the login flags, the Branch session, the cached login response,
     * every stored identity field and the app's userData object are cleared.
     */
    public final void resetUserData() {
        ErrorReporter.log("Data Reset Done");
        PreferenceManagerApp.setLoginType("");
        PreferenceManagerApp.setLoggedIn(false);
        Branch.getInstance().logout();

        AppSession.getInstance().loginResponse.update((String) null);
        this.clearPreferences();
        ((PreferenceManagerApp) this.getContext().getApplicationContext()).userData = null;
    }

    /**
     * Blanks each stored identity field and token, resets the tip count to 0 and resets ApiUtils.
     * With no stored login type left, retryAuth and connectIfNeeded start no sign-in afterwards.
     */
    public final void clearPreferences() {
        PreferenceManagerApp.setLoginType("");
        PreferenceManagerApp.setLoggedIn(false);
        PreferenceManagerApp.setOfflineTrack("");
        PreferenceManagerApp.setFacebookId("");
        PreferenceManagerApp.setUid("");
        PreferenceManagerApp.setUserEmail("");
        PreferenceManagerApp.setUserName("");
        PreferenceManagerApp.setGoogleToken("");
        PreferenceManagerApp.setProfilePicture("");
        PreferenceManagerApp.setLastAccessToken("");
        PreferenceManagerApp.setSignupPhoneNumber("");
        PreferenceManagerApp.setRefreshToken("");
        PreferenceManagerApp.setTimeBankTipCount(0);
        ApiUtils.reset();
    }
}
