package unnamed;

/**
 * Handed to a ValueObserver or StreamObserver when it subscribes: cancel() stops the work and the
 * callbacks that are still to come.
 */
public interface CancelHandle {
    void cancel();
}
