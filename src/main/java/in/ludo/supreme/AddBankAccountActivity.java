/*
 * Collects a bank account (holder name, IFSC, and the account number typed twice), checks it
 * locally, and emits SUBMIT_BANK_DETAILS with a non-cancelable progress dialog showing. The reply
 * arrives as message 2609 on messageHandler, which onResume registers with
 * SocketConnectionManager. On success, the returned BankDetails are stored on the in-memory user
 * detail and the screen closes after OK; on failure, the server's error is shown. validateInputs
 * builds bankAccount, and submitBankDetails reads it, so validation must succeed first. onResume
 * chooses between the form and a KYC-required panel from the user's KYC status and config flags.
 */
package in.ludo.supreme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.utils.PreferenceManagerApp;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.AppConfigData;
import unnamed.ConfigUtils;
import unnamed.AlertDialogBuilder;
import unnamed.BankAccount;
import unnamed.BankDetails;
import unnamed.ClickTracker;
import unnamed.SocketConnectionManager;
import unnamed.KycStatus;
import unnamed.LoaderDialog;
import unnamed.ErrorReporter;
import unnamed.EmitManager;

@Instrumented
public class AddBankAccountActivity extends BaseActivityCompat {
    public TextInputEditText accountHolderInput, ifscInput, accountNumberInput, confirmAccountNumberInput;
    public Button submitButton;
    public ImageView backButton, bankImage;
    public TextView titleView;
    public Handler messageHandler;
    /**
     * Replaced on every validateInputs call. After a failed validation it is only partly filled,
     * which is why submit runs only after a true result.
     */
    public BankAccount bankAccount;
    /**
     * The application object, cast; it holds userData and config.
     */
    public PreferenceManagerApp preferenceManager;
    public LoaderDialog loader;
    public AppSession appFonts;
    /**
     * Set by showProgress and cleared by dismissProgress when the server reply arrives.
     */
    public AlertDialogBuilder progressDialog;
    public ConstraintLayout kycLayout;
    public ConstraintLayout bankFormLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_details;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = (PreferenceManagerApp) getApplicationContext();
        if (preferenceManager.userData == null) {
            ConfigUtils.redirectToLogin(this);
        }

