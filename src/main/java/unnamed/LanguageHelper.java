package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * The user's language ("en", "hi" ...): kept in the app's settings and applied to the app's
 * resources when it is chosen.
 */
public final class LanguageHelper {
    private static final String KEY_LANGUAGE = "language";

    private LanguageHelper() {
    }

    /** The chosen language, or defaultLanguage while none has been chosen. */
    public static String getLanguage(Context context, String defaultLanguage) {
        return context.getSharedPreferences(PreferenceManagerApp.PREFS, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, defaultLanguage);
    }

    /** Keeps the language and switches the app's locale to it. */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        context.getSharedPreferences(PreferenceManagerApp.PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
