package unnamed;

import android.view.View;

import com.misaria.sdk.MisariaAssistant;

/**
 * Plays the first step the current screen has for the state, with the finger animation pointing
 * at one view: the view with id viewId inside parentView (or inside the activity when there is no
 * parent view); viewId -1 plays the message without pointing. Made with a Builder.
 */
public final class ViewInteraction extends Interaction {
    private final Integer viewId;
    private final View parentView;
    private final MisariaAssistant.MisariaFingerAnim animation;

    public ViewInteraction(Builder builder) {
        super(builder.interactionName);
        this.viewId = builder.viewId;
        this.parentView = builder.targetView;
        this.animation = builder.fingerAnimation;
    }

    public Integer getViewId() {
        return viewId;
    }

    public View getParentView() {
        return parentView;
    }

    public MisariaAssistant.MisariaFingerAnim getAnimation() {
        return animation;
    }

    public static final class Builder {
        private String interactionName;
        private Integer viewId;
        private View targetView;
        private MisariaAssistant.MisariaFingerAnim fingerAnimation;

        public static Builder create() {
            return new Builder();
        }

        /** The state, i.e. the interaction id. */
        public Builder setInteractionName(String interactionName) {
            this.interactionName = interactionName;
            return this;
        }

        /** The view whose child the finger points at (the parent view). */
        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        /** The id of the view the finger points at, looked up inside the target view. */
        public Builder setPosition(int viewId) {
            this.viewId = viewId;
            return this;
        }

        public Builder setFingerAnimation(MisariaAssistant.MisariaFingerAnim fingerAnimation) {
            this.fingerAnimation = fingerAnimation;
            return this;
        }
    }
}
