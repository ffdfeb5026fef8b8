package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Checks a payment option before a payment starts with it: a card must carry its card (a saved
 * card's token or a card number) and a CVV; a bank, wallet or UPI app must name what the payment
 * goes through. A coupon that came with the deposit must be one the deposit screen applied.
 */
public final class PaymentValidator {

    private PaymentValidator() {
    }

    public static boolean isValid(PaymentOptions.Instrument.Option option, String paymentType, Coupon coupon) {
        if (option == null || paymentType == null) {
            return false;
        }
        if (coupon != null && !coupon.isApplied()) {
            return false;
        }
        switch (paymentType) {
            case "cards": {
                JSONObject params = option.getParams();
                return params != null
                        && (!TextUtils.isEmpty(params.optString("cardToken")) || !TextUtils.isEmpty(params.optString("cardNumber")))
                        && !TextUtils.isEmpty(params.optString("cardSecurityCode"));
            }
            case "netbanking":
            case "wallet":
            case "upi":
                return !TextUtils.isEmpty(option.getPaymentMethod());
            default:
                return false;
        }
    }
}
