package com.cashfree.pg.utils;

import unnamed.PaymentLauncher;

/**
 * Stand-in for the Cashfree SDK's constants holder (com.cashfree.pg.utils), which is not served
 * here: the SDK keeps its payment service (the app's PaymentLauncher) in {@link #a}, and names its
 * payment channels in {@link PaymentChannel}.
 */
public final class ApiConstants {
    /** The payment service, created on first use by PaymentLauncher.getInstance(). */
    public static PaymentLauncher a;

    private ApiConstants() {
    }

    /** Which payment page a payment opens. */
    public enum PaymentChannel {
        NORMAL, UPI, AMAZON_PAY, GPAY, PHONE_PAY
    }
}
