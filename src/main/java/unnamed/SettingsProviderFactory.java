/*
 * A Factory whose get returns the AdSettings from zzp.zzkt on each call, and rejects a null result
 * through Preconditions2.checkNotNull instead of returning it.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzp;

public final class SettingsProviderFactory implements Factory {
    public SettingsProviderFactory(AdSettingsModule module) {
        super();
    }

    @Override
    public final Object get() {
        AdSettings settings = zzp.zzkt();
        Preconditions2.checkNotNull(settings,
                "Cannot return null from a non-@Nullable @Provides method");
        return settings;
    }
}
