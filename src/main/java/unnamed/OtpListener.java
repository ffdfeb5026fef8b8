package unnamed;

/**
 * What the phone OTP login (OtpLoginController) asks of the login screen: request an OTP for a
 * number, sign in with the number and OTP, and keep the other login choices out of the way while
 * the number is being entered.
 */
public interface OtpListener {
    /** The user asked for an OTP on this 10-digit number. */
    void onPhoneNumberSubmitted(String phoneNumber);

    /** The user asked for the OTP again after the timer ran out. */
    void onResendOtp(String phoneNumber);

    /** The user entered the 6-digit OTP sent to phoneNumber. */
    void onOtpSubmitted(String phoneNumber, String otp);

    /** The OTP step was left; the number entry shows again. */
    void onResetToPhone();

    /** false while the number entry is open: the other login choices are hidden. */
    void setNavigationEnabled(boolean enabled);
}
