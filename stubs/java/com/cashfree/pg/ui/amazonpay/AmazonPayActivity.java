package com.cashfree.pg.ui.amazonpay;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/**
 * Stand-in for the Cashfree SDK's Amazon Pay payment page (com.cashfree.pg.ui.amazonpay), which is not served
 * here: it answers a cancelled payment, as CFPaymentActivity does.
 */
public class AmazonPayActivity extends CFPaymentActivity {
}
