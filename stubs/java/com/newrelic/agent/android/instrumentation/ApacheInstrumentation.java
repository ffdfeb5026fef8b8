package com.newrelic.agent.android.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * Stand-in for the New Relic Android agent's ApacheInstrumentation (not served here): the wrapped
 * HttpClient call.
 */
public final class ApacheInstrumentation {
    private ApacheInstrumentation() {
    }

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request) throws IOException, ClientProtocolException {
        return httpClient.execute(request);
    }
}
