/*
 * Handles the reply to a Google-login token refresh. On success it stores the new access token and
 * its expiry in the shared AppSession; on a reported error it logs out and shows the server's
 * message. Every path, including a network failure, clears ServiceGenerator's refreshing flag,
 * which ends the interceptor's waiting loop.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleRefreshCallback implements Callback<ApiResponse> {
    public final TokenRefreshInterceptor interceptor;

    public GoogleRefreshCallback(TokenRefreshInterceptor tokenRefreshInterceptor) {
        this.interceptor = tokenRefreshInterceptor;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
            if (response.body().response.get("success").getAsBoolean()) {
                // validity is added to the current time in milliseconds, so 3600000 sets the
                // expiry one hour ahead.
                AppSession.getInstance().tokenExpiry = System.currentTimeMillis() + response.body().response.get("validity").getAsLong();
                AppSession.getInstance().accessToken = response.body().response.get("accessToken").getAsString();
                ErrorReporter.log("Refresh token succeed " + response.body().toString());
            } else if (response.body().response.has("error")) {
                this.interceptor.logout();
                this.interceptor.showToast(response.body().response.get("error").getAsString());
                ErrorReporter.log("Refresh token failed " + response.body().toString());
            }
        }
        // Cleared after every reply, including non-200 replies and bodies with neither success nor
        // error, so refreshTokenBlocking stops waiting whatever came back.
        ServiceGenerator.setRefreshing(false);
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable th) {
        ServiceGenerator.setRefreshing(false);
        ErrorReporter.log("Refresh token failed " + th.toString());
    }
}
