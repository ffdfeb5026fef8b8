package unnamed;

import java.util.ArrayList;

/** The REGISTRATION_COUNT push (what 2731): the registration counts of regular tournaments. */
public final class TournamentRegistrationSync {
    public boolean flag;
    public ArrayList<TournamentRegistrationCount> data;

    public ArrayList<TournamentRegistrationCount> getData() {
        return data;
    }
}
