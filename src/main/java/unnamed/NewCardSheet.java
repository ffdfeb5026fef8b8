package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

import in.ludo.supreme.R;

/**
 * The bottom sheet for paying with a card that is not saved: number, expiry month and year, CVV and
 * name. Pay checks them (a 12 to 19 digit number, a month 1-12, a two-digit year, a CVV of 3 or 4
 * digits) and hands the instrument's new option, carrying the card as its params and the number's
 * last four digits as its name, to the listener as a payment of the instrument's type.
 */
public class NewCardSheet extends BottomSheetDialog {
    private final PaymentOptionListener listener;
    private final String type;
    private final PaymentOptions.Instrument.Option option;

    public NewCardSheet(Context context, PaymentOptionListener listener, String type, PaymentOptions.Instrument.Option option) {
        super(context);
        this.listener = listener;
        this.type = type;
        this.option = option;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheet_new_card);
        EditText number = findViewById(R.id.new_card_number);
        EditText month = findViewById(R.id.new_card_month);
        EditText year = findViewById(R.id.new_card_year);
        EditText cvv = findViewById(R.id.new_card_cvv);
        EditText name = findViewById(R.id.new_card_name);
        TextView error = findViewById(R.id.new_card_error);
        findViewById(R.id.new_card_pay).setOnClickListener(v -> {
            ClickHelper.onViewClicked();
            String cardNumber = number.getText().toString().trim();
            String expMonth = month.getText().toString().trim();
            String expYear = year.getText().toString().trim();
            String securityCode = cvv.getText().toString().trim();
            if (!cardNumber.matches("\\d{12,19}") || !expMonth.matches("0?[1-9]|1[0-2]")
                    || !expYear.matches("\\d{2}") || !securityCode.matches("\\d{3,4}")) {
                error.setVisibility(View.VISIBLE);
                return;
            }
            error.setVisibility(View.GONE);
            JSONObject params = new JSONObject();
            try {
                params.put("cardNumber", cardNumber);
                params.put("cardExpMonth", expMonth.length() == 1 ? "0" + expMonth : expMonth);
                params.put("cardExpYear", expYear);
                params.put("cardSecurityCode", securityCode);
                if (!TextUtils.isEmpty(name.getText())) {
                    params.put("nameOnCard", name.getText().toString().trim());
                }
                params.put("saveToLocker", true);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }
            option.setParams(params);
            option.setName("XXXX " + cardNumber.substring(cardNumber.length() - 4));
            dismiss();
            listener.onPaymentOptionSelected(option, type);
        });
    }
}
