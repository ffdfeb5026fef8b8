package unnamed;

/**
 * A language whose audio data is stored on the device, named by the key its data version is
 * stored under (VersionKeys.forLanguage).
 */
public final class LocalLanguage {
    private final String key;

    public LocalLanguage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
