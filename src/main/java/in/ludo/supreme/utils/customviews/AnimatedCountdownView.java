package in.ludo.supreme.utils.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A large number that counts down the seconds before a tournament starts: each second it shows
 * the next number with a short pop (it grows and settles) and tells its listener the seconds left;
 * at zero it tells the listener the countdown finished. Starting again replaces a running count.
 */
public class AnimatedCountdownView extends AppCompatTextView {

    /** Told each second left and once at the end. */
    public interface CountdownListener {
        void onFinish();

        void onTick(int seconds);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                secondsLeft = 0;
                show(0);
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            show(secondsLeft);
            if (listener != null) {
                listener.onTick(secondsLeft);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public AnimatedCountdownView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public AnimatedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public AnimatedCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setTimerColor(int color) {
        setTextColor(color);
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    /** Shows seconds and counts down from it, one number a second. */
    public void setCountNStart(Context context, int seconds) {
        handler.removeCallbacks(tick);
        secondsLeft = Math.max(0, seconds);
        show(secondsLeft);
        handler.postDelayed(tick, 1000);
    }

    public int getSecondsLeft() {
        return secondsLeft;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    private void show(int seconds) {
        setText(String.valueOf(seconds));
        setScaleX(1.4f);
        setScaleY(1.4f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
