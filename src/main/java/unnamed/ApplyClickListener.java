/*
 * Handles the Submit tap in the coupon code entry form. An empty code field puts the entry row
 * back into its selected state and refocuses the input; otherwise the typed text goes to the
 * dialog's listener through onSubmit.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class ApplyClickListener implements View.OnClickListener {
    public final CouponDialogBinding binding;
    public final CouponDialog dialog;

    public ApplyClickListener(CouponDialogBinding binding, CouponDialog dialog) {
        super();
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ClickHelper.onViewClicked();
        EditText codeInput = this.binding.etCc;
        Checks.checkExpressionNotNull(codeInput, "etCc");
        // Empty text is never submitted. Marking llCouponCode selected undoes the deselect that
        // showError applies.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            LinearLayout codeLayout = this.binding.llCouponCode;
            Checks.checkExpressionNotNull(codeLayout, "llCouponCode");
            codeLayout.setSelected(true);
            this.binding.etCc.requestFocus();
        } else {
            CouponDialog.Callback2 callback = CouponDialog.getListener(this.dialog);
            // The listener may be null; in that case a non-empty code is dropped without any
            // visible change.
            if (callback != null) {
                codeInput = this.binding.etCc;
                Checks.checkExpressionNotNull(codeInput, "etCc");
                callback.onSubmit(codeInput.getText().toString());
            }
        }

    }
}
