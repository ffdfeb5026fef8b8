package unnamed;

import java.util.List;

/**
 * Receives the languages whose audio data is stored on the device.
 */
public interface LanguageCallback {
    void onLocalLanguagesReceived(List<LocalLanguage> languages);
}
