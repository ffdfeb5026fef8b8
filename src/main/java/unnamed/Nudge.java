package unnamed;

/**
 * A nudge the server sends (GET_NUDGES on the dashboard, GET_NUDGE, or inside a reply that a
 * screen refuses, e.g. a withdrawal without KYC): its code, the screen it belongs to, its texts and
 * the CTA its button runs (none: the button only closes it). Read with Gson, so each field is
 * named as its key.
 */
public class Nudge {
    public String code;
    public String screenName;
    public String title;
    public String message;
    public CtaData cta;

    public String getCode() {
        return code;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public CtaData getCta() {
        return cta;
    }
}
