package com.cashfree.pg.ui.upi;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/**
 * Stand-in for the Cashfree SDK's UPI payment page (com.cashfree.pg.ui.upi), which is not served
 * here: it answers a cancelled payment, as CFPaymentActivity does.
 */
public class CFUPIPaymentActivity extends CFPaymentActivity {
}
