package unnamed;

import android.content.Context;

/**
 * Click feedback for the screens, under the names they call it by; each plays ClickHelper's
 * click. Creating one (the splash and the language screen do) makes sure the AudioManager the
 * click uses is set.
 */
public final class AppInitializer {

    public AppInitializer(Context context) {
        ClickHelper.init(context);
    }

    public static void onUserAction() {
        ClickHelper.performClickFeedback();
    }

    public static void onButtonClick() {
        ClickHelper.performClickFeedback();
    }

    public static void onHomeClicked() {
        ClickHelper.performClickFeedback();
    }

    public static void onUserClick() {
        ClickHelper.performClickFeedback();
    }

    public static void onDialogConfirmed() {
        ClickHelper.performClickFeedback();
    }

    public static void playClickFeedback() {
        ClickHelper.performClickFeedback();
    }
}
