package unnamed;

/**
 * The button click of the deposit screen: the same click as the dashboard's (SoundPlayer).
 */
public final class SoundUtils {
    private SoundUtils() {
    }

    public static void playClick() {
        SoundPlayer.playClickSound();
    }
}
