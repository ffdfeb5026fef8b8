/*
 * Hands the stored Context to any object passed to accept, which must be a ContextReceiver or the
 * cast throws.
 */
package unnamed;

import android.content.Context;

public final class ContextConsumer implements Injector {
    public final Context context;

    @Override
    public final void accept(Object it) {
        Context context = this.context;
        ((ContextReceiver)it).applyContext(context);
    }

    public ContextConsumer(Context context) {
        this.context = context;
    }
}
