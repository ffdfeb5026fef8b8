package unnamed;

import in.ludo.supreme.ActivityTournamentLobby;

/**
 * Handles a failed assistant interaction on a lobby row: the lobby's onboarding is ended and
 * marked as failed, so the later hints are skipped.
 */
public final class MisariaAnimationCallback implements ActivityTournamentLobby.ErrorHandler {
    private final ActivityTournamentLobby activity;

    public MisariaAnimationCallback(ActivityTournamentLobby activity) {
        this.activity = activity;
    }

    @Override
    public void handle(Exception e) {
        activity.speechFailed = true;
        activity.clearMisariaState();
    }
}
