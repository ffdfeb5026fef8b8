package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/** Shows the bonus coins just added, with the server's text; onClose (may be null) runs on OK. */
public class BonusDialog extends CustomDialog {

    public BonusDialog(Context context, String amount, String text, Runnable onClose) {
        super(context, 2);
        setHeading(context.getString(R.string.lobby_bonus_added, amount));
        setMessage(text);
        setPositiveButton(context.getString(R.string.ok), dialog -> {
            dialog.dismiss();
            if (onClose != null) {
                onClose.run();
            }
        });
    }
}
