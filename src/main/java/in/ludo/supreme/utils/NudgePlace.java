package in.ludo.supreme.utils;

/**
 * The places in the app where the server may answer with a nudge (a prompt towards a next step,
 * such as completing KYC): opening the withdraw screen, a withdrawal request and a Juspay deposit.
 * A nudge shown at a place is remembered under it, so that the next request from there can say so.
 */
public enum NudgePlace {
    WITHDRAW_SCREEN,
    WITHDRAW_COINS,
    JUSPAY_DEPOSIT
}
