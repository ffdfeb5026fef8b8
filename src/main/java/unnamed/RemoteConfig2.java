package unnamed;

/**
 * Settings of this build's splash screen.
 */
public class RemoteConfig2 {
    public static final RemoteConfig2 config = new RemoteConfig2();

    /** Whether the splash shows the brand image. */
    private final boolean brandImage = true;

    public boolean isFeatureEnabled() {
        return brandImage;
    }
}
