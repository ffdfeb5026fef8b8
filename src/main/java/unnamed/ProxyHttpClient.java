package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The Apache HTTP client of the config fetch. It goes through the HTTP proxy of the device's
 * network when that network has one, and connects directly otherwise.
 */
@SuppressWarnings("deprecation")
public class ProxyHttpClient extends DefaultHttpClient {

    public ProxyHttpClient(HttpParams params, Context context) {
        super(params);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = connectivityManager != null ? connectivityManager.getDefaultProxy() : null;
        if (proxy != null && proxy.getHost() != null && !proxy.getHost().isEmpty()) {
            getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy.getHost(), proxy.getPort()));
        }
    }
}
