package unnamed;

/**
 * Names of the events the add-money flow logs through AnalyticsManager.logEvent.
 */
public final class AnalyticsEvents {
    public static final String ADD_MONEY_INITIATED = "add_money_initiated";
    public static final String PURCHASE_INITIATED = "purchase_initiated";

    private AnalyticsEvents() {
    }
}
