package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * What the device and this build support: sound, the large-screen dashboard layout and push
 * registration.
 */
public class FeatureConfig {
    public static final FeatureConfig instance = new FeatureConfig();

    /** Whether push tokens are registered with the push service in this build. */
    private final boolean pushEnabled = true;

    /** Whether the device can play the app's music and sounds. */
    public boolean isAudioSupported(Context context) {
        return context.getSystemService(Context.AUDIO_SERVICE) != null;
    }

    /** Whether the screen is large or bigger, which sizes the dashboard from its height. */
    public boolean isLargeScreenLayout() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
