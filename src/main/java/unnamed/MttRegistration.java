package unnamed;

/** The reply of REGISTER_MT_TOURNAMENT (what 2792). */
public final class MttRegistration {

    private MttRegistration() {
    }

    /** The MTT registered for, its registration count now, and the entry fee charged. */
    public static final class Response {
        public boolean success;
        public String error;
        public Long mttid;
        public int numRegistrations;
        public int entryFee;

        public boolean getSuccess() {
            return success;
        }

        public String getError() {
            return error;
        }

        public Long getMttid() {
            return mttid;
        }

        public int getNumRegistrations() {
            return numRegistrations;
        }

        public int getEntryFee() {
            return entryFee;
        }
    }
}
