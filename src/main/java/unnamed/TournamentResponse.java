package unnamed;

/**
 * The TOURNAMENT_JOIN_STATUS / MT_TOURNAMENT_JOIN_STATUS push (what 2720): the user's place in a
 * starting tournament, e.g. status TABLE_NOT_ASSIGNED with the server's message when too few
 * players joined and the entry fee is refunded.
 */
public class TournamentResponse {
    public String en;
    public boolean flag;
    public JoinStatus data;

    public JoinStatus getData() {
        return data;
    }

    public static class JoinStatus {
        public String status;
        public String message;
        public Long ltid;
        public Long mttid;
    }
}
