package unnamed;

import java.util.Map;

/**
 * A call to action the server attaches to a banner, a popup, a nudge or a push: its type (a
 * GenericCTAHandler.CTATypes name), its value (a screen name, a URL or a deep link) and the extras
 * the opened screen gets (params). Read with Gson, so each field is named as its key.
 */
public class CtaData {
    public String type;
    public String value;
    public Map<String, String> params;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The extras of the screen to open; null when the CTA carries none. */
    public Map<String, String> getParams() {
        return params;
    }
}
