package unnamed;

/**
 * A language the voice assistant offers: its code (e.g. "hi"), its name in English and in its own
 * script, and how it is spoken: "TTS" by the device's text-to-speech, otherwise from downloaded
 * audio files.
 */
public final class LanguageMeta {
    private final String languageCode;
    private final String name;
    private final String nativeName;
    private final String type;

    public LanguageMeta(String languageCode, String name, String nativeName, String type) {
        this.languageCode = languageCode;
        this.name = name;
        this.nativeName = nativeName;
        this.type = type;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getType() {
        return type;
    }
}
