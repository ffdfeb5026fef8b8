package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user, e.g. a payment param that is missing.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
