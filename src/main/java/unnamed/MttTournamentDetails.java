package unnamed;

/**
 * A multi-table tournament as GET_MT_TOURNAMENT returns it (its "tournament"), with what the
 * countdown lobby decides by: the start time, the countdown still to run (seconds), whether it
 * can be joined now, the user's registration status (TABLE_ASSIGNED, REGISTERED, ...) and the
 * game server. Serialized back, it is the data of JOIN_MT_TOURNAMENT_TABLE.
 */
public class MttTournamentDetails implements GameplayProvider {
    public long mttid;
    public String name;
    public long tournamentStartTime;
    public int startCountDown;
    public boolean isJoinable;
    public String registrationStatus;
    public int currentRound;
    public int numberOfRounds;
    public GameServerResponse gameplayServer;

    public long getMttid() {
        return mttid;
    }

    public long getTournamentStartTime() {
        return tournamentStartTime;
    }

    public int getStartCountDown() {
        return startCountDown;
    }

    public boolean isJoinable() {
        return isJoinable;
    }

    /** Empty, never null, when the server sent none. */
    public String getRegistrationStatus() {
        return registrationStatus == null ? "" : registrationStatus;
    }

    @Override
    public String getGamePlaySocketUrl() {
        return gameplayServer == null ? null : gameplayServer.getGamePlaySocketUrl();
    }

    @Override
    public int getNg_idx() {
        return gameplayServer == null ? -1 : gameplayServer.getNg_idx();
    }

    @Override
    public String getNg_ipx() {
        return gameplayServer == null ? null : gameplayServer.getNg_ipx();
    }
}
