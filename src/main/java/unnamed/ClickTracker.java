package unnamed;

/**
 * Click feedback under the names the screens call it by; both play ClickHelper's click.
 */
public final class ClickTracker {

    private ClickTracker() {
    }

    public static void track() {
        ClickHelper.performClickFeedback();
    }

    public static void trackClick() {
        ClickHelper.performClickFeedback();
    }
}
