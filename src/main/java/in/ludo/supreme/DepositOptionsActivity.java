/*
 * Lets the user choose a deposit payment method and pays through the HyperServices SDK. onCreate
 * reads amount, order id and coupon from the intent, then uses cached instruments or emits
 * FetchPaymentInstruments. setupPaymentInstruments lists saved quick options first and emits
 * CreateJuspayOrder, whose reply is kept in response and drives populateViews. A validated choice
 * goes to initiatePayment, which initiates the SDK, sends a type-specific process request built
 * from response, and on process_result remembers the option and emits CONFIRM_PAYMENT. Replies
 * arrive as messages to a handler registered on each resume, and quickOptions is written to
 * preferences on destroy.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ayalma.ir.expandablerecyclerview.ExpandableRecyclerView;

import com.google.android.material.snackbar.Snackbar;

import in.ludo.supreme.utils.NudgePlace;
import in.ludo.supreme.utils.PreferenceManagerApp;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;
import in.juspay.services.HyperServices;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Coupon;
import unnamed.EmitManager;
import unnamed.SavedCard;
import unnamed.Clock;
import com.google.gson.JsonObject;
import unnamed.Nudge;
import unnamed.AnalyticsManager;
import unnamed.NudgeDialog;
import com.google.gson.JsonParser;
import unnamed.PaymentInstrumentAdapter;
import unnamed.PaymentFlowTracker;
import unnamed.LoaderDialog;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;
import unnamed.AppConfig;
import unnamed.ApiEndpoints;
import unnamed.PaymentValidator;
import unnamed.SocketConnectionManager;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.PaymentResultDialog;
import unnamed.NudgeTracker;
import unnamed.PaymentOptions;
import unnamed.PaymentOptionListener;
import unnamed.ErrorReporter;
import com.google.gson.Gson;
import unnamed.PaymentGatewayConfig;

public class DepositOptionsActivity extends BaseActivityCompat implements PaymentOptionListener, View.OnClickListener {

    /**
     * Kept as the intent's string; it is formatted into the title and sent unchanged in the order
     * request.
     */
    public String amount;
    public String orderId;

    /**
     * Saved cards from the order reply; stays null when the reply has no cards array, and is
     * handed to the adapter either way.
     */
    public ArrayList<SavedCard> cards;

    public String couponId;
    /**
     * Set only when the intent carries selectedCoupon as JSON; passed to PaymentValidator with
     * each choice.
     */
    public Coupon selectedCoupon;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView backButton;
    public ExpandableRecyclerView optionsList;
    public RecyclerView.LayoutManager layoutManager;
    public CoordinatorLayout coordinatorLayout;

 
    public Handler responseHandler;

    public LoaderDialog loader;
    public PreferenceManagerApp preferences;

    /**
     * Loaded from preferences in setupPaymentInstruments and written back in onDestroy. After
     * saveQuickOption changes it, it holds the latest choice followed by the previous first entry.
     */
    public ArrayList<PaymentOptions.Instrument.Option> quickOptions = new ArrayList<>();

    public PaymentOptions paymentOptions;

    public HyperServices hyperServices;
    /**
     * Payment type of the last choice that passed validation, sent as t in the result analytics.
     */
    public String lastSelection;
    public PaymentResultDialog resultDialog;

    /**
     * Order reply stored by the 2757 branch; initiatePayment and its SDK callback read
     * customer_email, order_id and juspay.client_auth_token from its data object.
     */
    public JsonObject response;


    @Override
    public int getLayoutId() {
        return R.layout.activity_deposit_options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get application instance of preference manager
        preferences = (PreferenceManagerApp) getApplicationContext();

        amount = getIntent().getStringExtra("amount");
        orderId = getIntent().getStringExtra("orderId");

        couponId = getIntent().getStringExtra("couponId");
        if (getIntent().hasExtra("selectedCoupon")) {
            Gson gson = AppConfig.gson;
            selectedCoupon = gson.fromJson(getIntent().getStringExtra("selectedCoupon"), Coupon.class);
        }

        bindViews();
        AppSession.init();

        initResponseHandler();

        // The loader stays up through both requests until the 2757 branch hides it.
        showLoaderWithMessage(this.getString(R.string.text_getting_payment_instruments));

        // Both the cached instruments and the webhook auth must be present to skip the fetch. An
        // earlier 2758 reply fills them, so later visits reuse them.
        if (AppConfig.paymentInstruments != null && !TextUtils.isEmpty(AppConfig.juspayWebhookAuth)) {
            setupPaymentInstruments(AppConfig.paymentInstruments);
        } else {
            // We are calling api to get supported payment instruments
            JSONObject payload = new JSONObject();
            EmitManager.emit(payload, "FetchPaymentInstruments");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // We are configuring response handler again for this activity to receive callbacks
        SocketConnectionManager.setHandler(responseHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving quick checkout options for later use
        if (!quickOptions.isEmpty()) {
            Gson gson = AppConfig.gson;
            PreferenceManagerApp.setQuickCheckoutOptions(gson.toJson(quickOptions));
        }
    }

    public final void bindViews() {
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_text);
        backButton = findViewById(R.id.iv_back_arrow);
        optionsList = findViewById(R.id.expandable_recyclerview);

        coordinatorLayout = findViewById(in.ludo.supreme.R.id.coordinator_layout);
    }

    /**
     * Runs once instruments are known, from either the cache or the fetch reply. The order request
     * is sent even if building the payload fails, carrying whatever fields were added before the
     * error.
     */
    public final void setupPaymentInstruments(PaymentOptions instruments) {

        // Retrieving saved quick checkout options
        String jsonString = PreferenceManagerApp.getQuickCheckoutOptions();

        // Check if we have some quick checkout options with us
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = AppConfig.gson;

            // Reading quick options from saved list
            Type listType = new TypeToken<ArrayList<PaymentOptions.Instrument.Option>>() {
            }.getType();
            quickOptions = gson.fromJson(jsonString, listType);
        }

        paymentOptions = new PaymentOptions();

        // When saved options exist, the list is replaced by one holding the quick pay instrument,
        // so it comes first and the server instruments are appended after it. Otherwise the new
        // PaymentOptions' own list receives them.
        if (!quickOptions.isEmpty()) {

            // We have some quick options
            // Adding quick pay option
            ArrayList<PaymentOptions.Instrument> paymentInstruments = new ArrayList<>();
            PaymentOptions.Instrument quickOption = buildQuickPayOption();
            paymentInstruments.add(quickOption);

            // Adding payment methods
            paymentOptions.setPaymentInstruments(paymentInstruments);
        }

        // Creating payment options from API response
        paymentOptions.getPaymentInstruments().addAll(instruments.getPaymentInstruments());

        JSONObject payload = new JSONObject();

        try {
            payload.put("amount", amount);
            payload.put("order_id", orderId);
            payload.put("coupon_id", couponId);

            NudgeTracker.attachNudgeInfo(NudgePlace.JUSPAY_DEPOSIT, payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EmitManager.emit(payload, "CreateJuspayOrder");
    }

    /**
     * Returns null when there are no quick options; setupPaymentInstruments calls it only after
     * checking that the list is non-empty.
     */
    public PaymentOptions.Instrument buildQuickPayOption() {

        PaymentOptions.Instrument quickOption = null;

        // Creating a new quick payment instrument
        if(!quickOptions.isEmpty()) {
            // Instrument is an inner class, so a throwaway PaymentOptions is created only to own
            // it.
            quickOption = new PaymentOptions().new Instrument();
            quickOption.setType("quick");
            quickOption.setTitle("QUICK PAY");
            quickOption.setOptions(quickOptions);
        }

        return quickOption;
    }

    /**
     * Reached only after a successful order reply. The adapter, and with it any option selection,
     * therefore exists only once response holds a usable order.
     */
    public final void populateViews() {

        titleText.setText(String.format(this.getString(R.string.you_are_going_to_deposit_rs), amount));
        subtitleText.setText(this.getString(R.string.select_a_payment_method_to_continue_further));

        // Handlers
        backButton.setOnClickListener(this);

       // Setup recycler view
        layoutManager = new LinearLayoutManager(this);
        optionsList.setLayoutManager(layoutManager);
        // A reply without a data object throws here; the 2757 branch catches it, shows a generic
        // error and closes the screen.
        if(response!=null && response.get("data").getAsJsonObject().has("cards")){
            Type type = new TypeToken<ArrayList<SavedCard>>() {
            }.getType();

            // Reading saved cards from response
            String jsonString = response.get("data").getAsJsonObject().get("cards").getAsJsonArray().toString();
            Gson gson = AppConfig.gson;
            cards = gson.fromJson(jsonString, type);
        }

        PaymentInstrumentAdapter adapter = new PaymentInstrumentAdapter(this, paymentOptions, this, cards);
        optionsList.setAdapter(adapter);
    }

    /**
     * Closes through onBackPressed, so while the SDK is initialised the back press goes to the SDK
     * instead of closing the screen here, with the result already set.
     */
    public void finishWithResult(int result, boolean isSuccessful) {
        Intent data = new Intent();
        data.putExtra("isTransactionSuccessful", isSuccessful);
        setResult(result, data);
        onBackPressed();
    }

    /**
     * Both loader helpers create the dialog on first use, so either can be called before the
     * other.
     */
    public void hideLoader() {
        try {
            if (loader == null) {
                loader = new LoaderDialog(this);
            }
            loader.hide(0);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public void showLoaderWithMessage(String message) {
        try {
            if (loader == null) {
                loader = new LoaderDialog(this);
            }
            loader.showMessage(String.format(("%s"), message));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * The request is emitted even if the JSON fields could not be set; the loader message is shown
     * only when they were.
     */
    public final void confirmPayment(String endPointAndParams, String payload) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("endPoint", endPointAndParams);
            jsonObject.put("data", payload);
            showLoaderWithMessage(this.getString(R.string.looking_for_payment_result));
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        EmitManager.emit(jsonObject, "CONFIRM_PAYMENT");
    }

    /**
     * Records the option just paid with as the first quick option, comparing names without regard
     * to case. For example, with [A, B], choosing C gives [C, A], while choosing A again leaves
     * [A, B] as it is. Failures are only logged and may leave the list partly updated.
     */
    public void saveQuickOption(PaymentOptions.Instrument.Option selectedOption, String paymentType) {
        try {
            // Keep the given payment type, if any
            if (!TextUtils.isEmpty(paymentType)) {
                // The type given by the caller replaces the option's own, so the stored option
                // carries the type it was paid with.
                selectedOption.setType(paymentType);
            }

            // Card security code is never saved
            if(selectedOption.getType().equalsIgnoreCase("cards")){
                // Only an option whose params already hold cardSecurityCode is changed: the code
                // is blanked and saveToLocker turned off before the option is kept.
                if(selectedOption.getParams()!=null && selectedOption.getParams().has("cardSecurityCode")){
                    selectedOption.getParams().put("cardSecurityCode", "");
                    selectedOption.getParams().put("saveToLocker", false);
                }
            }

            PaymentOptions.Instrument.Option currentOption = null;
            if (quickOptions.size() > 0) {
                currentOption = quickOptions.get(0);
            }

            // Adding selected option to quick options
            if (currentOption == null || (! currentOption.getName().equalsIgnoreCase(selectedOption.getName()))) {
                quickOptions.clear();
                quickOptions.add(selectedOption);
            }

            // The previous first entry is appended only when its name differs, so this step does
            // not place the same name twice.
            if (currentOption != null && currentOption.getName() != null) {
                if (! currentOption.getName().equalsIgnoreCase(selectedOption.getName())) {
                    quickOptions.add(currentOption);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Each branch catches its own failures. In 2758 and 2757, any parse error or missing field
     * shows a generic toast and closes the screen; in 2791 it is only logged.
     */
    public void initResponseHandler() {

        responseHandler = new Handler(message -> {

            if (message.what == 2758) {
                // Getting success response with payment instruments
                try {
                    JsonObject apiResponse = JsonParser.parseString(message.obj.toString()).getAsJsonObject();

                    if(apiResponse.get("success").getAsBoolean()){
                        if (apiResponse.has("data")) {
                            // The webhook auth is stored globally before the instruments are
                            // checked, so it is kept even if the reply then has no instruments.
                            if (apiResponse.get("data").getAsJsonObject().has("juspayWebhookAuth"))
                                AppConfig.juspayWebhookAuth = apiResponse.get("data").getAsJsonObject().get("juspayWebhookAuth").getAsString();
                        }

                        // A missing data or juspay object throws into the catch below instead of
                        // reaching the else.
                        if (apiResponse.get("success").getAsBoolean() && apiResponse.get("data").getAsJsonObject().get("juspay").getAsJsonObject() != null) {

                            // We have payment instruments
                            String jsonString = apiResponse.get("data").getAsJsonObject().get("juspay").toString();
                            Gson gson = AppConfig.gson;

                            PaymentOptions instruments = gson.fromJson(jsonString, PaymentOptions.class);

                            if (!instruments.getPaymentInstruments().isEmpty()) {
                                // We have payment instruments, call further functions
                                AppConfig.paymentInstruments = instruments;
                                setupPaymentInstruments(instruments);
                            } else {
                                // We do not have payment instruments for this order
                                Toast.makeText(this, this.getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                                DepositOptionsActivity.this.finish();
                            }

                        } else {
                            // We got an error
                            Toast.makeText(this, this.getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                            DepositOptionsActivity.this.finish();
                        }
                    }else{// We got an error
                        Toast.makeText(this, this.getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                        DepositOptionsActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Got some internal exception while parsing response
                    Toast.makeText(this, this.getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                    DepositOptionsActivity.this.finish();
                }

            }else if(message.what == 2757){
                // Getting success response with order creation
                try {
                    // Hidden before parsing so the loader goes away on every outcome of this
                    // reply.
                    hideLoader();
                    response = JsonParser.parseString(message.obj.toString()).getAsJsonObject();

                    if(response.get("success").getAsBoolean()){
                        populateViews();
                    }else if(response.getAsJsonObject("nudge")!=null){
                        Gson gson = AppConfig.gson;
                        Nudge nudge = gson.fromJson(response.getAsJsonObject("nudge").toString(), Nudge.class);

                        NudgeTracker.trackNudge(NudgePlace.JUSPAY_DEPOSIT, nudge);

                        // The dialog's callback finishes this screen.
                        NudgeDialog dialog = new NudgeDialog(this, nudge, () -> in.ludo.supreme.DepositOptionsActivity.this.finish());

                        dialog.display();
                    }else{
                        // We got an error
                        String error = response.get("error").getAsString();
                        // An empty error string falls back to the generic message; a missing error
                        // field throws, and the catch shows the generic message as well.
                        Toast.makeText(this, TextUtils.isEmpty(error)? this.getResources().getString(R.string.error_something_went_wrong): error, Toast.LENGTH_LONG).show();

                        DepositOptionsActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Got some internal exception while parsing response, we can show some error messages also
                    Toast.makeText(this, R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
                    DepositOptionsActivity.this.finish();
                }

            }else if (message.what == 2791) {
                // Hidden first so the loader is gone even if the reply cannot be parsed; a parse
                // failure is only logged and no dialog appears.
                hideLoader();
                // Order confirmation case
                boolean success = false;
                boolean isTransactionSuccessful = false;

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(message.obj.toString());

                    Map<String, Object> analyticsMap = new HashMap<>();
                    analyticsMap.put("uid", PreferenceManagerApp.getUid());
                    analyticsMap.put("date", new Date(Clock.now()));
                    analyticsMap.put("packageName", "com.example.app");
                    analyticsMap.put("t", lastSelection); // payment type
                    success = jsonObject.optBoolean("success", false);
                    // Counted as not a first deposit when the user data or its detail is missing.
                    boolean isFtd = preferences.userData != null && preferences.userData.getUserDetail() != null ? preferences.userData.getUserDetail().isFirstDeposit() : false;
                    boolean hasUserShownReferralupdate = PreferenceManagerApp.isReferralHiddenForSession();
                    isTransactionSuccessful = jsonObject.optBoolean("isTransactionSuccessful", false);

                    // A successful first deposit, with the referral not yet hidden this session
                    // and a completed transaction, closes the screen with RESULT_OK and sends no
                    // dialog or analytics event. Every other reply shows the result dialog.
                    if (success && isFtd && !hasUserShownReferralupdate && isTransactionSuccessful) {
                        finishWithResult(RESULT_OK, true);
                    } else if (success) {

                        // The success dialog gets the reply's message and heading; optString gives
                        // empty strings when they are missing.
                        resultDialog = new PaymentResultDialog(this, true, amount, jsonObject.optString("message"), jsonObject.optString("heading"), isTransactionSuccessful);
                        AnalyticsManager.getInstance().with(this).pushEvent("EVENT_ADD_MONEY_SUCCESS", analyticsMap);

                        resultDialog.display();
                    } else {
                        resultDialog = new PaymentResultDialog(this, false, amount, jsonObject.optString("error"), jsonObject.optString("heading"), isTransactionSuccessful);
                        AnalyticsManager.getInstance().with(this).pushEvent("EVENT_ADD_MONEY_FAILURE", analyticsMap);

                        resultDialog.display();
                    }
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            }
            return false;
        });
    }
    @Override
    public void onPaymentOptionSelected(PaymentOptions.Instrument.Option selectedOption, String p) {
        ClickTracker.track();
        // We received a click on a payment option, first perform some validations
        if (!PaymentValidator.isValid(selectedOption, p, selectedCoupon)) {
            // We have got some errors, showing error messages
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.text_sorry_something_came_up), Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            // The only action ends the screen with RESULT_CANCELED, so an invalid choice cannot be
            // retried from here.
            snackbar.setAction(R.string.text_ok, view -> finishWithResult(RESULT_CANCELED, false));
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, in.ludo.supreme.R.color.white));
            snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.colorAccent));

            View snackbarView1 = snackbar.getView();
            // The cast holds because the snackbar is made on a CoordinatorLayout; TOP gravity
            // moves it from the bottom to the top of the screen.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView1.getLayoutParams();
            params.gravity = Gravity.TOP;
            snackbarView1.setLayoutParams(params);

            snackbar.show();
            return;
        }

        lastSelection = p;

        initiatePayment(p, selectedOption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is handled, and only by logging its payload extra.
        if (requestCode == 10001) {
            String payload = data.getStringExtra("payload");
            ErrorReporter.log(payload);
        }
    }

    @Override
    public void onBackPressed() {
        // While a payment session is open, back navigation is handed to the SDK instead of leaving
        // the screen.
        if (hyperServices != null && hyperServices.isInitialised()) {
            hyperServices.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

 
    @Override
    public void onClick(View view) {

        ClickTracker.track();
        int id = view.getId();

        if (id == R.id.iv_back_arrow) {
            // Finishes directly instead of going through onBackPressed, so the back arrow closes
            // the screen even during an SDK session.
            DepositOptionsActivity.this.finish();
        }
    }



    /**
     * synchronized together with the initialised check keeps a second session from starting while
     * one is open; otherwise a new HyperServices replaces the old one. The same payload object is
     * first the initiate request and later, with its payload field replaced, the process request,
     * so both share requestId and service.
     */
    public synchronized void initiatePayment(final String type, PaymentOptions.Instrument.Option opt ) {

        if (hyperServices != null && hyperServices.isInitialised()) {
            return;
        }

        showLoaderWithMessage(this.getString(R.string.starting_payment));

        JSONObject payload = new JSONObject();
        try {
            payload.put("requestId", UUID.randomUUID().toString());
            payload.put("service", "in.juspay.hyperapi");

            JSONObject innerPayload = new JSONObject();
            innerPayload.put("merchantId", PaymentGatewayConfig.getMerchantId());
            innerPayload.put("action", "initiate");
            innerPayload.put("clientId", PaymentGatewayConfig.getClientId());
            innerPayload.put("customerId", PreferenceManagerApp.getUid());
            // Reads the order reply; options can be chosen only after a successful one, because
            // the adapter is created in populateViews.
            innerPayload.put("customerEmail", response.get("data").getAsJsonObject().get("customer_email").getAsString());
            innerPayload.put("environment", "prod");

            payload.put("payload", innerPayload);

            hyperServices = new HyperServices(this);

            hyperServices.initiate(payload, new HyperPaymentsCallbackAdapter() {
                @Override
                public void onEvent(JSONObject data, JuspayResponseHandler handler) {
                    try {
                        // Every event, show_loader included, hides the loader.
                        hideLoader();
                        // An event without an event key throws here; the outer catch only logs it.
                        String event = data.getString("event");

                        if (event.equals("show_loader")) {
                            hideLoader();
                        } else if (event.equals("hide_loader")) {

                        } else if (event.equals("initiate_result")) {
                            JSONObject innerPayload = data.optJSONObject("payload");

                            JSONObject processPayload = new JSONObject();

                            try {
                                // A type outside these four leaves processPayload empty, so the
                                // process request carries only the fields added below.
                                switch (type) {
                                    case "cards":
                                        try {
                                            // For cards, a copy of the option's params is sent as
                                            // the request, with action added.
                                            processPayload = new JSONObject(opt.getParams().toString());
                                            processPayload.put("action", "cardTxn");
                                        } catch (Exception e) {
                                            ErrorReporter.logException(e);
                                        }
                                        break;

                                    case "netbanking":
                                        try {
                                            processPayload.put("action", "nbTxn");
                                            processPayload.put("paymentMethod", opt.getPaymentMethod());
                                        } catch (Exception e) {
                                            ErrorReporter.logException(e);
                                        }
                                        break;

                                    case "wallet":
                                        try {
                                            processPayload.put("action", "walletTxn");
                                            processPayload.put("paymentMethod", opt.getPaymentMethod());
                                        } catch (Exception e) {
                                            ErrorReporter.logException(e);
                                        }
                                        break;

                                    case "upi":
                                        try {
                                            processPayload.put("action", "upiTxn");
                                            processPayload.put("upiSdkPresent", true);
                                            processPayload.put("showLoader", false);
                                            processPayload.put("displayNote", "UPI Intent");
                                            processPayload.put("payWithApp", opt.getPaymentMethod());
                                        } catch (Exception e) {
                                            ErrorReporter.logException(e);
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                            // Open payment page, reusing the initiate request
                            try {
                                // Replaces the initiate inner payload. org.json keeps the
                                // reference, so the fields put into processPayload afterwards
                                // still reach the request.
                                payload.put("payload", processPayload);

                                JSONArray endUrls = new JSONArray();
                                endUrls.put("https://api.company.example/v1.0/payment/juspayWebhook");

                                processPayload.put("orderId", in.ludo.supreme.DepositOptionsActivity.this.response.get("data").getAsJsonObject().get("order_id").getAsString());
                                processPayload.put("endUrls", endUrls);
                                processPayload.put("clientAuthToken", in.ludo.supreme.DepositOptionsActivity.this.response.get("data").getAsJsonObject().get("juspay").getAsJsonObject().get("client_auth_token").getAsString());

                                // process is called only if the SDK is still initialised;
                                // otherwise the request is built and dropped without an error.
                                if (hyperServices.isInitialised()) {
                                    PaymentFlowTracker.markStarted();
                                    hyperServices.process(payload);
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        } else if (event.equals("process_result")) {
                            JSONObject innerPayload = data.optJSONObject("payload");
                            // This local payload hides the outer initiate and process payload
                            // inside this branch.
                            JSONObject payload = new JSONObject();
                            payload.put("event_name", "ORDER_SUCCEEDED");
                            payload.put("order_id", response.get("data").getAsJsonObject().get("order_id").getAsString());

                            // We are saving this option to be shown in quick options again later
                            saveQuickOption(opt, type);

                            // Whatever the SDK payload says, ORDER_SUCCEEDED with the order id is
                            // sent for confirmation; the SDK payload itself is only logged.
                            confirmPayment(ApiEndpoints.confirmPaymentEndpoint(), payload.toString());
                            ErrorReporter.log(innerPayload.toString());
                            PaymentFlowTracker.markFinished(DepositOptionsActivity.this);
                            // Terminated last, after the tracker is told the flow has finished.
                            hyperServices.terminate();



                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

}
