/*
 * Mirrors the code input's focus onto the llCouponCode row: the row is selected while the input
 * has focus and deselected when the input loses it.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final CouponDialogBinding binding;

    public FocusChangeListener(CouponDialogBinding binding) {
        super();
        this.binding = binding;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        LinearLayout codeLayout = this.binding.llCouponCode;
        Checks.checkExpressionNotNull(codeLayout, "llCouponCode");
        codeLayout.setSelected(hasFocus);
    }
}
