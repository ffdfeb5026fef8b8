package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The app's session, one per process: the main socket client, the gameplay socket of the game
 * being joined or played, the login reply (SP), the user's tokens and error state, and facts about
 * the device the screens size themselves by.
 *
 * Screens name the same things differently; each group of fields below holds one thing under each
 * name, and this class keeps them in step.
 */
public class AppSession {
    private static AppSession instance;

    /** Where the app config is fetched from. */
    public static class Endpoints {
        /** The config URL: the server's base URL with the config path. */
        public static String configUrl = join(ServerConfig.getBaseUrl(), "v1.0/config");
    }

    // The main socket client, one for the process.
    public final SocketClient mainSocket;
    public final SocketClient socketConnection;
    public final SocketClient mainClient;
    public final SocketClient socketManager;
    public final SocketClient connectionManager;
    public final SocketClient socketClient;

    /** The application, which holds the user's settings. */
    public final PreferenceManagerApp preferenceManager = (PreferenceManagerApp) PreferenceManagerApp.getAppContext();
    /** Refreshes the app config. */
    public final ConfigManager manager = new ConfigManager();
    /** Leads back to the home screen. */
    public final Navigator navigator = new Navigator();

    // The gameplay socket of the current game; null while no game connection exists.
    public GameplaySocketClient gameplaySocket;
    public GameplaySocketClient gameplayClient;
    public GameplaySocketClient gameConnection;
    public GameplaySocketClient connection;
    public GameplaySocketClient connectionManagerGameplay;
    public GameplaySocketClient gameplayConnectionManager;
    public GameplaySocketClient gameplayConnection;
    /** The gameplay socket: non-null while a game is being joined or played. */
    public GameplaySocketClient currentGame;

    // The user data of the login reply (SP) of the main socket; null while logged out.
    public final LoginData loginResponse = new LoginData();
    public final LoginData userCache = loginResponse;
    public final LoginData userDataStore = loginResponse;
    public final LoginData signupData = loginResponse;
    public final LoginData jsonData = loginResponse;
    /** Whether a login session is live: an SP reply has been taken and not cleared. */
    public boolean active;
    /** The login type of the SP reply, e.g. google, FB, phone, guest. */
    public String loginType;
    /** The referral code sent with the login. */
    public String referralCode;

    // The user's REST access token and its expiry (ms since the epoch; 0 = unknown).
    public String accessToken;
    /** The access token as the helpdesk upload names it. */
    public String authToken;
    public long tokenExpiry;

    // The user's profile picture.
    public String profilePicture;
    public String profilePicUrl;
    public String profileImageUrl;
    public String avatarPath;
    public String avatarUrl;

    // The last server error (-1 = none) and the dialogs still to show for it.
    public int errorCode = -1;
    public String errorMessage;
    public boolean hasError;
    public boolean pendingError;
    public boolean hasPendingDialog;
    public boolean isSecondaryDialog;

    /** Unread notifications. */
    public int notificationCount;
    /** Games since the rate-us prompt, and how many it takes to show it (0 = never). */
    public int retryCount;
    public int maxRetries;

    /** The user closed the app from the dashboard. */
    public boolean finishing;
    /** The user disconnected on purpose, so no reconnect follows. */
    public boolean disconnectedByUser;

    // The current game.
    /** The game type/token sent with a rejoin. */
    public String gameType;
    public String gameToken;
    public String TableId;
    /** The user chose automatic rematch; the table owner left. */
    public boolean isAuto;
    public boolean ownerLeft;
    /** A pending rematch offer, cleared once answered. */
    public final AtomicReference<String> rematchInfo = new AtomicReference<>();

    // The device.
    public String osVersion = Build.VERSION.RELEASE;
    /** The Android API level. */
    public int androidVersion = Build.VERSION.SDK_INT;
    /** Maker and model. */
    public String deviceDetails = Build.MANUFACTURER + " " + Build.MODEL;
    /** The screen in pixels. */
    public int screenWidth;
    public int screenHeight;
    /** The font of names and buttons. */
    public Typeface typeface = Typeface.DEFAULT_BOLD;

