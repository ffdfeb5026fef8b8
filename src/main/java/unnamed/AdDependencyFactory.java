/*
 * Builds a new AdManager each time get is called. It calls the ad, config, runnable and executor
 * providers once each, in that order, and passes their results to the constructor. Nothing is
 * cached, so the providers decide whether instances are shared.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class AdDependencyFactory implements Factory {
    public final Provider<AdInfo> adProvider;
    public final Provider<AdConfig> configProvider;
    public final Provider<Runnable> runnableProvider;
    public final Provider<Executor> executorProvider;

    public AdDependencyFactory(Provider<AdInfo> provider, Provider<AdConfig> provider2, Provider<Runnable> provider3, Provider<Executor> provider4) {
        this.adProvider = provider;
        this.configProvider = provider2;
        this.runnableProvider = provider3;
        this.executorProvider = provider4;
    }

    @Override
    public final Object get() {
        return new AdManager((AdInfo) this.adProvider.get(), (AdConfig) this.configProvider.get(), (Runnable) this.runnableProvider.get(), (Executor) this.executorProvider.get());
    }
}
