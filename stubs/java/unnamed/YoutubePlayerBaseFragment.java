package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the YouTube player SDK's fragment (its own name is lost; the SDK can't be had
 * here). It plays nothing: it shows which video it was given, and never reports an end, so
 * onVideoEnded is only called by a real player.
 */
public class YoutubePlayerBaseFragment extends Fragment {
    private TextView videoView;
    private String videoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setTextColor(Color.WHITE);
        videoView.setGravity(Gravity.CENTER);
        showVideoId();
        return videoView;
    }

    /** Readies the video without playing it. */
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        showVideoId();
    }

    /** Readies the video and plays it. */
    public void loadVideo(String videoId) {
        cueVideo(videoId);
    }

    /** Called when the video has played to its end. */
    protected void onVideoEnded() {
    }

    private void showVideoId() {
        if (videoView != null) {
            videoView.setText("YouTube video " + videoId);
        }
    }
}
