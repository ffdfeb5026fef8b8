package in.ludo.supreme.utils.customviews.customCountdownView;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.CountdownConfig;

/**
 * A text that counts down to zero: start(ms) shows the time left in the units chosen
 * (showTimeUnits, or the config's show flags), each number followed by its unit word, e.g.
 * "1d 4h" or "05m 09s". A hidden larger unit is folded into the next shown one, so 90 minutes
 * shown as minutes and seconds read "90m 00s". It tells the interval listener the time left at
 * its interval and the end listener once it reaches zero; stop() ends it silently.
 */
public class CountdownView extends AppCompatTextView {

    /** Told once when the countdown reaches zero. */
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    /** Told the time left (ms) every interval while the countdown runs. */
    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView cv, long remainTime);
    }

    private boolean showDay, showHour = true, showMinute = true, showSecond = true, showMillisecond;
    private String daySuffix = "d", hourSuffix = "h", minuteSuffix = "m", secondSuffix = "s";
    private int timeTextColor, suffixTextColor, minuteColor, secondColor;

    private CountDownTimer timer;
    private long remainTime;
    private long interval;
    private long lastIntervalAt;
    private OnCountdownEndListener endListener;
    private OnCountdownIntervalListener intervalListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Which units to show: days, hours, minutes, seconds, tenths of a second. */
    public void showTimeUnits(boolean day, boolean hour, boolean minute, boolean second, boolean millisecond) {
        showDay = day;
        showHour = hour;
        showMinute = minute;
        showSecond = second;
        showMillisecond = millisecond;
        render();
    }

    /** Same as {@link #showTimeUnits}. */
    public void setTimeFieldsShown(boolean day, boolean hour, boolean minute, boolean second, boolean millisecond) {
        showTimeUnits(day, hour, minute, second, millisecond);
    }

    public void applyConfig(CountdownConfig config) {
        if (config.showDay != null) showDay = config.showDay;
        if (config.showHour != null) showHour = config.showHour;
        if (config.showMinute != null) showMinute = config.showMinute;
        if (config.showSecond != null) showSecond = config.showSecond;
        daySuffix = config.daySuffix;
        hourSuffix = config.hourSuffix;
        minuteSuffix = config.minuteSuffix;
        secondSuffix = config.secondSuffix;
        timeTextColor = config.timeTextColor;
        suffixTextColor = config.suffixTextColor;
        minuteColor = config.minuteColor;
        secondColor = config.secondColor;
        render();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    /** A null listener stops the interval reports. */
    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        this.interval = interval;
        intervalListener = listener;
        lastIntervalAt = remainTime;
    }

    /** Counts down from millis; zero or less ends at once. */
    public void start(long millis) {
        stop();
        remainTime = Math.max(0, millis);
        lastIntervalAt = remainTime;
        render();
        if (remainTime == 0) {
            finished();
            return;
        }
        timer = new CountDownTimer(remainTime, showMillisecond ? 100 : 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTime = millisUntilFinished;
                render();
                if (intervalListener != null && lastIntervalAt - remainTime >= interval) {
                    lastIntervalAt = remainTime;
                    intervalListener.onInterval(CountdownView.this, remainTime);
                }
            }

            @Override
            public void onFinish() {
                remainTime = 0;
                render();
                timer = null;
                finished();
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public long getRemainTime() {
        return remainTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    private void finished() {
        if (endListener != null) {
            endListener.onEnd(this);
        }
    }

    private void render() {
        long seconds = remainTime / 1000;
        long days = seconds / 86400;
        long hours = seconds / 3600 % 24;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (!showDay) {
            hours += days * 24;
        }
        if (!showHour) {
            minutes += hours * 60;
        }
        if (!showMinute) {
            secs += minutes * 60;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (showDay) append(text, String.valueOf(days), daySuffix, 0);
        if (showHour) append(text, twoDigits(hours), hourSuffix, 0);
        if (showMinute) append(text, twoDigits(minutes), minuteSuffix, minuteColor);
        if (showSecond) {
            String value = twoDigits(secs);
            if (showMillisecond) {
                value += "." + (remainTime % 1000) / 100;
            }
            append(text, value, secondSuffix, secondColor);
        }
        setText(text);
    }

    private void append(SpannableStringBuilder text, String value, String suffix, int unitColor) {
        if (text.length() > 0) {
            text.append(' ');
        }
        int numberColor = unitColor != 0 ? unitColor : timeTextColor;
        int wordColor = unitColor != 0 ? unitColor : suffixTextColor;
        appendColored(text, value, numberColor);
        appendColored(text, suffix == null ? "" : suffix, wordColor);
    }

    private static void appendColored(SpannableStringBuilder text, String part, int color) {
        int start = text.length();
        text.append(part);
        if (color != 0 && part.length() > 0) {
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
