package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/** The views of the daily challenge screen: the container its fragments go into. */
public final class ActivityDailyChallengeBinding implements ScreenBinding {
    private final View root;
    public final FrameLayout fragmentContainer;

    private ActivityDailyChallengeBinding(View root) {
        this.root = root;
        this.fragmentContainer = root.findViewById(R.id.fragmentContainer);
    }

    public static ActivityDailyChallengeBinding inflate(LayoutInflater inflater) {
        return new ActivityDailyChallengeBinding(inflater.inflate(R.layout.activity_daily_challenge, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
