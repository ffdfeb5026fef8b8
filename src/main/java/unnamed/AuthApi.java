package unnamed;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The token refresh endpoint. TokenRefreshInterceptor builds it on a Retrofit without the token
 * interceptor, so the refresh call itself is not intercepted.
 */
public interface AuthApi {
    @POST(value="/v1.0/refreshToken")
    Call<ApiResponse> refresh(@Body JsonObject body);
}
