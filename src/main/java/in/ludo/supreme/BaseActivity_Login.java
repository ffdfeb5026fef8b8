package in.ludo.supreme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.ludo.supreme.model.OnboardingSteps;
import in.ludo.supreme.utils.PreferenceManagerApp;

import io.branch.referral.Branch;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.AppSession;
import unnamed.CleverTapTracker;
import unnamed.EmitManager;
import unnamed.ErrorReporter;
import unnamed.IntentExtras;
import unnamed.LanguageHelper;
import unnamed.LoaderDialog;
import unnamed.OtpListener;
import unnamed.OtpLoginController;
import unnamed.SocketConnectionManager;

/**
 * Base of the login screen. It fetches the app config; with a stored login the connection manager
 * then signs the user in again by itself, else (what 3511) the login choices show: Google,
 * Facebook, the phone number with an OTP on WhatsApp (OtpLoginController) and guest. A choice
 * sends its login JSON as the main socket's connect query (EmitManager "SP"). The server's SP
 * reply (what 1003) keeps the user and tokens and leads, on the first run on this device, to the
 * language choice and the onboarding the server configures, else to the dashboard, passing on the
 * deep-link and notification extras of the splash. 3511 also comes when the user is logged out by
 * force; 2779 is the server's word that the app is locked for this user.
 */
public abstract class BaseActivity_Login extends BaseActivityCompat implements OtpListener {
    /** The login screen's handler while it is shown: the connection manager sends SP (1003) and logout (3511) to it. */
    public static Handler mainHandler;

    private static final int GOOGLE_SIGN_IN_REQUEST = 101;

    public ImageView backImage;
    public ImageView bannerImage;
    public ImageView loaderImage;
    public ImageView closeImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView privacyText;
    public TextView termsText;
    /** The Google, Facebook and guest buttons. */
    public View loginOptions;
    /** The phone login, the login choices and the legal texts; hidden until the choices are needed. */
    public View loginLayout;
    /** Shown while the config is fetched and a stored login is tried. */
    public View loadingLayout;

    public Handler handler;
    public LoaderDialog loader;
    public OtpLoginController otpController;
    public CallbackManager callbackManager;
    public final AppSession session = AppSession.getInstance();
    /** The number an OTP was last asked for. */
    public String otpPhoneNumber = "";
    /** The server's accepted SP reply, passed on to the dashboard as "data". */
    public String loginReply;

    /** Opens the locked-app screen with the server's data (what 2779). */
    public abstract void handleNinjaEligibility(JSONObject data);

