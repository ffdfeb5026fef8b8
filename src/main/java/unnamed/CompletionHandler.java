package unnamed;

/**
 * Callbacks for a step that reports when it is done (a dialog closing after its action, ...).
 */
public final class CompletionHandler {

    private CompletionHandler() {
    }

    public interface Listener {
        void onComplete();
    }
}
