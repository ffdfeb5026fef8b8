package unnamed;

/**
 * Factory that, on each get, takes a Dependency from the provider and wraps it in a new
 * DependencyWrapper; create is a static shortcut for the constructor.
 */
public final class WrappedProviderFactory implements Factory {
    public final Provider<Dependency> provider;

    public WrappedProviderFactory(Provider<Dependency> provider) {
        this.provider = provider;
    }

    public static WrappedProviderFactory create(Provider<Dependency> provider) {
        return new WrappedProviderFactory(provider);
    }

    @Override
    public final Object get() {
        Dependency dependency = this.provider.get();
        return new DependencyWrapper(dependency);
    }
}
