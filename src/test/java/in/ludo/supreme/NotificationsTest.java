package in.ludo.supreme;

import static in.ludo.supreme.SocialFlows.awaitStarted;
import static in.ludo.supreme.SocialFlows.open;
import static in.ludo.supreme.SocialFlows.rows;
import static in.ludo.supreme.SocialFlows.serverGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiUtils;

/** Job 18, the notifications list: read, delete, clear all, open the target. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        AppDriver.bindServices();
        ApiUtils.reset();
        data = SocialFlows.quiet(TestData.read());
    }

    private static JsonArray serverNotifications() {
        return serverGet("/v1.0/user/getNotificationRequestsDetail").getAsJsonObject("data").getAsJsonArray("requests");
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.notif_title)).getText().toString();
    }

    /**
     * The bell opens the server's notifications; a row is deleted, the next one opens its
     * tournament lobby (and is read on the server), and clear all empties the list.
     */
    @Test
    public void notificationsAreListedDeletedOpenedAndCleared() throws Exception {
        JsonArray notes = data.getAsJsonArray("notifications");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity list = open(dashboard, R.id.iv_notificationIcon, Activity_Notifications.class);
            RecyclerView rv = list.findViewById(R.id.rv_winning_bonus_history);
            List<View> shown = rows(rv, notes.size());
            for (int i = 0; i < notes.size(); i++) {
                JsonObject note = notes.get(i).getAsJsonObject();
                assertEquals(note.get("title").getAsString(), title(shown.get(i)));
                assertEquals(note.get("subtitle").getAsString(), ((TextView) shown.get(i).findViewById(R.id.notif_subtitle)).getText().toString());
            }

            // Delete the first: it goes from the screen and from the server.
            shown.get(0).findViewById(R.id.iv_delete).performClick();
            assertTrue(AppDriver.waitFor(() -> serverNotifications().size() == notes.size() - 1, 5000));
            shown = rows(rv, notes.size() - 1);
            JsonObject next = notes.get(1).getAsJsonObject();
            assertEquals(next.get("title").getAsString(), title(shown.get(0)));

            // Open the next (a tournament starting): it is read, and the lobby opens.
            AppDriver.run(600);
            shown.get(0).findViewById(R.id.ll_item_notification).performClick();
            Intent target = awaitStarted(5000);
            assertEquals(ActivityTournamentLobby.class.getName(), target.getComponent().getClassName());
            assertTrue(AppDriver.waitFor(() -> serverNotifications().get(0).getAsJsonObject().get("read").getAsBoolean(), 5000));

            // Opened again as a NOTIFICATION CTA opens it (no list given: it asks for it); clear all empties it.
            list = AppDriver.launch(new Intent(dashboard, Activity_Notifications.class));
            rv = list.findViewById(R.id.rv_winning_bonus_history);
            rows(rv, notes.size() - 1);
            list.findViewById(R.id.btnClearAll).performClick();
            Activity cleared = list;
            assertTrue(AppDriver.waitFor(() -> cleared.findViewById(R.id.llEmptyNotification).getVisibility() == View.VISIBLE, 5000));
            assertEquals(View.GONE, rv.getVisibility());
            assertEquals(0, serverNotifications().size());
        }
    }

    /** A bonus or referral notification opens the wallet in place of the list; an empty list says so, without clear all. */
    @Test
    public void walletTypesReplaceTheListAndAnEmptyListSaysSo() throws Exception {
        JsonArray notes = data.getAsJsonArray("notifications");
        int bonus = -1;
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getAsJsonObject().get("type").getAsString().equals("SIGNUP_BONUS")) {
                bonus = i;
            }
        }
        assertTrue(bonus >= 0);
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity list = open(dashboard, R.id.iv_notificationIcon, Activity_Notifications.class);
            View row = rows(list.findViewById(R.id.rv_winning_bonus_history), notes.size()).get(bonus);
            row.findViewById(R.id.ll_item_notification).performClick();
            Intent wallet = awaitStarted(5000);
            assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
            assertEquals("notifications_screen", wallet.getStringExtra("initiated_from"));
            assertTrue(list.isFinishing());
            String id = notes.get(bonus).getAsJsonObject().get("_id").getAsString();
            assertTrue(AppDriver.waitFor(() -> {
                for (JsonElement note : serverNotifications()) {
                    if (note.getAsJsonObject().get("_id").getAsString().equals(id)) {
                        return note.getAsJsonObject().get("read").getAsBoolean();
                    }
                }
                return false;
            }, 5000));
        }
        data.add("notifications", new JsonArray());
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity list = open(dashboard, R.id.iv_notificationIcon, Activity_Notifications.class);
            assertEquals(View.VISIBLE, list.findViewById(R.id.llEmptyNotification).getVisibility());
            assertEquals(View.GONE, list.findViewById(R.id.btnClearAll).getVisibility());
        }
    }
}
