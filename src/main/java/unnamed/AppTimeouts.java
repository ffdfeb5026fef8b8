package unnamed;

/**
 * Time limits the app waits for outside services.
 */
public final class AppTimeouts {
    /** How long the dashboard waits for the advertising id before sending attribution, in ms. */
    public static long adjustGAIdTimeout = 5000L;

    private AppTimeouts() {
    }
}
