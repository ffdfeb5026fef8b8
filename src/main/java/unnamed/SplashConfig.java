package unnamed;

/**
 * Settings of this build's splash screen.
 */
public class SplashConfig {
    public static final SplashConfig config = new SplashConfig();

    /** Whether the splash shows the brand image. */
    private final boolean brandImage = true;

    public boolean showsBrandImage() {
        return brandImage;
    }
}
