package in.juspay.hypersdk.ui;

import org.json.JSONObject;

import in.juspay.hypersdk.data.JuspayResponseHandler;

/**
 * Stand-in for Juspay HyperSDK's HyperPaymentsCallbackAdapter (in.juspay.hypersdk.ui), which is not
 * served here: gets the SDK's events ({"event": "initiate_result" | "process_result" | ...,
 * "payload": {...}}) on the main thread.
 */
public abstract class HyperPaymentsCallbackAdapter {

    public abstract void onEvent(JSONObject data, JuspayResponseHandler handler);
}
