/*
 * A Factory that stores only the ResponseData provider. Each get() fetches a ResponseData from it
 * and hands it to AdRequestInfoCreator.create, so no work happens at construction.
 */
package unnamed;

public final class AdRequestInfoProvider
implements Factory {
    public final Provider<ResponseData> provider;

    public AdRequestInfoProvider(Provider<ResponseData> provider) {
        this.provider = provider;
    }

    public static AdRequestInfoProvider create(Provider<ResponseData> provider) {
        return new AdRequestInfoProvider(provider);
    }

    @Override
    public final Object get() {
        return AdRequestInfoCreator.create(this.provider.get());
    }
}
