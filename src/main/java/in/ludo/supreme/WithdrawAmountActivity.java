/*
 * Runs the coin withdrawal screen: the user picks a payment method (paytm, bank or UPI, as allowed
 * by the app config), enters an amount and confirms, or is sent to KYC first. onCreate reads the
 * config and user data from the application object, binds the views, builds messageHandler and may
 * ask the server for a screen nudge. onResume registers that handler with SocketConnectionManager
 * and then shows either the KYC prompt or the withdraw form. The withdraw button validates input,
 * shows a confirm dialog and calls submitWithdrawal, which logs analytics and emits
 * WITHDRAW_COINS. Socket replies come back as Messages to messageHandler, which drives the loader
 * and the result dialogs; paymentMode is the shared state linking option selection to submission.
 */
package in.ludo.supreme;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.utils.NudgePlace;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppConfigData;
import unnamed.ConfigUtils;
import unnamed.AnalyticsManager;
import unnamed.BankDetails;
import unnamed.BaseConfigData;
import unnamed.Clock;
import unnamed.ClickTracker;
import unnamed.FontManager;
import unnamed.SocketConnectionManager;
import unnamed.KycSheetDialog;
import unnamed.LoaderDialog;
import unnamed.ErrorReporter;
import unnamed.NudgeActionListener;
import unnamed.Nudge;
import unnamed.NudgeDialog;
import unnamed.NudgeListener;
import unnamed.NudgeTracker;
import unnamed.EmitManager;
import unnamed.UserResponse;

/**
 * Every screen field below is filled by initViews, which runs only when onCreate finds both config
 * and user data present.
 */
@Instrumented
public class WithdrawAmountActivity extends BaseActivityCompat {

    public FontManager fontManager;
    /**
     * The three radio images show the chosen payment method through their selected state;
     * selectPaymentOption keeps exactly one of them selected.
     */
    public ImageView kycIcon, upiRadio, bankRadio, paytmRadio;
    /**
     * Re-read from the application's userData in onCreate and again on every onResume, and read by
     * every validation step.
     */
    public UserResponse.UserDetail userDetail;
    public ConstraintLayout optionsLayout, detailsLayout, kycPrompt;
    public LoaderDialog loader;
    /**
     * The same object as the application's config; when it is null both onCreate and onResume
     * leave the screen through onBackPressed.
     */
    public AppConfigData withdrawalConfig;
    public TextInputEditText accountNumberInput, upiIdInput;
    public TextInputLayout bankAccountLayout;
    public RelativeLayout phoneOptionLayout, bankOptionLayout, upiOptionLayout;
    public TextView withdrawButton, addBankButton, addUpiButton, paytmHintText, submitButton;
    public EditText amountInput;
    /**
     * Holds "paytm", "bank" or "upi" as set by selectPaymentOption; the withdraw button tests it
     * with both equals and contains, and it is sent as transferMode.
     */
    public String paymentMode = "upi";
    public TextView amountRangeText, balanceText;
    /**
     * Built in createMessageHandler and handed to SocketConnectionManager on each onResume, so
     * socket replies for this screen arrive here.
     */
    public Handler messageHandler;
    /**
     * Rebuilt on every setupWithdrawForm call and attached both to the radio images and to their
     * row layouts.
     */
    public View.OnClickListener bankClickListener, upiClickListener, paytmClickListener;
    /**
     * Set by showLoadingDialog just before a withdrawal is emitted and cleared by
     * dismissLoadingDialog when the withdrawal reply reaches the handler.
     */
    public AlertDialogBuilder loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdraw_amount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fontManager = FontManager.getInstance();
        this.loader = new LoaderDialog(this);
        AppConfigData withdrawalConfig = ((PreferenceManagerApp) getApplicationContext()).config;
        this.withdrawalConfig = withdrawalConfig;

