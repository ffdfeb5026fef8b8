/*
 * Drives a two-step login screen inside an activity, where the user first enters a phone number
 * and then an OTP. The constructor looks up the views and wires the listeners. The continue button
 * has one click handler that branches on otpScreenShown: it either checks for a 10-digit phone
 * number and hands it to the OtpListener, or checks the OTP and submits it with the stored number.
 * showOtpScreen switches to the OTP step and starts a 30-second countdown that ends as a resend
 * link, and resetToPhoneEntry returns to the phone step. expandOtpLayout and hideOtpLayout animate
 * the phone panel and toggle navigation through the listener, and analytics events are pushed at
 * each step.
 */
package unnamed;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class OtpLoginController {

    public final AppCompatActivity activity;
    /**
     * Receives the phone, OTP, resend and reset events, and is told when navigation should be
     * turned on or off.
     */
    public final OtpListener listener;

    public final AppCompatEditText phoneInput;
    public final AppCompatEditText otpInput;

    public final Button continueButton;
    public final TextView changeNumberText;
    public final ImageView backButton;
    public final TextView timerText;
    public final TextView errorText;
    public final TextView descriptionText;
    public final ConstraintLayout phoneLayout;
    public final ConstraintLayout loadingLayout;
    public final ConstraintLayout otpLayout;

    /**
     * A new timer is created by each showOtpScreen call, so the field is null until the first
     * call.
     */
    public CountDownTimer countDownTimer;

    /**
     * True while the OTP step is showing, and it decides which branch the continue button takes at
     * click time.
     */
    public boolean otpScreenShown = false;
    /**
     * The number given to the last showOtpScreen call, and it is submitted together with the OTP.
     */
    public String phoneNumber = "";
    /**
     * Set by expandOtpLayout and cleared by hideOtpLayout.
     */
    public boolean otpInputVisible = false;

    public OtpLoginController(AppCompatActivity activity, OtpListener listener) {
        this.activity = activity;
        this.listener = listener;

        descriptionText = activity.findViewById(R.id.descriptionText);
        phoneInput = activity.findViewById(R.id.full_name);
        otpInput = activity.findViewById(R.id.otp_input);
        timerText = activity.findViewById(R.id.timerText);
        errorText = activity.findViewById(R.id.errorText);
        continueButton = activity.findViewById(R.id.btn_register);
        changeNumberText = activity.findViewById(R.id.paste_otp);
        backButton = activity.findViewById(R.id.back_login_phone_otp);
        phoneLayout = activity.findViewById(R.id.enter_phone_num_layout);
        loadingLayout = activity.findViewById(R.id.loading_conslayout);
        otpLayout = activity.findViewById(R.id.login_using_otp_layout);

        // The button starts dimmed because the phone field is empty, and the phone watcher
        // restores full alpha once text appears.
        continueButton.setAlpha(0.5F);

        phoneInput.setVisibility(View.VISIBLE);

        // Runs last because the listeners refer to the views found above.
        setupListeners();
    }

    // ---------------------- UI LOGIC ----------------------

    public final void setupListeners() {

        setContinueClickListener();

        backButton.setOnClickListener(v -> hideOtpLayout());

        // Expands the panel on finger-down, and returning false lets the EditText still handle the
        // touch, so it still takes focus and places the cursor.
        phoneInput.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                expandOtpLayout();
            }
            return false;
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Only checks that the field is not empty, while the length check happens on
                // click.
                if (s.length() != 0) {
                    continueButton.setAlpha(1f);
                    continueButton.setClickable(true);
                } else {
                    continueButton.setAlpha(0.5f);
                    continueButton.setClickable(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Each time the OTP field gains focus, one analytics event is sent.
        otpInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid", PreferenceManagerApp.getUid());
                params.put("packageName", "in.crush.chocogold");
                params.put("date", new Date(TimeUtils.now()));
                params.put("screenName", "phone_otp");

                AnalyticsManager.getInstance().getTracker(activity)
                        .pushEvent("EVENT_OTP_INPUT", params);

            }
        });

        otpInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // Typing clears any error that was shown earlier.
                if (s.length() != 0) {
                    errorText.setVisibility(View.GONE);
                    continueButton.setAlpha(1f);
                    continueButton.setClickable(true);
                } else {
                    continueButton.setAlpha(0.5f);
                    continueButton.setClickable(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * beginDelayedTransition must run before applyTo so the constraint change is captured and
     * animated as a 200 ms ChangeBounds. The phone panel is detached from its top anchor and
     * pinned to the parent's bottom.
     */
    public final void expandOtpLayout() {
        Transition transition = new ChangeBounds();
        transition.setDuration(200);

        TransitionManager.beginDelayedTransition(otpLayout, transition);

        ConstraintSet set = new ConstraintSet();

        set.clone(otpLayout);
        // Constraint sides: 3 = top, 4 = bottom; 0 is the parent
        set.clear(R.id.enter_phone_num_layout, 3);
        set.connect(R.id.enter_phone_num_layout, 4, 0, 4);

        set.applyTo(otpLayout);

        // Navigation stays off while the panel is expanded, and hideOtpLayout turns it back on.
        listener.setNavigationEnabled(false);

        continueButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        otpInputVisible = true;
    }

    /**
     * Reverses expandOtpLayout by anchoring the panel's top to the bottom of the guideline, then
     * hides the keyboard and turns navigation back on.
     */
    public void hideOtpLayout() {
        Transition transition = new ChangeBounds();
        transition.setDuration(200);

        TransitionManager.beginDelayedTransition(otpLayout, transition);

        ConstraintSet set = new ConstraintSet();

        set.clone(otpLayout);
        // Constraint sides: 3 = top, 4 = bottom
        set.clear(R.id.enter_phone_num_layout, 4);
        set.connect(R.id.enter_phone_num_layout, 3, R.id.guideline_line30, 4);

        set.applyTo(otpLayout);

        otpInputVisible = false;

        // getCurrentFocus returns null when no view has focus, which is why the keyboard is only
        // hidden when a view is found.
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        listener.setNavigationEnabled(true);

        continueButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    // ---------------------- STATE LOGIC ----------------------

    public void showError(String msg) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msg);
    }

    public void setOtpText(String otp) {
        otpInput.setText(otp);
    }

    /**
     * Returns the screen to the phone step: it clears and hides the OTP field, restores the
     * continue button's icon and text, stops the countdown, reinstalls the click handler, clears
     * otpScreenShown and then notifies the listener. The flag only affects the back button, which
     * is shown when it is false.
     */
    public void resetToPhoneEntry(boolean hideOtpLayout) {

        otpInput.setText("");
        otpInput.setVisibility(View.GONE);

        descriptionText.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        changeNumberText.setVisibility(View.INVISIBLE);

        // The 50 dp left padding leaves room for the start drawable that is set next.
        continueButton.setPadding(ConfigUtils.dpToPx(activity, 50), 0, 0, 0);
        continueButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp, 0, 0, 0);
        continueButton.setText(activity.getString(R.string.get_otp_on_whatsapp));

        timerText.setTextColor(activity.getResources().getColor(R.color.colorGrey));
        timerText.setText("");

        if (!hideOtpLayout) {
            backButton.setVisibility(View.VISIBLE);
        }

        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setHint(activity.getString(R.string.mobile_number_text));
        phoneInput.setText("");

        // Cancelling stops a pending onFinish from turning the timer text into the resend link
        // after going back.
        cancelTimer();
        setContinueClickListener();

        otpScreenShown = false;

        listener.onResetToPhone();
    }

    /**
     * A single handler serves both steps and picks its branch at click time, so showOtpScreen does
     * not need to swap listeners.
     */
    public final void setContinueClickListener() {
        continueButton.setOnClickListener(v -> {
            AppLogger.log("login otp", "setBtnContinueForEnterMobOnClickListener: btn clicked" + otpScreenShown);
            if (otpScreenShown) {

                // Uses the number stored by showOtpScreen, because the phone field is hidden
                // during the OTP step.
                submitOtp(phoneNumber);

            } else {

                String phone = phoneInput.getText().toString();

                // The trimmed length must be exactly 10. For example, "12345" hits the first toast
                // and an 11-character entry hits the second.
                if (phone.trim().isEmpty() || phone.trim().length() < 10) {
                    Toast.makeText(activity, "Please enter a valid mob number", Toast.LENGTH_SHORT).show();
                } else if (phone.trim().isEmpty() || phone.trim().length() > 10) {
                    Toast.makeText(activity, "Please enter a valid 10 digit mob number", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", PreferenceManagerApp.getUid());
                    params.put("packageName", "in.crush.chocogold");
                    params.put("date", new Date(TimeUtils.now()));
                    params.put("screenName", "sign_up");
                    AnalyticsManager.getInstance().getTracker(activity).pushEvent("EVENT_PHONE_PROCEED", params);
                    listener.onPhoneNumberSubmitted(phoneInput.getText().toString());
                }

            }
        });
    }


    /**
     * Switches to the OTP step. It stores the flag and the number, swaps which views are visible
     * and shows the 30-second expiry text. It then starts a countdown of 30000 ms that ticks every
     * 1000 ms and finally installs the change-number link.
     */
    public void showOtpScreen(String number) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(TimeUtils.now()));
        AnalyticsManager.getInstance().getTracker(activity).pushEvent("EVENT_SCREEN_VIEW_OTP", params);

        otpScreenShown = true;
        phoneNumber = number;
        otpInput.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(String.format(activity.getString(R.string.descript_part_of_otp), number));
        continueButton.setPadding(0, 0, 0, 0);
        continueButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        continueButton.setText(activity.getString(R.string.submit_text));
        // Continue stays dimmed and unclickable until the OTP watcher sees the first character.
        continueButton.setAlpha(0.5f);
        continueButton.setClickable(false);
        timerText.setTextColor(activity.getResources().getColor(R.color.unselected_radio));
        timerText.setText(String.format(activity.getString(R.string.otp_expiration_text), 30));
        changeNumberText.setVisibility(View.VISIBLE);
        changeNumberText.setText(activity.getString(R.string.change_mob));
        backButton.setVisibility(View.GONE);
        phoneInput.setVisibility(View.GONE);

        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 9500 ms shows 9.
                int sec = (int) (millisUntilFinished / 1000);
                timerText.setText(activity.getString(R.string.otp_descript, sec));

                // In the last 10 seconds the number is recoloured through TextViewUtils, using the
                // text just set above. Both branches pass the seconds as a string.
                if (sec <= 10) {
                    String selected = LanguageHelper.getLanguage(activity, "");
                    int color = ContextCompat.getColor(activity, R.color.colorRedAlpha);
                    if (selected.equals("")) {
                        TextViewUtils.setCountdownText(timerText, timerText.getText().toString(), Integer.toString(sec), color);
                    } else {
                        TextViewUtils.setCountdownText(timerText, timerText.getText().toString(), sec + "", color);
                    }
                }
            }

            // When the countdown expires, the timer text becomes an underlined, clickable resend
            // link.
            public void onFinish() {

                timerText.setClickable(true);
                timerText.setTextColor(activity.getResources().getColor(R.color.unselected_radio));

                SpannableString spanString = new SpannableString(activity.getString(R.string.resend_it));
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

                timerText.setText(spanString);

                timerText.setOnClickListener(v -> {
                    // showOtpScreen hides the phone field but does not clear it, so the field
                    // still holds the number that was entered.
                    listener.onResendOtp(phoneInput.getText().toString());
                    HashMap<String, Object> params1 = new HashMap<>();
                    params1.put("uid", PreferenceManagerApp.getUid());
                    params1.put("packageName", "in.crush.chocogold");
                    params1.put("date", new Date(TimeUtils.now()));
                    params1.put("screenName", "phone_otp");

                    AnalyticsManager.getInstance().getTracker(activity)
                            .pushEvent("EVENT_RESEND_OTP", params1);

                });
            }
        };

        countDownTimer.start();

        // The handler logs an analytics event and then calls resetToPhoneEntry(false), so the back
        // button is shown.
        changeNumberText.setOnClickListener(this::onChangeNumberClicked);
    }

    /**
     * Only a trimmed length of at least 6 is enforced, so longer input is accepted and passed on.
     */
    public final void submitOtp(String phoneNumber) {
        // requireNonNull throws NullPointerException if the field returns no Editable.
        String otp = Objects.requireNonNull(otpInput.getText()).toString();

        if (otp.trim().isEmpty() || otp.trim().length() < 6) {
            String str = "Please enter a valid six digits OTP";
            errorText.setText(str);
            errorText.setVisibility(View.VISIBLE);
        } else {
            setOtpText(otp);
            listener.onOtpSubmitted(phoneNumber, otp);
        }
    }

    public final void onChangeNumberClicked(View v) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", PreferenceManagerApp.getUid());
        params.put("packageName", "in.crush.chocogold");
        params.put("date", new Date(TimeUtils.now()));
        params.put("screenName", "phone_otp");
        AnalyticsManager.getInstance().getTracker(activity).pushEvent("EVENT_CHANGE_NUMBER", params);
        resetToPhoneEntry(false);
    }

    /**
     * Normalises a number before filling the field: it removes the first '0' only when the number
     * starts with one, then removes every "+91". For example, "+919876543210" becomes
     * "9876543210", and so does "09876543210". The cursor is then moved to the end.
     */
    public void setPhoneNumber(String number) {
        try {
            if (phoneInput != null && !TextUtils.isEmpty(number)) {
                if (number.startsWith("0")) {
                    number = number.replaceFirst("0", "");
                }
                number = number.replace("+91", "");
                phoneInput.setText(number);
                phoneInput.setSelection(number.length());
            }
        } catch (Exception e) {
            // Any exception is reported instead of being thrown to the caller.
            ErrorReporter.report(e);
        }
    }

    /**
     * The no-argument Handler uses the calling thread's Looper, so this must be called on a looper
     * thread. The checks inside run after the 100 ms delay because the activity may be finishing
     * by then.
     */
    public void focusPhoneInputDelayed() {
        new Handler().postDelayed(() -> {
            try {
                if (activity != null && !activity.isFinishing() && phoneInput != null) {
                    expandOtpLayout();
                    phoneInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }, 100);
    }

    /**
     * Does nothing until the first showOtpScreen call has created a timer.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isOtpInputVisible() {
        return otpInputVisible;
    }

    public boolean isOtpScreenShown() {
        return otpScreenShown;
    }
}
