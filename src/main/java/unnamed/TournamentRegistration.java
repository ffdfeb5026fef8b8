package unnamed;

/** The reply of REGISTER_TOURNAMENT (what 2714). */
public final class TournamentRegistration {

    private TournamentRegistration() {
    }

    /** The tournament registered for, its registration count now, and the entry fee charged. */
    public static final class Response {
        public boolean success;
        public String error;
        public Long ltid;
        public int numRegistrations;
        public int entryFee;
    }
}
