package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the game board (the Unity player) in the playing screen: the screen adds its view and
 * hands it the activity's lifecycle, focus, configuration, memory and input events.
 */
public class GameplayHost {
    private final UnityPlayer player;

    public GameplayHost(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        player = new UnityPlayer(activity, lifecycleEvents);
    }

    /** Makes the host of a playing screen. */
    public static final class GameplayHostFactory {
        private GameplayHostFactory() {
        }

        public static GameplayHost create(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
            return new GameplayHost(activity, lifecycleEvents);
        }
    }

    public View getView() {
        return player.getView();
    }

    public void start() {
        player.requestFocus();
        player.onStart();
    }

    public void stop() {
        player.onStop();
    }

    public void resume() {
        player.resume();
    }

    public void destroy() {
        player.destroy();
    }

    public void onConfigurationChanged(Configuration configuration) {
        player.configurationChanged(configuration);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        player.windowFocusChanged(hasFocus);
    }

    public boolean onKeyEvent(KeyEvent event) {
        return player.injectEvent(event);
    }

    public boolean onMotionEvent(MotionEvent event) {
        return player.injectEvent(event);
    }

    public void onLowMemory() {
        player.lowMemory();
    }
}
