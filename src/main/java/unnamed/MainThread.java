package unnamed;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * The UI thread, where the voice assistant delivers results that touch views.
 */
public final class MainThread {
    private MainThread() {
    }

    /** RxAndroid's main-thread scheduler. */
    public static Scheduler scheduler() {
        return AndroidSchedulers.mainThread();
    }
}
