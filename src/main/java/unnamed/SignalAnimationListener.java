package unnamed;

import android.animation.Animator;
import android.view.View;

import in.ludo.supreme.PlayingScreen;

/**
 * Ends the playing screen's "signal is good" notice: once its animation has played, the notice
 * row hides and the listener drops itself from the animation.
 */
public class SignalAnimationListener implements Animator.AnimatorListener {
    private final PlayingScreen screen;

    public SignalAnimationListener(PlayingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        screen.signalAnimation.removeAnimatorListener(this);
        screen.signalAnimation.setVisibility(View.GONE);
        screen.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        screen.signalAnimation.removeAnimatorListener(this);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
