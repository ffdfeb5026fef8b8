/*
 * Builds the shared HTTP stack once, in a static initializer. The pieces are a lenient Gson and an
 * OkHttp client with logging, token and ErrorInterceptor stages. A Retrofit instance on that
 * client creates the ApiService that getApiService hands out. A second builder without that client
 * lets the token-refresh calls skip the token interceptor. The volatile refreshing flag links the
 * interceptor, which sets it and waits, with the refresh callbacks, which clear it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /** Replies are handed to their callbacks on the main thread, as Retrofit does on a device. */
    public static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;
    public static HttpLoggingInterceptor loggingInterceptor;
    /**
     * Volatile so the waiting loop in TokenRefreshInterceptor sees a clear made on the main
     * thread, where callbacks run.
     */
    public static volatile boolean refreshing;
    public static Interceptor tokenInterceptor;
    public static Dispatcher dispatcher;
    public static Gson gson;
    public static Retrofit.Builder retrofitBuilder;
    public static Retrofit.Builder retrofitBuilderNoClient;
    public static Retrofit retrofit;
    public static ApiService apiService;

    static {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        loggingInterceptor = interceptor;
        refreshing = false;
        tokenInterceptor = new TokenRefreshInterceptor();
        dispatcher = new Dispatcher();
        // At most 5 requests run at once across clients that share this dispatcher; later ones
        // wait in its queue.
        dispatcher.setMaxRequests(5);
        GsonBuilder gsonParserBuilder = new GsonBuilder();
        // Lenient parsing accepts slightly malformed JSON replies.
        gsonParserBuilder.setLenient();
        gson = gsonParserBuilder.create();
        retrofitBuilder = new Retrofit.Builder().baseUrl(ServerConfig.getBaseUrl()).client(createHttpClientBuilder().build()).addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(MAIN_THREAD);
        // This builder has no client set, so Retrofit gives it a default OkHttpClient without
        // these interceptors.
        retrofitBuilderNoClient = new Retrofit.Builder().baseUrl(ServerConfig.getBaseUrl()).addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(MAIN_THREAD);
        retrofit = retrofitBuilder.build();
        apiService = retrofit.create(ApiService.class);
    }

    public static boolean isRefreshing() {
        return refreshing;
    }

    public static boolean setRefreshing(boolean z) {
        refreshing = z;
        return z;
    }

    public static Retrofit.Builder getRetrofitBuilderNoClient() {
        return retrofitBuilderNoClient;
    }

    public static final OkHttpClient.Builder createHttpClientBuilder() {
        // Application interceptors run in the order they are added: logging, then token, then
        // ErrorInterceptor. Each call returns a new builder, but all of them share the same
        // dispatcher and token interceptor.
        return new OkHttpClient.Builder().addInterceptor(loggingInterceptor).addInterceptor(tokenInterceptor).readTimeout(90L, TimeUnit.SECONDS).connectTimeout(30L, TimeUnit.SECONDS).dispatcher(dispatcher).addInterceptor(new ErrorInterceptor());
    }

    public static ApiService getApiService() {
        return apiService;
    }
}
