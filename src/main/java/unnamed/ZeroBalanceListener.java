package unnamed;

import android.content.Intent;

import in.ludo.supreme.ActivityTournamentLobby;
import in.ludo.supreme.DepositActivity;

/** Takes the user from the lobby's zero-balance dialog to adding money. */
public class ZeroBalanceListener {
    private final ActivityTournamentLobby activity;

    public ZeroBalanceListener(ActivityTournamentLobby activity) {
        this.activity = activity;
    }

    public void onAddMoney() {
        Intent intent = new Intent(activity, DepositActivity.class);
        intent.putExtra("initiated_from", "tournament_lobby");
        activity.openActivity(intent, false);
    }
}
