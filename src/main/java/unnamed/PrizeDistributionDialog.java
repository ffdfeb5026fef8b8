package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows a tournament's prizes: its name, the entry fee, and the prize of each rank for the table
 * size (distribution is keyed by the seat count, then by the rank, both as strings).
 */
public class PrizeDistributionDialog extends CustomDialog {

    public PrizeDistributionDialog(Context context, Map<String, Map<String, Float>> distribution, String entryFee, int numSeats, String name) {
        super(context, 0);
        setHeading(name);
        StringBuilder text = new StringBuilder(context.getString(R.string.lobby_entry_fee, entryFee));
        Map<String, Float> prizes = distribution != null ? distribution.get(String.valueOf(numSeats)) : null;
        if (prizes == null || prizes.isEmpty()) {
            text.append("\n\n").append(context.getString(R.string.lobby_no_prize_distribution));
        } else {
            ArrayList<String> ranks = new ArrayList<>(prizes.keySet());
            ranks.sort((a, b) -> Integer.compare(rankOrder(a), rankOrder(b)));
            text.append('\n');
            for (String rank : ranks) {
                text.append('\n').append(context.getString(R.string.lobby_rank_prize, rank, formatAmount(prizes.get(rank))));
            }
        }
        setMessage(text.toString());
        setPositiveButton(context.getString(R.string.ok), CustomDialog::dismiss);
    }

    /** The first number of a rank or rank range ("2-5" gives 2); ranks that are no number go last. */
    private static int rankOrder(String rank) {
        try {
            return Integer.parseInt(rank.split("-")[0].trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Whole amounts without decimals: 500.0 gives "500", 12.5 gives "12.5". */
    static String formatAmount(Float amount) {
        if (amount == null) {
            return "0";
        }
        return amount % 1 == 0 ? String.valueOf(Math.round(amount)) : String.valueOf(amount);
    }

    public void display() {
        showSafely();
    }
}
