package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import in.ludo.supreme.utils.PreferenceManagerApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSession;
import unnamed.ConfigUtils;
import unnamed.ErrorReporter;
import unnamed.ImageLoader;
import unnamed.LoserSound;
import unnamed.WinnerSound;

/**
 * The final result of a game, opened on the winner declared event (WD, extra "data" = the whole
 * event). It shows the user's result title and every player by rank with score and prize, and
 * plays the winner or loser sound. "Play again" leads to the tournament lobby after a tournament
 * game and to play-with-friends after a friends' table; "Home" to the dashboard. The result of an
 * MTT round (rpi with isRoundWon) belongs to RoundWinnerActivity, which this screen hands over to.
 */
public class Activity_Winner extends BaseActivityCompat implements View.OnClickListener {
    private final AppSession session = AppSession.getInstance();
    private boolean tournamentGame;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_winner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session.resetGame();
        String data = getIntent().getStringExtra("data");
        if (isRoundResult(data)) {
            Intent round = new Intent(this, RoundWinnerActivity.class);
            round.putExtras(getIntent());
            launchActivity(round, true);
            return;
        }
        findViewById(R.id.winner_play_again).setOnClickListener(this);
        findViewById(R.id.winner_home).setOnClickListener(this);
        if (data != null) {
            showResult(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        session.mainSocket.currentActivity = this;
    }

    @Override
    public void onClick(View view) {
        WinnerSound.stop();
        LoserSound.stop();
        if (view.getId() == R.id.winner_play_again) {
            Intent intent = new Intent(this, tournamentGame ? ActivityTournamentLobby.class : PlayWithFriends.class);
            intent.putExtra("isLudoMode", true);
            launchActivity(intent, true);
        } else if (view.getId() == R.id.winner_home) {
            goHome();
        }
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WinnerSound.stop();
        LoserSound.stop();
    }

    private void goHome() {
        Intent intent = new Intent(this, Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchActivity(intent, true);
    }

    private static boolean isRoundResult(String data) {
        try {
            JSONObject result = new JSONObject(data).getJSONObject("data");
            return result.has("rpi") && result.getJSONObject("rpi").has("isRoundWon");
        } catch (Exception e) {
            return false;
        }
    }

    private void showResult(String data) {
        try {
            JSONObject result = new JSONObject(data).getJSONObject("data");
            tournamentGame = result.has("ltid") || result.has("mttid");
            TextView title = findViewById(R.id.winner_title);
            LinearLayout rows = findViewById(R.id.winner_results);
            JSONArray players = result.optJSONArray("pi");
            String me = PreferenceManagerApp.get_id();
            boolean won = false;
            ImageLoader imageLoader = ImageLoader.getInstance();
            boolean cashHidden = ConfigUtils.isCashHidden(this);
            for (int i = 0; players != null && i < players.length(); i++) {
                JSONObject player = players.getJSONObject(i);
                View row = LayoutInflater.from(this).inflate(R.layout.item_winner_row, rows, false);
                int rank = player.optInt("rank", i + 1);
                ((TextView) row.findViewById(R.id.winner_row_rank)).setText(Html.fromHtml(ConfigUtils.getRankText(rank)));
                ((TextView) row.findViewById(R.id.winner_row_name)).setText(session.formatUserName(player.optString("un")));
                ((TextView) row.findViewById(R.id.winner_row_score)).setText("left".equals(player.optString("status"))
                        ? getString(R.string.game_left) : String.valueOf(player.optInt("score")));
                double prize = player.optDouble("chips", 0);
                ((TextView) row.findViewById(R.id.winner_row_prize)).setText(prize > 0 ? ConfigUtils.formatCoins(prize, cashHidden) : "");
                imageLoader.load(this, ConfigUtils.getProfileImageUrl(player.optString("pp")), row.findViewById(R.id.winner_row_avatar));
                if (player.optString("_id").equals(me)) {
                    row.setBackground(ContextCompat.getDrawable(this, R.drawable.highlighted_winner_cell_bg));
                    String screenTitle = player.optString("screenTitle");
                    if (!TextUtils.isEmpty(screenTitle)) {
                        title.setText(Html.fromHtml(screenTitle));
                    }
                    won = "winner".equals(player.optString("status")) || player.optInt("w") == 1;
                }
                rows.addView(row);
            }
            if (won) {
                WinnerSound.play(getApplicationContext());
            } else {
                LoserSound.play(getApplicationContext());
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }
}
