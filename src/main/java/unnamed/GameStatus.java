package unnamed;

/**
 * The connection quality that message 2770 carries (StatusCodes' codes), under the names the
 * countdown screen compares it with: GOOD hides its signal row, FAIR shows the weak-signal row,
 * anything else the poor-signal row.
 */
public final class GameStatus {
    /** Connected with a good signal. */
    public static final int GOOD = StatusCodes.SIGNAL_GOOD;
    /** Connected, but the latency is above the threshold. */
    public static final int FAIR = StatusCodes.SIGNAL_WEAK;

    private GameStatus() {
    }
}
