/*
 * Seven onboarding steps, listed from language selection to the bonus animation.
 */
package in.ludo.supreme.model;

public enum OnboardingSteps {
    LANGUAGE_SELECTION,
    FREE_TO_GOLD,
    VIDEO,
    WALKTHROUGH,
    DASHBOARD,
    TOURNAMENT_LOBBY,
    BONUS_ANIMATION
}
