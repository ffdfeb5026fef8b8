package unnamed;

/**
 * A request to the voice assistant to play what it has for the current screen in a state (an
 * interaction id such as "LOBBY_PRIZE_POT").
 */
public abstract class Interaction {
    private final String state;

    protected Interaction(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
