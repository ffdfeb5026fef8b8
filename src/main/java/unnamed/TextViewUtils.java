package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Text helpers for TextViews.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /**
     * Shows text with its last occurrence of part (the seconds of a countdown) in color; text
     * without part is shown plain.
     */
    public static void setCountdownText(TextView view, String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.lastIndexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
