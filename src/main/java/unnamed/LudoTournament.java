package unnamed;

import java.util.Map;

/**
 * A regular (single-table) tournament of the lobby as the server sends it: entry fee, start time,
 * seats and registrations, prize pot and distribution, and the user's registration status (empty
 * while not registered). The lists of the tournament list reply arrive as its RegularTournament
 * form.
 */
public class LudoTournament implements GameplayProvider {
    public Long ltid;
    public String name;
    public int entryFee;
    public Long startTime;
    public int startCountDown;
    public Integer maxNumberOfPlayers;
    public Integer maxParticipants;
    public Integer numRegistrations = 0;
    public String registrationStatus = "";
    public String tournamentType = Tournament.TYPE_PLAY_WITH_MONEY;
    public String winnerType;
    public String description = "";
    public String cardFooterMessage = "";
    public boolean isJoinable;
    /** Prize pot keyed by the seat count as a string, e.g. "4". */
    public Map<String, Float> prizePot;
    /** Per seat count (as a string), the prize of each rank (as a string). */
    public Map<String, Map<String, Float>> distribution;
    public GameplayServer gameplayServer;

    public Long getLtid() {
        return ltid;
    }

    public String getName() {
        return name;
    }

    public int getEntryFee() {
        return entryFee;
    }

    public Long getStartTime() {
        return startTime;
    }

    /** Seconds the table still counts down after the start; 0 when it does not. */
    public int getStartCountDown() {
        return startCountDown;
    }

    public Integer getMaxNumberOfPlayers() {
        return maxNumberOfPlayers;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public Integer getNumRegistrations() {
        return numRegistrations;
    }

    public void setNumRegistrations(Integer numRegistrations) {
        this.numRegistrations = numRegistrations;
    }

    public String getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public String getTournamentType() {
        return tournamentType;
    }

    public String getWinnerType() {
        return winnerType;
    }

    public String getDescription() {
        return description;
    }

    public String getCardFooterMessage() {
        return cardFooterMessage;
    }

    public boolean isJoinable() {
        return isJoinable;
    }

    public Map<String, Float> getPrizePot() {
        return prizePot;
    }

    public Map<String, Map<String, Float>> getDistribution() {
        return distribution;
    }

    /** proto://host:port of the gameplay server; null while the server named none. */
    @Override
    public String getGamePlaySocketUrl() {
        if (gameplayServer == null || gameplayServer.getProto() == null || gameplayServer.getHost() == null || gameplayServer.getPort() == null) {
            return null;
        }
        return gameplayServer.getProto() + "://" + gameplayServer.getHost() + ':' + gameplayServer.getPort();
    }

    @Override
    public int getNg_idx() {
        return gameplayServer != null ? gameplayServer.getNg_idx() : -1;
    }

    @Override
    public String getNg_ipx() {
        return gameplayServer != null ? gameplayServer.getNg_ipx() : null;
    }
}
