package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.ludo.supreme.R;

/**
 * The prize pots of a play-with-friends entry fee: one line per table size ("2 players: ₹18"),
 * the size the user has chosen in bold, and the note under them when one is given. "OK" closes
 * it.
 */
public class DistributionDialog extends CustomDialog {
    private final Activity activity;

    /**
     * distribution maps a table size ("2") to its prize pot; null or empty shows that no prizes
     * are known for the fee.
     */
    public DistributionDialog(Activity activity, Map<String, ?> distribution, String bootValue, int maxPlayers, String note) {
        super(activity, 0);
        this.activity = activity;
        boolean cashHidden = ConfigUtils.isCashHidden(activity);
        setHeading(activity.getString(R.string.game_prize_pool_title, ConfigUtils.formatBootValue(bootValue, cashHidden)));
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (distribution == null || distribution.isEmpty()) {
            text.append(activity.getString(R.string.game_prize_pool_none));
        } else {
            List<String> sizes = new ArrayList<>(distribution.keySet());
            sizes.sort((a, b) -> Integer.compare(size(a), size(b)));
            for (String players : sizes) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                int start = text.length();
                text.append(activity.getString(R.string.game_prize_pool_line, players,
                        ConfigUtils.formatCoins(amount(distribution.get(players)), cashHidden)));
                if (size(players) == maxPlayers) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (!TextUtils.isEmpty(note)) {
            text.append("\n\n").append(note);
        }
        showText(messageView, text);
        setButton(activity.getString(R.string.ok), dialog -> dismiss());
    }

    /** Shows the dialog unless its screen is going away. */
    public void display() {
        showSafely();
    }

    private static int size(String players) {
        try {
            return Integer.parseInt(players);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private static double amount(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
