package unnamed;

/**
 * Text checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Whether the text is null, empty or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
