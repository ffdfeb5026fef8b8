package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DataSource source = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.backgroud_music);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        BackgroundMusicManager.mediaPlayer = null;
        BackgroundMusicManager.userPaused = false;
    }

    @Test
    public void playsLoopingMusicOnlyWhileSoundIsOnAndNoCallIsActive() {
        assertTrue(context instanceof PreferenceManagerApp);

        ClickHelper.audioManager.setMode(AudioManager.MODE_IN_CALL);
        BackgroundMusicManager.play(context);
        assertNull(BackgroundMusicManager.getMediaPlayer());

        ClickHelper.audioManager.setMode(AudioManager.MODE_NORMAL);
        PreferenceManagerApp.prefs().edit().putBoolean(PreferenceManagerApp.KEY_SOUND, false).commit();
        BackgroundMusicManager.play(context);
        assertNull(BackgroundMusicManager.getMediaPlayer());

        PreferenceManagerApp.prefs().edit().putBoolean(PreferenceManagerApp.KEY_SOUND, true).commit();
        BackgroundMusicManager.play(context);
        MediaPlayer player = BackgroundMusicManager.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        BackgroundMusicManager.pause();
        assertFalse(player.isPlaying());
    }
}
