package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/**
 * The views of the onboarding walkthrough (layout activity_walkthrough): the pager of pages and
 * the previous, next and claim-bonus buttons.
 */
public final class ActivityWalkthroughBinding implements ScreenBinding {
    private final View root;
    public final ViewPager viewPager;
    public final Button btnPrev;
    public final Button btnNext;
    public final Button btnClaimBonus;

    private ActivityWalkthroughBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.viewPager);
        btnPrev = root.findViewById(R.id.btnPrev);
        btnNext = root.findViewById(R.id.btnNext);
        btnClaimBonus = root.findViewById(R.id.btnClaimBonus);
    }

    public static ActivityWalkthroughBinding inflate(LayoutInflater inflater) {
        return new ActivityWalkthroughBinding(inflater.inflate(R.layout.activity_walkthrough, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
