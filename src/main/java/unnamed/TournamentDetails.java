package unnamed;

/** The verify reply of a tournament or MTT (VERIFY_TOURNAMENT 2736, VERIFY_MT_TOURNAMENT 2793). */
public final class TournamentDetails {

    private TournamentDetails() {
    }

    /**
     * What the join dialog shows before the user registers: the tournament's name, its entry fee
     * in rupees, and whether the user's balance falls short of it.
     */
    public static final class Data {
        public String name;
        public int bootvalueInRupees;
        public boolean balanceInsufficient;

        public String getName() {
            return name;
        }

        public int getBootvalueInRupees() {
            return bootvalueInRupees;
        }

        public boolean isBalanceInsufficient() {
            return balanceInsufficient;
        }
    }
}
