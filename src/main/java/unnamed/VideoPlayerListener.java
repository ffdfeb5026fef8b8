package unnamed;

/**
 * Told when a video player fragment closes: isCompleted when the video was watched to its end,
 * isAlreadyCompleted when it had reached its end before this close.
 */
public interface VideoPlayerListener {
    void onVideoClosed(boolean isCompleted, boolean isAlreadyCompleted);
}
