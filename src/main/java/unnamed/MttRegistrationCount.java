package unnamed;

/** The registration count of one MTT. */
public final class MttRegistrationCount {
    public Long mttid;
    public int numRegistrations;

    public Long getMttid() {
        return mttid;
    }

    public int getNumRegistrations() {
        return numRegistrations;
    }
}
