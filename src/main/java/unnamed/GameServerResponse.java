package unnamed;

import org.json.JSONObject;

/**
 * Where a game is played: the "gameplayServer" object the server sends with a table or a rejoin
 * ({proto, host, port, ng_idx, ng_ipx}). The socket URL is proto://host:port; ng_idx (-1 when
 * absent) and ng_ipx route the gameplay socket's requests on the server side.
 */
public class GameServerResponse {
    public String proto;
    public String host;
    public Integer port;
    public int ng_idx = -1;
    public String ng_ipx;

    /** Reads the gameplayServer object; missing parts stay unset. */
    public static GameServerResponse fromJson(JSONObject json) {
        GameServerResponse server = new GameServerResponse();
        server.proto = json.optString("proto", null);
        server.host = json.optString("host", null);
        server.port = json.has("port") ? json.optInt("port") : null;
        server.ng_idx = json.optInt("ng_idx", -1);
        server.ng_ipx = json.optString("ng_ipx", null);
        return server;
    }

    /** proto://host:port, or null while any of the three is missing. */
    public String getGamePlaySocketUrl() {
        if (proto == null || host == null || port == null) {
            return null;
        }
        return proto + "://" + host + ":" + port;
    }

    public int getNg_idx() {
        return ng_idx;
    }

    public String getNg_ipx() {
        return ng_ipx;
    }
}
