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
 * this launches the manifest's launcher activity and follows the app as a person would
 * (AppDriver.loginToDashboard: the splash, the phone OTP login with the data file's phone and OTP,
 * the first-run screens) to the dashboard, printing each screen that opens, the texts that it shows
 * and what it taps; then it prints the dashboard after start.seconds of main-looper time.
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
        Activity dashboard = AppDriver.loginToDashboard(System.out::println);
        // The dashboard loads its data from the stand-in; what it shows after start.seconds.
        long seconds = Long.getLong("start.seconds", 60);
        AppDriver.run(seconds * 1000);
        System.out.println("screen: " + dashboard.getClass().getName() + " after " + seconds + " s");
        for (String text : AppDriver.texts(dashboard.getWindow().getDecorView())) {
            System.out.println("  text: " + text);
        }
        Dialog dialog = AppDriver.dialog();
        if (dialog != null) {
            System.out.println("  dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
        }
    }
}
