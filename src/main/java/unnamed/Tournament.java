/*
 * Mutable data holder for one tournament's listing text, registration window, rounds, player
 * limits and prize data. It is read through getters, and poolDistribution takes its JSON name from
 * @SerializedName. As a GameplayProvider it derives a socket URL and two server values from the
 * optional gameplayServer, and each returns null or -1 when the server or a needed part is absent.
 * The constructor sets defaults for the final fields and the timing fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Tournament implements GameplayProvider {
    /**
     * Tournament type values; the constructor's default tournamentType is the same string as
     * TYPE_PLAY_WITH_MONEY.
     */
    public static final String TYPE_MEGA_TOURNAMENT = "MEGA_TOURNAMENT";
    public static final String TYPE_PLAY_FOR_FREE = "PLAY_FOR_FREE";
    public static final String TYPE_PLAY_WITH_MONEY = "PLAY_WITH_MONEY";
    /**
     * Holds no state; both of its constructors do nothing.
     */
    public static final Companion Companion = new Companion(null);
    public String buttonText;
    /**
     * Defaults to 0, while lastRound starts at -1 from the constructor.
     */
    public int currentRound;
    /**
     * Nested map from a string key to string-keyed float values; nothing in this class reads it.
     */
    public Map<String, Map<String, Float>> distribution;
    /**
     * Boxed fields such as this one, maxParticipants, minNumberOfPlayers, numRegistrations and
     * timeLimitInSecs can be null. Unboxing them without a check throws NullPointerException.
     */
    public Integer entryFee;
    public GameplayServer gameplayServer;
    public String heading;
    public Boolean hidden;
    public String id;
    public String imgUrl;
    public boolean isJoinable;
    public int maxNumberOfPlayers;
    public Map<String, Integer> maxNumberOfWinners;
    public Integer maxParticipants;
    public int maxWinners;
    public Integer minNumberOfPlayers;
    /**
     * Fixed to -1 by the constructor and has no setter.
     */
    public final long mttid;
    public String name;
    public Integer numRegistrations;
    /**
     * Defaults to 8 from the constructor; there is no setter.
     */
    public final int numberOfRounds;
    public Map<String, Float> prizePot;
    /**
     * Nullable, unlike tournamentStartTime. getStartTimeWithOffset fails when the end time is
     * null.
     */
    public Long registrationEndTime;
    public Long registrationStartTime;
    public int startCountDown;
    public String subHeading;
    public Integer timeLimitInSecs;
    public String tncTitle;
    public String toolBarTitle;
    public String tournamentJobId;
    public String tournamentJobStatus;
    public final String tournamentStatus;
    public String registrationStatus;
    /**
     * Defaults to PLAY_WITH_MONEY; it is final and has no setter.
     */
    public final String tournamentType;
    public final String description;
    public final String cardFooterMessage;
    /**
     * Start and end default to -1 rather than 0, and both have setters.
     */
    public long tournamentStartTime;
    public long tournamentEndTime;
    public int lastRound;
    public String winnerType;
    public String zupeeGameType;
    /**
     * The JSON key is given explicitly. The field is final and starts as an empty list, never null
     * from the constructor.
     */
    @SerializedName("poolDistribution")
    public final ArrayList<PoolDistribution> poolDistribution;

    @Override
    public final String getGamePlaySocketUrl() {
        // The field is read again before each use instead of once into the local.
        GameplayServer gameplayServer = this.gameplayServer;
        if (gameplayServer != null && gameplayServer.getProto() != null) {
            gameplayServer = this.gameplayServer;
            if (gameplayServer != null && gameplayServer.getHost() != null) {
                gameplayServer = this.gameplayServer;
                if (gameplayServer != null && gameplayServer.getPort() != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    gameplayServer = this.gameplayServer;
                    stringBuilder.append(gameplayServer != null ? gameplayServer.getProto() : null).append("://");
                    gameplayServer = this.gameplayServer;
                    stringBuilder.append(gameplayServer != null ? gameplayServer.getHost() : null).append(':');
                    gameplayServer = this.gameplayServer;
                    return stringBuilder.append(gameplayServer != null ? gameplayServer.getPort() : null).toString();
                }
            }
        }
        return null;
    }

    @Override
    public final int getNg_idx() {
        // Returns -1 when no gameplay server is set.
        int n = -1;
        if (this.gameplayServer != null) {
            GameplayServer gameplayServer = this.gameplayServer;
            if (gameplayServer != null) {
                n = gameplayServer.getNg_idx();
            }
        }
        return n;
    }

    @Override
    public final String getNg_ipx() {
        // Returns null when no gameplay server is set.
        if (this.gameplayServer != null) {
            GameplayServer gameplayServer = this.gameplayServer;
            if (gameplayServer != null) {
                return gameplayServer.getNg_ipx();
            }
        }
        return null;
    }

    public final String getButtonText() {
        return this.buttonText;
    }

    public final String getCardFooterMessage() {
        return this.cardFooterMessage;
    }

    public final int getCurrentRound() {
        return this.currentRound;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Map<String, Map<String, Float>> getDistribution() {
        return this.distribution;
    }

    public final Integer getEntryFee() {
        return this.entryFee;
    }

    public final GameplayServer getGameplayServer() {
        return this.gameplayServer;
    }

    public final String getHeading() {
        return this.heading;
    }

    public final Boolean getHidden() {
        return this.hidden;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImgUrl() {
        return this.imgUrl;
    }

    public final int getLastRound() {
        return this.lastRound;
    }

    public final int getMaxNumberOfPlayers() {
        return this.maxNumberOfPlayers;
    }

    public final Map<String, Integer> getMaxNumberOfWinners() {
        return this.maxNumberOfWinners;
    }

    public final Integer getMaxParticipants() {
        return this.maxParticipants;
    }

    public final int getMaxWinners() {
        return this.maxWinners;
    }

    public final Integer getMinNumberOfPlayers() {
        return this.minNumberOfPlayers;
    }

    public final long getMttid() {
        return this.mttid;
    }

    public final String getName() {
        return this.name;
    }

    public final Integer getNumRegistrations() {
        return this.numRegistrations;
    }

    public final int getNumberOfRounds() {
        return this.numberOfRounds;
    }

    public final ArrayList<PoolDistribution> getPoolDistribution() {
        return this.poolDistribution;
    }

    public final Map<String, Float> getPrizePot() {
        return this.prizePot;
    }

    public final Long getRegistrationEndTime() {
        return this.registrationEndTime;
    }

    public final Long getRegistrationStartTime() {
        return this.registrationStartTime;
    }

    public final String getRegistrationStatus() {
        return this.registrationStatus;
    }

    public final int getStartCountDown() {
        return this.startCountDown;
    }

    public final long getStartTimeWithOffset() {
        // Throws when registrationEndTime is null, before any unboxing.
        Intrinsics.checkNotNull(this.registrationEndTime);
        // Example: an end time of 1000 gives 41000.
        return this.registrationEndTime + 40000;
    }

    public final String getSubHeading() {
        return this.subHeading;
    }

    public final Integer getTimeLimitInSecs() {
        return this.timeLimitInSecs;
    }

    public final String getTncTitle() {
        return this.tncTitle;
    }

    public final String getToolBarTitle() {
        return this.toolBarTitle;
    }

    public final long getTournamentEndTime() {
        return this.tournamentEndTime;
    }

    public final String getTournamentJobId() {
        return this.tournamentJobId;
    }

    public final String getTournamentJobStatus() {
        return this.tournamentJobStatus;
    }

    public final long getTournamentStartTime() {
        return this.tournamentStartTime;
    }

    public final String getTournamentStatus() {
        return this.tournamentStatus;
    }

    public final String getTournamentType() {
        return this.tournamentType;
    }

    public final String getWinnerType() {
        return this.winnerType;
    }

    public final String getZupeeGameType() {
        return this.zupeeGameType;
    }

    public final boolean isJoinable() {
        return this.isJoinable;
    }

    public final void setButtonText(String str) {
        this.buttonText = str;
    }

    public final void setCurrentRound(int i) {
        this.currentRound = i;
    }

    public final void setGameplayServer(GameplayServer gameplayServer) {
        this.gameplayServer = gameplayServer;
    }

    public final void setHeading(String str) {
        this.heading = str;
    }

    public final void setImgUrl(String str) {
        this.imgUrl = str;
    }

    public final void setLastRound(int i) {
        this.lastRound = i;
    }

    public final void setNumRegistrations(Integer num) {
        this.numRegistrations = num;
    }

    public final void setRegistrationStatus(String str) {
        // Throws if str is null, so registrationStatus only ever holds a non-null value from this
        // setter.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.registrationStatus = str;
    }

    public final void setSubHeading(String str) {
        this.subHeading = str;
    }

    public final void setTncTitle(String str) {
        this.tncTitle = str;
    }

    public final void setToolBarTitle(String str) {
        this.toolBarTitle = str;
    }

    public final void setTournamentEndTime(long j) {
        this.tournamentEndTime = j;
    }

    public final void setTournamentStartTime(long j) {
        this.tournamentStartTime = j;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Defaults: id -1, 8 rounds, empty status and text strings, -1 start, end and last round, and
     * an empty pool list.
     */
    public Tournament() {
        long l = -1;
        int i = 8;
        String str = "";
        this.mttid = l;
        this.numberOfRounds = i;
        this.tournamentStatus = str;
        this.registrationStatus = str;
        this.tournamentType = "PLAY_WITH_MONEY";
        this.description = str;
        this.cardFooterMessage = str;
        this.tournamentStartTime = l;
        this.tournamentEndTime = l;
        this.lastRound = -1;
        this.poolDistribution = new ArrayList<>();
    }
}
