package unnamed;

/**
 * Text defaults.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** The text, or the fallback when it is null or blank. */
    public static String orDefault(String text, String fallback) {
        return StringUtils.isBlank(text) ? fallback : text;
    }
}
