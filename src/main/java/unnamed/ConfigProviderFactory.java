/*
 * Factory that returns the Config held by a ConfigModule, read again on every get, and fails the
 * precondition check instead of returning null.
 */
package unnamed;

public final class ConfigProviderFactory implements Factory {
    public final ConfigModule provider;

    public ConfigProviderFactory(ConfigModule configModule) {
        this.provider = configModule;
    }

    public static Config provideConfig(ConfigModule configModule) {
        Config config = configModule.getConfig();
        Preconditions2.checkNotNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }

    @Override
    public final Object get() {
        return provideConfig(this.provider);
    }
}