    /** Shows or hides the screen's texts and images for this build. */
    public abstract void refreshLayout();

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppInitializer(this);
        bindViews();
        refreshLayout();
        createHandler();
        mainHandler = handler;
        SocketConnectionManager.setHandler(handler);
        otpController = new OtpLoginController(this, this);
        // A stored Facebook login is signed in again from the Facebook token, which needs the SDK.
        if (PreferenceManagerApp.getLoginType().equals("FB")) {
            initFacebook();
        }
        // A session left open by an earlier screen is closed, so that its SP reply comes here again.
        if (session.mainClient.isConnected()) {
            session.mainClient.disconnectManually();
        }
        // The config's reply opens the socket: a stored login signs in again, else 3511 comes.
        session.mainClient.fetchConfig(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainHandler = handler;
        SocketConnectionManager.setHandler(handler);
        session.mainClient.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler == handler) {
            mainHandler = null;
        }
        if (session.mainClient.currentActivity == this) {
            session.mainClient.currentActivity = null;
        }
        otpController.cancelTimer();
        if (loader != null) {
            loader.dismiss();
        }
    }

    public final void bindViews() {
        backImage = findViewById(R.id.backImage);
        bannerImage = findViewById(R.id.bannerImage);
        loaderImage = findViewById(R.id.loaderImage);
        closeImage = findViewById(R.id.closeImage);
        titleText = findViewById(R.id.titleText);
        subtitleText = findViewById(R.id.subtitleText);
        privacyText = findViewById(R.id.privacyText);
        termsText = findViewById(R.id.termsText);
        loginOptions = findViewById(R.id.loginOptions);
        loginLayout = findViewById(R.id.login_using_otp_layout);
        loadingLayout = findViewById(R.id.loading_conslayout);

        findViewById(R.id.googleLogin).setOnClickListener(v -> {
            AppInitializer.onButtonClick();
            signInWithGoogle();
        });
        findViewById(R.id.facebookLogin).setOnClickListener(v -> {
            AppInitializer.onButtonClick();
            signInWithFacebook();
        });
        findViewById(R.id.guestLogin).setOnClickListener(v -> {
            AppInitializer.onButtonClick();
            signIn(newLogin("guest"));
        });
    }

    public final void createHandler() {
        handler = new Handler(Looper.getMainLooper(), msg -> {
            try {
                if (msg.what == 70) {
                    showLoader(new JSONObject(msg.obj.toString()).optString("message"));
                    // The connection manager has no silent sign-in for guests: a stored guest
                    // login is sent again from here once the config is in.
                    if (PreferenceManagerApp.isLoggedIn() && PreferenceManagerApp.getLoginType().equals("guest")
                            && !session.mainClient.isConnected()) {
                        JSONObject login = newLogin("guest");
                        login.put("uid", PreferenceManagerApp.getUid());
                        login.put("reauth", true);
                        EmitManager.emit(login, "SP");
                    }
                } else if (msg.what == 71) {
                    hideLoader();
                } else if (msg.what == 3511) {
                    hideLoader();
                    showLoginChoices();
                } else if (msg.what == 1003) {
                    onLoginReply(msg.obj.toString());
                } else if (msg.what == 2761) {
                    onOtpRequested(JsonParser.parseString(msg.obj.toString()).getAsJsonObject());
                } else if (msg.what == 1070) {
                    onOnboardingConfig(new JSONObject(msg.obj.toString()));
                } else if (msg.what == 2779) {
                    handleNinjaEligibility(new JSONObject(msg.obj.toString()));
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            return false;
        });
    }

    public void showLoader(String message) {
        if (loader == null) {
            loader = new LoaderDialog(this);
        }
        if (!isFinishing()) {
            loader.show(TextUtils.isEmpty(message) ? getString(R.string.please_wait) : message);
        }
    }

    public void hideLoader() {
        if (loader != null) {
            loader.hide(0);
        }
    }

    /** Replaces the loading view with the login choices. */
    public void showLoginChoices() {
        loadingLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    // ---------------------- signing in ----------------------

    /** The login JSON of a new sign-in of the type (google, FB, phone, guest). */
    public JSONObject newLogin(String loginType) {
        JSONObject login = new JSONObject();
        try {
            login.put("ult", loginType);
            login.put("rfc", session.referralCode);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        return login;
    }

    /** Opens the main socket with the login as its connect query; the server answers with SP. */
    public void signIn(JSONObject login) {
        session.mainClient.signupTriggered = true;
        showLoader(getString(R.string.login_signing_in));
        EmitManager.emit(login, "SP");
    }

    public void signInWithGoogle() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        try {
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), GOOGLE_SIGN_IN_REQUEST);
        } catch (ActivityNotFoundException e) {
            // No Google sign-in screen on this device: the same as a sign-in that failed.
            ErrorReporter.logException(e);
            onGoogleSignInResult(null);
        }
    }

    public void onGoogleSignInResult(Intent data) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            JSONObject login = newLogin("google");
            login.put("un", account.getDisplayName());
            login.put("ue", account.getEmail());
            login.put("pp", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
            login.put("googleToken", account.getIdToken());
            signIn(login);
        } catch (ApiException e) {
            ErrorReporter.log("Google sign-in failed, status " + e.getStatusCode());
            Toast.makeText(this, getString(R.string.login_google_failed), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /** Starts the Facebook SDK (once) and takes the results of its login here. */
    public void initFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    try {
                        AccessToken token = result.getAccessToken();
                        Profile profile = Profile.getCurrentProfile();
                        JSONObject login = newLogin("FB");
                        login.put("un", profile != null ? profile.getName() : "");
                        login.put("fid", token.getUserId());
                        login.put("oft", token.getToken());
                        login.put("prms", new JSONArray(token.getPermissions()));
                        signIn(login);
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                }

                @Override
                public void onCancel() {
                    ErrorReporter.log("Facebook login cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    ErrorReporter.logException(error);
                    Toast.makeText(BaseActivity_Login.this, getString(R.string.login_facebook_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void signInWithFacebook() {
        initFacebook();
        try {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } catch (FacebookException e) {
            // Facebook's login screen could not be started: the same as a login that failed.
            ErrorReporter.logException(e);
            Toast.makeText(this, getString(R.string.login_facebook_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            onGoogleSignInResult(data);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------- phone OTP ----------------------

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber) {
        requestOtp(phoneNumber);
    }

    @Override
    public void onResendOtp(String phoneNumber) {
        requestOtp(phoneNumber);
    }

    /** Asks the server to send an OTP to the number; the reply comes as 2761. */
    public void requestOtp(String phoneNumber) {
        otpPhoneNumber = phoneNumber;
        try {
            JSONObject request = new JSONObject();
            request.put("signupPhoneNumber", phoneNumber);
            showLoader(getString(R.string.please_wait));
            EmitManager.emit(request, "REQUEST_SIGN_UP_OTP");
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    public void onOtpRequested(JsonObject reply) {
        hideLoader();
        if (reply.has("success") && reply.get("success").getAsBoolean()) {
            if (reply.has("message")) {
                Toast.makeText(this, reply.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
            otpController.cancelTimer();
            otpController.showOtpScreen(otpPhoneNumber);
        } else {
            otpController.showError(reply.has("error") ? reply.get("error").getAsString() : getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onOtpSubmitted(String phoneNumber, String otp) {
        try {
            PreferenceManagerApp.setSignupPhoneNumber(phoneNumber);
            JSONObject login = newLogin("phone");
            login.put("signupPhoneNumber", phoneNumber);
            login.put("otp", otp);
            signIn(login);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onResetToPhone() {
        otpPhoneNumber = "";
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        loginOptions.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // ---------------------- after the server's reply ----------------------

    /**
     * The server's SP reply. A refused login (the error codes the connection manager treats as a
     * failed SP) logs a stored login out, or shows the error for a new one; an accepted one keeps
     * the user and goes on.
     */
    public void onLoginReply(String reply) throws JSONException {
        hideLoader();
        session.mainClient.signupTriggered = false;
        int errorCode = session.errorCode;
        if (errorCode == 1005 || errorCode == 257 || errorCode == 2005 || errorCode == 1006) {
            String message = TextUtils.isEmpty(session.errorMessage) ? getString(R.string.login_refused) : session.errorMessage;
            if (PreferenceManagerApp.isLoggedIn()) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                // Clears the stored login and closes the socket; 3511 then shows the choices.
                session.mainClient.forceLogout();
            } else {
                session.mainClient.disconnectManually();
                if (otpController.isOtpScreenShown()) {
                    otpController.showError(message);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                showLoginChoices();
            }
            return;
        }
        saveLogin(new JSONObject(reply).getJSONObject("data"));
        loginReply = reply;

        // The first run on this device: no language has been chosen yet.
        boolean firstRun = TextUtils.isEmpty(LanguageHelper.getLanguage(this, ""));
        PreferenceManagerApp.setNewSignUp(firstRun);
        if (firstRun) {
            showLoader(getString(R.string.please_wait));
            EmitManager.emit(new JSONObject(), "GET_ONBOARDING_CONFIG");
        } else {
            openDashboard(nextScreenExtras());
        }
    }

    /** Keeps the user, the login and the REST tokens of the SP reply's data. */
    public void saveLogin(JSONObject data) {
        PreferenceManagerApp.setUid(data.optString("uid"));
        PreferenceManagerApp.setUserName(data.optString("un"));
        PreferenceManagerApp.setUserEmail(data.optString("email"));
        PreferenceManagerApp.setProfilePicture(data.optString("pp"));
        PreferenceManagerApp.setLastAccessToken(data.optString("accessToken"));
        PreferenceManagerApp.setRefreshToken(data.optString("refreshToken"));
        PreferenceManagerApp.setLoggedIn(true);
        session.accessToken = data.optString("accessToken");
        session.authToken = session.accessToken;
        long validity = data.optLong("validity");
        session.tokenExpiry = validity > 0 ? System.currentTimeMillis() + validity : 0L;
    }

    /**
     * The onboarding config (GET_ONBOARDING_CONFIG) of a first run: the app keeps it as the
     * onboarding navigator, which opens the first step. Without a config the language choice
     * opens, followed by the free-to-gold screen.
     */
    public void onOnboardingConfig(JSONObject reply) {
        hideLoader();
        PreferenceManagerApp app = (PreferenceManagerApp) getApplication();
        app.cleverTapTracker = reply.optBoolean("success") ? AppConfig.gson.fromJson(reply.toString(), CleverTapTracker.class) : null;
        CleverTapTracker tracker = app.cleverTapTracker;

        Bundle extras = nextScreenExtras();
        if (tracker != null) {
            extras.putBoolean(IntentExtras.SIGN_UP, tracker.hasStep(OnboardingSteps.FREE_TO_GOLD));
            extras.putBoolean("showWalkThrough", tracker.hasStep(OnboardingSteps.WALKTHROUGH));
            // Nothing to show (no steps) leads straight to the dashboard.
            tracker.navigateToStep(this, tracker.getNext(null), extras, () -> openDashboard(extras));
        } else {
            extras.putBoolean(IntentExtras.SIGN_UP, true);
            extras.putBoolean("showWalkThrough", false);
            Intent intent = new Intent(this, SelectLanguageActivity.class);
            intent.putExtras(extras);
            launchActivity(intent, true);
        }
    }

    /** The extras of the screen after login: those the splash passed on, and the SP reply as "data". */
    public Bundle nextScreenExtras() {
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        extras.putString("data", loginReply);
        return extras;
    }

    public void openDashboard(Bundle extras) {
        Intent intent = new Intent(this, Dashboard.class);
        intent.putExtras(extras);
        intent.putExtra(IntentExtras.SIGN_UP, extras.getBoolean(IntentExtras.SIGN_UP, false));
        launchActivity(intent, true);
    }
}
