package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.ludo.supreme.R;

/**
 * The bottom sheet of the deposit screen that picks the gateway a deposit is paid through. The
 * listener gets the option's id: 1 Mobikwik, 2 Cashfree (cards, net banking, wallets), 3 UPI,
 * 4 Paytm. UPI is offered only when the payment config names the gateway that takes UPI. The
 * Mobikwik and Cashfree rows show the config's texts for them when it has them.
 */
public class PaymentSheet extends BottomSheetDialogFragment {
    private Listener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private PaymentConfig paymentConfig;
    private String mobikwikText;
    private String cashfreeText;

    public interface Listener {
        void onOptionSelected(int id);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPaymentConfig(PaymentConfig paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    public void setGatewayTexts(String mobikwikText, String cashfreeText) {
        this.mobikwikText = mobikwikText;
        this.cashfreeText = cashfreeText;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_payment_gateways, container, false);
        TextView mobikwik = view.findViewById(R.id.gateway_mobikwik);
        TextView cashfree = view.findViewById(R.id.gateway_cashfree);
        TextView upi = view.findViewById(R.id.gateway_upi);
        TextView paytm = view.findViewById(R.id.gateway_paytm);
        if (!TextUtils.isEmpty(mobikwikText)) {
            mobikwik.setText(mobikwikText);
        }
        if (!TextUtils.isEmpty(cashfreeText)) {
            cashfree.setText(cashfreeText);
        }
        boolean upiOffered = paymentConfig != null && !TextUtils.isEmpty(paymentConfig.getUpi());
        upi.setVisibility(upiOffered ? View.VISIBLE : View.GONE);
        mobikwik.setOnClickListener(v -> select(1));
        cashfree.setOnClickListener(v -> select(2));
        upi.setOnClickListener(v -> select(3));
        paytm.setOnClickListener(v -> select(4));
        return view;
    }

    private void select(int id) {
        ClickHelper.onViewClicked();
        if (listener != null) {
            listener.onOptionSelected(id);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