        // Both the config and userData must be present; otherwise no views are bound and the
        // screen goes back immediately.
        if (!(withdrawalConfig == null
                || ((PreferenceManagerApp) getApplicationContext()).userData == null)) {
            // Must be assigned before initViews, which formats the balance and the min/max range
            // from it.
            this.userDetail = ((PreferenceManagerApp) getApplicationContext()).userData.getUserDetail();
            initViews();
            // The handler is only created here; it starts receiving messages once onResume
            // registers it.
            createMessageHandler();
            BaseConfigData appConfigData = this.withdrawalConfig;
            // The screen nudge is requested only when the config enables KYC nudges; the reply is
            // handled by the 2802 branch of the handler.
            if (appConfigData != null && appConfigData.kycNudgesEnabled) {
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("screenName", NudgePlace.WITHDRAW_SCREEN.name());
                    NudgeTracker.attachNudgeInfo(NudgePlace.WITHDRAW_SCREEN, requestBody);
                } catch (JSONException ignored) {
                }
                // The loader stays up until the handler's 2802 branch calls hideLoader(0).
                showLoader(getString(R.string.loading_text));
                EmitManager.emit(requestBody, "GET_SCREEN_NUDGE");
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the null checks, so the handler is set even when the screen is about
        // to go back.
        SocketConnectionManager.setHandler(this.messageHandler);
        AppConfigData appConfigData = this.withdrawalConfig;
        // Checked on every resume, not only at creation, because this also runs when the user
        // returns from the KYC, bank or UPI screens.
        if (appConfigData == null
                || ((PreferenceManagerApp) getApplicationContext()).userData == null) {
            onBackPressed();
            return;
        }
        // Re-read so the form below is built from the user data the application holds at this
        // moment.
        this.userDetail = ((PreferenceManagerApp) getApplicationContext()).userData.getUserDetail();
        // The KYC prompt replaces the form only when all hold: KYC enabled, withdrawal count
        // exactly equal to withdrawalCountForKyc, a non-null status, and a status other than
        // APPROVED in any letter case. Example: withdrawalCountForKyc 3, count 3, status "pending"
        // shows the prompt; count 4 shows the form.
        if (!appConfigData.enableKyc
                || this.userDetail.getWithdrawalCount() != this.withdrawalConfig.withdrawalCountForKyc
                || this.userDetail.getKycStatus() == null
                || this.userDetail.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
            setupWithdrawForm();
            this.submitButton.setVisibility(View.GONE);
            return;
        }
        showKycPrompt();
    }

