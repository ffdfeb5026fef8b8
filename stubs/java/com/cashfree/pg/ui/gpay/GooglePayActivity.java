package com.cashfree.pg.ui.gpay;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/**
 * Stand-in for the Cashfree SDK's Google Pay payment page (com.cashfree.pg.ui.gpay), which is not served
 * here: it answers a cancelled payment, as CFPaymentActivity does.
 */
public class GooglePayActivity extends CFPaymentActivity {
}
