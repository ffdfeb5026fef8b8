package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Play with friends (PLAN job 11) against the game-server stand-in: a private table created with
 * an entry fee and joined by its share code, and joining a friend's table by the code the friend
 * passed on. The friend is a second gameplay socket of the test, as the friend's phone would be.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayWithFriendsTest {

    /** The friend's phone: a gameplay socket that creates or joins a table and keeps its last table. */
    private static final class Friend implements AutoCloseable {
        final Socket socket;
        volatile JSONObject table;

        Friend(JsonObject data) throws Exception {
            JsonObject me = data.getAsJsonArray("opponents").get(0).getAsJsonObject();
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.query = "ult=guest&socketType=GAMEPLAY_CLIENT&uid=" + me.get("_id").getAsString() + "&un=" + me.get("un").getAsString();
            socket = IO.socket(System.getProperty("ludo.server.url"), options);
            socket.on("res", args -> {
                try {
                    JSONObject res = new JSONObject(args[0].toString());
                    if ("GTI".equals(res.optString("en")) && res.has("data")) {
                        table = res.getJSONObject("data");
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            socket.connect();
            AppDriver.waitFor(socket::connected, 5000);
        }

        void send(String en, JSONObject data) throws Exception {
            socket.emit("req", new JSONObject().put("en", en).put("data", data));
        }

        @Override
        public void close() {
            socket.disconnect();
        }
    }

    private static PlayWithFriends open(Activity dashboard) {
        AppDriver.run(1100);
        dashboard.findViewById(R.id.imageView1).performClick();
        PlayWithFriends screen = GameFlows.awaitScreen(PlayWithFriends.class, 10000);
        AppDriver.waitFor(() -> ((android.view.ViewGroup) screen.findViewById(R.id.pwf_boot_values)).getChildCount() > 0, 5000);
        return screen;
    }

    @Test
    public void aTableCreatedWithAnEntryFeeIsJoinedByItsShareCodeAndPlaysForThePot() throws Exception {
        JsonObject data = GameFlows.data(d -> d.getAsJsonObject("pwf").addProperty("timeLimitInSecs", 3));
        JsonObject payouts = data.getAsJsonObject("pwf").getAsJsonObject("payoutDistribution");
        String fee = payouts.keySet().stream().filter(v -> Integer.parseInt(v) > 0).findFirst().get();
        int pot = payouts.getAsJsonObject(fee).get("2").getAsInt();
        try (TestData server = TestData.start(data)) {
            Activity dashboard = GameFlows.signIn();
            GameFlows.bindGameplayServiceOnUse();
            PlayWithFriends screen = open(dashboard);
            String chips = GameFlows.texts(screen.findViewById(R.id.pwf_boot_values));
            for (String value : payouts.keySet()) {
                assertTrue(chips, chips.contains("₹" + value));
            }
            assertTrue(AppDriver.click(screen.findViewById(R.id.pwf_boot_values), "₹" + fee));
            screen.findViewById(R.id.pwf_players_two).performClick();
            screen.findViewById(R.id.pwf_create_button).performClick();

            // The entry fee and the prize pot of a table of two, then Play.
            Dialog confirm = GameFlows.awaitDialog(screen.getString(R.string.game_play), 5000);
            String message = GameFlows.texts(confirm.getWindow().getDecorView());
            assertTrue(message, message.contains(fee) && message.contains(screen.getString(R.string.game_prize_pool_line, "2", "₹" + pot)));
            assertTrue(AppDriver.click(confirm.getWindow().getDecorView(), screen.getString(R.string.game_play)));

            PlayingScreen playing = GameFlows.awaitScreen(PlayingScreen.class, 10000);
            assertNotNull(playing);
            Dialog share = GameFlows.awaitDialog(playing.getString(R.string.game_share_code_title), 10000);
            Matcher code = Pattern.compile(playing.getString(R.string.game_share_code_message, "(\\d+)")).matcher(GameFlows.texts(share.getWindow().getDecorView()));
            assertTrue(code.find());

            // The friend types the code: the table fills, the share code goes away and the game
            // runs to its time limit.
            JsonObject friendData = data.getAsJsonArray("opponents").get(0).getAsJsonObject();
            try (Friend friend = new Friend(data)) {
                friend.send("PWF_FIND_TABLE_AND_JOIN", new JSONObject().put("shareCode", code.group(1)));
                assertTrue(AppDriver.waitFor(() -> GameFlows.texts(playing).contains(friendData.get("un").getAsString() + ": "), 10000));
                assertTrue(AppDriver.waitFor(() -> !share.isShowing(), 5000));
                Activity_Winner result = GameFlows.awaitScreen(Activity_Winner.class, 15000);
                assertNotNull(result);
                assertEquals(data.getAsJsonObject("texts").get("winTitle").getAsString(), GameFlows.text(result, R.id.winner_title));
                String rows = GameFlows.texts(result.findViewById(R.id.winner_results));
                assertTrue(rows, rows.contains(friendData.get("un").getAsString()) && rows.contains("₹" + pot));
            }
        }
    }

    @Test
    public void aFriendsTableIsJoinedByTheCodeTheFriendPassedOn() throws Exception {
        JsonObject data = GameFlows.data(d -> { });
        try (TestData server = TestData.start(data); Friend friend = new Friend(data)) {
            friend.send("CREATE_PWF_TABLE", new JSONObject().put("TableData", new JSONObject().put("bv", 0).put("np", 2)));
            assertTrue(AppDriver.waitFor(() -> friend.table != null, 5000));
            String tableId = friend.table.getString("tbid");

            Activity dashboard = GameFlows.signIn();
            GameFlows.bindGameplayServiceOnUse();
            PlayWithFriends screen = open(dashboard);
            screen.findViewById(R.id.pwf_join_tab).performClick();
            ((TextView) screen.findViewById(R.id.pwf_share_code)).setText(friend.table.getString("shareCode"));
            screen.findViewById(R.id.pwf_join_button).performClick();

            PlayingScreen playing = GameFlows.awaitScreen(PlayingScreen.class, 10000);
            assertNotNull(playing);
            assertTrue(AppDriver.waitFor(() -> GameFlows.texts(playing).contains(tableId), 10000));
            // The friend hears of the user as well (its table info may come a moment later).
            assertTrue(AppDriver.waitFor(() -> friend.table.optJSONArray("pi").length() == 2, 5000));

            // The user leaves the table: the game ends for the user as left.
            assertTrue(AppDriver.click(playing.getWindow().getDecorView(), "Leave table"));
            Activity_Winner result = GameFlows.awaitScreen(Activity_Winner.class, 10000);
            assertNotNull(result);
            assertEquals(data.getAsJsonObject("texts").get("leftTitle").getAsString(), GameFlows.text(result, R.id.winner_title));
        }
    }

    @Test
    public void aShortOrUnknownCodeIsRefusedAndATableTheBalanceCannotPayLeadsToAddMoney() throws Exception {
        JsonObject data = GameFlows.data(d -> {
            d.getAsJsonObject("user").addProperty("actualCoins", 0);
            d.getAsJsonObject("user").addProperty("addedCoins", 0);
        });
        JsonObject payouts = data.getAsJsonObject("pwf").getAsJsonObject("payoutDistribution");
        String fee = payouts.keySet().stream().filter(v -> Integer.parseInt(v) > 0).findFirst().get();
        try (TestData server = TestData.start(data)) {
            PlayWithFriends screen = open(GameFlows.signIn());
            screen.findViewById(R.id.pwf_join_tab).performClick();
            TextView code = screen.findViewById(R.id.pwf_share_code);
            View error = screen.findViewById(R.id.pwf_join_error);

            code.setText("123");
            screen.findViewById(R.id.pwf_join_button).performClick();
            assertTrue(error.isShown());

            code.setText("999999");
            screen.findViewById(R.id.pwf_join_button).performClick();
            String refused = data.getAsJsonObject("texts").get("invalidShareCode").getAsString();
            assertTrue(AppDriver.waitFor(() -> refused.equals(((TextView) error).getText().toString()), 5000));

            screen.findViewById(R.id.pwf_create_tab).performClick();
            assertTrue(AppDriver.click(screen.findViewById(R.id.pwf_boot_values), "₹" + fee));
            screen.findViewById(R.id.pwf_create_button).performClick();
            ShadowActivity.IntentForResult[] deposit = new ShadowActivity.IntentForResult[1];
            assertTrue(AppDriver.waitFor(() -> (deposit[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                    && deposit[0].intent.getComponent().getClassName().equals(DepositActivity.class.getName()), 5000));
            assertEquals(Integer.parseInt(fee), deposit[0].intent.getIntExtra("entryFee", 0));
        }
    }
}
