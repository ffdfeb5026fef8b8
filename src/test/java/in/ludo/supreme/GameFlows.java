package in.ludo.supreme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiUtils;
import unnamed.LanguageHelper;
import unnamed.LudoTournament;

/**
 * What the lobby, game, play-with-friends and daily challenge tests share: the data file with a
 * test's changes, the sign-in, the way to the lobby, the screens and dialogs the app opens, and the
 * gameplay service bound as a device binds it.
 */
final class GameFlows {
    private GameFlows() {
    }

    /**
     * The data file with the test's change. Its timed server popups (job 22) are left out: they
     * would cover the screens under test.
     */
    static JsonObject data(Consumer<JsonObject> change) throws Exception {
        JsonObject data = TestData.read();
        data.add("pushes", new JsonArray());
        change.accept(data);
        return data;
    }

    /**
     * Signs in and returns the dashboard, on a device where the user chose English before: a first
     * run goes through the onboarding (job 4), whose lobby lists only what starts a minute later.
     */
    static Activity signIn() {
        ApiUtils.reset();
        LanguageHelper.setLocale(RuntimeEnvironment.getApplication(), "en");
        return AppDriver.loginToDashboard(System.out::println);
    }

    /** Taps Play Online on the dashboard and returns the lobby once its list has come. */
    static ActivityTournamentLobby openLobby(Activity dashboard) {
        AppDriver.run(1100);
        dashboard.findViewById(R.id.imageView2).performClick();
        ActivityTournamentLobby lobby = awaitScreen(ActivityTournamentLobby.class, 10000);
        AppDriver.waitFor(() -> !lobby.lobbyItems.isEmpty(), 10000);
        return lobby;
    }

    /**
     * Waits for the app to start a screen of the given class and launches it; screens of other
     * classes started meanwhile (a nudge, say) are passed over. Null when none came.
     */
    static <T extends Activity> T awaitScreen(Class<T> type, long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0] == null ? null : type.cast(AppDriver.launch(found[0]));
    }

    /**
     * Binds GameplayService as a device does: AppDriver.bindServices (which loginToDashboard
     * calls) runs its onBind at once and hands every bindService the binder it registered last.
     * On a device onBind runs when PlayingScreen binds, and the app takes the service's handler for
     * "a game is on" (a gameplay socket's login reply then ends the game). So the service made
     * early ends, and PlayingScreen's bind gets a binder that binds the service on first use. On a
     * device a playing screen's unbind ends its service, so each playing screen gets its own.
     */
    private static ServiceController<GameplayService> gameplayService;

    static void bindGameplayServiceOnUse() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(GameplayService.class).create().destroy();
        Intent intent = new Intent(app, GameplayService.class);
        IBinder binder = new Binder() {
            private IBinder service;
            private PlayingScreen boundBy;

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                if (service == null || boundBy != PlayingScreen.instance) {
                    boundBy = PlayingScreen.instance;
                    gameplayService = Robolectric.buildService(GameplayService.class).create();
                    service = gameplayService.get().onBind(intent);
                }
                return service.queryLocalInterface(descriptor);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** A finished playing screen is destroyed on a device, and its unbind ends its service; here neither happens by itself. */
    static void endGameplayService() {
        gameplayService.destroy();
    }

    /** The dialog shown last that is still showing (a loader made later may not be). */
    static Dialog showingDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits for a showing dialog that shows the text. */
    static Dialog awaitDialog(String text, long timeoutMillis) {
        Dialog[] found = new Dialog[1];
        AppDriver.waitFor(() -> {
            found[0] = showingDialog();
            return found[0] != null && texts(found[0].getWindow().getDecorView()).contains(text);
        }, timeoutMillis);
        return found[0];
    }

    /** The visible texts under the view, lines of a multi-line text each on its own. */
    static String texts(View view) {
        return String.join("\n", AppDriver.texts(view));
    }

    static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** The lobby card of the first tournament that matches, laid out; null when none is listed. */
    static View card(ActivityTournamentLobby lobby, Predicate<Object> tournament) {
        for (int i = 0; i < lobby.lobbyItems.size(); i++) {
            if (tournament.test(lobby.lobbyItems.get(i))) {
                lobby.tournamentList.scrollToPosition(i);
                AppDriver.run(200);
                return lobby.tournamentList.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /** Matches the regular tournament with this ltid. */
    static Predicate<Object> ltid(long ltid) {
        return item -> item instanceof LudoTournament && ((LudoTournament) item).getLtid() == ltid;
    }

    /** The user's whole balance in the data: winnings, deposits and bonus. */
    static int balance(JsonObject data) {
        JsonObject user = data.getAsJsonObject("user");
        return user.get("actualCoins").getAsInt() + user.get("addedCoins").getAsInt() + user.get("bonusCoins").getAsInt();
    }

    /** The first regular tournament of the data with an entry fee. */
    static JsonObject paidTournament(JsonObject data) {
        for (JsonElement t : data.getAsJsonArray("tournaments")) {
            if (t.getAsJsonObject().get("entryFee").getAsInt() > 0) {
                return t.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no paid tournament in the data");
    }
}
