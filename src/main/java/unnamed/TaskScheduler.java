package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that waits for the user's details: tasks scheduled here run, in order and once, when the
 * dashboard has read a GET_USER_DETAILS reply.
 */
public final class TaskScheduler {
    private static TaskScheduler instance;

    private final List<Runnable> pending = new ArrayList<>();

    private TaskScheduler() {
    }

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /** Keeps the task until the next runPending. */
    public synchronized void schedule(Runnable task) {
        pending.add(task);
    }

    /** Runs the tasks kept so far and forgets them; a failing task does not stop the others. */
    public void runPending() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }
}
