package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen size conversions (DimensUtils, DimensionUtils and ScreenUtils were other names for it).
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Density-independent pixels to whole pixels on this screen. */
    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
