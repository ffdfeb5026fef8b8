package unnamed;

/**
 * Sent to the app's MisariaAssistant.InteractionListener when a step of an interaction starts,
 * completes or fails: the interaction id (the state it was requested for), the step's index in the
 * chain and the id of the view it pointed at (0 for none).
 */
public final class InteractionEvent {
    public final int index;
    public final int viewId;
    private final String id;

    public InteractionEvent(int index, int viewId, String id) {
        this.index = index;
        this.viewId = viewId;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
