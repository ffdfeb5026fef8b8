package unnamed;

/**
 * One step the voice assistant plays on a screen (the activity's simple name) in a state (an
 * interaction id such as "DASHBOARD_PLAY_ONLINE"; empty for the screen's own tour): the message it
 * speaks (audioKey), the view it points at (viewId: an Android id, "x<x>y<y>" in dp, or "-1" for
 * none) and its place among the screen's steps (order).
 */
public final class ScreenInteraction {
    private final String screenName;
    private final String state;
    private final String viewId;
    private final String audioKey;
    private final int order;

    public ScreenInteraction(String screenName, String state, String viewId, String audioKey, int order) {
        this.screenName = screenName;
        this.state = state;
        this.viewId = viewId;
        this.audioKey = audioKey;
        this.order = order;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getState() {
        return state;
    }

    public String getViewId() {
        return viewId;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public int getOrder() {
        return order;
    }
}
