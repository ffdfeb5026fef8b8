package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/**
 * The views of the coupon dialog (layout coupon_dialog): header and close, the coupon's code, sub
 * heading, info and Apply, the code field with Submit and its error line, and the space kept
 * under the field while the keyboard is up.
 */
public final class CouponDialogBinding implements ScreenBinding {
    private final View root;
    public final TextView tvHeader;
    public final TextView btnClose;
    public final TextView tvCouponCode;
    public final TextView tvCouponSub;
    public final TextView tvCouponInfo;
    public final TextView tvApply;
    public final LinearLayout llCouponCode;
    public final EditText etCc;
    public final TextView tvSubmit;
    public final TextView tvErrorCc;
    public final FrameLayout flBottomSpace;

    private CouponDialogBinding(View root) {
        this.root = root;
        tvHeader = root.findViewById(R.id.tv_header);
        btnClose = root.findViewById(R.id.btn_close);
        tvCouponCode = root.findViewById(R.id.tv_coupon_code);
        tvCouponSub = root.findViewById(R.id.tv_coupon_sub);
        tvCouponInfo = root.findViewById(R.id.tv_coupon_info);
        tvApply = root.findViewById(R.id.tv_apply);
        llCouponCode = root.findViewById(R.id.ll_coupon_code);
        etCc = root.findViewById(R.id.et_cc);
        tvSubmit = root.findViewById(R.id.tv_submit);
        tvErrorCc = root.findViewById(R.id.tv_error_cc);
        flBottomSpace = root.findViewById(R.id.fl_bottom_space);
    }

    public static CouponDialogBinding inflate(LayoutInflater inflater) {
        return new CouponDialogBinding(inflater.inflate(R.layout.coupon_dialog, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
