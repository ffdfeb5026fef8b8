package unnamed;

import java.util.Map;

/**
 * Play-with-friends tables as the server describes them.
 */
public final class Rooms {
    private Rooms() {
    }

    /**
     * A table the server has checked for creating or joining (the "data" of
     * PWF_VERIFY_TABLE_CREATIONS_DETAILS and PWF_VERIFY_SHARE_CODE): its entry fee, size, prize
     * pots by table size, whether the user's coins fall short of the fee, and its game server.
     */
    public static class RoomData {
        /** Set when joining an existing table by its share code. */
        public String tableId;
        public int bootvalueInRupees;
        public int maximumPlayers;
        /** Table size (e.g. "2") -> prize pot. */
        public Map<String, Double> payoutDistribution;
        public boolean balanceInsufficient;
        public GameServerResponse gameplayServer;

        public String getTableId() {
            return tableId;
        }

        public int getBootvalueInRupees() {
            return bootvalueInRupees;
        }

        public int getMaximumPlayers() {
            return maximumPlayers;
        }

        public Map<String, Double> getPayoutDistribution() {
            return payoutDistribution;
        }

        public boolean isBalanceInsufficient() {
            return balanceInsufficient;
        }

        public GameServerResponse getGameplayServer() {
            return gameplayServer;
        }

        /** The game server's socket URL; null without a complete game server. */
        public String getGamePlaySocketUrl() {
            return gameplayServer == null ? null : gameplayServer.getGamePlaySocketUrl();
        }

        /** -1 without a game server. */
        public int getNg_idx() {
            return gameplayServer == null ? -1 : gameplayServer.getNg_idx();
        }

        public String getNg_ipx() {
            return gameplayServer == null ? null : gameplayServer.getNg_ipx();
        }
    }
}
