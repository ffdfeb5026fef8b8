package unnamed;

/** One row of an MTT's prize pool: the rank or rank range (e.g. "1", "2-5") and its prize. */
public final class PoolDistribution {
    public String rank;
    public Float amount;

    public String getRank() {
        return rank;
    }

    public Float getAmount() {
        return amount;
    }
}
