package unnamed;

/**
 * A language as the assistant's language picker shows it: its English name (also the picker's
 * title when it comes first), its code, its name in its own script, the raw audio resource of its
 * greeting, and whether it can be chosen (its audio is on the device, or the device is online).
 */
public final class LanguageItem {
    private final String title;
    private final String code;
    private final String nativeName;
    private final int audio;
    private boolean available;

    public LanguageItem(String title, String code, String nativeName, int audio, boolean available) {
        this.title = title;
        this.code = code;
        this.nativeName = nativeName;
        this.audio = audio;
        this.available = available;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getNativeName() {
        return nativeName;
    }

    public int getAudio() {
        return audio;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
