/*
 * Adds common headers to every request and keeps the access token current. intercept handles one
 * request at a time under the instance lock. When the session's token has expired, or a reply
 * comes back 401, it calls refreshTokenBlocking, which starts a refresh and waits on
 * ServiceGenerator's refreshing flag. refreshToken picks a path by the stored login type: phone
 * posts the stored refresh token directly, while google first signs in silently and then posts the
 * new ID token. Both posts use the client-less Retrofit builder; their callbacks write the new
 * token into AppSession and clear the flag.
 */
package unnamed;

import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class TokenRefreshInterceptor implements Interceptor {
    /**
     * Requests a silent sign-in that asks for an ID token for the server client id and for the
     * email; the result arrives later on the completion listener.
     */
    public final void signInSilentlyWithGoogle() {
        ErrorReporter.log("Silent Signin running for Google from Service Generator");
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken(PreferenceManagerApp.getAppContext().getResources().getString(R.string.server_client_id));
        builder.requestEmail();
        GoogleSignInOptions options = builder.build();
        GoogleSignIn.getClient(PreferenceManagerApp.getAppContext(), options).silentSignIn().addOnCompleteListener(task -> {
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                JSONObject jSONObject = new JSONObject();
                try {
                    if (PreferenceManagerApp.getUid().length() > 0) {
                        jSONObject.put("uid", PreferenceManagerApp.getUid());
                    }
                    jSONObject.put("pp", PreferenceManagerApp.getProfilePicture());
                    jSONObject.put("un", PreferenceManagerApp.getUserName());
                    jSONObject.put("ult", "google");
                    jSONObject.put("rfc", AppSession.getInstance().referralCode);
                    jSONObject.put("ue", PreferenceManagerApp.getUserEmail());
                    jSONObject.put("googleToken", account.getIdToken());
                    jSONObject.put("reauth", true);
                    jSONObject.put("connectionInfo", PreferenceManagerApp.getNetworkInfoJson());
                    EmitManager.addDeviceInfo(jSONObject);
                    // The refresh request goes out only once the earlier puts complete without a
                    // JSONException.
                    requestGoogleRefreshToken(account.getIdToken());
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            } catch (ApiException e2) {
                ErrorReporter.log("Silent Signin Exception in google so retrying from Service Generator");
                // The sign-in status code decides between logging out and retrying; see
                // handleSignInError.
                handleSignInError(e2.getStatusCode());
                ErrorReporter.report(e2);
            }
        });
    }

    public final void logout() {
        ErrorReporter.log("logout: Trying logging out from service generator");
        AppSession.getInstance().mainClient.forceLogout();
    }

    public final void handleSignInError(int i) {
        // Status codes 4, 7 and 8 end the refresh and log out. Every other code shows a
        // connectivity toast and starts another silent sign-in, so this repeats until the sign-in
        // succeeds or returns one of these codes.
        if (i == 4 || i == 7 || i == 8) {
            // Cleared before logout so the waiting interceptor is released.
            ServiceGenerator.setRefreshing(false);
            logout();
            return;
        }
        Toast.makeText(PreferenceManagerApp.getAppContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        signInSilentlyWithGoogle();
    }

    public final void refreshToken() {
        // Set before dispatching so the waiter cannot see a clear that comes before the request
        // starts; an unknown login type clears it at once, and the wait then ends with no new
        // token.
        ServiceGenerator.setRefreshing(true);
        // Login types are compared exactly, so "Phone" would fall through to the else branch.
        if (PreferenceManagerApp.getLoginType().equals("phone")) {
            requestPhoneRefreshToken();
        } else if (PreferenceManagerApp.getLoginType().equals("google")) {
            signInSilentlyWithGoogle();
        } else {
            ServiceGenerator.setRefreshing(false);
        }
        AppLogger.log("ServiceGenerator", "refreshToken: refreshing token");
    }

    public final void requestPhoneRefreshToken() {
        // The body carries the stored refresh token, the last access token and the device id.
        JsonObject jsonMap = new JsonObject();
        try {
            jsonMap.addProperty("deviceType", "android");
            jsonMap.addProperty("deviceId", PreferenceManagerApp.getMacId());
            jsonMap.addProperty("loginType", "phone");
            jsonMap.addProperty("refreshToken", PreferenceManagerApp.getRefreshToken());
            jsonMap.addProperty("accessToken", PreferenceManagerApp.getLastAccessToken());
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        // A new Retrofit is built from the client-less builder on each call. This request
        // therefore skips this interceptor and its lock, which the waiting caller holds.
        AuthApi authApi = ServiceGenerator.getRetrofitBuilderNoClient().build().create(AuthApi.class);
        AppLogger.log("ServiceGenerator", "requestPhoneRefreshToken: requesting");
        authApi.refresh(jsonMap).enqueue(new PhoneRefreshCallback(this));
    }

    public final void requestGoogleRefreshToken(String idToken) {
        JsonObject jsonMap = new JsonObject();
        try {
            jsonMap.addProperty("authProvider", "google");
            jsonMap.addProperty("deviceType", "android");
            jsonMap.addProperty("idToken", idToken);
            jsonMap.addProperty("deviceId", PreferenceManagerApp.getMacId());
            // loginType is read from preferences here, while the phone body fixes it to "phone".
            jsonMap.addProperty("loginType", PreferenceManagerApp.getLoginType());
            jsonMap.addProperty("accessToken", PreferenceManagerApp.getLastAccessToken());
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        Retrofit build = ServiceGenerator.getRetrofitBuilderNoClient().build();
        AppLogger.log("ServiceGenerator", "requestRefreshToken: requesting");
        build.create(AuthApi.class).refresh(jsonMap).enqueue(new GoogleRefreshCallback(this));
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;
        synchronized (this) {
            Request request = chain.request();
            Request.Builder newBuilder = request.newBuilder();
            // These headers go on every request, including the refresh and signup-OTP calls.
            newBuilder.header("Accept", "*/*");
            newBuilder.header("Platform", "android");
            newBuilder.header("Version", String.valueOf(10092));
            newBuilder.header("Package-Name", "in.crush.chocogold");
            newBuilder.header("Content-Type", "application/json");
            newBuilder.header("language", LanguageHelper.getLanguage(PreferenceManagerApp.getAppContext(), "en"));
            // Refresh and signup-OTP calls skip the expiry check and carry no Authorization
            // header.
            if (request.url().toString().contains("/v1.0/refreshToken") || request.url().toString().contains("/v1.0/user/requestSignupOtp")) {
                response = chain.proceed(newBuilder.build());
            } else {
                // An expiry of 0 never triggers a refresh; any other past value refreshes before
                // sending, for example an expiry of 1000 with a clock of 2000.
                if (AppSession.getInstance().tokenExpiry != 0L && AppSession.getInstance().tokenExpiry < System.currentTimeMillis()) {
                    AppLogger.log("ServiceGenerator", "intercept: token expired " + AppSession.getInstance().tokenExpiry + " : " + System.currentTimeMillis());
                    refreshTokenBlocking();
                }
                if (AppSession.getInstance().accessToken != null) {
                    String oldToken = AppSession.getInstance().accessToken;
                    AppLogger.log("ServiceGenerator", "intercept: access token present");
                    // Requests to the payment webhook path are sent without an Authorization
                    // header.
                    if (!request.url().toString().contains("/v1.0/payment/juspayWebhook")) {
                        addAuthorizationHeader(newBuilder, oldToken);
                    }
                    Response firstResponse = chain.proceed(newBuilder.build());
                    // Any status other than 401 is returned as it is; a 401 leads to one refresh
                    // and at most one retry.
                    if (firstResponse.code() != 401) {
                        return firstResponse;
                    }
                    refreshTokenBlocking();
                    String newToken = AppSession.getInstance().accessToken;
                    // No retry when the refresh left no token or the same token, as after a
                    // network failure; the original 401 response is returned.
                    if (newToken == null || oldToken.equals(newToken)) {
                        return firstResponse;
                    }
                    // The unused 401 response is closed before the retry so its connection can be
                    // released.
                    firstResponse.close();
                    // The retry reuses the builder with common headers and replaces the token.
                    if (!request.url().toString().contains("/v1.0/payment/juspayWebhook")) {
                        addAuthorizationHeader(newBuilder, newToken);
                    }
                    return chain.proceed(newBuilder.build());
                }
                // With no access token at all, the app is logged out, but the request still
                // proceeds without Authorization.
                ErrorReporter.log("logging out because token is null in service generator");
                logout();
                response = chain.proceed(newBuilder.build());
            }
        }
        return response;
    }

    // Starts a refresh and spins until a callback clears the refreshing flag.
    public final boolean refreshTokenBlocking() {
        refreshToken();
        // The callbacks that clear the flag are delivered through the main-thread executor, so
        // this wait ends only when it runs off the main thread, as OkHttp interceptors do.
        while (ServiceGenerator.isRefreshing()) {
        }
        // The loop exits only once the flag is false, so the value returned is false.
        return ServiceGenerator.isRefreshing();
    }

    public final void addAuthorizationHeader(Request.Builder builder, String token) {
        // A null token leaves any Authorization header already on the builder in place.
        if (token != null) {
            builder.header("Authorization", token);
        }
    }

    public final void showToast(String message) {
        Toast.makeText(PreferenceManagerApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