    private AppSession() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        setProfilePicture(PreferenceManagerApp.getProfilePicture());
        SocketClient client = new SocketClient(this);
        mainSocket = client;
        socketConnection = client;
        mainClient = client;
        socketManager = client;
        connectionManager = client;
        socketClient = client;
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** Makes sure the session exists. */
    public static void init() {
        getInstance();
    }

    /**
     * Replaces the gameplay socket with a new one for the game server at url. Callers set its
     * routing and listener, then connect it.
     */
    public synchronized void createGameplayConnection(String url) {
        releaseGameplayConnection();
        setGameplay(new GameplaySocketClient(this, url));
    }

    public void openGameplayConnection(String url) {
        createGameplayConnection(url);
    }

    public void initGameConnection(String url) {
        createGameplayConnection(url);
    }

    /** A new gameplay socket for the tournament (ltid or mttid) starting on the server at url. */
    public synchronized void createGameConnection(String url, Long tournamentId) {
        createGameplayConnection(url);
        gameplaySocket.tournamentId = tournamentId;
    }

    public void createConnection(String url, Long tournamentId) {
        createGameConnection(url, tournamentId);
    }

    /** Closes the gameplay socket, if any, and forgets it. */
    public synchronized void releaseGameplayConnection() {
        GameplaySocketClient client = gameplaySocket;
        setGameplay(null);
        if (client != null) {
            client.disconnectManually();
        }
    }

    /** Ends the current game: its socket and what the session knew of it. */
    public synchronized void resetGame() {
        releaseGameplayConnection();
        gameType = null;
        gameToken = null;
        TableId = null;
        isAuto = false;
        ownerLeft = false;
        rematchInfo.set(null);
    }

    public void resetGameState() {
        resetGame();
    }

    /**
     * Starts the session afresh, as at app start: no game, no login reply, no error, no counts.
     * The main socket client stays.
     */
    public synchronized void reset() {
        resetGame();
        loginResponse.update(null);
        loginType = null;
        errorCode = -1;
        errorMessage = null;
        hasError = false;
        pendingError = false;
        hasPendingDialog = false;
        isSecondaryDialog = false;
        notificationCount = 0;
        finishing = false;
    }

    /** An amount as the user's locale writes numbers, e.g. 1,500. */
    public String formatAmount(double amount) {
        return NumberFormat.getInstance().format(amount);
    }

    /** A player's name as the result rows show it: at most 12 characters, longer ones cut with "..". */
    public String formatUserName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        return trimmed.length() > 12 ? trimmed.substring(0, 12) + ".." : trimmed;
    }

    private void setGameplay(GameplaySocketClient client) {
        gameplaySocket = client;
        gameplayClient = client;
        gameConnection = client;
        connection = client;
        connectionManagerGameplay = client;
        gameplayConnectionManager = client;
        gameplayConnection = client;
        currentGame = client;
    }

    /** Takes a new profile picture under each of its names. */
    public void setProfilePicture(String url) {
        profilePicture = url;
        profilePicUrl = url;
        profileImageUrl = url;
        avatarPath = url;
        avatarUrl = url;
    }

    private static String join(String base, String path) {
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * The user data of the login reply (SP): the reply's "data" object. Taking a reply starts the
     * session (the socket may reconnect again) and takes the profile picture the data carries
     * ("pp"); taking null ends it.
     */
    public class LoginData {
        private volatile JSONObject data;

        /** Takes the text of an SP reply, or null when the user logs out. */
        public synchronized void update(String reply) {
            data = null;
            active = false;
            if (reply == null) {
                return;
            }
            JSONObject user;
            try {
                JSONObject json = new JSONObject(reply);
                user = json.optJSONObject("data");
                if (user == null) {
                    user = json;
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
                return;
            }
            data = user;
            active = true;
            disconnectedByUser = false;
            if (user.has("pp")) {
                setProfilePicture(user.optString("pp"));
            }
        }

        public JSONObject get() {
            return data;
        }

        public JSONObject getUserData() {
            return data;
        }

        public JSONObject getJson() {
            return data;
        }

        public JSONObject getSignupData() {
            return data;
        }
    }

    /** Leads back to the home screen from the screen in front. */
    public class Navigator {
        public void openHome() {
            Activity activity = mainSocket.currentActivity;
            Context context = activity != null ? activity : PreferenceManagerApp.getAppContext();
            ConfigUtils.returnToDashboard(context);
        }
    }
}
