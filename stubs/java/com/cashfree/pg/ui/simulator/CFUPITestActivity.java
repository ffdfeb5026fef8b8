package com.cashfree.pg.ui.simulator;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/**
 * Stand-in for the Cashfree SDK's test UPI payment page (com.cashfree.pg.ui.simulator), which is not served
 * here: it answers a cancelled payment, as CFPaymentActivity does.
 */
public class CFUPITestActivity extends CFPaymentActivity {
}
