package in.ludo.supreme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the social and support tests do on the app's screens and ask of the stand-in. */
final class SocialFlows {
    private SocialFlows() {
    }

    /** The data file without the nudges and popups that would open over the dashboard on their own. */
    static JsonObject quiet(JsonObject data) {
        data.add("nudges", new com.google.gson.JsonArray());
        data.add("pushes", new com.google.gson.JsonArray());
        return data;
    }

    /** The screen the app starts next, as an intent; null when none came within the time. */
    static Intent awaitStarted(long timeoutMillis) {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        return started[0];
    }

    /** Taps the view (after the one-second tap guard of the screens) and returns the screen it started. */
    static Intent tap(Activity screen, int viewId) {
        AppDriver.run(1100);
        // What the app started before the tap (e.g. a second dashboard on the login reply) is not the tap's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        assertTrue(screen.findViewById(viewId).performClick());
        Intent started = awaitStarted(5000);
        assertNotNull("nothing opened", started);
        return started;
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS = new java.util.HashMap<>();

    /** Taps the view and launches the screen it started, which must be the given one. */
    static Activity open(Activity screen, int viewId, Class<? extends Activity> expected) {
        Intent started = tap(screen, viewId);
        org.junit.Assert.assertEquals(expected.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = org.robolectric.Robolectric.buildActivity(expected, started).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen opened with open() comes back to the front, as when the one over it closes. */
    static void backTo(Activity screen) {
        CONTROLLERS.get(screen).pause().resume();
    }

    /** The rows of a list once it shows count of them. */
    static List<View> rows(RecyclerView list, int count) {
        assertTrue("rows: " + list.getChildCount(), AppDriver.waitFor(() -> list.getAdapter() != null && list.getChildCount() == count, 5000));
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** A GET of the stand-in's REST API, as the test reads what reached it: the reply's "response". */
    static JsonObject serverGet(String path) {
        return serverCall(path, null);
    }

    /** A GET, or with a body a POST of it, to the stand-in's REST API: the reply's "response". */
    static JsonObject serverCall(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("ludo.server.url") + path).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("response");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With storage allowed, a person taps the button, picks a photo in the gallery it opens
     * (GetContent) and the crop screen (the uCrop stand-in), if the screen opens it, hands it back.
     */
    static void pickPhoto(Activity screen, View button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.run(1100);
        button.performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        java.io.File photo = new java.io.File(screen.getCacheDir(), "picked.jpg");
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowActivity.IntentForResult cropping = shadowOf(screen).getNextStartedActivityForResult();
        if (cropping == null || !cropping.intent.getComponent().getClassName().equals(com.yalantis.ucrop.UCropActivity.class.getName())) {
            return;
        }
        Intent crop = cropping.intent;
        Activity cropScreen = AppDriver.launch(crop);
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }
}
