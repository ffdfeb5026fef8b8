package unnamed;

import io.socket.client.Socket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Socket client for one game: it connects to the game server the lobby or dashboard was given,
 * logs in there like the main client (socketType GAMEPLAY_CLIENT), tells the screen's
 * ConnectionListener how the connection goes, and passes the game's server events to the current
 * handler (the gameplay service while a game is on screen) as Messages keyed by their what code.
 * A game event named in GAME_EVENTS goes under its code there; one named by a number (e.g. "1012")
 * goes under that number.
 */
public class GameplaySocketClient extends SocketConnectionManager {
    /** What code of each named game event. */
    private static final Map<String, Integer> GAME_EVENTS = new HashMap<>();

    static {
        // The table info, in reply to GTI or a join.
        GAME_EVENTS.put("GTI", 1006);
        // A player left the table (LT); for the user it ends the game.
        GAME_EVENTS.put("LT", 1009);
        // Winner declared: the game is over.
        GAME_EVENTS.put("WD", 1020);
    }

    /** The game server's socket URL. */
    public String serverUrl;
    /** The tournament (ltid or mttid) this connection was made for; null for other games. */
    public Long tournamentId;
    public SocketConnectListener socketConnectListener;

    public GameplaySocketClient(AppSession session, String serverUrl) {
        this.appSession = session;
        this.serverUrl = serverUrl;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    public void setSocketConnectListener(SocketConnectListener socketConnectListener) {
        this.socketConnectListener = socketConnectListener;
    }

    /**
     * Attaches the listeners to the socket the superclass has just built, before it opens. When the
     * superclass keeps the socket it already has, that socket has its listeners and is left alone.
     */
    @Override
    public synchronized void connectSocket(final String spData) {
        Socket previous = socketState.getSocket();
        super.connectSocket(spData);
        Socket socket = socketState.getSocket();
        if (socket == null || socket == previous) {
            return;
        }
        socket.on("res", eventHandler);
        socket.on("connect_error", os -> onConnectError(os));
        socket.on("connect_timeout", os -> onConnectTimeout(os));
        socket.on("connect", os -> onConnect(spData, os));
        socket.on("disconnect", os -> onDisconnect(os));
        socket.on("error", os -> onError(os));
        socket.on("pong", os -> onPong(os));
        socket.open();
    }

    @Override
    public synchronized void onConnect(String event, Object... args) {
        super.onConnect(event, args);
        if (socketConnectListener != null) {
            socketConnectListener.onSocketConnect();
        }
    }

    @Override
    public void routeSocketEvent(String eventName, String data) throws JSONException {
        super.routeSocketEvent(eventName, data);
        Integer code = GAME_EVENTS.get(eventName);
        if (code == null && eventName.matches("\\d+")) {
            code = Integer.valueOf(eventName);
        }
        if (code != null) {
            postMessage(code, data, true);
        }
    }
}
