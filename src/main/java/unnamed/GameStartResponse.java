package unnamed;

/**
 * The GAME_STARTED / MTT_GAME_STARTED push (what 2718 / 2798): flag is set when the table is
 * ready, and data is the tournament (ltid or mttid) with the game server to join it on. data is
 * also what the join request (JOIN_TOURNAMENT_TABLE / JOIN_MT_TOURNAMENT_TABLE) carries.
 */
public class GameStartResponse implements GameplayProvider {
    public String en;
    public boolean flag;
    public GameData data;

    public GameData getData() {
        return data;
    }

    @Override
    public String getGamePlaySocketUrl() {
        return data == null || data.gameplayServer == null ? null : data.gameplayServer.getGamePlaySocketUrl();
    }

    @Override
    public int getNg_idx() {
        return data == null || data.gameplayServer == null ? -1 : data.gameplayServer.getNg_idx();
    }

    @Override
    public String getNg_ipx() {
        return data == null || data.gameplayServer == null ? null : data.gameplayServer.getNg_ipx();
    }

    /** The started tournament: its id (ltid for a tournament, mttid for an MTT) and game server. */
    public static class GameData {
        public Long ltid;
        public Long mttid;
        public GameServerResponse gameplayServer;

        public Long getLtid() {
            return ltid;
        }

        public Long getMttid() {
            return mttid;
        }
    }
}
