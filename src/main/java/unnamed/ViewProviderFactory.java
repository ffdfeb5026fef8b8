/*
 * Factory that returns the View from a ViewModule on every get, failing the precondition check
 * instead of handing out null.
 */
package unnamed;

import android.view.View;

public final class ViewProviderFactory implements Factory {
    public final ViewModule module;

    public ViewProviderFactory(ViewModule viewModule) {
        this.module = viewModule;
    }

    public static View provideView(ViewModule viewModule) {
        View view = viewModule.getView();
        Preconditions2.checkNotNull(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }

    @Override
    public final Object get() {
        return provideView(this.module);
    }
}
