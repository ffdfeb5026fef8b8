package com.cashfree.pg.ui.phonepe;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/**
 * Stand-in for the Cashfree SDK's PhonePe payment page (com.cashfree.pg.ui.phonepe), which is not served
 * here: it answers a cancelled payment, as CFPaymentActivity does.
 */
public class CFPhonePayActivity extends CFPaymentActivity {
}
