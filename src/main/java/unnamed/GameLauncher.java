package unnamed;

import android.app.Activity;

import in.ludo.supreme.R;

/**
 * Starts a paid play-with-friends table that the server has verified: it asks the user to confirm
 * the entry fee (taken from the wallet when the table starts) and the prize pot of the table's
 * size, then has the screen connect to the game, joining (isJoin) or creating the table. With
 * skipConfirmation it connects at once.
 */
public class GameLauncher {
    private final Activity activity;
    private final boolean isJoin;
    private final boolean skipConfirmation;
    private final GameConnectionListener listener;
    private final Rooms.RoomData room;

    public GameLauncher(Activity activity, boolean isJoin, boolean skipConfirmation,
                        GameConnectionListener listener, Rooms.RoomData room) {
        this.activity = activity;
        this.isJoin = isJoin;
        this.skipConfirmation = skipConfirmation;
        this.listener = listener;
        this.room = room;
    }

    public void launch() {
        if (skipConfirmation || room == null) {
            listener.connectToGame(isJoin);
            return;
        }
        boolean cashHidden = ConfigUtils.isCashHidden(activity);
        String fee = ConfigUtils.formatCoins(room.getBootvalueInRupees(), cashHidden);
        String message = activity.getString(R.string.game_entry_fee_message, fee);
        String size = String.valueOf(room.getMaximumPlayers());
        if (room.getPayoutDistribution() != null && room.getPayoutDistribution().containsKey(size)) {
            message += "\n" + activity.getString(R.string.game_prize_pool_line, size,
                    ConfigUtils.formatCoins(room.getPayoutDistribution().get(size), cashHidden));
        }
        CustomDialog dialog = new CustomDialog(activity, 0);
        dialog.setHeading(activity.getString(R.string.game_entry_fee_title));
        dialog.setMessage(message);
        dialog.setPositiveButton(activity.getString(R.string.game_play), d -> {
            d.dismiss();
            listener.connectToGame(isJoin);
        });
        dialog.setNegativeButton(activity.getString(R.string.cancel), CustomDialog::dismiss);
        dialog.showSafely();
    }
}
