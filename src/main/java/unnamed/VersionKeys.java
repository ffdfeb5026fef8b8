package unnamed;

/**
 * Keys under which the voice assistant stores the versions of its downloaded data.
 */
public final class VersionKeys {
    private VersionKeys() {
    }

    /** The key of the audio data version of one language, e.g. "language_data_hi". */
    public static String forLanguage(String language) {
        return "language_data_" + language;
    }
}
