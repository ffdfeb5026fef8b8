package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import in.ludo.supreme.R;

/**
 * Verifies the user's phone inline, in two steps: the user types a ten-digit mobile number and
 * asks for an OTP (REQUEST_OTP through the callback), then types the OTP (VERIFY_OTP). The screen
 * hands the server's replies back with handleResponse (the OTP request), setVerified and showError
 * (the OTP check). Once verified the dialog closes and tells the callback and the listener.
 */
public class PhoneVerifyDialog extends AppCompatDialog {

    /** Told once the phone has been verified. */
    public interface Listener {
        void onVerified();
    }

    private final Activity activity;
    private final PhoneVerifyCallback callback;
    private Listener listener;
    private final EditText phoneInput;
    private final EditText otpInput;
    private final TextView statusText;
    private final TextView actionButton;
    private boolean otpRequested;
    private boolean verified;
    private boolean cancelled;
    private final CharSequence requestLabel;
    private final int otpInitialVisibility;

    public PhoneVerifyDialog(Activity activity, PhoneVerifyCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phone_verify);
        setCancelable(false);
        phoneInput = findViewById(R.id.phoneVerifyNumber);
        otpInput = findViewById(R.id.phoneVerifyOtp);
        statusText = findViewById(R.id.phoneVerifyStatus);
        actionButton = findViewById(R.id.phoneVerifyAction);
        requestLabel = actionButton.getText();
        otpInitialVisibility = otpInput.getVisibility();
        actionButton.setOnClickListener(v -> {
            ClickTracker.trackClick();
            if (otpRequested) {
                verifyOtp();
            } else {
                requestOtp();
            }
        });
        findViewById(R.id.phoneVerifyCancel).setOnClickListener(v -> {
            ClickTracker.trackClick();
            cancelled = true;
            dismiss();
            callback.onCancelled();
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens the dialog at its first step. */
    public void open() {
        verified = false;
        cancelled = false;
        otpRequested = false;
        phoneInput.setEnabled(true);
        otpInput.setText("");
        otpInput.setVisibility(otpInitialVisibility);
        actionButton.setText(requestLabel);
        showStatus("", false);
        show();
    }

    /** Opens the dialog again where the user left it, unless it was finished or given up. */
    public void restore() {
        if (!verified && !cancelled && !isShowing() && !activity.isFinishing()) {
            show();
        }
    }

    /** Fills in the number (e.g. from the phone-number picker); a +91 prefix is dropped. */
    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.startsWith("+91")) {
            phoneNumber = phoneNumber.substring(3);
        }
        phoneInput.setText(phoneNumber);
    }

    /** The ten-digit number the user typed. */
    public String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    /** The reply to the OTP request: on success the OTP step opens with the server's text. */
    public void handleResponse(String message, boolean success) {
        if (success) {
            otpRequested = true;
            phoneInput.setEnabled(false);
            otpInput.setVisibility(View.VISIBLE);
            otpInput.requestFocus();
            actionButton.setText(R.string.wallet_verify_otp);
            showStatus(message, false);
        } else {
            showStatus(message, true);
        }
    }

    /** The reply to the OTP check: a verified phone closes the dialog and is reported. */
    public void setVerified(boolean verified) {
        this.verified = verified;
        if (!verified) {
            return;
        }
        dismiss();
        callback.onSuccess(true);
        if (listener != null) {
            listener.onVerified();
        }
    }

    public void showError(String error) {
        showStatus(error, true);
    }

    private void requestOtp() {
        String phone = getPhone();
        if (!phone.matches("^[6789][0-9]{9}$")) {
            showStatus(activity.getString(R.string.enter_valid_number), true);
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("phone", phone);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        callback.onRequestOtpEvent(request);
    }

    private void verifyOtp() {
        String otp = otpInput.getText().toString().trim();
        if (otp.isEmpty()) {
            showStatus(activity.getString(R.string.wallet_enter_otp), true);
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("phone", getPhone());
            request.put("otp", otp);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        callback.onVerifyOtpEvent(request);
    }

    private void showStatus(String text, boolean isError) {
        statusText.setText(text);
        statusText.setTextColor(ContextCompat.getColor(getContext(), isError ? R.color.dialogs_heading_error : R.color.dialogs_heading_success));
        statusText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
