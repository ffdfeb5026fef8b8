package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The threads the voice assistant does its database, file and network work on.
 */
public final class WorkerThreads {
    private WorkerThreads() {
    }

    /** RxJava's I/O scheduler. */
    public static Scheduler background() {
        return Schedulers.io();
    }
}
