package unnamed;

/** The registration count of one regular tournament. */
public final class TournamentRegistrationCount {
    public Long ltid;
    public int numRegistrations;

    public Long getLtid() {
        return ltid;
    }

    public int getNumRegistrations() {
        return numRegistrations;
    }
}
