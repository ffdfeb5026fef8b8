package unnamed;

/**
 * Plays every step the current screen has for the state, each pointing at its own view.
 */
public final class StateInteraction extends Interaction {
    public StateInteraction(String state) {
        super(state);
    }
}
