package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The result of a task (e.g. the WhatsApp share streak): an icon that tells success from failure,
 * a title, a message and one button that closes it.
 */
public class ResultDialog extends CustomDialog {

    public ResultDialog(Context context) {
        super(context, 0);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /** The dialog's one button, with the given word; it closes the dialog. */
    public void setButton(String text) {
        setPositiveButton(text, CustomDialog::dismiss);
    }
}
