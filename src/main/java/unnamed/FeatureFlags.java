package unnamed;

/**
 * Features of this build of the app: the bonus (gold) coins, the deposit flow and the table sizes
 * offered when playing with friends.
 */
public class FeatureFlags {
    public static final FeatureFlags instance = new FeatureFlags();

    /** Whether bonus coins are a feature of this build: shown with their own icon and amount. */
    private static final boolean BONUS_COINS = true;
    /** Whether money can be added from the game screens. */
    private static final boolean DEPOSIT_FLOW = true;

    private final boolean twoPlayerDefault = false;
    private final boolean fourPlayerHidden = false;

    /** Whether bonus coins are shown as a coin of their own. */
    public static boolean isBonusCoinsEnabled() {
        return BONUS_COINS;
    }

    public static boolean isDepositFlowEnabled() {
        return DEPOSIT_FLOW;
    }

    /** Whether a friends' table starts at two players instead of four. */
    public boolean isTwoPlayerDefault() {
        return twoPlayerDefault;
    }

    /** Whether the four-player choice is left out for friends' tables. */
    public boolean isFourPlayerHidden() {
        return fourPlayerHidden;
    }
}
