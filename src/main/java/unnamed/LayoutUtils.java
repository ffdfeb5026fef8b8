package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Small layout helpers for views: their layout direction and their top margin.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** View.LAYOUT_DIRECTION_LTR or View.LAYOUT_DIRECTION_RTL. */
    public static int getLayoutDirection(View view) {
        return ViewCompat.getLayoutDirection(view);
    }

    /** Sets the view's top margin in pixels; the view's layout params must take margins. */
    public static void setMarginTop(View view, int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }
}
