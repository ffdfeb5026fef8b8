/*
 * AndroidX lifecycle observer that receives each event together with the owner that emitted it.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface LifecycleListener extends LifecycleObserver {
    void onLifecycleEvent(LifecycleOwner lifecycleOwner, Lifecycle.Event event);
}
