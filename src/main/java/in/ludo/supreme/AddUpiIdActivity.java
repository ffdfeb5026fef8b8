/*
 * Adds a UPI id for the logged-in user. onCreate wires the views and builds messageHandler, and
 * onResume hands that handler to SocketConnectionManager so replies reach this screen. On submit,
 * validateInput checks the text against a configured or built-in regex. submitUpiId then shows a
 * non-cancelable progress dialog and emits ADD_UPI_ID. A reply with what 2751 closes that dialog,
 * caches the returned id and shows a success or error dialog. onDestroy dismisses the loader and
 * drops any queued replies.
 */
package in.ludo.supreme;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AppSession;
import unnamed.AppConfigData;
import unnamed.ConfigUtils;
import unnamed.ErrorDialogListener;
import unnamed.SocketConnectionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.LanguageUtils;
import unnamed.LoaderDialog;
import unnamed.ErrorReporter;
import unnamed.EmitManager;
import unnamed.SuccessDialogListener;
import unnamed.ClickTracker;

/**
 * Screen for adding a UPI id, validated against a server-supplied regex or a built-in fallback.
 */
public class AddUpiIdActivity  extends BaseActivityCompat {
    public TextInputEditText upiIdInput;
    public Button submitButton;
    public ImageView backButton,imageView;
    public TextView titleView;
    /**
     * Created once in setupResponseHandler and re-registered with SocketConnectionManager on each
     * onResume.
     */
    public Handler messageHandler;
    public PreferenceManagerApp preferenceManager;
    public LoaderDialog loader;
    /**
     * Holds the dialog from the latest showProgress and is null when none is open, so
     * dismissProgress can tell whether there is anything to close.
     */
    public AlertDialogBuilder progressDialog;
    /**
     * Replaced in onCreate by LanguageUtils.getLanguage; the default only matters before that
     * call.
     */
    public String language = "en";


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_upi_id;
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
        upiIdInput = findViewById(R.id.upiIdInput);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.titleView);
        titleView.setText(getString(R.string.add_upi_id));
        submitButton = findViewById(R.id.submitButton);
        imageView=findViewById(R.id.upi_screenshot);
        language = LanguageUtils.getLanguage(this);
        // Only "hi" gets the Hindi screenshot; every other language gets the default one.
        if(language.equals("hi")){
            imageView.setImageResource(R.drawable.bhim_upi_screenshot_hindi);
        }else {
            imageView.setImageResource(R.drawable.bhim_upi_screenshot);
        }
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
                if (validateInput()) {
                    // The value sent is trimmed and lower-cased, while validation saw it trimmed
                    // but in its original case. For example, " User@Bank " is checked as
                    // "User@Bank" and sent as "user@bank".
                    submitUpiId(Objects.requireNonNull(upiIdInput.getText()).toString().trim().toLowerCase());
                }
            }
        });

        loader = new LoaderDialog(this);
        AppSession.getInstance();
        // Must run in onCreate, so messageHandler is already built when onResume passes it to
        // SocketConnectionManager.
        setupResponseHandler();
    }

    public final void setupResponseHandler() {
        // Only messages with what == 2751 are handled. A missing "success", "upiId" or "error"
        // field throws and lands in the catch below.
        messageHandler = new Handler(message -> {
            // Server response to the UPI id submission
            if (message.what == 2751){
                // Runs before parsing, so the spinner closes even when the reply is malformed and
                // the catch below runs.
                dismissProgress();
                try {
                    // Text that is not a JSON object makes getAsJsonObject throw. That lands in
                    // the same catch as a missing field.
                    JsonObject response = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    if(response.get("success").getAsBoolean()){
                        // Caches the UPI id returned by the server, not the typed text.
                        preferenceManager.userData.getUserDetail().setUpiId(response.get("upiId").getAsString());
                        new AlertDialogBuilder(AddUpiIdActivity.this, 2)
                                .setTitle(getResources().getString(R.string.success))
                                .setMessage(getResources().getString(R.string.upi_details_added_successfully))
                                .setPositiveButton(getResources().getString(R.string.ok),new SuccessDialogListener(this)).show();
                    }else{
                        new AlertDialogBuilder(AddUpiIdActivity.this, 1)
                                .setTitle(getResources().getString(R.string.oops))
                                .setMessage(response.get("error").getAsString())
                                .setPositiveButton(getResources().getString(R.string.ok),new ErrorDialogListener(this)).show();
                    }

                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    Toast.makeText(AddUpiIdActivity.this, getResources().getString(R.string.something_went_worng), Toast.LENGTH_LONG).show();
                }
            }
            // Returning false lets the Handler's own handleMessage run too, for 2751 and for every
            // other code.
            return false;
        });
    }

    /**
     * Expects the already trimmed, lower-cased id from the submit listener. A JSONException from
     * put is only logged, and the emit still goes out.
     */
    public void submitUpiId(String upiId) {
        showProgress(getResources().getString(R.string.submitting));
        JSONObject params = new JSONObject();
        try {
            params.put("upiId", upiId);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        EmitManager.emit(params, "ADD_UPI_ID");
    }

    public boolean validateInput() {
        // The empty check uses the untrimmed text. Whitespace-only input passes it but reaches the
        // regex as "", which the fallback pattern rejects because it needs an '@'.
        if (upiIdInput.getText().toString().isEmpty() || !isValidUpiId(upiIdInput.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.invalid_upi_id), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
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
        // Drops every pending message and callback, so no late reply touches the destroyed screen.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    public void showProgress(String title) {
        // Each call builds a new dialog and overwrites the reference. A second call before
        // dismissProgress would leave the first dialog unreachable.
        progressDialog = new AlertDialogBuilder(this, 5);
        progressDialog.setTitle(title);
        // With cancel disabled, the back key cannot close it while the request is pending; only
        // dismissProgress does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            // Nulling the field makes further calls do nothing until showProgress runs again.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on every resume makes replies come back here after the user returns
        // from another screen.
        SocketConnectionManager.setHandler(messageHandler);
    }

    public final boolean isValidUpiId(String upiId) {
        AppConfigData appConfigData = preferenceManager.config;
        // TextUtils.isEmpty covers both a null and an empty upiRegex, so the fallback applies when
        // the config is absent or sets no pattern.
        if (appConfigData == null || TextUtils.isEmpty(appConfigData.upiRegex)) {
            String regex = "([\\w.-]*[@][\\w]*)";
            return upiId.matches(regex);
        }

        // A configured pattern fully replaces the fallback. If it is not a valid regex, matches
        // throws PatternSyntaxException, and validateInput does not catch it.
        return upiId.matches(preferenceManager.config.upiRegex);
    }

}
