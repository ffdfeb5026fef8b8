package in.ludo.supreme;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host (README: mvn -B test -Pstart): it starts the game-server stand-in with
 * its data file (-Dstart.data=FILE), Robolectric creates the Application that the manifest names,
 * this launches the manifest's launcher activity and then follows the app's own flow for
 * start.seconds of main-looper time, printing each screen that opens and the texts that it shows.
 * It is a launcher, not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (GameServer server = new GameServer()) {
            System.out.println("game server: " + server.url);
            run();
        }
    }

    private void run() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        AppDriver.bindServices();
        Activity screen = AppDriver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
        Dialog shown = null;
        while (screen != null && System.currentTimeMillis() < end) {
            System.out.println("screen: " + screen.getClass().getName());
            for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
                System.out.println("  text: " + text);
            }
            Activity next = null;
            while (next == null && System.currentTimeMillis() < end) {
                AppDriver.run(500);
                Dialog dialog = AppDriver.dialog();
                if (dialog != null && dialog != shown) {
                    shown = dialog;
                    System.out.println("  dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
                    // A person on this host (no Google Play services) cancels the Play-services prompts.
                    if (!AppDriver.click(dialog.getWindow().getDecorView(), "Cancel")) {
                        dialog.dismiss();
                    }
                }
                next = AppDriver.next();
            }
            screen = next;
        }
    }
}
