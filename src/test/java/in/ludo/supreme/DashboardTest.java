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
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AnalyticsManager;
import unnamed.ApiUtils;
import unnamed.LanguageHelper;
import unnamed.NudgeRecord;

/**
 * The dashboard (PLAN job 5) after a phone login against the game-server stand-in: what it shows of
 * the user and the server, where its buttons lead, and its dialogs, nudges and referral rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What belongs to the signed-in user is dropped, as the app does at logout.
        ApiUtils.reset();
    }

    /** Waits for the app to start a screen and returns its intent; null when none came. */
    private Intent awaitStarted(long timeoutMillis) {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis);
        return started[0];
    }

    /** The next screen the app started, passing over the nudge that each login may open. */
    private Intent nextScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(ActivityNudgeEvent.class.getName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /** Taps the view (after the dashboard's one-second tap guard) and returns the screen it opened. */
    private String tap(Activity screen, int viewId) {
        AppDriver.run(1100);
        assertTrue(screen.findViewById(viewId).performClick());
        Intent started = awaitStarted(5000);
        assertNotNull("nothing opened", started);
        return started.getComponent().getClassName();
    }

    private static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    @Test
    public void dashboardShowsTheUserAndOpensItsScreens() throws Exception {
        JsonObject data = TestData.read();
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            JsonObject user = data.getAsJsonObject("user");
            String ticker = Html.fromHtml(data.get("tickerText").getAsString()).toString();
            assertTrue(AppDriver.waitFor(() -> ticker.equals(text(dashboard, R.id.tv_tickerText)), 5000));
            assertEquals(user.get("name").getAsString(), text(dashboard, R.id.textViewName));
            int balance = user.get("actualCoins").getAsInt() + user.get("addedCoins").getAsInt() + user.get("bonusCoins").getAsInt();
            assertTrue(text(dashboard, R.id.textViewCoin), text(dashboard, R.id.textViewCoin).contains(String.valueOf(balance)));
            int unread = 0;
            for (JsonElement notification : data.getAsJsonArray("notifications")) {
                unread += notification.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
            }
            assertEquals(String.valueOf(unread), text(dashboard, R.id.notifications_count_text));
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.notifications_count_text).getVisibility());
            ViewPager2 banners = dashboard.findViewById(R.id.banner_pager);
            int bannerCount = data.getAsJsonArray("banners").size();
            assertTrue(AppDriver.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() == bannerCount, 5000));
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.banner_layout).getVisibility());

            // The server's first nudge opens on its own.
            Intent nudge = awaitStarted(5000);
            assertEquals(ActivityNudgeEvent.class.getName(), nudge.getComponent().getClassName());
            JsonObject firstNudge = data.getAsJsonArray("nudges").get(0).getAsJsonObject();
            assertTrue(nudge.getStringExtra("nudge").contains(firstNudge.get("code").getAsString()));

            // The banner's CTA opens its screen, as Play Online does.
            assertEquals(ActivityTournamentLobby.class.getName(), tap(dashboard, R.id.banner_image));
            assertEquals(ActivityTournamentLobby.class.getName(), tap(dashboard, R.id.imageView2));
            assertEquals(PlayWithFriends.class.getName(), tap(dashboard, R.id.imageView1));
            assertEquals(WalletActivity.class.getName(), tap(dashboard, R.id.textViewCoin));
            assertEquals(Activity_Dashboard_Setting.class.getName(), tap(dashboard, R.id.imageViewSettings));
            assertEquals(Activity_HowToPlayVideo.class.getName(), tap(dashboard, R.id.imageViewHowToPlay));
            // Profile and notifications open with the server's reply.
            assertEquals(ProfileActivity.class.getName(), tap(dashboard, R.id.imageViewProfile));
            assertEquals(Activity_Notifications.class.getName(), tap(dashboard, R.id.iv_notificationIcon));
        }
    }

    /** A shown dialog whose texts include the given one, waited for; null when none came. */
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
        }, 5000);
        return found[0];
    }

    @Test
    public void settingsAreKeptForTheNextVisit() {
        int[] switches = {R.id.settings_sound, R.id.settings_music, R.id.settings_vibration, R.id.settings_notifications};
        // Opened as the dashboard's settings button opens it.
        Intent intent = new Intent(app, Activity_Dashboard_Setting.class).putExtra("initiated_from", "dashboard");
        Activity settings = AppDriver.launch(intent);
        for (int id : switches) {
            CompoundButton toggle = settings.findViewById(id);
            assertTrue(toggle.isChecked());
            toggle.performClick();
        }
        settings.findViewById(R.id.settings_back).performClick();
        assertTrue(settings.isFinishing());
        Activity again = AppDriver.launch(intent);
        for (int id : switches) {
            assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void termsMustBeAcceptedAndExitAsksFirst() throws Exception {
        JsonObject data = TestData.read();
        data.getAsJsonObject("user").addProperty("tncUpdatedSinceLastAcceptance", true);
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Dialog terms = awaitDialog(app.getString(R.string.read));
            assertNotNull("no terms dialog", terms);
            // Later only warns; the terms stay up.
            assertTrue(AppDriver.click(terms.getWindow().getDecorView(), app.getString(R.string.later)));
            Dialog warning = awaitDialog(app.getString(R.string.dashboard_tnc_warning));
            assertNotNull(warning);
            warning.dismiss();
            assertTrue(terms.isShowing());
            // Accepting goes to the server, whose reply closes the terms.
            assertTrue(AppDriver.click(terms.getWindow().getDecorView(), app.getString(R.string.read)));
            assertTrue(AppDriver.waitFor(() -> !terms.isShowing(), 5000));

            // Back asks first: "Back" stays, "Yes" leaves the app.
            dashboard.onBackPressed();
            Dialog exit = awaitDialog(app.getString(R.string.exit_game_message));
            assertNotNull(exit);
            assertTrue(AppDriver.click(exit.getWindow().getDecorView(), app.getString(R.string.back)));
            assertFalse(exit.isShowing());
            assertFalse(dashboard.isFinishing());
            dashboard.onBackPressed();
            Dialog exitAgain = awaitDialog(app.getString(R.string.exit_game_message));
            assertTrue(AppDriver.click(exitAgain.getWindow().getDecorView(), app.getString(R.string.yes)));
            assertTrue(dashboard.isFinishing());
        }
    }

    @Test
    public void aNewerVersionHoldsBackWhatTheLoginHandedOnUntilLater() throws Exception {
        JsonObject data = TestData.read();
        int newer = data.getAsJsonObject("appUpdate").get("versionCode").getAsInt() + 1;
        data.getAsJsonObject("appUpdate").addProperty("versionCode", newer);
        // The config describes the same update as the update check.
        data.getAsJsonObject("config").add("appUpdateConfig", data.getAsJsonObject("appUpdate").deepCopy());
        try (TestData server = TestData.start(data)) {
            // A returning user (language chosen before): the login leads straight to the dashboard.
            LanguageHelper.setLocale(app, data.getAsJsonObject("user").get("language").getAsString());
            Activity first = AppDriver.loginToDashboard();
            // The login hands on a push notification's extra (type 2: the wallet).
            Intent withNotification = new Intent(first.getIntent()).putExtra("notification", "{\"type\":2}");
            shadowOf(app).clearNextStartedActivities();
            AppCompatActivity dashboard = (AppCompatActivity) AppDriver.launch(withNotification);
            AppDriver.run(1000);
            DialogFragment update = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
            assertNotNull("no update dialog", update);
            String versionName = data.getAsJsonObject("appUpdate").get("versionName").getAsString();
            assertTrue(AppDriver.texts(update.requireView()).contains(app.getString(R.string.dashboard_update_version, versionName)));
            Intent early = nextScreen();
            assertNull(String.valueOf(early), early);
            assertTrue(update.requireView().findViewById(R.id.update_later).performClick());
            Intent wallet = nextScreen();
            assertNotNull(wallet);
            assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        }
    }

    @Test
    public void theInstallsReferralCodeIsRedeemedAtLogin() throws Exception {
        JsonObject data = TestData.read();
        Map.Entry<String, JsonElement> code = data.getAsJsonObject("referralCodes").entrySet().iterator().next();
        JsonObject user = data.getAsJsonObject("user");
        int balance = user.get("actualCoins").getAsInt() + user.get("addedCoins").getAsInt() + user.get("bonusCoins").getAsInt();
        JSONObject attribution = AnalyticsManager.getInstance().getUserProfile().getSessionProps();
        try (TestData server = TestData.start(data)) {
            // The install came with a code the server doesn't know: its error shows.
            attribution.put("$referral_code", code.getKey() + "X");
            Activity dashboard = AppDriver.loginToDashboard();
            String invalid = data.getAsJsonObject("texts").get("invalidReferral").getAsString();
            assertTrue(AppDriver.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), 5000));

            // With a known code the bonus is added and the balance shown grows by it.
            attribution.put("$referral_code", code.getKey());
            Activity again = AppDriver.launch(new Intent(dashboard.getIntent()));
            String redeemed = data.getAsJsonObject("texts").get("referralRedeemed").getAsString();
            assertTrue(AppDriver.waitFor(() -> redeemed.equals(ShadowToast.getTextOfLatestToast()), 5000));
            String grown = String.valueOf(balance + code.getValue().getAsInt());
            assertTrue(text(again, R.id.textViewCoin), AppDriver.waitFor(() -> text(again, R.id.textViewCoin).contains(grown), 5000));
        } finally {
            attribution.remove("$referral_code");
        }
    }

    @Test
    public void aNudgeOpensOncePerUser() throws Exception {
        JsonObject data = TestData.read();
        String code = data.getAsJsonArray("nudges").get(0).getAsJsonObject().get("code").getAsString();
        // Another user of this device has seen the nudge already.
        NudgeRecord seen = new NudgeRecord();
        seen.addRecord("someone-else", code);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shownNudges", new Gson().toJson(seen)).commit();
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Intent nudge = awaitStarted(5000);
            assertNotNull("no nudge for this user", nudge);
            assertEquals(ActivityNudgeEvent.class.getName(), nudge.getComponent().getClassName());
            JsonObject firstNudge = data.getAsJsonArray("nudges").get(0).getAsJsonObject();
            Activity nudgeScreen = AppDriver.launch(nudge);
            assertEquals(firstNudge.get("title").getAsString(), text(nudgeScreen, R.id.nudge_title));
            assertEquals(firstNudge.get("message").getAsString(), text(nudgeScreen, R.id.nudge_message));
            nudgeScreen.findViewById(R.id.nudge_close).performClick();

            // Signed in again (what belongs to the user dropped, as at logout): it is not shown again.
            ApiUtils.reset();
            AppDriver.launch(new Intent(dashboard.getIntent()));
            AppDriver.run(3000);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void aTableLeftRunningIsRejoinedAtLogin() throws Exception {
        JsonObject data = TestData.read();
        JsonObject login = data.getAsJsonObject("login");
        // A paid table of the data file's friends' tables.
        Map.Entry<String, JsonElement> boot = data.getAsJsonObject("pwf").getAsJsonObject("payoutDistribution").entrySet().stream()
                .filter(each -> Integer.parseInt(each.getKey()) > 0).findFirst().get();
        String seats = boot.getValue().getAsJsonObject().keySet().iterator().next();
        try (TestData server = TestData.start(data)) {
            // The user's friends' table, opened on this account before the app was closed, still runs.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            // Any phone signs in to the stand-in's one user.
            String phone = login.has("phone") ? login.get("phone").getAsString() : "9000000000";
            options.query = "ult=phone&signupPhoneNumber=" + phone + "&otp=" + login.get("otp").getAsString()
                    + "&socketType=GAMEPLAY_CLIENT";
            Socket earlier = IO.socket(System.getProperty("ludo.server.url"), options);
            CountDownLatch seated = new CountDownLatch(1);
            earlier.on("res", args -> {
                if (String.valueOf(args[0]).contains("\"GTI\"")) {
                    seated.countDown();
                }
            });
            earlier.on(Socket.EVENT_CONNECT, args -> earlier.emit("req",
                    "{\"en\":\"CREATE_PWF_TABLE\",\"data\":{\"bv\":" + boot.getKey() + ",\"np\":" + seats + "}}"));
            earlier.connect();
            assertTrue("no table", seated.await(10, TimeUnit.SECONDS));
            earlier.close();

            AppDriver.loginToDashboard();
            Intent game = nextScreen();
            for (long end = System.currentTimeMillis() + 10000; game == null && System.currentTimeMillis() < end; game = nextScreen()) {
                AppDriver.run(200);
            }
            assertNotNull("not rejoined", game);
            assertEquals(PlayingScreen.class.getName(), game.getComponent().getClassName());
            assertEquals("RJT", game.getStringExtra("en"));
            assertEquals(System.getProperty("ludo.server.url"), game.getStringExtra("gameServerUrl"));
        }
    }
}
