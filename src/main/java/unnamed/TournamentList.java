package unnamed;

import java.util.ArrayList;

/** The reply of the regular tournament list (LIST_TOURNAMENTS, what 2713). */
public final class TournamentList {

    private TournamentList() {
    }

    /**
     * One page of tournaments (nextToken 0: no more pages), the text for an empty filtered list,
     * and the user's play limits: daily or lifetime limit reached, and whether that blocks play.
     */
    public static final class Response {
        public ArrayList<RegularTournament> tournamentList = new ArrayList<>();
        public Long nextToken = 0L;
        public String noResultText;
        public boolean dailyLimitExceeded;
        public boolean lifetimeLimitExceeded;
        public boolean blocking;
        public String limitDescription;

        public ArrayList<LudoTournament> getTournamentList() {
            return new ArrayList<>(tournamentList);
        }

        public Long getNextToken() {
            return nextToken;
        }

        public String getNoResultText() {
            return noResultText;
        }

        public boolean isDailyLimitExceeded() {
            return dailyLimitExceeded;
        }

        public boolean isLifetimeLimitExceeded() {
            return lifetimeLimitExceeded;
        }

        public boolean isBlocking() {
            return blocking;
        }

        public String getLimitDescription() {
            return limitDescription;
        }
    }
}
