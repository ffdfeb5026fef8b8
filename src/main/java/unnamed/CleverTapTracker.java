package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import in.ludo.supreme.ActivityTournamentLobby;
import in.ludo.supreme.ActivityWalkthrough;
import in.ludo.supreme.CongratulationActivity;
import in.ludo.supreme.Dashboard;
import in.ludo.supreme.SelectLanguageActivity;
import in.ludo.supreme.model.OnboardingSteps;

/**
 * Leads a new user through the onboarding the server configured (the reply to
 * GET_ONBOARDING_CONFIG, read with Gson): the steps in their order, and the texts of the
 * free-to-gold and walkthrough steps. Each onboarding screen asks for the step after its own and
 * has the tracker open it. VIDEO and BONUS_ANIMATION have no screen of their own (the lobby shows
 * them), so navigation passes over them.
 */
public class CleverTapTracker {
    /** The onboarding steps in the order the user goes through them. */
    public List<OnboardingSteps> steps;
    /** The texts of the free-to-gold step; null when the config has none. */
    public FType freeToGold;
    /** The walkthrough's pages and texts; null when the config has none. */
    public WalkthroughConfig walkthrough;

    /** Whether the config has the step. */
    public boolean hasStep(OnboardingSteps step) {
        return steps != null && steps.contains(step);
    }

    /**
     * The step after current: the next one in the configured order, or, for a step the config
     * does not name, the first configured step that comes later in OnboardingSteps. null when
     * onboarding ends there; getNext(null) is the first step.
     */
    public OnboardingSteps getNext(OnboardingSteps current) {
        if (steps == null || steps.isEmpty()) {
            return null;
        }
        if (current == null) {
            return steps.get(0);
        }
        int index = steps.indexOf(current);
        if (index >= 0) {
            return index + 1 < steps.size() ? steps.get(index + 1) : null;
        }
        for (OnboardingSteps step : steps) {
            if (step != null && step.ordinal() > current.ordinal()) {
                return step;
            }
        }
        return null;
    }

    /** Opens the screen of step with the extras (see the four-argument form). */
    public void navigateToStep(Activity activity, OnboardingSteps step, Bundle extras) {
        navigateToStep(activity, step, extras, null);
    }

    /**
     * Opens the screen of step, passing the extras on, and closes activity unless it is the
     * dashboard, which stays under the others. A step without a screen is passed over for the
     * one after it. When there is nothing to open (onboarding is over) or the step is activity's
     * own screen, onStay runs instead, if given.
     */
    public void navigateToStep(Activity activity, OnboardingSteps step, Bundle extras, Runnable onStay) {
        Class<? extends Activity> screen = screenOf(step);
        // Bounded by the number of steps, so a config that repeats a step cannot loop.
        for (int passed = 0; step != null && screen == null && steps != null && passed < steps.size(); passed++) {
            step = getNext(step);
            screen = screenOf(step);
        }
        if (screen == null || screen.isInstance(activity)) {
            if (onStay != null) {
                onStay.run();
            }
            return;
        }
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (!(activity instanceof Dashboard)) {
            activity.finish();
        }
    }

    private static Class<? extends Activity> screenOf(OnboardingSteps step) {
        if (step == null) {
            return null;
        }
        switch (step) {
            case LANGUAGE_SELECTION:
                return SelectLanguageActivity.class;
            case FREE_TO_GOLD:
                return CongratulationActivity.class;
            case WALKTHROUGH:
                return ActivityWalkthrough.class;
            case DASHBOARD:
                return Dashboard.class;
            case TOURNAMENT_LOBBY:
                return ActivityTournamentLobby.class;
            default:
                return null;
        }
    }
}
