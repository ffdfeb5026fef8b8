package in.juspay.hypersdk.data;

/**
 * Stand-in for Juspay HyperSDK's JuspayResponseHandler (in.juspay.hypersdk.data), which is not
 * served here: the handle an event comes with, through which a merchant could answer the SDK. The
 * app answers nothing, so it has no members.
 */
public interface JuspayResponseHandler {
}
