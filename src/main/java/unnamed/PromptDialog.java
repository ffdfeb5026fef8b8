package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A prompt: a title, a message and a confirming and a declining button, reported to its
 * {@link DialogCallback}; a button left without a word is hidden. Callers show it first and then
 * set its content; the buttons leave closing it to the callback.
 */
public class PromptDialog extends CustomDialog {
    private final DialogCallback callback;

    public PromptDialog(Context context, DialogCallback callback) {
        super(context, 0);
        this.callback = callback;
    }

    /** Sets the texts; a null button word hides that button. */
    public void setContent(String message, String title, String positiveText, String negativeText) {
        setHeading(title);
        setMessage(message);
        bindButton(positiveButton, positiveText, callback::onConfirm);
        bindButton(negativeButton, negativeText, callback::onCancel);
    }

    /**
     * Sets an icon above the texts, and a message (which may carry spans) that runs onMessageClick
     * when tapped, e.g. to open the page it names. The buttons come in their on-screen order:
     * declining first, then confirming.
     */
    public void setupPromptWithAction(int iconRes, String title, CharSequence message, String negativeText,
                                      String positiveText, Runnable onMessageClick) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
        setHeading(title);
        showText(messageView, message);
        messageView.setOnClickListener(v -> onMessageClick.run());
        bindButton(negativeButton, negativeText, callback::onCancel);
        bindButton(positiveButton, positiveText, callback::onConfirm);
    }

    // The same actions under the other names the screens call them by.

    /** Same as {@link #show()}. */
    public void display() {
        show();
    }

    /** Same as {@link #setContent}. */
    public void setupPrompt(String message, String title, String positiveText, String negativeText) {
        setContent(message, title, positiveText, negativeText);
    }

    /** Same as {@link #dismiss()}. */
    public void dismissDialog() {
        dismiss();
    }

    /** Same as {@link #dismiss()}. */
    public void dismissPrompt() {
        dismiss();
    }
}
