package in.ludo.supreme;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiUtils;
import unnamed.AppConfig;

/**
 * What the wallet, deposit, withdraw and KYC tests share: the data file the stand-in runs on (or a
 * copy with some settings changed), the stand-in's own view of the user, the way from the dashboard
 * to the wallet, and what the device does with a screen started for a result.
 */
final class MoneyFlows {
    static final String DATA = System.getProperty("start.data", "stubs/server/data.json");

    private MoneyFlows() {
    }

    /** The data file, parsed. */
    private static JsonObject data() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The data file as a test runs on it: without the server's timed popups (they would cover the
     * screens under test), with the given change. Start the server on write(it).
     */
    static JsonObject data(Consumer<JsonObject> change) {
        JsonObject data = data();
        data.add("pushes", new JsonArray());
        change.accept(data);
        return data;
    }

    /** Writes data to a file for the server to start on. */
    static String write(JsonObject data) throws Exception {
        File file = File.createTempFile("money-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Forgets what earlier tests left in the app's statics (as a new sign-in does). */
    static void reset() {
        ApiUtils.reset();
        AppConfig.coinsInfo = null;
        AppConfig.paymentInstruments = null;
        AppConfig.juspayWebhookAuth = null;
        CONTROLLERS.clear();
    }

    /** The stand-in's REST reply ("response") to a call the app also makes. */
    static JsonObject rest(GameServer server, String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("response");
        }
    }

    /** The user as the stand-in holds it now. */
    static JsonObject user(GameServer server) throws Exception {
        return rest(server, "GET", "/v1.0/user/getUserDetails").getAsJsonObject("userDetail");
    }

    /** Signs in and taps the dashboard's coin button: the wallet, with its replies in. */
    static Activity openWallet() {
        Activity dashboard = AppDriver.loginToDashboard();
        return tapThrough(dashboard, R.id.textViewCoin, WalletActivity.class);
    }

    /** Taps a view of the screen and launches the screen of the given type that it starts. */
    static <T extends Activity> T tapThrough(Activity screen, int id, Class<T> type) {
        screen.findViewById(id).performClick();
        T next = awaitScreen(type);
        AppDriver.run(1000);
        return next;
    }

    /**
     * Waits for the app to start a screen of the given type and launches it; screens of other types
     * started meanwhile (the dashboard's nudges) are passed over.
     */
    static <T extends Activity> T awaitScreen(Class<T> type) {
        Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> (found[0] = started(type)) != null, 8000);
        assertNotNull(type.getSimpleName() + " opens", found[0]);
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** What the device does with a screen when the one that it opened closes: it comes back to the front. */
    static void comeBackTo(Activity screen) {
        CONTROLLERS.get(screen).pause().stop().restart().start().resume();
        AppDriver.run(500);
    }

    /** The intent of a screen of the given type started since the last look, or null. */
    static Intent started(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * The device's part for a screen that caller started for a result: runs it, and hands its result
     * back to caller. Returns the screen that ran.
     */
    static Activity answer(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("a screen was started for a result", started);
        Class<? extends Activity> type;
        try {
            type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        started(type);
        Activity callee = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        return callee;
    }

    /** Waits for a showing dialog whose texts contain text; its texts. */
    static List<String> dialogWith(String text) {
        AppDriver.waitFor(() -> AppDriver.dialog() != null && texts(AppDriver.dialog()).contains(text), 8000);
        Dialog dialog = AppDriver.dialog();
        return dialog == null ? List.of() : texts(dialog);
    }

    static List<String> texts(Dialog dialog) {
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }

    /** The latest toast's text, or "" when none was shown. */
    static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
