package unnamed;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;

/**
 * Delays each view's transition by its distance from the epicenter, measured along the
 * direction given by {@link #gravity}.
 */

public class GravityPropagation extends TransitionPropagationBase {
	public int gravity = Gravity.BOTTOM;
	public float speed = 3.0f;



	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	
	/**
	 * Returns 0 when both values are null. Otherwise returns the transition duration
	 * (300 ms when unset) divided by {@link #speed} and scaled by the view's distance
	 * relative to the side length; the delay is negative unless the view is appearing.
	 */

	@Override
	public long getStartDelay(ViewGroup sceneRoot, Transition transition,
							  TransitionValues startValues, TransitionValues endValues) {
		if (startValues == null && endValues == null) {
			return 0;
		}
		int direction = 1;
		Rect epiRect = transition.getEpicenter();
		TransitionValues tempValues;
		// A view with no end state, or one already visible at the start, uses its start position
		// and a negative delay. Only an appearing view uses its end position and a positive delay.
		if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
			tempValues = startValues;
			direction = -1;
		} else {
			tempValues = endValues;
		}
		int x = getViewX(tempValues);
		int y = getViewY(tempValues);
		int[] sceneRootLoc = new int[2];
		sceneRoot.getLocationOnScreen(sceneRootLoc);
		// Bounds are in screen coordinates and include the root's translation, so they match the
		// view positions. With no epicenter, the root's center is used.
		int left = sceneRootLoc[0] + Math.round(sceneRoot.getTranslationX());
		int top = sceneRootLoc[1] + Math.round(sceneRoot.getTranslationY());
		int right = left + sceneRoot.getWidth();
		int bottom = top + sceneRoot.getHeight();
		int epicenterX;
		int epicenterY;
		if (epiRect != null) {
			epicenterX = epiRect.centerX();
			epicenterY = epiRect.centerY();
		} else {
			epicenterX = (left + right) / 2;
			epicenterY = (top + bottom) / 2;
		}
		int distance = calculateDistance(sceneRoot, x, y, epicenterX, epicenterY, left,
				top, right, bottom);
		// For a duration of 300, speed 3 and distance 540 in a root 1080 tall, the fraction is 0.5
		// and the delay is 50 ms, or -50 for a leaving view.
		float fraction = distance / (float) getSideLength(sceneRoot);
		long duration = transition.getDuration();
		if (duration < 0) {
			duration = 300;
		}
		return Math.round((direction * duration) / speed * fraction);
	}
	
	/**
	 * Returns distance between view and the epicenter depending upon gravity
	 */

	public final int calculateDistance(View view, int viewX, int viewY, int epicenterX,
								  int epicenterY, int left, int top, int right, int bottom) {

		int gravity = this.gravity;
		// START and END are resolved to LEFT or RIGHT from the view's layout direction, so RTL
		// layouts mirror the propagation.
		if (gravity == Gravity.START) {
			gravity = ViewHelper.getLayoutDirection(view)
					== View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
		} else if (gravity == Gravity.END) {
			gravity = ViewHelper.getLayoutDirection(view)
					== View.LAYOUT_DIRECTION_RTL ? Gravity.LEFT : Gravity.RIGHT;
		}
		// Any other gravity value leaves the distance at 0, which gives no delay.
		int distance = 0;
		switch (gravity) {
			case Gravity.LEFT:
				distance = right - viewX + Math.abs(epicenterY - viewY);
				break;
			case Gravity.RIGHT:
				distance = viewX - left + Math.abs(epicenterY - viewY);
				break;
			case Gravity.TOP:
				distance = bottom - viewY + Math.abs(epicenterX - viewX);
				break;
			case Gravity.BOTTOM:
				// Distance is the height below the top edge plus the horizontal offset from the
				// epicenter, so lower views get larger delays.
				distance = viewY - top + Math.abs(epicenterX - viewX);
				break;
		}
		return distance;
	}
	
	/** Returns the scene root's width for horizontal gravity, otherwise its height */
	public final int getSideLength(ViewGroup sceneRoot) {
		if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT
				|| gravity == Gravity.START || gravity == Gravity.END) {
			return sceneRoot.getWidth();
		}
		return sceneRoot.getHeight();
	}

}
