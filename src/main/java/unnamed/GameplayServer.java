package unnamed;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The game server a table is played on, as the server names it in a rejoin, a tournament or a
 * friends' table: its socket address (proto, host, port) and the routing headers the gameplay
 * socket sends (ng_idx, -1 for none; ng_ipx, empty for none).
 */
public class GameplayServer implements GameplayProvider {
    /** Builds one from the server's JSON, as the Kotlin companion of the original did. */
    public static final Companion Companion = new Companion();

    public String proto;
    public String host;
    public Integer port;
    public int ng_idx = -1;
    public String ng_ipx;

    public String getProto() {
        return proto;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    @Override
    public int getNg_idx() {
        return ng_idx;
    }

    @Override
    public String getNg_ipx() {
        return ng_ipx;
    }

    /** The socket URL, e.g. http://127.0.0.1:8080; null while a part of it is missing. */
    @Override
    public String getGamePlaySocketUrl() {
        if (proto == null || host == null || port == null) {
            return null;
        }
        return proto + "://" + host + ':' + port;
    }

    public static final class Companion {
        private Companion() {
        }

        public GameplayServer parse(JSONObject json) {
            return new Gson().fromJson(json.toString(), GameplayServer.class);
        }
    }
}
