/*
 * Draws a progress indicator by delegating the work. A drawing delegate adjusts the canvas and
 * paints the track and each coloured segment, while an animator delegate supplies the colours and
 * the segment start and end positions. Each delegate registers back with this drawable when it is
 * set. The static factories pair circular or linear delegates, and the linear one picks its
 * animator from spec.g. Visibility changes start or cancel the animator.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

/**
 * Drawable for indeterminate progress indicator.
 */
public final class ProgressIndicatorDrawable<S extends IndicatorSpec> extends BaseIndicatorDrawable {
    /**
     * Supplies indicatorColors and segmentPositions, with two positions (start, end) per colour.
     */
    public IndicatorAnimatorDelegate<ObjectAnimator> animatorDelegate;
    public IndicatorDrawingDelegate<S> drawingDelegate;

    public ProgressIndicatorDrawable(
            @NonNull Context context,
            @NonNull IndicatorSpec spec,
            @NonNull IndicatorDrawingDelegate<S> drawingDelegate,
            @NonNull IndicatorAnimatorDelegate<ObjectAnimator> animatorDelegate) {
        super(context, spec);
        // Both setters run in the constructor, so each delegate is registered before the first
        // draw.
        setDrawingDelegate(drawingDelegate);
        setAnimatorDelegate(animatorDelegate);
    }

    /**
     * Creates a new circular {@link ProgressIndicatorDrawable} instance with the given spec.
     */
    @NonNull
    public static ProgressIndicatorDrawable<CircularProgressIndicatorSpec> createCircularDrawable(
            @NonNull Context context, @NonNull CircularProgressIndicatorSpec spec) {
        return new ProgressIndicatorDrawable<>(
                context, spec, new CircularDrawingDelegate(spec), new CircularAnimatorDelegate(spec));
    }

    /**
     * Creates a new linear {@link ProgressIndicatorDrawable} instance with the given spec.
     */
    @NonNull
    public static ProgressIndicatorDrawable<LinearProgressIndicatorSpec> createLinearDrawable(
            @NonNull Context context, @NonNull LinearProgressIndicatorSpec spec) {
        // When spec.g equals the contiguous constant, LinearIndeterminateAnimator is used, and any
        // other value gets LinearDeterminateAnimator, which also takes the context.
        return new ProgressIndicatorDrawable<>(
                context,
                spec,
                new LinearDrawingDelegate(spec),
                spec.g == LinearProgressIndicator.INDETERMINATE_ANIMATION_TYPE_CONTIGUOUS
                        ? new LinearIndeterminateAnimator(spec)
                        : new LinearDeterminateAnimator(context, spec));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect clipBounds = new Rect();
        // Nothing is drawn when the bounds are empty, the drawable is hidden, or getClipBounds
        // reports an empty clip.
        if (getBounds().isEmpty()
                || !isVisible()
                || !canvas.getClipBounds(clipBounds)) {
            // Do not draw if the canvas is occluded.
            return;
        }
        // save and restore keep the transform from adjustCanvas from leaking into the caller's
        // canvas.
        canvas.save();
        drawingDelegate.adjustCanvas(canvas, getGrowFraction());
        // The track is drawn first so the segments paint over it.
        drawingDelegate.drawTrack(canvas, paint);
        // Segment i uses positions 2i and 2i+1, so i=1 reads entries 2 and 3. The loop length
        // comes from the colours, so segmentPositions needs at least twice as many entries.
        for (int i = 0; i < animatorDelegate.indicatorColors.length; ++i) {
            drawingDelegate.fillIndicator(
                    canvas,
                    paint,
                    animatorDelegate.segmentPositions[i * 2],
                    animatorDelegate.segmentPositions[i * 2 + 1],
                    animatorDelegate.indicatorColors[i]);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawingDelegate.getPreferredHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawingDelegate.getPreferredWidth();
    }

    @Override
    public boolean setVisibleAnimated(boolean visible, boolean restart, boolean animate) {
        boolean changed = super.setVisibleAnimated(visible, restart, animate);
        // After the base class updates visibility, the animator is stopped at once if the drawable
        // is not running, so no stale animation continues.
        if (!isRunning()) {
            animatorDelegate.cancelAnimatorImmediately();
        }
        float animationScale = AnimationScaleHelper.getDurationScale(context.getContentResolver());
        // The animator starts when the drawable becomes visible and animation was requested, or,
        // on API 21 and below, whenever the system animation scale is above zero.
        if (visible && (animate || (Build.VERSION.SDK_INT <= 21 && animationScale > 0))) {
            animatorDelegate.startAnimator();
        }
        return changed;
    }

    @NonNull
    public IndicatorAnimatorDelegate<ObjectAnimator> getAnimatorDelegate() {
        return animatorDelegate;
    }

    @NonNull
    public IndicatorDrawingDelegate<S> getDrawingDelegate() {
        return drawingDelegate;
    }

    /**
     * registerDrawable gives the delegate a reference back to this drawable.
     */
    public void setAnimatorDelegate(@NonNull IndicatorAnimatorDelegate<ObjectAnimator> animatorDelegate) {
        this.animatorDelegate = animatorDelegate;
        animatorDelegate.registerDrawable(this);
    }

    public void setDrawingDelegate(
            @NonNull IndicatorDrawingDelegate<S> drawingDelegate) {
        this.drawingDelegate = drawingDelegate;
        drawingDelegate.registerDrawable(this);
    }
}
