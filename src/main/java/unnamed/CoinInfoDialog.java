package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import in.ludo.supreme.R;

/**
 * The wallet's explanation of one kind of coin: an optional icon, the coin's name as the heading,
 * the server's text about it and an OK button that closes it.
 */
public class CoinInfoDialog extends CustomDialog {

    public CoinInfoDialog(Context context) {
        super(context, 0);
        setPositiveButton(context.getString(R.string.ok), CustomDialog::dismiss);
    }

    /** Shows the icon above the heading; null shows none. */
    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }
}
