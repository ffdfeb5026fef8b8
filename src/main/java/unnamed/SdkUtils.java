package unnamed;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.misaria.sdk.MisariaAssistant;

import in.ludo.supreme.R;

/**
 * Helpers of the voice assistant SDK: its log, dp to pixels, the finger animation of each
 * MisariaFingerAnim, and the folder its downloaded data lives in.
 */
public final class SdkUtils {
    private SdkUtils() {
    }

    /** level is 'd', 'i', 'w' or 'e'; anything else logs at verbose. */
    public static void log(char level, String tag, String message) {
        switch (level) {
            case 'd':
                Log.d(tag, message);
                break;
            case 'i':
                Log.i(tag, message);
                break;
            case 'w':
                Log.w(tag, message);
                break;
            case 'e':
                Log.e(tag, message);
                break;
            default:
                Log.v(tag, message);
                break;
        }
    }

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The raw Lottie resource of a finger animation. */
    public static int getAnimationRes(MisariaAssistant.MisariaFingerAnim anim) {
        switch (anim) {
            case ANIM_HOVER_NORMAL:
                return R.raw.anim_finger_hover_normal;
            case ANIM_CLICK_BRIGHT:
                return R.raw.anim_finger_click_bright;
            case ANIM_HOVER_BRIGHT:
                return R.raw.anim_finger_hover_bright;
            case ANIM_SWIPE_LEFT_NORMAL:
                return R.raw.anim_finger_swipe_left;
            case ANIM_SWIPE_RIGHT_NORMAL:
                return R.raw.anim_finger_swipe_right;
            case ANIM_CLICK_NORMAL:
            default:
                return R.raw.anim_finger_click_normal;
        }
    }

    /**
     * The assistant's folder under the app's files folder; each language's audio files are in a
     * subfolder named after the language, e.g. "<files>/misaria/hi".
     */
    public static String resolveBaseDir(String filesDir) {
        return filesDir + "/misaria";
    }
}
