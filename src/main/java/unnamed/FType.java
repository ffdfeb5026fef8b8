package unnamed;

/**
 * The texts of the free-to-gold onboarding step (CongratulationActivity), from the onboarding
 * config's "freeToGold"; a text the server leaves out is null and the screen keeps its own.
 */
public class FType {
    private String continueMessage;
    private String continueBtnText;

    public String getContinueMessage() {
        return continueMessage;
    }

    public String getContinueBtnText() {
        return continueBtnText;
    }
}
