package com.cashfree.pg.ui.web_checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Cashfree SDK's checkout page (com.cashfree.pg.ui.web_checkout), which is not
 * served here. There is no payment gateway on this host, so the page closes at once and answers,
 * as the SDK does when the user leaves the page, a cancelled payment: the result carries type
 * "CashFreeResponse", txStatus "CANCELLED" and txMsg. The other Cashfree pages are this one.
 */
public class CFPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("type", "CashFreeResponse");
        result.putExtra("txStatus", "CANCELLED");
        result.putExtra("txMsg", "Payment cancelled: there is no payment gateway on this host");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
