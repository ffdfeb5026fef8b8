/*
 * Builds a Client from a provided Context and zzbbg settings object on each get call. The module
 * argument is accepted but not kept.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbbg;

public final class ServiceFactory implements dg3 {

    public final lg3<Context> contextProvider;

    public final lg3<zzbbg> settingsProvider;

    public ServiceFactory(ModuleProvider module, lg3<Context> contextProvider,
                    lg3<zzbbg> settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object get() {
        Client client = new ClientBuilder().build(contextProvider.get(), settingsProvider.get());
        // Rejects a null result from ClientBuilder with this message instead of returning it to
        // the caller.
        Preconditions2.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
        return client;
    }

}
