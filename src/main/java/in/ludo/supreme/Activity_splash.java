/*
 * Overrides the splash layout hook. It picks the title image by branding mode, colors the root
 * background, hides the logo and plays the bundled intro video in a transparent view drawn above
 * the window.
 */
package in.ludo.supreme;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.ConfigUtils;

public class Activity_splash extends BaseActivity_splash {

    @Override
    public void adjustLayout() {
        if (ConfigUtils.isAlternateBranding(this)) {
            brandImage.setImageResource(R.drawable.ludo_footer_logo);
        } else {
            brandImage.setImageResource(R.drawable.ludo_supreme_game_title);
        }
        ConstraintLayout constraintLayout = findViewById(R.id.activity_splash);
        if (constraintLayout != null) {
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.color_ef282e));
        }
        logoImage.setVisibility(View.GONE);
        // The android.resource URI, built from the package name and raw id, lets the VideoView
        // play a file packed inside the app.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
        splashVideo.setVideoURI(uri);
        splashVideo.start();
        splashVideo.setZOrderOnTop(true);
        splashVideo.setBackgroundColor(Color.TRANSPARENT);
    }
}