    /**
     * Binds every view used later, fills the balance and allowed-range labels from userDetail, and
     * wires the back and submit buttons; it depends on userDetail already being set.
     */
    public final void initViews() {
        final ImageView imageView = findViewById(R.id.backBtn);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.title_withdraw_amount));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick();
                WithdrawAmountActivity.this.navigateBack();
            }
        });
        this.optionsLayout = findViewById(R.id.optionsLayout);
        this.kycPrompt = findViewById(R.id.kycPromptLayout);
        this.amountInput = findViewById(R.id.amountInput);
        this.amountRangeText = findViewById(R.id.amount_between_text);
        this.balanceText = findViewById(R.id.main_balance_text);
        // The balance label resource is a format string taking the formatted coin amount, and
        // buildBalanceText enlarges the amount part.
        this.balanceText.setText(buildBalanceText(getString(R.string.lbl_main_balance), ConfigUtils
                .formatAmount(this.userDetail.getActualCoins(), ConfigUtils.getNumberFormat(this))));
        // Fills the bet_range format with the user's minimum and maximum withdrawal, in that
        // order.
        this.amountRangeText.setText(String.format(getResources().getString(R.string.bet_range),
                new Object[]{
                        this.userDetail.getMinWithdrawal(),
                        this.userDetail.getMaxWithdrawal()
                }));
        this.submitButton = findViewById(R.id.submitBtn);
        this.detailsLayout = findViewById(R.id.detailsLayout);
        this.phoneOptionLayout = findViewById(R.id.phoneOptionLayout);
        this.bankOptionLayout = findViewById(R.id.bankOptionLayout);
        this.upiOptionLayout = findViewById(R.id.upi_option_layout);
        this.upiIdInput = findViewById(R.id.upiIdInput);
        this.bankAccountLayout = findViewById(R.id.bankAccountLayout);
        this.accountNumberInput = findViewById(R.id.accountNumberInput);
        this.addBankButton = findViewById(R.id.addBankButton);
        this.paytmHintText = findViewById(R.id.paytm_hint_text);
        this.addUpiButton = findViewById(R.id.addUpiButton);
        this.paytmRadio = findViewById(R.id.paytmRadio);
        this.bankRadio = findViewById(R.id.bankRadio);
        this.upiRadio = findViewById(R.id.upiRadio);
        this.withdrawButton = findViewById(R.id.withdrawButton);
        this.kycIcon = findViewById(R.id.kycIcon);

        // The submit button first validates the amount, then either opens the KYC sheet or
        // switches to the withdraw form. Example: withdrawalLimitWithoutKyc 1000, amount 1500,
        // status PENDING opens the sheet; amount 500 shows the form.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick();
                if (WithdrawAmountActivity.this
                        .checkAmount(WithdrawAmountActivity.this.amountInput.getText().toString())) {
                    // checkAmount has already parsed this same text without error, so this parse
                    // succeeds.
                    int parseInt = Integer.parseInt(WithdrawAmountActivity.this.amountInput.getText().toString());
                    if (WithdrawAmountActivity.this.withdrawalConfig.enableKyc && parseInt >= WithdrawAmountActivity.this.withdrawalConfig.withdrawalLimitWithoutKyc && !WithdrawAmountActivity.this.userDetail.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
                        WithdrawAmountActivity.this.showKycSheet();
                    } else {
                        WithdrawAmountActivity.this.setupWithdrawForm();
                    }
                }
            }
        });
    }

    /**
     * Accepts only an integer from 1 up to the user's actual coins. Example with 500 coins: "600"
     * shows the balance toast and fails; "0" or "-5" fails with no toast; "abc", an empty field or
     * a number beyond int range shows the valid-number toast; "250" passes.
     */
    public final boolean checkAmount(String amount) {
        try {
            if (Integer.valueOf(amount).intValue() > this.userDetail.getActualCoins()) {
                Toast.makeText(this, getResources().getString(R.string.err_less_main_balance), Toast.LENGTH_SHORT).show();
                return false;
            } else if (Integer.valueOf(amount).intValue() < 1) {
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.err_enter_valid_number), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Dismisses only if the dialog is showing, and always clears the field, so a second call does
     * nothing.
     */
    public void dismissLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog = null;
        }
    }

    public void finishWithAnimation() {
        // No enter animation is used (0) and the closing screen slides out to the right.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Formats the label with the value, then enlarges everything from the first occurrence of the
     * value to the end of the string to 22dip. Example: label "Main Balance %s" with value "120"
     * gives "Main Balance 120" with only "120" enlarged; any label text after the value would be
     * enlarged too.
     */
    public final SpannableString buildBalanceText(String labelText, String valueText) {
        String formattedText = String.format(labelText, valueText);
        SpannableString spannableString = new SpannableString(formattedText);

        int start = formattedText.indexOf(valueText);
        int end = formattedText.length();

        if (start < end) {
            spannableString.setSpan(
                    new AbsoluteSizeSpan(22, true),
                    start,
                    end,
                    0
            );
        }

        return spannableString;
    }

    public final void createMessageHandler() {
        // The Handler is created on the main thread in onCreate, so every branch below runs on the
        // UI thread and can touch views and dialogs directly.
        this.messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what == 70) {
                    // Shows the loader with the "message" field of the JSON carried in
                    // message.obj.
                    try {
                        WithdrawAmountActivity.this.showLoader(new JSONObject(message.obj.toString()).optString("message"));
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                } else if (what == 71) {
                    // Hides the loader with no delay.
                    WithdrawAmountActivity.this.hideLoader(0);
                } else if (what == 2605) {
                    // Closes both the withdrawal dialog and the loader, then parses the reply into
                    // ApiResponse. A success opens a dialog whose OK closes the screen; a failure
                    // with no nudge opens an error dialog; a failure with a nudge is tracked and
                    // shown as a NudgeDialog.
                    try {
                        WithdrawAmountActivity.this.dismissLoadingDialog();
                        WithdrawAmountActivity.this.hideLoader(0);
                        Gson gson = AppConfig.gson;
                        String response = message.obj.toString();
                        // Parsing goes through the New Relic wrapper when Gson is in use
                        ApiResponse apiResponse = (!(gson instanceof Gson)
                                ? gson.fromJson(response, ApiResponse.class)
                                : GsonInstrumentation.fromJson(gson, response, ApiResponse.class));
                        if (apiResponse != null && apiResponse.isSuccess()) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(WithdrawAmountActivity.this, 2);
                            alertDialogBuilder.withHeading(WithdrawAmountActivity.this.getString(R.string.lbl_processing));
                            alertDialogBuilder.withMessage(apiResponse.getMessage());
                            alertDialogBuilder.withPositiveButton(WithdrawAmountActivity.this.getString(R.string.btn_ok),
                                    new AlertDialogBuilder.Callback() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                            alertDialogBuilder.dismiss();
                                            WithdrawAmountActivity.this.finishWithAnimation();
                                        }
                                    });
                            alertDialogBuilder.show();
                        } else if (apiResponse == null || apiResponse.getNudge() == null) {
                            AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(WithdrawAmountActivity.this, 1);
                            alertDialogBuilder2.withTitle(WithdrawAmountActivity.this.getString(R.string.title_error));
                            // A reply that parses to null has no error text, so the generic error
                            // string is shown instead.
                            alertDialogBuilder2.withMessage(apiResponse != null ? apiResponse.getError() : WithdrawAmountActivity.this.getString(R.string.error_generic));
                            alertDialogBuilder2.withPositiveButton(WithdrawAmountActivity.this.getString(R.string.btn_ok),
                                    new AlertDialogBuilder.Callback() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                            alertDialogBuilder.dismiss();
                                        }
                                    });
                            alertDialogBuilder2.show();
                        } else {
                            NudgeTracker.trackNudge(NudgePlace.WITHDRAW_COINS, apiResponse.getNudge());
                            new NudgeDialog(WithdrawAmountActivity.this, apiResponse.getNudge(),
                                    new NudgeListener(WithdrawAmountActivity.this)).display();
                        }
                    } catch (Exception ignored) {
                        Toast.makeText(WithdrawAmountActivity.this, WithdrawAmountActivity.this.getString(R.string.toast_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } else if (what == 2802) {
                    // Handles the screen-nudge reply requested in onCreate: hides the loader and,
                    // when a "nudge" key is present, parses its string form as a Nudge.
                    try {
                        WithdrawAmountActivity.this.hideLoader(0);
                        JSONObject responseBody = new JSONObject(message.obj.toString());
                        if (responseBody.has("nudge")) {
                            String nudgeJson = responseBody.optString("nudge");
                            Gson gson = AppConfig.gson;
                            Nudge nudgeData = (!(gson instanceof Gson)
                                    ? gson.fromJson(nudgeJson, Nudge.class)
                                    : GsonInstrumentation.fromJson(gson, nudgeJson, Nudge.class));
                            // Nothing is shown when the nudge parses to null or the key is
                            // missing.
                            if (nudgeData != null) {
                                NudgeTracker.trackNudge(NudgePlace.WITHDRAW_SCREEN, nudgeData);
                                new NudgeDialog(WithdrawAmountActivity.this, nudgeData,
                                        new NudgeActionListener(WithdrawAmountActivity.this, nudgeData)).display();
                            }
                        }
                    } catch (Exception e2) {
                        ErrorReporter.logException(e2);
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and creates the loader if none
     * exists; a null str is shown as the text "null" because of the %s format.
     */
    public void showLoader(final String str) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WithdrawAmountActivity withdrawAmountActivity = WithdrawAmountActivity.this;
                    withdrawAmountActivity.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + str);
                    if (WithdrawAmountActivity.this.loader == null) {
                        WithdrawAmountActivity.this.loader = new LoaderDialog(WithdrawAmountActivity.this);
                    }
                    WithdrawAmountActivity.this.loader.showWithMessage(String.format("%s", str));
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Unlike showLoader this runs on the calling thread; every call in this class passes 0 and
     * comes from the main thread.
     */
    public void hideLoader(int delayMillis) {
        try {
            if (this.loader == null) {
                this.loader = new LoaderDialog(this);
            }
            this.loader.hide(delayMillis);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Shows a non-cancelable dialog, logs the withdrawal to analytics, then emits the request; the
     * dialog is closed by the handler's 2605 branch. For bank and UPI the phone is null, and
     * org.json's put with a null value drops the key, so "number" is absent from the body.
     */
    public void submitWithdrawal(Integer coins, String phone, String mode) {
        showLoadingDialog(getResources().getString(R.string.txt_processing));
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", PreferenceManagerApp.getUid());
        // The analytics map records both the winning and bonus balances as they were before the
        // request.
        hashMap.put("winning_amount_available", this.userDetail.getActualCoins());
        hashMap.put("bonus_amount_available", this.userDetail.getBonusCoins());
        hashMap.put("requested_amount", coins);
        hashMap.put("date", new Date(Clock.now()));
        hashMap.put("packageName", "in.crush.chocogold");
        hashMap.put("mode", mode);
        AnalyticsManager.getInstance().logEvent(AnalyticsManager.getInstance().withdrawEvent, hashMap);
        AnalyticsManager.getInstance().getTracker(this).pushEvent(AnalyticsManager.getInstance().withdrawEvent, hashMap);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("number", phone);
            requestBody.put("coins", coins);
            requestBody.put("transferMode", mode);
            // The nudge info attached here is what links the request to any nudge shown earlier at
            // WITHDRAW_COINS.
            NudgeTracker.attachNudgeInfo(NudgePlace.WITHDRAW_COINS, requestBody);
        } catch (JSONException e) {
            // A JSON failure is only logged; the request is still emitted with the fields already
            // set.
            ErrorReporter.logException(e);
        }
        EmitManager.emit(requestBody, "WITHDRAW_COINS");
    }

    /**
     * Hides the form parts and shows the KYC prompt, using the config texts when non-empty and the
     * resource strings otherwise, and lists each allowed document as a bullet row.
     */
    public final void showKycPrompt() {

        this.kycIcon.setVisibility(View.GONE);
        this.optionsLayout.setVisibility(View.GONE);
        this.detailsLayout.setVisibility(View.GONE);
        this.kycPrompt.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.txt_kyc_message_heading);
        TextView kycDocumentsInfoTextView = findViewById(R.id.txt_kyc_message_content);
        LinearLayout kycDocumentsParentLayout = findViewById(R.id.kycDocumentsListLayout);
        TextView goToKycBtn = findViewById(R.id.goToKycButton);
        String string = !TextUtils.isEmpty(this.withdrawalConfig.completeKycText) ? this.withdrawalConfig.completeKycText : getResources().getString(R.string.complete_kyc_title);
        String string2 = !TextUtils.isEmpty(this.withdrawalConfig.submitKycDocumentsListText) ? this.withdrawalConfig.submitKycDocumentsListText : getResources().getString(R.string.complete_kyc_subheading);
        textView.setText(string);
        kycDocumentsInfoTextView.setText(string2);
        // Clears old rows first because this can run on every onResume; without it the list would
        // grow with each return to the screen.
        kycDocumentsParentLayout.removeAllViews();
        int count = 0;
        for (String infoStr : this.withdrawalConfig.kycDocumentsAllowed) {
            infoStr = String.format(String.valueOf('\u2022') + " %s", new Object[]{infoStr});
            TextView textView2 = new TextView(this);
            textView2.setText(infoStr);
            // Each row gets a distinct id by adding its index to a fixed base.
            textView2.setId(908765 + count);
            textView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // setPadding takes pixels while the text size below is in dip, so the gap scales
            // differently from the text on different screens.
            textView2.setPadding(0, 10, 0, 0);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            textView2.setTextColor(getResources().getColor(R.color.highlight_text_color));
            textView2.setTypeface(this.fontManager.typeface);
            kycDocumentsParentLayout.addView(textView2);
            count++;
        }

        goToKycBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick();
                // Opens KYCActivity on top; when the user comes back, onResume decides again
                // between prompt and form.
                WithdrawAmountActivity.this.startActivity(new Intent(WithdrawAmountActivity.this, KYCActivity.class));
            }
        });

    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until dismissLoadingDialog runs on
     * the withdrawal reply.
     */
    public void showLoadingDialog(String str) {
        this.loadingDialog = new AlertDialogBuilder(this, 5);
        this.loadingDialog.withTitle(str);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();
    }

    public final void showKycSheet() {
        // A null heading text becomes an empty heading; unlike the subheading it has no resource
        // fallback.
        String completeKycWithdrawalLimitText = this.withdrawalConfig.completeKycWithdrawalLimitText;
        String string = completeKycWithdrawalLimitText == null ? "" : completeKycWithdrawalLimitText;
        String string2 = !TextUtils.isEmpty(this.withdrawalConfig.submitKycDocumentsListText) ? this.withdrawalConfig.submitKycDocumentsListText : getResources().getString(R.string.complete_kyc_subheading);
        KycSheetDialog kycSheetDialog = new KycSheetDialog(this);
        kycSheetDialog.setHeading(string);
        kycSheetDialog.setSubheading(string2);
        kycSheetDialog.setDocuments(this.withdrawalConfig.kycDocumentsAllowed);
        // The sheet's action calls onProceed, which opens KYCActivity.
        kycSheetDialog.setShowAction(true);
        kycSheetDialog.setListener(new KycSheetDialog.Listener() {
            @Override
            public void onProceed() {
                ClickTracker.trackClick();
                WithdrawAmountActivity.this.startActivity(new Intent(WithdrawAmountActivity.this, KYCActivity.class));
            }
        });
        kycSheetDialog.display();
    }

    /**
     * Shows the withdraw form, sets KYC hints, enables one row per option listed in
     * withdrawlOptions, and wires the withdraw button. BANK is processed before UPI and each
     * selects itself when usable, so with both usable UPI ends selected; PAYTM never selects
     * itself, so with only PAYTM usable paymentMode keeps its previous value, "upi" at first.
     */
    public final void setupWithdrawForm() {
        this.kycIcon.setVisibility(View.VISIBLE);
        this.optionsLayout.setVisibility(View.VISIBLE);
        this.detailsLayout.setVisibility(View.VISIBLE);
        this.submitButton.setVisibility(View.GONE);
        this.withdrawButton.setVisibility(View.VISIBLE);
        this.kycPrompt.setVisibility(View.GONE);
        EditText phoneInput = (TextInputEditText) findViewById(R.id.paytmPhoneInput);
        TextView bankKycNoteText = findViewById(R.id.bank_kyc_note_text);
        TextView kycNote = findViewById(R.id.kycNote);
        TextView upiKycHintText = findViewById(R.id.kyc_hint_upi_text);
        // Index 0, 1 and 2 stand for paytm, bank and UPI in selectPaymentOption.
        this.paytmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick();
                WithdrawAmountActivity withdrawAmountActivity = WithdrawAmountActivity.this;
                withdrawAmountActivity.selectPaymentOption(0, withdrawAmountActivity.paytmRadio.isSelected());
            }
        };
        this.bankClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick();
                WithdrawAmountActivity withdrawAmountActivity = WithdrawAmountActivity.this;
                withdrawAmountActivity.selectPaymentOption(1, withdrawAmountActivity.bankRadio.isSelected());
            }
        };
        this.upiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick();
                WithdrawAmountActivity withdrawAmountActivity = WithdrawAmountActivity.this;
                withdrawAmountActivity.selectPaymentOption(2, withdrawAmountActivity.upiRadio.isSelected());
            }
        };
        // KYC notes are hidden when KYC is off, the status is missing or it is APPROVED; otherwise
        // the UPI hint shows only with non-empty config text and the bank note only when
        // enableKycForBank is set.
        if (!this.withdrawalConfig.enableKyc || this.userDetail.getKycStatus() == null
                || this.userDetail.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
            kycNote.setVisibility(View.GONE);
            bankKycNoteText.setVisibility(View.INVISIBLE);
        } else {
            if (!TextUtils.isEmpty(this.withdrawalConfig.kycHintForUpi)) {
                upiKycHintText.setText(this.withdrawalConfig.kycHintForUpi);
                upiKycHintText.setVisibility(View.VISIBLE);
            } else {
                upiKycHintText.setVisibility(View.GONE);
            }
            if (this.withdrawalConfig.enableKycForBank) {
                bankKycNoteText.setVisibility(View.VISIBLE);
            } else {
                bankKycNoteText.setVisibility(View.INVISIBLE);
            }
        }
        ArrayList<String> arrayList = this.withdrawalConfig.withdrawlOptions;
        int visibleCount = 0;
        // The paytm row needs a non-empty stored phone; the input shows it without its first three
        // characters.
        if (arrayList != null && arrayList.contains("PAYTM")
                && this.userDetail.getPhone() != null
                && !this.userDetail.getPhone().isEmpty()) {
            phoneInput.setText(this.userDetail.getPhone().substring(3));
            this.paytmHintText.setVisibility(View.GONE);
            this.paytmRadio.setVisibility(View.VISIBLE);
            this.paytmRadio.setOnClickListener(this.paytmClickListener);
            this.phoneOptionLayout.setOnClickListener(this.paytmClickListener);
            // Acts as a flag: it is only ever set to 1, meaning at least one option row is usable.
            visibleCount = 1;
        } else {
            this.phoneOptionLayout.setVisibility(View.GONE);
        }
        // With BANK offered but no saved bank account, the radio is hidden so bank can't be chosen
        // here, and the add button opens AddBankAccountActivity instead.
        if (arrayList != null && arrayList.contains("BANK")
                && this.userDetail.getBankDetails() == null) {
            this.bankRadio.setVisibility(View.GONE);
            this.addBankButton.setVisibility(View.VISIBLE);
            this.addBankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.trackClick();
                    WithdrawAmountActivity.this.startActivity(new Intent(WithdrawAmountActivity.this, AddBankAccountActivity.class));
                }
            });
            onBankDetailsMissing();
        } else if (arrayList != null && arrayList.contains("BANK")) {
            // Fills the account row from the saved details and selects bank as the current method.
            fillBankDetails();
            this.bankRadio.setVisibility(View.VISIBLE);
            this.addBankButton.setVisibility(View.GONE);
            this.bankRadio.setOnClickListener(this.bankClickListener);
            this.bankOptionLayout.setOnClickListener(this.bankClickListener);
            selectPaymentOption(1, true);
            visibleCount = 1;
        } else {
            // The bank note is hidden along with the row so it can't show for an option that isn't
            // offered.
            this.bankOptionLayout.setVisibility(View.GONE);
            bankKycNoteText.setVisibility(View.INVISIBLE);
        }
        // With UPI offered but no UPI ID, the add button opens AddUpiIdActivity, and kycNote is
        // reused for the UPI note and made visible even if the KYC block above hid it.
        if (arrayList != null && arrayList.contains("UPI")
                && this.userDetail.getUpiId() == null) {
            this.upiRadio.setVisibility(View.GONE);
            this.addUpiButton.setVisibility(View.VISIBLE);
            this.addUpiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.trackClick();
                    WithdrawAmountActivity.this.startActivity(new Intent(WithdrawAmountActivity.this, AddUpiIdActivity.class));
                }
            });
            kycNote.setText(getResources().getString(R.string.upi_note));
            kycNote.setVisibility(View.VISIBLE);
        } else if (arrayList != null && arrayList.contains("UPI")) {
            this.upiIdInput.setText(this.userDetail.getUpiId());
            this.upiRadio.setVisibility(View.VISIBLE);
            this.addUpiButton.setVisibility(View.GONE);
            this.upiRadio.setOnClickListener(this.upiClickListener);
            this.upiOptionLayout.setOnClickListener(this.upiClickListener);
            // Runs after the bank branch, so it replaces a bank selection made there.
            selectPaymentOption(2, true);
            visibleCount = 1;
        } else {
            this.upiOptionLayout.setVisibility(View.GONE);
        }
        // Validates the input, checks the payment details, applies min/max and KYC limits, then
        // asks for confirmation before submitting.
        this.withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick();
                String storedPhone = WithdrawAmountActivity.this.userDetail.getPhone();
                // The phone used for validation drops the first three characters of the stored
                // phone; null when no phone is stored.
                String phone = !TextUtils.isEmpty(storedPhone) ? storedPhone.substring(3) : null;
                // Without a stored phone, bank and UPI withdrawals check only the amount.
                if (phone == null && !WithdrawAmountActivity.this.paymentMode.equals("paytm")
                        ? WithdrawAmountActivity.this.checkAmount(WithdrawAmountActivity.this.amountInput.getText().toString())
                        : WithdrawAmountActivity.this.validateInputs(phone,
                        WithdrawAmountActivity.this.amountInput.getText().toString())) {
                    // The UPI check reads the input field, which setupWithdrawForm filled with the
                    // stored UPI ID.
                    if (WithdrawAmountActivity.this.paymentMode.contains("upi")
                            && !WithdrawAmountActivity.this.isValidUpiId(
                            WithdrawAmountActivity.this.upiIdInput.getText().toString().trim())) {
                        Toast.makeText(WithdrawAmountActivity.this, R.string.toast_enter_valid_upi_id, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!WithdrawAmountActivity.this.paymentMode.contains("bank")
                            || WithdrawAmountActivity.this.userDetail.getBankDetails() != null) {
                        // The full stored phone, including the first three characters, is what
                        // gets sent for paytm.
                        final String fullPhone = WithdrawAmountActivity.this.userDetail.getPhone();
                        final Integer amount = Integer.valueOf(WithdrawAmountActivity.this.amountInput.getText().toString());
                        String upiId = WithdrawAmountActivity.this.userDetail.getUpiId();
                        // Limits come from userDetail. Example with min 100 and max 5000: 50 shows
                        // the minimum dialog, 6000 shows the maximum dialog, 1200 goes on to the
                        // KYC check.
                        if (amount.intValue() < WithdrawAmountActivity.this.userDetail.getMinWithdrawal().intValue()) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(WithdrawAmountActivity.this, 3);
                            alertDialogBuilder.withMessage(String.format(WithdrawAmountActivity.this.getResources().getString(R.string.withdrawal_min_amount_msg), new Object[]{ConfigUtils.formatAmount(WithdrawAmountActivity.this.userDetail.getMinWithdrawal().intValue(), ConfigUtils.getNumberFormat(WithdrawAmountActivity.this))}));
                            alertDialogBuilder.withPositiveButton(WithdrawAmountActivity.this.getResources().getString(R.string.btn_ok), new AlertDialogBuilder.Callback() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    ClickTracker.trackClick();
                                    alertDialogBuilder.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else if (amount.intValue() > WithdrawAmountActivity.this.userDetail.getMaxWithdrawal().intValue()) {
                            AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(WithdrawAmountActivity.this, 3);
                            alertDialogBuilder2.withMessage(String.format(WithdrawAmountActivity.this.getResources().getString(R.string.withdrawal_max_amount_msg), new Object[]{ConfigUtils.formatAmount(WithdrawAmountActivity.this.userDetail.getMaxWithdrawal().intValue(), ConfigUtils.getNumberFormat(WithdrawAmountActivity.this))}));
                            alertDialogBuilder2.withPositiveButton(WithdrawAmountActivity.this.getResources().getString(R.string.btn_ok), new AlertDialogBuilder.Callback() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    ClickTracker.trackClick();
                                    alertDialogBuilder.dismiss();
                                }
                            });
                            alertDialogBuilder2.show();
                        } else if (WithdrawAmountActivity.this.withdrawalConfig.enableKyc && amount.intValue() >= WithdrawAmountActivity.this.withdrawalConfig.withdrawalLimitWithoutKyc && WithdrawAmountActivity.this.userDetail.getKycStatus() != null && !WithdrawAmountActivity.this.userDetail.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
                            WithdrawAmountActivity.this.showKycSheet();
                        } else if (WithdrawAmountActivity.this.paymentMode.contains("upi")) {
                            // The confirm message names the stored UPI ID; OK submits with the
                            // full phone as the number.
                            AlertDialogBuilder alertDialogBuilder3 = new AlertDialogBuilder(WithdrawAmountActivity.this, 0);
                            alertDialogBuilder3.withTitle(WithdrawAmountActivity.this.getResources().getString(R.string.confirm_title));
                            alertDialogBuilder3.withMessage(String.format(WithdrawAmountActivity.this.getResources().getString(R.string.confirm_message_withdraw), new Object[]{amount, upiId}));
                            alertDialogBuilder3.withPositiveButton(WithdrawAmountActivity.this.getResources().getString(R.string.btn_ok), new AlertDialogBuilder.Callback() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    ClickTracker.trackClick();
                                    alertDialogBuilder.dismiss();
                                    WithdrawAmountActivity.this.submitWithdrawal(amount, fullPhone, WithdrawAmountActivity.this.paymentMode);
                                }
                            });
                            alertDialogBuilder3.withNegativeButton(WithdrawAmountActivity.this.getResources().getString(R.string.cancel),
                                    new AlertDialogBuilder.Callback() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialogBuilder2) {
                                            ClickTracker.trackClick();
                                            alertDialogBuilder2.dismiss();
                                        }
                                    });
                            alertDialogBuilder3.show();
                        } else {
                            // The confirm target is the full phone for paytm, or "account number -
                            // bank name" for bank.
                            StringBuilder sb = new StringBuilder();
                            if (WithdrawAmountActivity.this.paymentMode.equals("paytm")) {
                                sb.append(fullPhone);
                            } else {
                                sb.append(WithdrawAmountActivity.this.userDetail.getBankDetails().getAccountNumber());
                                sb.append(" - ");
                                sb.append(WithdrawAmountActivity.this.userDetail.getBankDetails().getBankName());
                            }
                            AlertDialogBuilder alertDialogBuilder4 = new AlertDialogBuilder(WithdrawAmountActivity.this, 0);
                            alertDialogBuilder4.withTitle(WithdrawAmountActivity.this.getResources().getString(R.string.confirm_title));
                            alertDialogBuilder4.withMessage(String.format(WithdrawAmountActivity.this.getResources().getString(R.string.confirm_message_withdraw), new Object[]{amount, sb.toString()}));
                            alertDialogBuilder4.withPositiveButton(WithdrawAmountActivity.this.getResources().getString(R.string.btn_ok), new AlertDialogBuilder.Callback() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    ClickTracker.trackClick();
                                    alertDialogBuilder.dismiss();
                                    // The number is sent only in paytm mode, so bank requests
                                    // carry no "number" field.
                                    String number = null;
                                    if (WithdrawAmountActivity.this.paymentMode.equals("paytm")) {
                                        number = fullPhone;
                                    }
                                    WithdrawAmountActivity.this.submitWithdrawal(amount, number, WithdrawAmountActivity.this.paymentMode);
                                }
                            });
                            alertDialogBuilder4.withNegativeButton(WithdrawAmountActivity.this.getResources().getString(R.string.cancel),
                                    new AlertDialogBuilder.Callback() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialogBuilder2) {
                                            ClickTracker.trackClick();
                                            alertDialogBuilder2.dismiss();
                                        }
                                    });
                            alertDialogBuilder4.show();
                        }
                    } else {
                        // Reached only in bank mode without saved bank details.
                        Toast.makeText(WithdrawAmountActivity.this, R.string.error_add_bank_account_on_site, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout when no option is
        // usable.
        if (visibleCount != 0) {
            this.withdrawButton.setVisibility(View.VISIBLE);
        } else {
            this.withdrawButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selects the radio for index 0 (paytm), 1 (bank) or 2 (UPI), clears the other two and sets
     * paymentMode; any other index changes nothing.
     */
    public final void selectPaymentOption(int option, boolean isSelected) {
        if (option == 0) {
            this.paytmRadio.setSelected(true);
            this.bankRadio.setSelected(false);
            this.upiRadio.setSelected(false);
            this.paymentMode = "paytm";
        } else if (option == 1) {
            this.paytmRadio.setSelected(false);
            this.bankRadio.setSelected(true);
            this.upiRadio.setSelected(false);
            this.paymentMode = "bank";
        } else if (option == 2) {
            this.paytmRadio.setSelected(false);
            this.bankRadio.setSelected(false);
            this.upiRadio.setSelected(true);
            this.paymentMode = "upi";
        }
    }

    /**
     * Reads the bank details from the application's userData, not from the userDetail field, and
     * does nothing when there are none.
     */
    public void fillBankDetails() {
        BankDetails bankDetails = ((PreferenceManagerApp) getApplicationContext()).userData.getUserDetail().getBankDetails();
        if (bankDetails != null) {
            this.accountNumberInput.setText(bankDetails.getAccountNumber());
            String str = "A/C - " + bankDetails.getBankName();
            // Long bank names are cut in the hint. Example: a 40-character name gives a
            // 46-character hint, which becomes its first 36 characters plus "...".
            if (str.length() > 36) {
                str = str.substring(0, 36) + "...";
            }
            this.bankAccountLayout.setHint(str);
            this.addBankButton.setVisibility(View.GONE);
        }
    }

    /**
     * With no saved bank account (none yet, or unlinked since), the bank row drops the account an
     * earlier fillBankDetails may have shown and goes back to its plain hint.
     */
    public void onBankDetailsMissing() {
        this.accountNumberInput.setText("");
        this.bankAccountLayout.setHint(getString(R.string.withdraw_bank));
    }

    public final boolean isValidUpiId(String str) {
        return str.matches("([\\w.-]*[@][\\w]*)");
    }

    /**
     * A null number returns false with no toast. Otherwise it must be ten digits starting with 6
     * to 9 before the amount is checked; "5123456789" shows the valid-number toast and returns
     * false.
     */
    public boolean validateInputs(String mobileNumber, String amount) {
        if (mobileNumber != null) {
            if (mobileNumber.matches("^[6789][0-9]{9}$")) {
                return checkAmount(amount);
            }
            Toast.makeText(this, getResources().getString(R.string.enter_valid_number), Toast.LENGTH_LONG).show();
        }
        return false;
    }

}
