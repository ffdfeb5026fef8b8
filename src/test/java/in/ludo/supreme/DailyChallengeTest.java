package in.ludo.supreme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily challenge (PLAN job 19), opened from the lobby's challenge button against the
 * game-server stand-in: view and join it, play from it, and claim a completed challenge's reward.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyChallengeTest {

    private static JsonObject data(String status) throws Exception {
        return GameFlows.data(d -> {
            JsonObject challenge = d.getAsJsonObject("dailyChallenge");
            challenge.addProperty("status", status);
            if (status.equals("COMPLETED")) {
                challenge.addProperty("progress", challenge.get("target").getAsInt());
            }
        });
    }

    private static DailyChallengeActivity openChallenge(ActivityTournamentLobby lobby) {
        lobby.findViewById(R.id.live_challenge_button).performClick();
        DailyChallengeActivity screen = GameFlows.awaitScreen(DailyChallengeActivity.class, 5000);
        assertNotNull(screen);
        return screen;
    }

    @Test
    public void theChallengeIsShownJoinedAndPlayedFromTheLobby() throws Exception {
        JsonObject data = data("NOT_JOINED");
        JsonObject challenge = data.getAsJsonObject("dailyChallenge");
        try (TestData server = TestData.start(data)) {
            DailyChallengeActivity screen = openChallenge(GameFlows.openLobby(GameFlows.signIn()));
            String join = screen.getString(R.string.lobby_join_challenge);
            assertTrue(AppDriver.waitFor(() -> GameFlows.texts(screen).contains(join), 5000));
            String shown = GameFlows.texts(screen);
            assertTrue(shown, shown.contains(challenge.get("title").getAsString()));
            assertTrue(shown, shown.contains(screen.getString(R.string.lobby_challenge_progress, challenge.get("progress").getAsInt(), challenge.get("target").getAsInt())));
            assertTrue(shown, shown.contains(screen.getString(R.string.lobby_challenge_reward, challenge.getAsJsonObject("rewardInfo").get("bonusAmount").getAsString())));

            assertTrue(AppDriver.click(screen.getWindow().getDecorView(), join));
            String joined = screen.getString(R.string.lobby_challenge_joined);
            assertTrue(AppDriver.waitFor(() -> GameFlows.texts(screen).contains(joined), 5000));

            assertTrue(AppDriver.click(screen.getWindow().getDecorView(), screen.getString(R.string.lobby_play_now)));
            assertNotNull(GameFlows.awaitScreen(ActivityTournamentLobby.class, 5000));
        }
    }

    @Test
    public void aCompletedChallengesRewardIsClaimedOnceAndTheLobbyShowsTheBonus() throws Exception {
        JsonObject data = data("COMPLETED");
        JsonObject reward = data.getAsJsonObject("dailyChallenge").getAsJsonObject("rewardInfo");
        int bonus = reward.get("bonusAmount").getAsInt();
        try (TestData server = TestData.start(data)) {
            DailyChallengeActivity screen = openChallenge(GameFlows.openLobby(GameFlows.signIn()));
            String claim = screen.getString(R.string.lobby_claim);
            assertTrue(AppDriver.waitFor(() -> GameFlows.texts(screen).contains(claim), 5000));
            assertTrue(GameFlows.texts(screen).contains(reward.get("bonusAnimationText").getAsString()));
            assertTrue(AppDriver.click(screen.getWindow().getDecorView(), claim));

            // The lobby opens with the bonus dialog, and the balance holds the bonus.
            ActivityTournamentLobby lobby = GameFlows.awaitScreen(ActivityTournamentLobby.class, 5000);
            assertNotNull(lobby);
            Dialog bonusDialog = GameFlows.awaitDialog(lobby.getString(R.string.lobby_bonus_added, String.valueOf(bonus)), 5000);
            assertTrue(GameFlows.texts(bonusDialog.getWindow().getDecorView()).contains(reward.get("bonusAnimationText").getAsString()));
            bonusDialog.dismiss();
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.wallet_button).contains(String.valueOf(GameFlows.balance(data) + bonus)), 5000));

            // Opened again, the challenge shows as claimed, without a second reward screen.
            Activity again = openChallenge(lobby);
            String claimed = again.getString(R.string.lobby_challenge_claimed);
            assertTrue(AppDriver.waitFor(() -> GameFlows.texts(again).contains(claimed), 5000));
            assertFalse(GameFlows.texts(again).contains(claim));
        }
    }
}
