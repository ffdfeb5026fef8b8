package unnamed;

import android.content.Context;

/**
 * The user's language under the names some screens call it by; LanguageHelper keeps it. English
 * while none has been chosen.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    public static String getLanguage(Context context) {
        return LanguageHelper.getLanguage(context, "en");
    }

    public static String getCurrentLanguage(Context context) {
        return getLanguage(context);
    }
}
