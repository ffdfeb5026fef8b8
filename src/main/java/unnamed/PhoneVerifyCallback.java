package unnamed;

import org.json.JSONObject;

/**
 * What {@link PhoneVerifyDialog} asks of its screen: send the REQUEST_OTP and VERIFY_OTP requests
 * it builds, and hear that the phone was verified or that the user gave up.
 */
public interface PhoneVerifyCallback {
    void onRequestOtpEvent(JSONObject jsonObject);

    void onVerifyOtpEvent(JSONObject jsonObject);

    void onSuccess(boolean success);

    void onCancelled();
}
