/*
 * Chooses or checks a text color for a background by comparing ColorMath contrast ratios of white
 * and the dark_blue resource color against it.
 */
package unnamed;

import android.content.Context;

import com.visa.R;

public class ColorUtils {

    public static int getContrastColor(final Context context, int bgColor) {
        int white = context.getResources().getColor(android.R.color.white);
        double whiteContrast = ColorMath.contrastRatio(white, bgColor);
        int largeText = context.getResources().getColor(R.color.dark_blue);
        double largeTextContrast = ColorMath.contrastRatio(largeText, bgColor);
        // Ties go to dark_blue, because white wins only with strictly greater contrast.
        if(whiteContrast > largeTextContrast) return white;
        return largeText;
    }

    public static boolean isReadableOnBackground(final Context context, int bgColor) {
        int white = context.getResources().getColor(android.R.color.white);
        double whiteContrast = ColorMath.contrastRatio(white, bgColor);
        // Either color must beat a 3.0 ratio strictly to pass. dark_blue is looked up only when
        // white fails; for example, a white ratio of exactly 3.0 falls through to the dark_blue
        // check.
        if (whiteContrast > 3.0){
            return true;
        } else {
            int largeText = context.getResources().getColor(R.color.dark_blue);
            double largeTextContrast = ColorMath.contrastRatio(largeText, bgColor);
            if (largeTextContrast > 3.0){
                return true;
            } else {
                return false;
            }
        }
    }
}
