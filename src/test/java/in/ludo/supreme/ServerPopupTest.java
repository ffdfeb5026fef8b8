package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiUtils;

/**
 * The server's popups (PLAN job 22): GENERIC_POPUP and DAILY_CHALLENGE pushed on the main socket
 * while the dashboard is in front (SocketClient -> PopupDialog, by utils/DialogType).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPopupTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApiUtils.reset();
    }

    private static JsonObject push(String event, JsonObject data) {
        JsonObject push = new JsonObject();
        push.addProperty("en", event);
        push.addProperty("afterSecs", 0);
        push.add("data", data);
        return push;
    }

    /** Waits for a shown dialog whose texts include the given one. */
    private static Dialog awaitDialog(String text) {
        Dialog[] found = new Dialog[1];
        AppDriver.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    private Intent nextScreen() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null
                && intent.getComponent().getClassName().equals(ActivityNudgeEvent.class.getName())) {
            // the dashboard's own nudge, not the popup's doing
        }
        return intent;
    }

    @Test
    public void pushedPopupsShowAndTheirButtonsAct() throws Exception {
        JsonObject data = TestData.read();
        // The data file's popup, whose CTA opens a screen from the dashboard, and the day's
        // challenge as the server pushes it.
        JsonObject popup = data.getAsJsonArray("pushes").get(0).getAsJsonObject().getAsJsonObject("data").deepCopy();
        JsonObject challenge = data.getAsJsonObject("dailyChallenge");
        JsonArray pushes = new JsonArray();
        pushes.add(push("GENERIC_POPUP", popup));
        pushes.add(push("DAILY_CHALLENGE", challenge));
        data.add("pushes", pushes);

        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();

            Dialog generic = awaitDialog(popup.get("title").getAsString());
            assertNotNull("no GENERIC_POPUP", generic);
            List<String> texts = AppDriver.texts(generic.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains(popup.get("message").getAsString()));
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.popup_close)));
            shadowOf(app).clearNextStartedActivities();
            assertTrue(AppDriver.click(generic.getWindow().getDecorView(), app.getString(R.string.popup_go)));
            AppDriver.run(200);
            assertFalse(generic.isShowing());
            Intent lobby = nextScreen();
            assertNotNull(lobby);
            assertEquals(ActivityTournamentLobby.class.getName(), lobby.getComponent().getClassName());

            Dialog daily = awaitDialog(challenge.get("title").getAsString());
            assertNotNull("no DAILY_CHALLENGE popup", daily);
            String reward = app.getString(R.string.popup_challenge_reward,
                    challenge.getAsJsonObject("rewardInfo").get("bonusAnimationText").getAsString());
            assertTrue(AppDriver.texts(daily.getWindow().getDecorView()).contains(reward));
            assertTrue(AppDriver.click(daily.getWindow().getDecorView(), app.getString(R.string.popup_view_challenge)));
            AppDriver.run(200);
            assertFalse(daily.isShowing());
            Intent challengeScreen = nextScreen();
            assertNotNull(challengeScreen);
            assertEquals(DailyChallengeActivity.class.getName(), challengeScreen.getComponent().getClassName());
            assertNull(nextScreen());
        }
    }

    @Test
    public void theEventDecidesTheKindAndAPopupWithoutCtaOnlyCloses() throws Exception {
        JsonObject data = TestData.read();
        JsonObject popup = data.getAsJsonArray("pushes").get(0).getAsJsonObject().getAsJsonObject("data").deepCopy();
        popup.remove("cta");
        // A DAILY_CHALLENGE event is the challenge popup whatever type its data names.
        JsonObject challenge = data.getAsJsonObject("dailyChallenge").deepCopy();
        challenge.addProperty("type", "POP_UP");
        JsonArray pushes = new JsonArray();
        pushes.add(push("GENERIC_POPUP", popup));
        pushes.add(push("DAILY_CHALLENGE", challenge));
        data.add("pushes", pushes);

        try (TestData server = TestData.start(data)) {
            AppDriver.loginToDashboard();
            Dialog plain = awaitDialog(popup.get("title").getAsString());
            assertNotNull(plain);
            List<String> texts = AppDriver.texts(plain.getWindow().getDecorView());
            assertFalse(texts.toString(), texts.contains(app.getString(R.string.popup_go)));
            shadowOf(app).clearNextStartedActivities();
            assertTrue(AppDriver.click(plain.getWindow().getDecorView(), app.getString(R.string.ok)));
            AppDriver.run(200);
            assertFalse(plain.isShowing());

            Dialog daily = awaitDialog(challenge.get("title").getAsString());
            assertNotNull(daily);
            assertTrue(AppDriver.click(daily.getWindow().getDecorView(), app.getString(R.string.popup_later)));
            AppDriver.run(200);
            assertFalse(daily.isShowing());
            assertNull(nextScreen());
        }
    }
}
