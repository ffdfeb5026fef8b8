package unnamed;

/**
 * Names of intent extras passed along the login path (language choice, dashboard).
 */
public final class IntentExtras {
    /** The notification payload carried from the splash to the screen that handles it. */
    public static final String NOTIFICATION_DATA = "notification";
    /** Whether the screen was opened from the tournament lobby. */
    public static final String FROM_LOBBY = "fromLobby";
    /** Whether the user has just signed up. */
    public static final String SIGN_UP = "SignUp";

    private IntentExtras() {
    }
}
