package unnamed;

/**
 * The onboarding walkthrough (ActivityWalkthrough), from the onboarding config's "walkthrough":
 * its pages, the texts of its buttons (null keeps the screen's own) and whether every page must
 * be seen before the bonus can be claimed.
 */
public class WalkthroughConfig {
    public WalkthroughScreen[] screens;
    public String btnClaimBonusText;
    public String btnNextText;
    public boolean mandatory;
}
