package in.ludo.supreme.utils;

/**
 * Recorded when a tournament table cannot be joined (the countdown screens and the lobby log it
 * through ErrorReporter with the stack of the place that gave up).
 */
public class TournamentJoinException extends Exception {
    public TournamentJoinException(String message) {
        super(message);
    }
}
