package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/**
 * The views of the deposit screen (layout activity_deposit): toolbar, amount field with its icon,
 * tip and quick amounts, the coupon pages with their dots, the applied-coupon line with its apply
 * and clear actions, and the add money button.
 */
public final class ActivityDepositBinding implements ScreenBinding {
    private final View root;
    public final Toolbar toolbar;
    public final LinearLayout layoutAmountField;
    public final EditText etAmount;
    public final ImageView ivAmountIcon;
    public final LinearLayout llTip;
    public final TextView tvTip;
    public final LinearLayout llQuickOptions;
    public final TextView tvOp1;
    public final TextView tvOp2;
    public final TextView tvOp3;
    public final ViewPager2 vpCoupons;
    public final TabLayout tabCoupons;
    public final TextView tvCcInfo;
    public final TextView tvApply;
    public final TextView btnClear;
    public final Button btnAddMoney;

    private ActivityDepositBinding(View root) {
        this.root = root;
        toolbar = new Toolbar(root);
        layoutAmountField = root.findViewById(R.id.layout_amount_field);
        etAmount = root.findViewById(R.id.et_amount);
        ivAmountIcon = root.findViewById(R.id.iv_amount_icon);
        llTip = root.findViewById(R.id.ll_tip);
        tvTip = root.findViewById(R.id.tv_tip);
        llQuickOptions = root.findViewById(R.id.ll_quick_options);
        tvOp1 = root.findViewById(R.id.tv_op1);
        tvOp2 = root.findViewById(R.id.tv_op2);
        tvOp3 = root.findViewById(R.id.tv_op3);
        vpCoupons = root.findViewById(R.id.vp_coupons);
        tabCoupons = root.findViewById(R.id.tab_coupons);
        tvCcInfo = root.findViewById(R.id.tv_cc_info);
        tvApply = root.findViewById(R.id.tv_apply);
        btnClear = root.findViewById(R.id.btn_clear);
        btnAddMoney = root.findViewById(R.id.btn_add_money);
    }

    public static ActivityDepositBinding inflate(LayoutInflater inflater) {
        return new ActivityDepositBinding(inflater.inflate(R.layout.activity_deposit, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** The screen's toolbar: back and title. */
    public static final class Toolbar {
        public final TextView btnBack;
        public final TextView titleToolbar;

        Toolbar(View root) {
            btnBack = root.findViewById(R.id.btn_back);
            titleToolbar = root.findViewById(R.id.title_toolbar);
        }
    }
}
