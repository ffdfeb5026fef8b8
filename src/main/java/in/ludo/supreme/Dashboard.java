/*
 * Dashboard variant that adds a 20 dp top margin to the ads container and shows the
 * play-with-friends button only when the config enables it.
 */
package in.ludo.supreme;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.ConfigUtils;

public class Dashboard extends BaseDashboard {

    @Override
    public void initLayout() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.containerAds).getLayoutParams();
        layoutParams.setMargins(0, ConfigUtils.dpToPx(this, 20), 0, 0);
    }

    @Override
    public void initDataSources() {

    }

    @Override
    public void bindViews() {
        super.bindViews();
        if (ConfigUtils.isPlayWithFriendsEnabled(this)) {
            playWithFriendsButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            playWithFriendsButton.setVisibility(View.INVISIBLE);
        }
    }
}
