/*
 * Static facade whose methods forward job creation and cancellation to CoroutineJobsImpl
 * unchanged, without checking or altering any argument, including the mask and marker of
 * createJobDefault.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CoroutineJobsKt {
    public static final CompletableJobHandle createJob(JobHandle parent) {
        return CoroutineJobsImpl.createJob(parent);
    }

    public static CompletableJobHandle createJobDefault(JobHandle parent, int mask, Object marker) {
        return CoroutineJobsImpl.createJobDefault(parent, mask, marker);
    }

    public static final void cancelJob(JobContext context, CancellationException cause) {
        CoroutineJobsImpl.cancelJob(context, cause);
    }
}
