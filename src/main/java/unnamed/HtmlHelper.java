package unnamed;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * HTML text as styled text (HtmlCompat; flags as HtmlCompat's, 0 for the legacy mode).
 */
public final class HtmlHelper {
    private HtmlHelper() {
    }

    public static Spanned fromHtml(String html, int flags) {
        return HtmlCompat.fromHtml(html, flags);
    }
}
