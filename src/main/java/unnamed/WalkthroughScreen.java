package unnamed;

/**
 * One page of the onboarding walkthrough: an "image" or a "gif" loaded from url.
 */
public class WalkthroughScreen {
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
