package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Plays a YouTube video by id and tells the listener when it is closed: with isCompleted when the
 * video was watched to its end. With autoPlay the video starts at once, else it only gets ready.
 */
public class YoutubePlayerFragment extends YoutubePlayerBaseFragment {
    private String videoId;
    private VideoPlayerListener listener;
    private boolean autoPlay;
    /** Set once the video has played to its end. */
    private boolean completed;

    public static YoutubePlayerFragment newInstance(String videoId, VideoPlayerListener listener, Boolean autoPlay) {
        YoutubePlayerFragment fragment = new YoutubePlayerFragment();
        fragment.videoId = videoId;
        fragment.listener = listener;
        fragment.autoPlay = Boolean.TRUE.equals(autoPlay);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (autoPlay) {
            loadVideo(videoId);
        } else {
            cueVideo(videoId);
        }
    }

    @Override
    protected void onVideoEnded() {
        close(true);
        completed = true;
    }

    /** Closes the player; isCompleted tells whether the video was watched to its end. */
    public void close(boolean isCompleted) {
        if (listener != null) {
            listener.onVideoClosed(isCompleted || completed, completed);
        }
    }
}
