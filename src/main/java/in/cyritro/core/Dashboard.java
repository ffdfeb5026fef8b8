/*
 * Adjusts the base dashboard: it shows or hides the play-with-friends button depending on
 * AppUtils, sets the bottom app bar's top margin, and starts no background services.
 */
package in.cyritro.core;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.AppUtils;

public class Dashboard extends BaseDashboard {

    @Override
    public void initViews() {
        super.initViews();
        if(AppUtils.isPlayWithFriendsEnabled(this)) {
            playWithFriendsButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's layout space, so the surrounding views don't shift.
            playWithFriendsButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setupNavigation() {
        // give the bottom app bar a 20dp top margin
        View bottomAppbar = findViewById(R.id.ll_bottom_appbar_dashboard);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomAppbar.getLayoutParams();
        // The left, right and bottom margins are set to zero.
        params.setMargins(0, AppUtils.dpToPx(this, 20),0, 0);
    }

    @Override
    public void setupBackgroundServices() {
        // nothing to set up here
    }
}
