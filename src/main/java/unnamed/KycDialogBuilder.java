package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.text.HtmlCompat;

import in.ludo.supreme.R;

/**
 * The KYC screen's result dialog: an icon, a heading, a message that may carry HTML (the server's
 * texts do) and up to two buttons, each with its own background. The type colours the heading
 * (1 error, 2 success, 3 warning). A button whose word is empty is left out.
 */
public class KycDialogBuilder extends AppCompatDialog {

    /** Called with the dialog when one of its buttons is pressed. */
    public interface OnClickListener {
        void onClick(KycDialogBuilder dialog);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public KycDialogBuilder(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_kyc);
        iconView = findViewById(R.id.kycDialogIcon);
        titleView = findViewById(R.id.kycDialogTitle);
        messageView = findViewById(R.id.kycDialogMessage);
        positiveButton = findViewById(R.id.kycDialogPositive);
        negativeButton = findViewById(R.id.kycDialogNegative);
    }

    public void setType(int type) {
        CustomDialog.colourHeading(titleView, type);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        CustomDialog.showText(titleView, title);
    }

    public void setMessage(String message) {
        messageView.setText(message == null ? "" : HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT));
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setPositiveButton(String text, Drawable background, OnClickListener listener) {
        bindButton(positiveButton, text, background, listener);
    }

    public void setNegativeButton(String text, Drawable background, OnClickListener listener) {
        bindButton(negativeButton, text, background, listener);
    }

    private void bindButton(TextView button, String text, Drawable background, OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setBackground(background);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            ClickTracker.trackClick();
            listener.onClick(this);
        });
    }
}
