/*
 * Updates the service reference held in a CacheManager when a Play services client connects or is
 * suspended. Both handlers work under the manager's lock and end with notifyAll, so threads
 * waiting on that lock wake and re-check the service.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.internal.BaseGmsClient;

public final class CacheConnectionCallbacks implements BaseGmsClient.BaseConnectionCallbacks {

    public final CacheManager cache;

    public CacheConnectionCallbacks(CacheManager cache) {
        this.cache = cache;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        synchronized (CacheManager.getLock(cache)) {
            try {
                if (CacheManager.getService(cache) != null) {
                    // Replaces the stored service with the object from getBinder. A
                    // DeadObjectException from that call is logged and handed to onServiceDead
                    // instead.
                    CacheManager.setService(cache, CacheManager.getService(cache).getBinder());
                }
            } catch (DeadObjectException e) {
                Logger2.warn("Unable to obtain a cache service instance.", e);
                CacheManager.onServiceDead(cache);
            }
            CacheManager.getLock(cache).notifyAll();
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        synchronized (CacheManager.getLock(cache)) {
            // Clearing the service on suspension lets waiting threads see that no connection is
            // available.
            CacheManager.setService(cache, null);
            CacheManager.getLock(cache).notifyAll();
        }
    }

}
