package unnamed;

import android.os.Bundle;

/**
 * Stand-in for the Paytm payment SDK's transaction callback, which is not served here: how a
 * transaction started with PaytmService ended.
 */
public interface PaytmCallback {

    void onNetworkUnavailable();

    void onClientError(String inAppUrl);

    void onUiError(String error);

    void onBackCancelled();

    void onCancelled(String inErrorMessage, Bundle bundle);

    /** The transaction's result (STATUS, ORDERID, TXNAMOUNT, RESPMSG ...), to be confirmed by the server. */
    void onResponse(Bundle bundle);
}
