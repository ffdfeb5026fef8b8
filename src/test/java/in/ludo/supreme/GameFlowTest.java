package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.LudoTournament;
import unnamed.TimeUtils;

/**
 * A tournament game against the game-server stand-in (PLAN jobs 8-10): from the lobby through the
 * TOURNAMENT_STARTED countdown and GAME_STARTED to the playing screen, whose board (the Unity
 * stand-in) talks to the gameplay socket through the bound GameplayService, and on WD to the
 * result: Activity_Winner, or RoundWinnerActivity for an MTT round.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    /** The board's text once the table has come, or null. */
    private static String table(Activity playing, JsonObject data) {
        String board = GameFlows.texts(playing);
        return board.contains(data.getAsJsonObject("user").get("name").getAsString() + ": ") ? board : null;
    }

    /** The board shows each seated player with the score the stand-in keeps. */
    private static void assertSeated(String board, JsonObject data, int players) {
        assertTrue(board, board.contains(data.getAsJsonObject("user").get("name").getAsString() + ": "
                + data.getAsJsonObject("rules").get("userScore").getAsInt()));
        for (int i = 0; i < players - 1; i++) {
            JsonObject opponent = data.getAsJsonArray("opponents").get(i).getAsJsonObject();
            assertTrue(board, board.contains(opponent.get("un").getAsString() + ": " + opponent.get("score").getAsInt()));
        }
    }

    /**
     * Copies of the data's paid tournament start a few seconds apart (the stand-in counts from its
     * own start), each wanting moreWanted players more than have registered, with a short countdown.
     */
    private static JsonObject startingOneByOne(int moreWanted) throws Exception {
        return GameFlows.data(d -> {
            JsonObject base = GameFlows.paidTournament(d);
            JsonArray copies = new JsonArray();
            for (int i = 0; i < 12; i++) {
                JsonObject copy = base.deepCopy();
                copy.addProperty("ltid", base.get("ltid").getAsLong() * 100 + i);
                copy.addProperty("startsInSecs", 8 + 4 * i);
                copy.addProperty("timeLimitInSecs", 3);
                copy.addProperty("minNumberOfPlayers", copy.get("numRegistrations").getAsInt() + moreWanted);
                copies.add(copy);
            }
            d.add("tournaments", copies);
            d.getAsJsonObject("rules").addProperty("countdownSecs", 2);
        });
    }

    /** From the lobby, registers for the first tournament that is still some seconds away. */
    private static ActivityTournamentLobby registerForTheNext(Activity dashboard, JsonObject t) {
        ActivityTournamentLobby lobby = GameFlows.openLobby(dashboard);
        View card = GameFlows.card(lobby, item -> item instanceof LudoTournament
                && ((LudoTournament) item).getStartTime() - TimeUtils.now() > 4000);
        card.findViewById(R.id.joinButton).performClick();
        GameFlows.awaitDialog(t.get("name").getAsString(), 5000).findViewById(R.id.join_confirm).performClick();
        // Registered a few seconds before the start: the lobby says it is starting soon.
        assertNotNull(GameFlows.awaitDialog(lobby.getString(R.string.lobby_starting_soon_title), 5000));
        return lobby;
    }

    /** The data's MTT, registered for and started ten seconds ago, with short games, and the test's change. */
    private static JsonObject runningMtt(Consumer<JsonObject> change) throws Exception {
        return GameFlows.data(d -> {
            mtt(d).addProperty("registrationStatus", "REGISTERED");
            mtt(d).addProperty("startsInSecs", -10);
            mtt(d).addProperty("timeLimitInSecs", 3);
            change.accept(d);
        });
    }

    private static JsonObject mtt(JsonObject data) {
        return data.getAsJsonArray("mtts").get(0).getAsJsonObject();
    }

    /** Signs in and taps Play Online: the lobby takes the user to the tournament that is running, through the countdown to its table. */
    private static PlayingScreen joinTheRunningTableFromTheLobby() {
        Activity dashboard = GameFlows.signIn();
        GameFlows.bindGameplayServiceOnUse();
        AppDriver.run(1100);
        dashboard.findViewById(R.id.imageView2).performClick();
        assertNotNull(GameFlows.awaitScreen(ActivityTournamentLobby.class, 10000));
        assertNotNull("the lobby takes the user to the running table", GameFlows.awaitScreen(ActivityCountdownAndLobby.class, 10000));
        PlayingScreen playing = GameFlows.awaitScreen(PlayingScreen.class, 15000);
        assertNotNull(playing);
        return playing;
    }

    @Test
    public void aTournamentGoesFromItsStartThroughTheTableToTheResult() throws Exception {
        JsonObject data = startingOneByOne(0);
        JsonObject t = GameFlows.paidTournament(data);
        try (TestData server = TestData.start(data)) {
            Activity dashboard = GameFlows.signIn();
            GameFlows.bindGameplayServiceOnUse();
            ActivityTournamentLobby lobby = registerForTheNext(dashboard, t);

            // TOURNAMENT_STARTED: the countdown; GAME_STARTED: the table.
            assertNotNull(GameFlows.awaitScreen(ActivityCountdownAndLobby.class, 60000));
            PlayingScreen playing = GameFlows.awaitScreen(PlayingScreen.class, 15000);
            assertNotNull(playing);
            assertTrue(AppDriver.waitFor(() -> table(playing, data) != null, 10000));
            assertSeated(table(playing, data), data, t.get("maxNumberOfPlayers").getAsInt());

            // The time limit ends the game: the result ranks the players by score.
            Activity_Winner result = GameFlows.awaitScreen(Activity_Winner.class, 15000);
            assertNotNull(result);
            assertEquals(data.getAsJsonObject("texts").get("loseTitle").getAsString(), GameFlows.text(result, R.id.winner_title));
            String rows = GameFlows.texts(result.findViewById(R.id.winner_results));
            String opponent = data.getAsJsonArray("opponents").get(0).getAsJsonObject().get("un").getAsString();
            assertTrue(rows, rows.indexOf(opponent) >= 0 && rows.indexOf(opponent) < rows.indexOf(data.getAsJsonObject("user").get("name").getAsString()));

            result.findViewById(R.id.winner_home).performClick();
            assertNotNull(GameFlows.awaitScreen(Dashboard.class, 5000));
        }
    }

    /** Too few players at the countdown's end: the entry fee comes back and the lobby says so. */
    @Test
    public void aTournamentWithoutEnoughPlayersRefundsTheFeeAfterTheCountdown() throws Exception {
        JsonObject data = startingOneByOne(2);
        JsonObject t = GameFlows.paidTournament(data);
        // An earlier test's playing screen is never destroyed here: with none, the lobby opens.
        PlayingScreen.instance = null;
        try (TestData server = TestData.start(data)) {
            ActivityTournamentLobby lobby = registerForTheNext(GameFlows.signIn(), t);
            String paid = String.valueOf(GameFlows.balance(data) - t.get("entryFee").getAsInt());
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.wallet_button).contains(paid), 5000));

            assertNotNull(GameFlows.awaitScreen(ActivityCountdownAndLobby.class, 60000));
            ActivityTournamentLobby back = GameFlows.awaitScreen(ActivityTournamentLobby.class, 15000);
            assertNotNull(back);
            assertNotNull(GameFlows.awaitDialog(data.getAsJsonObject("texts").get("refund").getAsString(), 5000));
            String refunded = String.valueOf(GameFlows.balance(data));
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(back, R.id.wallet_button).contains(refunded), 10000));
        }
    }

    @Test
    public void aRegisteredTournamentThatStartedWhileTheUserWasAwayIsJoinedFromTheLobby() throws Exception {
        // The user's tournament started ten seconds ago, the other one a minute ago; the MTT is
        // still ahead.
        JsonObject data = GameFlows.data(d -> {
            JsonArray tournaments = d.getAsJsonArray("tournaments");
            tournaments.get(0).getAsJsonObject().addProperty("registrationStatus", "REGISTERED");
            tournaments.get(0).getAsJsonObject().addProperty("startsInSecs", -10);
            tournaments.get(1).getAsJsonObject().addProperty("startsInSecs", -60);
        });
        JsonObject t = data.getAsJsonArray("tournaments").get(0).getAsJsonObject();
        try (TestData server = TestData.start(data)) {
            PlayingScreen playing = joinTheRunningTableFromTheLobby();
            assertTrue(AppDriver.waitFor(() -> table(playing, data) != null, 10000));
            assertSeated(table(playing, data), data, t.get("maxNumberOfPlayers").getAsInt());
        }
    }

    @Test
    public void anMttRoundEndsOnTheRoundResult() throws Exception {
        JsonObject data = runningMtt(d -> { });
        JsonObject mtt = mtt(data);
        String resources = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(resources + R.raw.winner_sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(resources + R.raw.loser_sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> jingles = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> jingles.add(shadow));
        try (TestData server = TestData.start(data)) {
            PlayingScreen playing = joinTheRunningTableFromTheLobby();
            assertTrue(AppDriver.waitFor(() -> table(playing, data) != null, 10000));

            // The round's WD carries the round progress: the round result, not the final one.
            assertNotNull(GameFlows.awaitScreen(Activity_Winner.class, 15000));
            RoundWinnerActivity round = GameFlows.awaitScreen(RoundWinnerActivity.class, 5000);
            assertNotNull(round);
            String shown = GameFlows.texts(round);
            assertTrue(shown, shown.contains(data.getAsJsonObject("texts").get("loseTitle").getAsString()));
            assertTrue(shown, shown.contains(mtt.getAsJsonObject("rpi").get("roundLostTitle").getAsString()));
            assertTrue(shown, shown.contains(data.getAsJsonArray("opponents").get(0).getAsJsonObject().get("un").getAsString()));
            // The lost round ends on the loser's jingle.
            assertEquals(R.raw.loser_sound, jingles.get(jingles.size() - 1).getSourceResId());
        } finally {
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    /** Won rounds lead on to the next; the last round's result is the final one, with the prize. */
    @Test
    public void anMttWonToTheLastRoundEndsOnTheFinalResultWithThePrize() throws Exception {
        JsonObject data = runningMtt(d -> {
            mtt(d).addProperty("numberOfRounds", 2);
            mtt(d).addProperty("roundGapSecs", 3);
            d.getAsJsonObject("rules").addProperty("userScore", 99);
        });
        JsonObject mtt = mtt(data);
        PlayingScreen.instance = null;
        try (TestData server = TestData.start(data)) {
            joinTheRunningTableFromTheLobby();

            assertNotNull(GameFlows.awaitScreen(Activity_Winner.class, 15000));
            GameFlows.endGameplayService();
            RoundWinnerActivity round = GameFlows.awaitScreen(RoundWinnerActivity.class, 5000);
            assertNotNull(round);
            assertTrue(GameFlows.texts(round), GameFlows.texts(round).contains(mtt.getAsJsonObject("rpi").get("roundProgressTitle").getAsString()));

            // The next round starts after the gap: the round screen rejoins and the table plays it.
            PlayingScreen second = GameFlows.awaitScreen(PlayingScreen.class, 30000);
            assertNotNull(second);
            Activity_Winner result = GameFlows.awaitScreen(Activity_Winner.class, 15000);
            assertNotNull(result);
            AppDriver.run(500);
            assertNull(GameFlows.awaitScreen(RoundWinnerActivity.class, 1000));
            assertEquals(data.getAsJsonObject("texts").get("winTitle").getAsString(), GameFlows.text(result, R.id.winner_title));
            String rows = GameFlows.texts(result.findViewById(R.id.winner_results));
            assertTrue(rows, rows.contains(String.valueOf(mtt.get("winAmount").getAsInt())));
        }
    }
}
