package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.ludo.supreme.utils.NotifyUser;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.AppSession;
import unnamed.CustomDialog;
import unnamed.LanguageHelper;
import unnamed.SocketConnectionManager;

/**
 * Jobs 1-4 from the app's start against the game-server stand-in: the splash (intro, Play-services
 * prompt, deep link and notification passed on), the login (phone OTP, guest, the SP reply leading
 * on, stored logins and forced logout, the locked app), the language choice of a first run and the
 * onboarding the server configures.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private GameServer server;
    private Application app;
    /** The data file the stand-in runs on. */
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        endSession();
        serve(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    @After
    public void tearDown() {
        endSession();
        server.close();
    }

    /** What the splash does at app start: the earlier session's socket is closed for good and the session reset. */
    private static void endSession() {
        AppSession session = AppSession.getInstance();
        session.socketConnection.reconnectEnabled = false;
        session.socketConnection.closeConnection();
        session.disconnectedByUser = true;
        session.reset();
        SocketConnectionManager.setHandler(null);
        BaseActivity_Login.mainHandler = null;
        BaseDashboard.mainHandler = null;
    }

    /** (Re)starts the stand-in on this data. */
    private void serve(JsonObject data) throws Exception {
        if (server != null) {
            server.close();
        }
        File file = File.createTempFile("start-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        this.data = data;
        server = new GameServer(file.getPath());
    }

    // ---------------------------------------------------------------- job 1: splash

    @Test
    public void splashPlaysIntroAndPassesDeepLinkAndNotificationToLogin() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/open?shareCode=481516&screen=WALLET"), app, Activity_splash.class)
                .putExtra("notification", "UsingCleverTap").putExtra("type", "1").putExtra("ltid", "501");
        Activity splash = AppDriver.launch(intent);
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.splash_video_view));
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.intro));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // No Play services here: Google's prompt, then the app's Retry/Cancel; Retry checks again.
        cancelGooglePrompt();
        assertTrue(AppDriver.click(playServicesDialog(), app.getString(R.string.retry)));
        cancelGooglePrompt();
        assertTrue(AppDriver.click(playServicesDialog(), app.getString(R.string.cancel)));

        AppDriver.run(3500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        AppDriver.run(1000);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("481516", login.getStringExtra("shareCode"));
        assertEquals("WALLET", login.getStringExtra("screenName"));
        JsonObject notification = JsonParser.parseString(login.getStringExtra("notification")).getAsJsonObject();
        assertEquals(1, notification.get("type").getAsInt());
        assertEquals("501", notification.get("ltid").getAsString());

        // The start sets the daily bonus, a day on and daily; fired (the app not in front), it shows.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm bonus = alarms.peekNextScheduledAlarm();
        assertEquals(NotifyUser.class.getName(), shadowOf(bonus.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, bonus.interval);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        alarms.fireAlarm(bonus);
        AppDriver.run(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.app_name), shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void splashDropsDeepLinkForGuestsAndPassesOtherNotificationsUnchanged() {
        PreferenceManagerApp.setLoginType("guest");
        String notification = "{\"type\":2}";
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/open?shareCode=481516&screen=WALLET"), app, Activity_splash.class)
                .putExtra("notification", notification));
        cancelGooglePrompt();
        AppDriver.click(playServicesDialog(), app.getString(R.string.cancel));
        AppDriver.run(4500);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertFalse(login.hasExtra("shareCode"));
        assertFalse(login.hasExtra("screenName"));
        assertEquals(notification, login.getStringExtra("notification"));
    }

    @Test
    public void splashLeftWithinTheDelayOpensNoLogin() {
        ActivityController<Activity_splash> splash = Robolectric.buildActivity(Activity_splash.class, new Intent(app, Activity_splash.class)).setup();
        cancelGooglePrompt();
        AppDriver.click(playServicesDialog(), app.getString(R.string.cancel));
        AppDriver.run(1000);
        // The user backs out of the splash before its 4 s delay ends: no login opens.
        splash.pause().stop().destroy();
        AppDriver.run(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void cancelGooglePrompt() {
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() instanceof AlertDialog, 5000));
        AppDriver.dialog().cancel();
    }

    private View playServicesDialog() {
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() instanceof CustomDialog, 5000));
        View root = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).contains(app.getString(R.string.error_play_service_unavailable)));
        return root;
    }

    // ---------------------------------------------------------------- job 2: login

    @Test
    public void phoneOtpLoginRefusesWrongOtpThenLeadsToLanguageChoice() {
        Activity login = openLogin(new Intent().putExtra("shareCode", "481516"));
        typePhone(login);
        TextView description = login.findViewById(R.id.descriptionText);
        assertTrue(description.getText().toString().contains(phone()));

        submitOtp(login, wrongOtp());
        TextView error = login.findViewById(R.id.errorText);
        assertTrue(AppDriver.waitFor(error::isShown, 10000));
        assertEquals(data.getAsJsonObject("texts").get("invalidOtp").getAsString(), error.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(PreferenceManagerApp.isLoggedIn());

        submitOtp(login, otp());
        Intent next = awaitStarted();
        // A first run on this device: the language choice of the server's onboarding comes next.
        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("481516", next.getStringExtra("shareCode"));
        assertEquals(steps().contains("WALKTHROUGH"), next.getBooleanExtra("showWalkThrough", false));
        JsonObject reply = JsonParser.parseString(next.getStringExtra("data")).getAsJsonObject().getAsJsonObject("data");
        assertEquals(user().get("_id").getAsString(), reply.get("uid").getAsString());
        assertEquals(user().get("_id").getAsString(), PreferenceManagerApp.getUid());
        assertEquals("phone", PreferenceManagerApp.getLoginType());
        assertTrue(PreferenceManagerApp.isLoggedIn());
    }

    @Test
    public void guestLoginOfReturningUserOpensDashboard() {
        // A language was chosen on this device before: no onboarding.
        LanguageHelper.setLocale(app, user().get("language").getAsString());
        Activity login = openLogin(new Intent());
        assertTrue(AppDriver.click(login.getWindow().getDecorView(), app.getString(R.string.login_as_guest)));
        Intent next = awaitStarted();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        JsonObject reply = JsonParser.parseString(next.getStringExtra("data")).getAsJsonObject().getAsJsonObject("data");
        assertEquals(user().get("name").getAsString(), reply.get("un").getAsString());
        assertEquals("guest", PreferenceManagerApp.getLoginType());

        // The app opens again at the login: the stored guest login is sent again, without the choices.
        Activity again = AppDriver.launch(new Intent(app, Activity_Login.class));
        next = awaitStarted();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertFalse(again.findViewById(R.id.full_name).isShown());
    }

    @Test
    public void guestWhoseAccessTokenHasExpiredStillGetsRestReplies() throws Exception {
        // The server's access tokens expire at once; a guest login has no refresh of its own.
        data.getAsJsonObject("login").addProperty("validityMs", 1);
        serve(data);
        Activity login = openLogin(new Intent());
        assertTrue(AppDriver.click(login.getWindow().getDecorView(), app.getString(R.string.login_as_guest)));
        // The onboarding config is a REST call with the expired token: its reply opens the language choice.
        Intent next = awaitStarted();
        assertNotNull("no reply to the REST call after the token expired", next);
        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest", PreferenceManagerApp.getLoginType());
    }

    @Test
    public void googleSignInThatDoesNotCompleteKeepsTheChoices() {
        Activity login = openLogin(new Intent());
        assertTrue(AppDriver.click(login.getWindow().getDecorView(), app.getString(R.string.login_with_google)));
        // The Google sign-in screen answers, as a person backing out of it does: cancelled.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        AppDriver.run(500);
        assertEquals(app.getString(R.string.login_google_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.full_name).isShown());
        assertFalse(PreferenceManagerApp.isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedLoginSignsInAgainAndUnknownTokenIsLoggedOutByForce() {
        Activity first = openLogin(new Intent());
        typePhone(first);
        submitOtp(first, otp());
        assertNotNull(awaitStarted());

        // The app opens again at the login: the stored phone login signs in by itself.
        Activity again = AppDriver.launch(new Intent(app, Activity_Login.class));
        assertNotNull(awaitStarted());
        assertFalse(again.findViewById(R.id.full_name).isShown());

        // A stored login the server doesn't know (stale token): logged out by force, back to the choices.
        PreferenceManagerApp.setRefreshToken("rt-stale");
        Activity stale = AppDriver.launch(new Intent(app, Activity_Login.class));
        String refused = data.getAsJsonObject("texts").get("invalidOtp").getAsString();
        assertTrue(AppDriver.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(stale.findViewById(R.id.full_name).isShown());
        assertFalse(PreferenceManagerApp.isLoggedIn());
        assertEquals("", PreferenceManagerApp.getUid());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serverLocksTheAppForThisUser() throws Exception {
        JsonObject locked = new JsonObject();
        locked.addProperty("redirectToSupreme", true);
        locked.addProperty("ninjaInviteText", "This app has moved");
        locked.addProperty("ninjaSubTextDownload", "Get the new app to keep playing");
        locked.addProperty("ninjaBtnTextDownload", "Download");
        locked.addProperty("supremeDownloadUrl", "https://example.org/app.apk");
        data.getAsJsonObject("config").add("ninjaEligibility", locked);
        serve(data);

        AppDriver.launch(new Intent(app, Activity_Login.class));
        Activity screen = AppDriver.awaitNext(10000);
        assertTrue(screen instanceof LockedAppActivity);
        View root = screen.getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).containsAll(List.of(locked.get("ninjaInviteText").getAsString(),
                locked.get("ninjaSubTextDownload").getAsString(), locked.get("ninjaBtnTextDownload").getAsString())));
        assertTrue(AppDriver.click(root, locked.get("ninjaBtnTextDownload").getAsString()));
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(locked.get("supremeDownloadUrl").getAsString(), download.getDataString());
    }

    private Activity openLogin(Intent extras) {
        Activity login = AppDriver.launch(new Intent(app, Activity_Login.class).putExtras(extras));
        assertTrue(AppDriver.waitFor(() -> login.findViewById(R.id.full_name).isShown(), 10000));
        return login;
    }

    /** As a person: taps the phone field, types the number, taps continue; waits for the OTP field. */
    private void typePhone(Activity login) {
        TextView phone = login.findViewById(R.id.full_name);
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        phone.setText(phone());
        login.findViewById(R.id.btn_register).performClick();
        assertTrue(AppDriver.waitFor(() -> login.findViewById(R.id.otp_input).isShown(), 10000));
    }

    private void submitOtp(Activity login, String otp) {
        ((TextView) login.findViewById(R.id.otp_input)).setText(otp);
        login.findViewById(R.id.btn_register).performClick();
    }

    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    // ---------------------------------------------------------------- job 3: language choice

    @Test
    public void firstRunLanguageChoiceReachesServerAndLeadsOn() throws Exception {
        Activity language = guestToLanguageChoice();
        View root = language.getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).contains(app.getString(R.string.hello_username, user().get("name").getAsString())));

        language.findViewById(R.id.hindiLanguage).performClick();
        language.findViewById(R.id.confirmButton).performClick();
        Intent next = awaitStarted();
        assertEquals("hi", userOnServer().get("language").getAsString());
        assertEquals("hi", LanguageHelper.getLanguage(app, ""));
        assertEquals(app.getString(R.string.language_prefences_updated, ((TextView) language.findViewById(R.id.hindiLanguage)).getText()),
                ShadowToast.getTextOfLatestToast());
        // The onboarding the server configured: free-to-gold first if it has it, else the walkthrough.
        Class<?> expected = steps().contains("FREE_TO_GOLD") ? CongratulationActivity.class
                : steps().contains("WALKTHROUGH") ? ActivityWalkthrough.class : Dashboard.class;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertEquals("hi", next.getStringExtra("languagePreference"));
    }

    @Test
    public void languageChoiceNeedsAChoiceAndKeepsTheScreenWhenTheServerIsDown() {
        Activity language = guestToLanguageChoice();
        language.findViewById(R.id.confirmButton).performClick();
        assertEquals(app.getString(R.string.please_select_language), ShadowToast.getTextOfLatestToast());

        server.close();
        language.findViewById(R.id.englishLanguage).performClick();
        language.findViewById(R.id.confirmButton).performClick();
        AppDriver.run(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", LanguageHelper.getLanguage(app, ""));
        assertFalse(language.isFinishing());
    }

    /** A new guest on this device: the login leads to the language choice, opened. */
    private Activity guestToLanguageChoice() {
        Activity login = openLogin(new Intent());
        AppDriver.click(login.getWindow().getDecorView(), app.getString(R.string.login_as_guest));
        Activity next = AppDriver.awaitNext(10000);
        assertEquals(SelectLanguageActivity.class, next.getClass());
        return next;
    }

    // ---------------------------------------------------------------- job 4: onboarding

    @Test
    public void onboardingShowsFreeToGoldThenWalkthroughAndReportsItDone() throws Exception {
        JsonObject onboarding = JsonParser.parseString("{\"steps\": [\"LANGUAGE_SELECTION\", \"FREE_TO_GOLD\", \"VIDEO\", \"WALKTHROUGH\", \"DASHBOARD\"],"
                + " \"freeToGold\": {\"continueMessage\": \"100 gold coins are yours\", \"continueBtnText\": \"Collect\"},"
                + " \"walkthrough\": {\"mandatory\": true, \"btnNextText\": \"Go on\", \"btnClaimBonusText\": \"Start playing\","
                + " \"screens\": [{\"type\": \"image\", \"url\": \"/rules/1.png\"}, {\"type\": \"gif\", \"url\": \"/rules/2.gif\"}, {\"type\": \"image\", \"url\": \"/rules/3.png\"}]}}").getAsJsonObject();
        data.add("onboarding", onboarding);
        serve(data);
        Activity language = guestToLanguageChoice();
        language.findViewById(R.id.englishLanguage).performClick();
        language.findViewById(R.id.confirmButton).performClick();

        Activity congrats = AppDriver.awaitNext(10000);
        assertTrue(congrats instanceof CongratulationActivity);
        JsonObject freeToGold = onboarding.getAsJsonObject("freeToGold");
        assertTrue(AppDriver.texts(congrats.getWindow().getDecorView()).containsAll(List.of(
                freeToGold.get("continueMessage").getAsString(), freeToGold.get("continueBtnText").getAsString())));
        assertTrue(AppDriver.click(congrats.getWindow().getDecorView(), freeToGold.get("continueBtnText").getAsString()));

        // VIDEO has no screen of its own: the walkthrough comes next.
        Activity walkthrough = AppDriver.awaitNext(5000);
        assertTrue(walkthrough instanceof ActivityWalkthrough);
        JsonObject config = onboarding.getAsJsonObject("walkthrough");
        View claim = walkthrough.findViewById(R.id.btnClaimBonus);
        int pages = config.getAsJsonArray("screens").size();
        for (int page = 1; page < pages; page++) {
            assertFalse(claim.isShown());
            assertTrue(AppDriver.click(walkthrough.getWindow().getDecorView(), config.get("btnNextText").getAsString()));
            AppDriver.run(1000);
        }
        assertTrue(claim.isShown());
        assertEquals(config.get("btnClaimBonusText").getAsString(), ((TextView) claim).getText().toString());
        claim.performClick();
        Intent next = awaitStarted();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(AppDriver.waitFor(() -> userOnServer().has("walkthroughCompleted"), 5000));
    }

    @Test
    public void withoutAnOnboardingConfigFreeToGoldLeadsToDashboard() throws Exception {
        JsonObject refused = new JsonObject();
        refused.addProperty("success", false);
        data.add("onboarding", refused);
        serve(data);
        Activity language = guestToLanguageChoice();
        language.findViewById(R.id.englishLanguage).performClick();
        language.findViewById(R.id.confirmButton).performClick();
        Activity congrats = AppDriver.awaitNext(10000);
        assertTrue(congrats instanceof CongratulationActivity);
        congrats.findViewById(R.id.btnContinue).performClick();
        Intent next = awaitStarted();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals(user().get("_id").getAsString(),
                JsonParser.parseString(next.getStringExtra("data")).getAsJsonObject().getAsJsonObject("data").get("uid").getAsString());
    }

    // ---------------------------------------------------------------- the data file and the stand-in

    private JsonObject user() {
        return data.getAsJsonObject("user");
    }

    private String otp() {
        return data.getAsJsonObject("login").get("otp").getAsString();
    }

    /** An OTP of the same length that is not the data file's. */
    private String wrongOtp() {
        StringBuilder wrong = new StringBuilder();
        for (char c : otp().toCharArray()) {
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        return wrong.toString();
    }

    private String phone() {
        JsonObject login = data.getAsJsonObject("login");
        return login.has("phone") ? login.get("phone").getAsString() : "9000000000";
    }

    private String steps() {
        JsonArray steps = data.getAsJsonObject("onboarding").getAsJsonArray("steps");
        return steps == null ? "" : steps.toString();
    }

    /** The user as the stand-in keeps it now. */
    private JsonObject userOnServer() {
        try (InputStream in = new URL(server.url + "/v1.0/user/getUserDetails").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("response").getAsJsonObject("userDetail");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
