package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import in.ludo.supreme.R;

/**
 * The bottom sheet with every option of a payment instrument (all banks of net banking, ...): one
 * row each with its logo and name; a tap closes the sheet and hands the option to the listener as
 * a payment of the instrument's type.
 */
public class PaymentOptionsSheet extends BottomSheetDialog {
    private final List<PaymentOptions.Instrument.Option> options;
    private final PaymentOptionListener listener;
    private final String type;

    public PaymentOptionsSheet(Context context, List<PaymentOptions.Instrument.Option> options, PaymentOptionListener listener, String type) {
        super(context);
        this.options = options;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheet_payment_options);
        LinearLayout container = findViewById(R.id.options_container);
        for (final PaymentOptions.Instrument.Option option : options) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.upi_item, container, false);
            TextView name = row.findViewById(R.id.name);
            ImageView logo = row.findViewById(R.id.logo);
            name.setText(option.getName());
            Glide.with(getContext()).load(option.getLogo()).into(logo);
            row.findViewById(R.id.option_container).setOnClickListener(v -> {
                ClickHelper.onViewClicked();
                dismiss();
                listener.onPaymentOptionSelected(option, type);
            });
            container.addView(row);
        }
    }
}
