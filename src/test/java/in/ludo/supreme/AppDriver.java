package in.ludo.supreme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.ludo.supreme.utils.NetworkStateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app on Robolectric as a person would, for the launcher and the job tests: the main
 * looper's clock runs while the network threads (stand-in server) get real time to answer.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Robolectric's bindService creates no service: this creates the dashboard's bound service
     * (NetworkStateService) for real and hands its binder to bindService, as the device would.
     * The game's GameplayService is bound on first use by GameFlows.bindGameplayServiceOnUse.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NetworkStateService.class);
        IBinder binder = Robolectric.setupService(NetworkStateService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs the main looper for the given main-looper time, giving other threads time to answer. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds; false after timeoutMillis of real time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the app started, launched; null when none was started. */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /** Waits for the app to start another activity and launches it; null when none came. */
    public static Activity awaitNext(long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis);
        return started[0] == null ? null : launch(started[0]);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the first visible view under root whose text is the given one; false if none. */
    public static boolean click(View root, String text) {
        View view = find(root, text);
        return view != null && view.performClick();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** loginToDashboard(out) without printing. */
    public static Activity loginToDashboard() {
        return loginToDashboard(line -> { });
    }

    /**
     * Signs in as a person does and returns the Dashboard: starts the launcher activity, cancels
     * the Play-services prompts (this host has none), logs in by phone with the phone and OTP of the
     * data file the stand-in runs on (start.data, else stubs/server/data.json), and on a first run
     * goes through the screens the app opens before the dashboard (language, onboarding), binding
     * the app's services (bindServices) as the dashboard opens. Each screen's activity, visible
     * texts, dialogs and taps go to out.
     */
    public static Activity loginToDashboard(java.util.function.Consumer<String> out) {
        com.google.gson.JsonObject login;
        try {
            login = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                    System.getProperty("start.data", "stubs/server/data.json"))))).getAsJsonObject().getAsJsonObject("login");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The phone the person types: the data file's login.phone (any 10 digits pass the stand-in).
        String number = login.get("phone").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int step = 0; step < 8 && !(screen instanceof Dashboard); step++) {
            out.accept("screen: " + screen.getClass().getName() + " " + texts(screen.getWindow().getDecorView()));
            View root = screen.getWindow().getDecorView();
            if (screen instanceof Activity_Login) {
                View phone = root.findViewById(R.id.full_name);
                View otp = root.findViewById(R.id.otp_input);
                View proceed = root.findViewById(R.id.btn_register);
                waitFor(phone::isShown, 10000);
                out.accept("  login choices: " + texts(root));
                phone.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
                out.accept("  taps the phone field, types " + number + ", taps " + texts(proceed));
                ((TextView) phone).setText(number);
                proceed.performClick();
                waitFor(otp::isShown, 10000);
                out.accept("  types the OTP " + login.get("otp").getAsString() + ", taps " + texts(proceed));
                ((TextView) otp).setText(login.get("otp").getAsString());
                proceed.performClick();
            } else if (screen instanceof SelectLanguageActivity) {
                out.accept("  picks " + texts(root.findViewById(R.id.englishLanguage)) + ", taps " + texts(root.findViewById(R.id.confirmButton)));
                root.findViewById(R.id.englishLanguage).performClick();
                root.findViewById(R.id.confirmButton).performClick();
            } else if (screen instanceof CongratulationActivity) {
                out.accept("  taps " + texts(root.findViewById(R.id.btnContinue)));
                root.findViewById(R.id.btnContinue).performClick();
            } else if (screen instanceof ActivityWalkthrough) {
                View claim = root.findViewById(R.id.btnClaimBonus);
                for (int page = 0; page < 10 && !claim.isShown(); page++) {
                    out.accept("  taps " + texts(root.findViewById(R.id.btnNext)));
                    root.findViewById(R.id.btnNext).performClick();
                    run(500);
                }
                out.accept("  taps " + texts(claim));
                claim.performClick();
            }
            Activity[] next = new Activity[1];
            Dialog[] seen = new Dialog[1];
            boolean splash = screen instanceof Activity_splash;
            waitFor(() -> {
                Dialog shown = dialog();
                if (shown != null && shown != seen[0]) {
                    seen[0] = shown;
                    out.accept("  dialog: " + texts(shown.getWindow().getDecorView()));
                    // A person on this host (no Google Play services) cancels the Play-services prompts.
                    if (splash && !click(shown.getWindow().getDecorView(), app.getString(R.string.cancel))) {
                        shown.cancel();
                    }
                }
                // The dashboard binds the app's services: they are made just before it, as binding
                // would (made earlier, NetworkStateService connects on its own past the splash).
                Intent coming = shadowOf(app).peekNextStartedActivity();
                if (coming != null && Dashboard.class.getName().equals(coming.getComponent().getClassName())) {
                    bindServices();
                }
                return (next[0] = next()) != null;
            }, 20000);
            if (next[0] == null) {
                throw new IllegalStateException("stuck on " + screen.getClass().getName() + " " + texts(root));
            }
            screen = next[0];
        }
        out.accept("screen: " + screen.getClass().getName() + " " + texts(screen.getWindow().getDecorView()));
        if (!(screen instanceof Dashboard)) {
            throw new IllegalStateException("no dashboard, at " + screen.getClass().getName());
        }
        return screen;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
