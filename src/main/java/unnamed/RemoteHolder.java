/*
 * Access to a remote IInterface that can fail with DeadObjectException, plus release.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.IInterface;

public interface RemoteHolder<T extends IInterface> {
    void release();

    T getService() throws DeadObjectException;
}
