package unnamed;

/**
 * Names of intent extras the dashboard passes and reads.
 */
public final class IntentKeys {
    /** Boolean handed from the dashboard to the lobby: whether background music is on. */
    public static final String EXTRA_FLAG = "musicEnabled";
    /** A deep link the dashboard receives through onNewIntent. */
    public static final String EXTRA_DEEP_LINK = "deepLink";

    private IntentKeys() {
    }
}
