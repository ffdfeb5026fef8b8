/*
 * Abstract base that carries an AtomicInteger value for subclasses. offer always throws, so values
 * must not be pushed through it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SubscriberBase extends AtomicInteger implements am6, dh7 {

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }
    
}
