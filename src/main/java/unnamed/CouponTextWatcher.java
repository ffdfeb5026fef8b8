/*
 * Resets the coupon entry form after each edit of the code field. It reverses most of what
 * CouponDialog.showError sets: the input row is marked selected, the error line is hidden and
 * emptied, and the input and Submit text go back to white.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import in.ludo.supreme.R;

public final class CouponTextWatcher implements TextWatcher {
    public final CouponDialogBinding binding;
    public final CouponDialog dialog;

    public CouponTextWatcher(CouponDialogBinding binding, CouponDialog dialog) {
        super();
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        LinearLayout codeLayout = this.binding.llCouponCode;
        Checks.checkExpressionNotNull(codeLayout, "llCouponCode");
        codeLayout.setSelected(true);
        TextView errorText = this.binding.tvErrorCc;
        Checks.checkExpressionNotNull(errorText, "tvErrorCc");
        // INVISIBLE, not GONE, matches the entry form's initial state, so the layout height stays
        // the same when the error line hides.
        errorText.setVisibility(View.INVISIBLE);
        TextView errorLabel = this.binding.tvErrorCc;
        Checks.checkExpressionNotNull(errorLabel, "tvErrorCc");
        errorLabel.setText("");
        this.binding.etCc.setTextColor(ContextCompat.getColor(CouponDialog.getActivity(this.dialog), R.color.white));
        this.binding.tvSubmit.setTextColor(ContextCompat.getColor(CouponDialog.getActivity(this.dialog), R.color.white));
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
