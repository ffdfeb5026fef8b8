/*
 * Handles the reply to a phone-login token refresh. On success it also saves the new access token
 * to preferences, so the token outlives the in-memory session. A reported error logs out and shows
 * the server's message. Every outcome clears ServiceGenerator's refreshing flag.
 */
package unnamed;

import in.ludo.supreme.utils.PreferenceManagerApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneRefreshCallback implements Callback<ApiResponse> {
    public final TokenRefreshInterceptor interceptor;

    public PhoneRefreshCallback(TokenRefreshInterceptor tokenRefreshInterceptor) {
        this.interceptor = tokenRefreshInterceptor;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
            if (response.body().response.get("success").getAsBoolean()) {
                // Expiry is now plus validity in milliseconds; for example, a clock of 1000 and
                // validity of 500 give 1500.
                AppSession.getInstance().tokenExpiry = System.currentTimeMillis() + response.body().response.get("validity").getAsLong();
                AppSession.getInstance().accessToken = response.body().response.get("accessToken").getAsString();
                ErrorReporter.log("Phone Refresh token succeed " + response.body().toString());
                // Saved from the session value just written, after both session fields are
                // updated.
                PreferenceManagerApp.setAccessToken(AppSession.getInstance().accessToken);
            } else if (response.body().response.has("error")) {
                this.interceptor.logout();
                this.interceptor.showToast(response.body().response.get("error").getAsString());
                ErrorReporter.log("Phone Refresh token failed " + response.body().toString());
            }
        }
        ServiceGenerator.setRefreshing(false);
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable th) {
        // On network failure the session token is left as it was, so the interceptor's retry check
        // sees the old token and returns the original 401 response.
        ServiceGenerator.setRefreshing(false);
        ErrorReporter.log("Phone Refresh token failed " + th.toString());
    }
}
