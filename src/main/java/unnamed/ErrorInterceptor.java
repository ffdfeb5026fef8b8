package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Last interceptor of the REST client: logs every reply that is not a 2xx with its status and URL,
 * and passes the reply on unchanged so the caller's callback still sees it.
 */
public class ErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            ErrorReporter.log("HTTP " + response.code() + " " + response.message() + " for " + request.method() + " " + request.url());
        }
        return response;
    }
}
