package in.ludo.supreme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import unnamed.AppConfigData;
import unnamed.SoundPlayer;
import unnamed.VideoPlayerListener;
import unnamed.YoutubePlayerFragment;

/**
 * Plays the how-to-play video of timed Ludo (isTimeBasedLudo, the default) or classic Ludo: the
 * config's YouTube video, started at once. The screen closes when the video ends or on close.
 */
public class Activity_HowToPlayVideo extends BaseActivityCompat implements VideoPlayerListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_how_to_play_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean timeBased = getIntent().getBooleanExtra("isTimeBasedLudo", true);
        TextView title = findViewById(R.id.how_to_play_title);
        title.setText(timeBased ? R.string.how_to_play_title_timed : R.string.how_to_play_title_classic);
        findViewById(R.id.how_to_play_close).setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            closeScreen();
        });

        AppConfigData config = remoteConfig;
        String videoId = config == null ? null : timeBased ? config.howToPlayVideoId : config.classicHowToPlayVideoId;
        if (TextUtils.isEmpty(videoId)) {
            findViewById(R.id.how_to_play_no_video).setVisibility(View.VISIBLE);
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.how_to_play_player, YoutubePlayerFragment.newInstance(videoId, this, true), "YoutubePlayerFragment")
                    .commit();
        }
    }

    @Override
    public void onVideoClosed(boolean isCompleted, boolean isAlreadyCompleted) {
        closeScreen();
    }
}
