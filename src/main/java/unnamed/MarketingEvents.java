package unnamed;

/**
 * Names of the marketing events that AnalyticsManager.trackMarketingEvent sends.
 */
public final class MarketingEvents {
    public static final String TOURNAMENT_REGISTRATION = "tournament_registration";
    public static final String REGISTRATION_COMPLETE = "registration_complete";

    private MarketingEvents() {
    }
}
