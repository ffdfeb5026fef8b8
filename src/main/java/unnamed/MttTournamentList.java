package unnamed;

import java.util.ArrayList;

/** The reply of the multi-table tournament list. */
public final class MttTournamentList {

    private MttTournamentList() {
    }

    public static final class Response {
        public ArrayList<Tournament> tournamentList = new ArrayList<>();

        public ArrayList<Tournament> getTournamentList() {
            return tournamentList;
        }
    }
}
