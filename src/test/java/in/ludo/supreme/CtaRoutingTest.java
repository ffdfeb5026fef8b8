package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import in.ludo.supreme.helpdesk.TicketDetailsActivity;
import in.ludo.supreme.helpdesk.TicketsListActivity;
import in.ludo.supreme.utils.GenericCTAHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import unnamed.AppConfig;
import unnamed.CtaData;
import unnamed.LanguageHelper;
import unnamed.SocketConnectionManager;

/**
 * Server CTAs and push types (PLAN job 6): a link's screen and a push notification's type reach
 * their screen through the login and the dashboard; then the rules of utils/GenericCTAHandler, as a
 * banner, a popup or a nudge hands a CTA over (its JSON in, the screen it starts or nothing out),
 * which need no login: the dashboard's presence is its handler (BaseDashboard.mainHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class CtaRoutingTest {
    private Application app;
    private Activity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The rules read the dashboard's presence from its handler. */
    private static void dashboardOpen(boolean open) {
        BaseDashboard.mainHandler = open ? new Handler(Looper.getMainLooper()) : null;
    }

    @After
    public void tearDown() {
        BaseDashboard.mainHandler = null;
        SocketConnectionManager.handler = null;
    }

    /** Runs a CTA, given as the server sends it, from the current screen. */
    private void run(String ctaJson) {
        new GenericCTAHandler(screen, AppConfig.gson.fromJson(ctaJson, CtaData.class)).handleCta();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next screen the app started, passing over the nudge that each login may open; null when none came. */
    private Intent awaitScreen(long timeoutMillis) {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> {
            started[0] = started();
            while (started[0] != null && ActivityNudgeEvent.class.getName().equals(started[0].getComponent() == null ? null
                    : started[0].getComponent().getClassName())) {
                started[0] = started();
            }
            return started[0] != null;
        }, timeoutMillis);
        return started[0];
    }

    /** A returning user (language chosen on an earlier run), signed in: the login leads straight to the dashboard. */
    private Activity signIn(JsonObject data) {
        LanguageHelper.setLocale(app, data.getAsJsonObject("user").get("language").getAsString());
        Activity dashboard = AppDriver.loginToDashboard();
        AppDriver.run(1000);
        shadowOf(app).clearNextStartedActivities();
        return dashboard;
    }

    @Test
    public void aDeepLinkCtaOpensItsScreenThroughTheSplashOnceSignedIn() throws Exception {
        JsonObject data = TestData.read();
        try (TestData server = TestData.start(data)) {
            Activity dashboard = signIn(data);
            // A DEEP_LINK CTA opens the app's own link, which names a screen: splash, login, dashboard, screen.
            new GenericCTAHandler(dashboard, AppConfig.gson.fromJson(
                    "{\"type\":\"DEEP_LINK\",\"value\":\"in.ludo.supreme://open?screen=WALLET\"}", CtaData.class)).handleCta();
            Intent link = started();
            assertEquals(app.getPackageName(), link.getPackage());
            assertEquals(Activity_splash.class.getName(),
                    app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            AppDriver.launch(link.setClass(app, Activity_splash.class));
            Intent screen = null;
            for (int step = 0; step < 4; step++) {
                Dialog[] seen = new Dialog[1];
                AppDriver.waitFor(() -> {
                    Dialog shown = AppDriver.dialog();
                    if (shown != null && shown != seen[0]) {
                        // No Google Play services here: a person cancels the splash's prompts.
                        seen[0] = shown;
                        if (!AppDriver.click(shown.getWindow().getDecorView(), app.getString(R.string.cancel))) {
                            shown.cancel();
                        }
                    }
                    return shadowOf(app).peekNextStartedActivity() != null;
                }, 15000);
                screen = awaitScreen(1000);
                assertNotNull(screen);
                String name = screen.getComponent().getClassName();
                if (!name.equals(Activity_Login.class.getName()) && !name.equals(Dashboard.class.getName())) {
                    break;
                }
                AppDriver.launch(screen);
            }
            assertEquals(WalletActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals("cta", screen.getStringExtra("initiated_from"));
        }
    }

    @Test
    public void notificationTypesOpenTheirScreensFromTheDashboard() throws Exception {
        JsonObject data = TestData.read();
        String ltid = data.getAsJsonArray("tournaments").get(0).getAsJsonObject().get("ltid").getAsString();
        String ticketId = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets").get(0).getAsJsonObject().get("ticketId").getAsString();
        try (TestData server = TestData.start(data)) {
            Intent signedIn = signIn(data).getIntent();
            String[][] cases = {
                    {"{\"type\":1,\"ltid\":\"" + ltid + "\"}", ActivityTournamentLobby.class.getName(), "ltid", ltid},
                    {"{\"type\":2}", WalletActivity.class.getName()},
                    {"{\"type\":3}", ActivityReferral.class.getName()},
                    {"{\"type\":4}", ProfileActivity.class.getName()},
                    {"{\"type\":5,\"url\":\"https://example.org/news\"}", null},
                    {"{\"type\":6,\"ticketId\":\"" + ticketId + "\"}", TicketDetailsActivity.class.getName(), "ticketId", ticketId},
                    {"{\"type\":8,\"whatsAppShareCount\":2}", WhatsAppContestActivity.class.getName()},
                    {"{\"type\":9}", KYCActivity.class.getName()},
                    {"{\"type\":10}", DailyChallengeActivity.class.getName()},
                    {"{\"type\":7}"},
                    {"not a notification"}};
            for (String[] each : cases) {
                // The dashboard as the login opens it for a tapped push notification.
                AppDriver.launch(new Intent(signedIn).putExtra("notification", each[0]));
                Intent opened = awaitScreen(each.length > 1 ? 5000 : 2000);
                if (each.length == 1) {
                    assertNull(each[0], opened);
                    continue;
                }
                assertNotNull(each[0], opened);
                if (each[1] == null) {
                    assertEquals(Intent.ACTION_VIEW, opened.getAction());
                    assertEquals(Uri.parse("https://example.org/news"), opened.getData());
                    continue;
                }
                assertEquals(each[0], each[1], opened.getComponent().getClassName());
                if (each.length > 2) {
                    assertEquals(each[3], opened.getStringExtra(each[2]));
                }
                if (each[0].contains("whatsAppShareCount")) {
                    assertEquals(2, opened.getIntExtra("whatsAppShareCount", 0));
                }
            }
        }
    }

    @Test
    public void inAppScreensOpenTheirActivityWithTheParamsAsExtras() {
        dashboardOpen(true);
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("REFER", ActivityReferral.class);
        screens.put("SETTINGS", Activity_Dashboard_Setting.class);
        screens.put("PLAY_ONLINE", ActivityTournamentLobby.class);
        screens.put("NOTIFICATION", Activity_Notifications.class);
        screens.put("PROFILE", ProfileActivity.class);
        screens.put("PWF", PlayWithFriends.class);
        screens.put("HELPDESK", TicketsListActivity.class);
        screens.put("WALLET", WalletActivity.class);
        screens.put("CONTEST", ContestActivity.class);
        screens.put("NUDGE", ActivityNudgeEvent.class);
        screens.put("HOW_TO_PLAY", Activity_HowToPlayVideo.class);
        screens.put("TELEGRAM_REFERRAL", TelegramReferralActivity.class);
        screens.put("WHATSAPP_SHARE", WhatsAppContestActivity.class);
        screens.put("KYC", KYCActivity.class);
        screens.put("DAILY_CHALLENGE", DailyChallengeActivity.class);
        // Every screen name the handler knows is routed here or below (MTT_TOURNAMENT, APP_RESTART).
        assertEquals(GenericCTAHandler.ScreenNames.values().length, screens.size() + 2);

        for (Map.Entry<String, Class<?>> entry : screens.entrySet()) {
            run("{\"type\":\"IN_APP\",\"value\":\"" + entry.getKey() + "\",\"params\":{\"paramCode\":\"P-" + entry.getKey() + "\"}}");
            Intent intent = started();
            assertNotNull(entry.getKey(), intent);
            assertEquals(entry.getKey(), entry.getValue().getName(), intent.getComponent().getClassName());
            assertEquals("cta", intent.getStringExtra("initiated_from"));
            assertEquals("P-" + entry.getKey(), intent.getStringExtra("paramCode"));
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
        // A param of the same name replaces the handler's own "initiated_from".
        run("{\"type\":\"IN_APP\",\"value\":\"WALLET\",\"params\":{\"initiated_from\":\"banner\"}}");
        assertEquals("banner", started().getStringExtra("initiated_from"));
    }

    @Test
    public void multiTableTournamentGoesToTheScreenHandlerOnlyWithItsId() {
        dashboardOpen(true);
        List<Message> received = new ArrayList<>();
        SocketConnectionManager.setHandler(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg))));

        run("{\"type\":\"IN_APP\",\"value\":\"MTT_TOURNAMENT\",\"params\":{\"mttid\":\"801\"}}");
        assertEquals(1, received.size());
        assertEquals(2795, received.get(0).what);
        assertEquals("801", received.get(0).obj);

        run("{\"type\":\"IN_APP\",\"value\":\"MTT_TOURNAMENT\",\"params\":{}}");
        assertEquals(1, received.size());
        assertNull(started());
    }

    @Test
    public void linksOpenInTheWebviewOrOutside() {
        dashboardOpen(true);
        run("{\"type\":\"WEBVIEW_LINK\",\"value\":\"https://example.org/rules\"}");
        Intent webview = started();
        assertEquals(WebviewActivity.class.getName(), webview.getComponent().getClassName());
        assertEquals("https://example.org/rules", webview.getStringExtra("webviewUrl"));
        Activity page = AppDriver.launch(webview);
        assertEquals("https://example.org/rules",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        run("{\"type\":\"EXTERNAL_LINK\",\"value\":\"https://example.org/offer\"}");
        Intent external = started();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://example.org/offer"), external.getData());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unknownOrUnroutableCtasOpenNothing() {
        dashboardOpen(true);
        // Names match exactly: unknown or lower-case types and screens, or none at all, are dropped.
        for (String cta : new String[]{
                "{\"type\":\"PUSH\",\"value\":\"WALLET\"}",
                "{\"type\":\"in_app\",\"value\":\"WALLET\"}",
                "{\"type\":\"IN_APP\",\"value\":\"SHOP\"}",
                "{\"type\":\"IN_APP\",\"value\":\"wallet\"}",
                "{\"value\":\"WALLET\"}",
                "{\"type\":\"IN_APP\"}"}) {
            run(cta);
            assertNull(cta, started());
        }

        // Without a dashboard, in-app screens are not opened.
        dashboardOpen(false);
        run("{\"type\":\"IN_APP\",\"value\":\"WALLET\"}");
        assertNull(started());
        dashboardOpen(true);

        // Offline, no CTA runs; the no-internet prompt shows instead.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run("{\"type\":\"WEBVIEW_LINK\",\"value\":\"https://example.org/rules\"}");
        assertNull(started());
        Dialog prompt = AppDriver.dialog();
        assertNotNull(prompt);
        List<String> texts = AppDriver.texts(prompt.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.no_internet_txt)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.network_msg)));
    }
}