        kycLayout=findViewById(R.id.kycLayout);
        bankFormLayout=findViewById(R.id.bankFormLayout);
        bankImage=findViewById(R.id.bankImage);
        accountHolderInput = findViewById(R.id.accountHolderInput);
        ifscInput = findViewById(R.id.ifscInput);
        accountNumberInput = findViewById(R.id.accountNumberInput);
        confirmAccountNumberInput = findViewById(R.id.confirmAccountNumberInput);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.titleView);
        titleView.setText(getString(R.string.add_bank_account));
        submitButton = findViewById(R.id.submitButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick();
                goBack();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick();
                if (validateInputs()) {
                    submitBankDetails();
                }
            }
        });

        // Only the first account number field is masked. The confirm field stays readable.
        accountNumberInput.setTransformationMethod(new PasswordTransformationMethod());

        // The Done key on the confirm field validates and submits just like the submit button.
        confirmAccountNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Handle the Enter key press here
                    hideKeyboard(AddBankAccountActivity.this);
                    if (validateInputs()) {
                        submitBankDetails();
                    }
                    // Consuming only Done lets other editor actions keep their default handling.
                    handled = true;
                }
                return handled;
            }
        });

        loader = new LoaderDialog(this);
        appFonts = AppSession.getInstance();
        setupResponseHandler();
    }

    public final void setupResponseHandler() {
        // Created in onCreate but only registered with the socket manager in onResume. The
        // callback returns false for every message.
        messageHandler = new Handler(message -> {
            // Server response to the bank details submission
            if (message.what == 2609){
                // Dismissed before parsing, so the progress dialog closes even when the reply is
                // malformed and the catch shows the toast.
                dismissProgress();
                try {
                    JSONObject response = new JSONObject(message.obj.toString());
                    // A missing "success" reads as false and takes the error branch.
                    if (response.optBoolean("success")) {
                        BankDetails bankDetails = AppConfig.gson.fromJson(response.optString("bankDetails"),BankDetails.class);
                        // Updates the cached user detail so later screens see the new bank details
                        // without another fetch.
                        preferenceManager.userData.getUserDetail().setBankDetails(bankDetails);
                        new AlertDialogBuilder(AddBankAccountActivity.this, 2)
                                .setTitle(getString(R.string.success))
                                .setMessage(response.optString("message",getString(R.string.bank_account_successfully_added_for_withdrawal)))
                                .setPositiveButton(getString(R.string.ok), new AlertDialogBuilder.OnButtonClick() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        ClickTracker.trackClick();
                                        dialog.dismiss();
                                        // The screen closes only after the user confirms the
                                        // success dialog.
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialogBuilder(AddBankAccountActivity.this, 1)
                                .setTitle(getResources().getString(R.string.oops))
                                .setMessage(response.optString("error"))
                                .setPositiveButton(getString(R.string.ok), new AlertDialogBuilder.OnButtonClick() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        ClickTracker.trackClick();
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    Toast.makeText(AddBankAccountActivity.this, getResources().getString(R.string.something_went_worng), Toast.LENGTH_LONG).show();
                }
            }
            return false;
        });
    }

    /**
     * Checks run in this order: holder name, IFSC, both numbers present, then numbers equal. The
     * first failure shows a toast and returns false. Nothing is trimmed, so a single space passes
     * the empty check. The numbers are compared before upper-casing, so "ab12" and "AB12" count as
     * a mismatch.
     */
    public boolean validateInputs() {
        bankAccount = new BankAccount();

        if (accountHolderInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.account_holder_name_required), Toast.LENGTH_SHORT).show();
            return false;
        }

        bankAccount.setAccountHolderName(accountHolderInput.getText().toString().toUpperCase());

        if (ifscInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.ifsc_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        bankAccount.setIfscCode(ifscInput.getText().toString().toUpperCase());

        if (accountNumberInput.getText().toString().isEmpty() || confirmAccountNumberInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.account_number_required), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!accountNumberInput.getText().toString().equals(confirmAccountNumberInput.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.account_numbers_do_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }
        bankAccount.setAccountNumber(accountNumberInput.getText().toString().toUpperCase());
        return true;
    }

    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentView = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in so there is a view to take a
        // window token from.
        if (currentView == null) currentView = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    public void submitBankDetails() {
        // The progress dialog stays until message 2609 arrives, since it cannot be cancelled.
        showProgress(getResources().getString(R.string.submitting));
        JSONObject params = new JSONObject();
        try {
            params.put("accountHolderName", bankAccount.getAccountHolderName());
            params.put("ifscCode", bankAccount.getIfscCode());
            params.put("accountNumber", bankAccount.getAccountNumber());
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        EmitManager.emit(params, "SUBMIT_BANK_DETAILS");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (loader != null) {
                loader.dismiss();
                loader = null;
            }

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        // Removes queued messages so a late reply is not handled after this activity is destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    public void showProgress(String title) {
        progressDialog = new AlertDialogBuilder(this, 5);
        progressDialog.setTitle(title);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hides the form and bank image, shows the KYC panel, and fills the heading, instructions and
     * one bullet row per allowed document.
     */
    public final void showKycRequired() {
        bankFormLayout.setVisibility(View.GONE);
        bankImage.setVisibility(View.GONE);
        kycLayout.setVisibility(View.VISIBLE);
        TextView txtCompleteKyc = findViewById(R.id.txtCompleteKyc);
        TextView txtKycDocumentsListText = findViewById(R.id.txtKycDocumentsListText);
        LinearLayout layoutDocumentsList = findViewById(R.id.layoutDocumentsList);
        TextView btnCompleteKYC = findViewById(R.id.btnCompleteKYC);

        // The config text is used only when it is non-empty and the user's language is "en". With
        // language "hi", for example, the bundled string is shown even if config has text.
        String completeKycText=  preferenceManager.config.completeKycBeforeBankAccountText.isEmpty() ||
        !preferenceManager.userData.getUserDetail().getLanguagePreference().equals("en")?
                getResources().getString(R.string.complete_kyc_before_bank_account):
                preferenceManager.config.completeKycBeforeBankAccountText;

        String submitKycDocumentsText=  preferenceManager.config.submitKycDocumentsListText.isEmpty() ||
                !preferenceManager.userData.getUserDetail().getLanguagePreference().equals("en")?
                getResources().getString(R.string.submit_kyc_documents):
                preferenceManager.config.submitKycDocumentsListText;

        txtCompleteKyc.setText(completeKycText);
        txtKycDocumentsListText.setText(submitKycDocumentsText);
        // Cleared first because onResume can call this again, which would otherwise add the
        // bullets twice.
        layoutDocumentsList.removeAllViews();
        int last=0;
        // One bullet row per allowed KYC document
        for (String document:preferenceManager.config.kycDocumentsAllowed) {
            String formattedDocumentText = String.format("• %s", document);
            TextView textView = new TextView(this);
            textView.setText(formattedDocumentText);
            // Ids step from 908765 by position: the third document gets 908767.
            textView.setId(908765 + last);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // setPadding takes pixels, so the 10 px top gap does not scale with density, unlike
            // the 16 dip text size below.
            textView.setPadding(0, 10, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(getResources().getColor(R.color.grey_100));
            textView.setTypeface(appFonts.typeface);
            layoutDocumentsList.addView(textView);
            last++;
        }
        btnCompleteKYC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick();
                // Coming back from KYCActivity runs onResume again, which re-checks the status and
                // may switch to the form.
                startActivity(new Intent(AddBankAccountActivity.this,KYCActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume so that socket replies reach this screen while it is in
        // front.
        SocketConnectionManager.setHandler(messageHandler);
        KycStatus kycStatus = preferenceManager.userData.getUserDetail().getKycStatus();
        AppConfigData manager=preferenceManager.config;
        // The status is upper-cased before comparing, so "approved" also shows the form. Approval
        // takes precedence over the config flags.
        if(kycStatus!=null && kycStatus.getStatus().toUpperCase().equals("APPROVED")){
            bankFormLayout.setVisibility(View.VISIBLE);
            bankImage.setVisibility(View.VISIBLE);
            kycLayout.setVisibility(View.GONE);
        } else if(manager!=null && manager.enableKyc && manager.enableKycForBank){
            showKycRequired();
        }else {
            // Unlike the approved branch, this branch leaves bankImage's visibility as it was.
            bankFormLayout.setVisibility(View.VISIBLE);
            kycLayout.setVisibility(View.GONE);
        }
    }
}
