package unnamed;

import android.graphics.Typeface;

/**
 * The typeface for text that screens build in code. The app bundles no font of its own, so it is
 * the system's sans-serif.
 */
public final class FontManager {
    private static FontManager instance;

    public final Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
}
