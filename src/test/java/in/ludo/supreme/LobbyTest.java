package in.ludo.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import in.ludo.supreme.utils.AlarmReceiver;
import in.ludo.supreme.utils.TournamentJoinException;

import unnamed.ErrorReporter;
import unnamed.LudoTournament;
import unnamed.TimeUtils;
import unnamed.Tournament;

/**
 * The tournament lobby (PLAN job 7), reached from the dashboard's Play Online against the
 * game-server stand-in: the list, filters, registering with the entry fee from the balance, the
 * MTT details and the dialogs the lobby's rules lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    private static String joinText(View card) {
        return ((TextView) card.findViewById(R.id.joinButton)).getText().toString();
    }

    @Test
    public void registersForATournamentPayingTheEntryFeeFromTheBalance() throws Exception {
        JsonObject data = GameFlows.data(d -> { });
        JsonObject t = GameFlows.paidTournament(data);
        int fee = t.get("entryFee").getAsInt();
        try (TestData server = TestData.start(data)) {
            ActivityTournamentLobby lobby = GameFlows.openLobby(GameFlows.signIn());
            String shown = GameFlows.texts(lobby);
            assertTrue(shown, shown.contains(t.get("name").getAsString()));
            assertTrue(shown, shown.contains(data.getAsJsonArray("mtts").get(0).getAsJsonObject().get("name").getAsString()));
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.wallet_button).contains(String.valueOf(GameFlows.balance(data))), 5000));

            View card = GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong()));
            assertEquals("₹" + fee, joinText(card));
            card.findViewById(R.id.joinButton).performClick();
            Dialog join = GameFlows.awaitDialog(t.get("name").getAsString(), 5000);
            assertTrue(GameFlows.texts(join.getWindow().getDecorView()).contains(lobby.getString(R.string.lobby_entry_fee, String.valueOf(fee))));
            join.findViewById(R.id.join_confirm).performClick();

            String rejoin = lobby.getString(R.string.rejoin);
            assertTrue(AppDriver.waitFor(() -> rejoin.equals(joinText(GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong())))), 5000));
            String count = String.format(lobby.getString(R.string.registrations), t.get("numRegistrations").getAsInt() + 1);
            assertTrue(GameFlows.texts(GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong()))).contains(count));
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.wallet_button).contains(String.valueOf(GameFlows.balance(data) - fee)), 5000));

            // Rejoin before the start goes to the lobby's rule for a registered user: not joinable yet, a join error.
            GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong())).findViewById(R.id.joinButton).performClick();
            assertTrue(ShadowLog.getLogsForTag(ErrorReporter.TAG).stream().anyMatch(log -> log.throwable instanceof TournamentJoinException));

            // The reminder is set for a minute before the start; fired, its notification opens the splash with the tournament.
            ShadowAlarmManager alarms = shadowOf((AlarmManager) lobby.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm reminder = alarms.getScheduledAlarms().stream().filter(alarm -> AlarmReceiver.class.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().orElse(null);
            long startsIn = ((LudoTournament) lobby.lobbyItems.stream().filter(GameFlows.ltid(t.get("ltid").getAsLong())).findFirst().get()).getStartTime() - TimeUtils.now();
            assertEquals(startsIn - 60000, reminder.triggerAtTime - SystemClock.elapsedRealtime(), 2000);
            alarms.fireAlarm(reminder);
            AppDriver.run(100);
            Intent opened = shadowOf(shadowOf((NotificationManager) lobby.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(617).contentIntent).getSavedIntent();
            assertEquals(Activity_splash.class.getName(), opened.getComponent().getClassName());
            assertEquals(t.get("ltid").getAsString(), opened.getStringExtra("ltid"));
        }
    }

    @Test
    public void mttDetailsShowItsPrizesAndRegisterAndTheCardsShowPrizeDistributions() throws Exception {
        JsonObject data = GameFlows.data(d -> { });
        JsonObject mtt = data.getAsJsonArray("mtts").get(0).getAsJsonObject();
        JsonObject t = GameFlows.paidTournament(data);
        int fee = mtt.get("entryFee").getAsInt();
        try (TestData server = TestData.start(data)) {
            ActivityTournamentLobby lobby = GameFlows.openLobby(GameFlows.signIn());

            // A regular tournament's prize row: the prize of each rank for its table size.
            GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong())).findViewById(R.id.infoRow).performClick();
            Dialog prizes = GameFlows.awaitDialog(t.get("name").getAsString(), 5000);
            JsonObject ranks = t.getAsJsonObject("distribution").getAsJsonObject(t.get("maxNumberOfPlayers").getAsString());
            for (String rank : ranks.keySet()) {
                assertTrue(GameFlows.texts(prizes.getWindow().getDecorView()).contains(
                        lobby.getString(R.string.lobby_rank_prize, rank, String.valueOf(ranks.get(rank).getAsInt()))));
            }
            prizes.dismiss();

            // The MTT's card opens its details: rounds, prize pool and the prize of each rank.
            View card = GameFlows.card(lobby, item -> item instanceof Tournament && ((Tournament) item).getMttid() == mtt.get("mttid").getAsLong());
            card.findViewById(R.id.joinButton).performClick();
            String register = lobby.getString(R.string.lobby_register_fee, String.valueOf(fee));
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.mtt_register).equals(register), 5000));
            String details = GameFlows.text(lobby, R.id.mtt_info) + "\n" + GameFlows.text(lobby, R.id.mtt_prizes);
            assertTrue(details, details.contains(lobby.getString(R.string.lobby_mtt_rounds, mtt.get("numberOfRounds").getAsInt())));
            assertTrue(details, details.contains(lobby.getString(R.string.lobby_prize_pot, mtt.get("winAmount").getAsString())));
            for (JsonElement row : mtt.getAsJsonArray("poolDistribution")) {
                assertTrue(details, details.contains(lobby.getString(R.string.lobby_rank_prize,
                        row.getAsJsonObject().get("rank").getAsString(), row.getAsJsonObject().get("amount").getAsString())));
            }

            lobby.findViewById(R.id.mtt_register).performClick();
            Dialog join = GameFlows.awaitDialog(mtt.get("name").getAsString(), 5000);
            join.findViewById(R.id.join_confirm).performClick();
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.mtt_register).equals(lobby.getString(R.string.lobby_registered)), 5000));
            assertFalse(lobby.findViewById(R.id.mtt_register).isEnabled());
            assertTrue(AppDriver.waitFor(() -> GameFlows.text(lobby, R.id.wallet_button).contains(String.valueOf(GameFlows.balance(data) - fee)), 5000));
        }
    }

    @Test
    public void quickFiltersNarrowTheListAndAFilterWithoutMatchesOffersAReset() throws Exception {
        JsonObject data = GameFlows.data(d -> d.getAsJsonObject("config").getAsJsonObject("tournamentFilters").getAsJsonArray("filters")
                .add(quickFilter("EFF_NONE", "Over 1000 coins")));
        JsonArray filters = data.getAsJsonObject("config").getAsJsonObject("tournamentFilters").getAsJsonArray("filters");
        JsonObject free = filters.get(0).getAsJsonObject();
        try (TestData server = TestData.start(data)) {
            ActivityTournamentLobby lobby = GameFlows.openLobby(GameFlows.signIn());
            int all = lobby.lobbyItems.size();

            // The first quick filter: only the tournaments that carry its code stay.
            assertTrue(AppDriver.click(lobby.findViewById(R.id.quickFilterList), free.get("name").getAsString()));
            assertTrue(AppDriver.waitFor(() -> lobby.lobbyItems.size() < all, 5000));
            for (Object item : lobby.lobbyItems) {
                String name = item instanceof LudoTournament ? ((LudoTournament) item).getName() : ((Tournament) item).getName();
                assertTrue(name, codes(data, name).contains(free.get("code").getAsString()));
            }

            // A filter no tournament carries: the server's no-result text and a reset.
            assertTrue(AppDriver.click(lobby.findViewById(R.id.quickFilterList), "Over 1000 coins"));
            assertTrue(AppDriver.waitFor(() -> lobby.findViewById(R.id.no_result).isShown(), 5000));
            assertEquals(data.getAsJsonObject("texts").get("noResult").getAsString(), GameFlows.text(lobby, R.id.primary_text));
            lobby.findViewById(R.id.reset_button).performClick();
            assertTrue(AppDriver.waitFor(() -> lobby.lobbyItems.size() == all, 5000));
            assertFalse(lobby.findViewById(R.id.no_result).isShown());
        }
    }

    @Test
    public void tooLowABalanceLeadsToAddMoneyWhileAFreeTournamentRegistersAtOnce() throws Exception {
        JsonObject data = GameFlows.data(d -> {
            JsonObject user = d.getAsJsonObject("user");
            user.addProperty("actualCoins", 0);
            user.addProperty("addedCoins", GameFlows.paidTournament(d).get("entryFee").getAsInt() - 1);
        });
        JsonObject t = GameFlows.paidTournament(data);
        try (TestData server = TestData.start(data)) {
            ActivityTournamentLobby lobby = GameFlows.openLobby(GameFlows.signIn());

            GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong())).findViewById(R.id.joinButton).performClick();
            Intent[] started = new Intent[1];
            assertTrue(AppDriver.waitFor(() -> (started[0] = startedDeposit(lobby)) != null, 5000));
            Intent deposit = started[0];
            assertEquals(t.get("entryFee").getAsInt(), deposit.getIntExtra("entryFee", 0));
            assertTrue(deposit.getBooleanExtra("openAddMoneyFlow", false));
            assertNull("no join dialog without the balance", GameFlows.showingDialog());

            // The deposit screen comes back unpaid: the lobby tells the money was not added.
            shadowOf(lobby).receiveResult(deposit, 1, new Intent().putExtras(deposit).putExtra("isSuccess", false));
            assertNotNull(GameFlows.awaitDialog(lobby.getString(R.string.deposit_failed), 5000));
            GameFlows.showingDialog().dismiss();

            // A free tournament needs no balance: it registers without a dialog.
            JsonObject free = null;
            for (JsonElement each : data.getAsJsonArray("tournaments")) {
                if (each.getAsJsonObject().get("entryFee").getAsInt() == 0) {
                    free = each.getAsJsonObject();
                }
            }
            long ltid = free.get("ltid").getAsLong();
            GameFlows.card(lobby, GameFlows.ltid(ltid)).findViewById(R.id.joinButton).performClick();
            String rejoin = lobby.getString(R.string.rejoin);
            assertTrue(AppDriver.waitFor(() -> rejoin.equals(joinText(GameFlows.card(lobby, GameFlows.ltid(ltid)))), 5000));
            assertTrue(GameFlows.text(lobby, R.id.wallet_button).contains(String.valueOf(GameFlows.balance(data))));
        }
    }

    @Test
    public void withDepositsOffALowBalanceShowsTheZeroBalanceDialogAndAReachedLimitItsDialog() throws Exception {
        JsonObject data = GameFlows.data(d -> {
            d.getAsJsonObject("config").getAsJsonObject("remoteConfig").addProperty("depositEnabled", false);
            JsonObject user = d.getAsJsonObject("user");
            user.addProperty("actualCoins", 0);
            user.addProperty("addedCoins", 0);
            d.getAsJsonObject("playLimits").addProperty("dailyLimitExceeded", true);
            d.getAsJsonObject("playLimits").addProperty("limitDescription", "Three hours of play a day");
        });
        JsonObject t = GameFlows.paidTournament(data);
        try (TestData server = TestData.start(data)) {
            ActivityTournamentLobby lobby = GameFlows.openLobby(GameFlows.signIn());

            Dialog limit = GameFlows.awaitDialog(lobby.getString(R.string.lobby_daily_limit_title), 5000);
            assertTrue(GameFlows.texts(limit.getWindow().getDecorView()).contains(data.getAsJsonObject("playLimits").get("limitDescription").getAsString()));
            limit.dismiss();

            GameFlows.card(lobby, GameFlows.ltid(t.get("ltid").getAsLong())).findViewById(R.id.joinButton).performClick();
            assertNotNull(GameFlows.awaitDialog(lobby.getString(R.string.lobby_zero_balance_title), 5000));
            assertNull("no deposit screen while deposits are off", startedDeposit(lobby));
        }
    }

    /** The deposit screen the lobby started for a result since the last call; null if none. */
    private static Intent startedDeposit(Activity lobby) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(lobby).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent().getClassName().equals(DepositActivity.class.getName()) && started.requestCode >= 0) {
                return started.intent;
            }
        }
        return null;
    }

    /** The filter codes of the data's tournament or MTT with this name. */
    private static String codes(JsonObject data, String name) {
        for (String list : new String[]{"tournaments", "mtts"}) {
            for (JsonElement each : data.getAsJsonArray(list)) {
                if (each.getAsJsonObject().get("name").getAsString().equals(name)) {
                    return each.getAsJsonObject().get("filterCodes").toString();
                }
            }
        }
        return "";
    }

    /** A quick filter as the config gives it. */
    private static JsonObject quickFilter(String code, String name) {
        JsonObject filter = new JsonObject();
        filter.addProperty("code", code);
        filter.addProperty("name", name);
        filter.addProperty("type", "QUICK");
        return filter;
    }
}
