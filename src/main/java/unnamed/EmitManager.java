/*
 * Builds outgoing events as an envelope of the form {"en": event, "data": data} and sends them to
 * the server. emit serves the main channel. The handshake event SP gets device fields and connects
 * the main socket with the bare data. Every other event goes through routeRequest, which hands
 * known names to a RestClient call and sends the rest over the main socket. emitGameplay does the
 * same for the gameplay socket, but it drops an RJT fired within 100 ms of the previous gameplay
 * emit and sends all non-SP events straight over the gameplay socket. Both methods write the
 * shared static fields lastEvent and lastEmitTime, and both change the caller's data object in
 * place for SP.
 */
package unnamed;

import android.provider.Settings;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmitManager {

    private static JSONObject extraData = new JSONObject();
    /**
     * Wall-clock millis of the last emitGameplay call that got past the RJT check. It is set for
     * every gameplay event, not just RJT. For example, any event at t=1000 makes an RJT at t=1050
     * be dropped, since 1000+100 > 1050; an RJT at t=1100 is sent.
     */
    public static long lastEmitTime = 0;
    /**
     * Name of the most recent event handed to emit or emitGameplay, whichever socket it targets.
     * It is recorded before sending, so it is set even if the send later fails.
     */
    public static String lastEvent;

    /**
     * Sends one event on the main channel. event must be non-null because equals is called on it.
     * For SP, data is changed in place and then used as the connect payload.
     */
    public static void emit(JSONObject data, String event){
        AppSession appSession = AppSession.getInstance();

        AppLogger.log("EmitManager","@@@@@@@@EmitMAnager : " + event);
        try {
            // Device fields go into the caller's own data object. Any exception is only logged, so
            // the event still goes out with whatever fields were put before the failure.
            if (event.equals("SP")){
                addDeviceInfo(data);
                data.put("socketType","MAIN_CLIENT");
                data.put("DeviceId", PreferenceManagerApp.getDeviceId());
                data.put("det", appSession.deviceDetails);
            }
        }catch (Exception ex){
            ErrorReporter.logException(ex);
        }

        lastEvent=event;

        // Every event except NRC marks the main socket active. For a String argument,
        // contentEquals gives the same result as equals.
        if (!event.contentEquals("NRC")) {
            appSession.mainSocket.markActive();
        }

        // If a put fails, the JSONException is only logged and the partly built envelope is still
        // sent.
        JSONObject eventData = new JSONObject();
        try{
            eventData.put("en", event);

            eventData.put("data", data);

        }
        catch (JSONException ex){
            ErrorReporter.logException(ex);
        }
        AppLogger.log("EmitManager", "<<<<<<<<< Sending: "+eventData);
        String dataStr = eventData.toString();
        // SP skips the envelope: connectSocket gets only the bare data JSON, so the handshake
        // carries no en field.
        if (event.equals("SP")) {
            String textMessage = data.toString();
            appSession.mainSocket.connectSocket(textMessage);
        }
        else {
            // Both the raw data and the envelope string are passed on; the envelope is used only
            // when no REST case matches.
            routeRequest(event,appSession,data,dataStr);
        }
    }

    /**
     * Gameplay counterpart of emit. It is synchronized on the class, so the RJT time check and the
     * update of lastEmitTime cannot interleave between threads. It returns with no side effect
     * when there is no gameplay socket.
     */
    public static synchronized void emitGameplay(JSONObject data, String event){
        AppSession appSession = AppSession.getInstance();

        if(appSession.gameplaySocket==null){
            return;
        }
        AppLogger.log("EmitManager", "@@@@@@@@EmitMAnagerGameplay : "+event);
        try{
            if(event.equals("RJT")){
                // Only RJT is throttled, and the window is compared against the last gameplay emit
                // of any name, not the last RJT.
                if((lastEmitTime+100)>System.currentTimeMillis()){
                    ErrorReporter.log("Since RJT was fired just within last 100ms hence event dropped");
                    return ;
                }
            }
            // Updated only for events that pass the throttle, so a dropped RJT does not push the
            // window forward.
            lastEmitTime = System.currentTimeMillis();
        }
        catch(Exception ex) {
            ErrorReporter.logException(ex);
        }

        try {
            if (event.equals("SP")){
                addDeviceInfo(data);
                // Same device fields as in emit; only the socketType value tells the server which
                // of the two sockets is connecting.
                data.put("socketType","GAMEPLAY_CLIENT");
                data.put("DeviceId", PreferenceManagerApp.getDeviceId());
                data.put("det", appSession.deviceDetails);
            }
        }catch (Exception ex){
            ErrorReporter.logException(ex);
        }

        lastEvent = event;

        // The main socket is marked active here, even though this event goes to the gameplay
        // socket.
        if (!event.contentEquals("NRC")) {
           appSession.mainSocket.markActive();
        }

        JSONObject eventData = new JSONObject();
        try{
            eventData.put("en", event);
            eventData.put("data", data);
        }
        catch (JSONException ex){
            ErrorReporter.logException(ex);
        }
        AppLogger.log("EmitManager", "<<<<<<<<< Sending: "+eventData);
        String eventDataStr = eventData.toString();
        if(event.equals("SP")) {
            String textMessage = data.toString();
            appSession.gameplaySocket.connectSocket(textMessage);
        }
        else {
            // Unlike emit, non-SP gameplay events never reach routeRequest. They always go over
            // the gameplay socket as a req carrying the envelope string.
            appSession.gameplaySocket.emit("req", eventDataStr,event);
        }
    }

    /**
     * Matches event names exactly and case-sensitively, including the two camel-case names, and
     * calls the matching RestClient method. Some of those calls take data and others ignore it.
     * dataStr is the full envelope built by emit and is used only by the default branch.
     */
    public static void routeRequest(String event, AppSession appSession, JSONObject data, String dataStr) {
        // Serialized only for the log line; the REST calls receive the JSONObject itself.
        String dataJSONString = data.toString();
        AppLogger.log("EmitManager", "RouteRequests: " + event + " " + dataJSONString);
        switch (event) {
            case "GET_USER_DETAILS": {
                RestClient.getUserDetails();
                break;
            }
            case "REQUEST_OTP": {
                RestClient.requestOtp(data);
                break;
            }
            case "VERIFY_OTP": {
                RestClient.verifyOtp(data);
                break;
            }
            case "WALKTHROUGH_COMPLETED": {
                RestClient.walkthroughCompleted();
                break;
            }
            case "CHANGE_LANGUAGE_PREFERENCE": {
                RestClient.changeLanguagePreference(data);
                break;
            }
            case "SUBMIT_BANK_DETAILS": {
                RestClient.submitBankDetails(data);
                break;
            }
            case "REDEEM_REFERRAL_CODE": {
                RestClient.redeemReferralCode(data);
                break;
            }
            case "ADD_UPI_ID": {
                RestClient.addUpiId(data);
                break;
            }
            case "REQUEST_SIGN_UP_OTP": {
                RestClient.requestSignUpOtp(data);
                break;
            }
            case "RESET_NAME": {
                RestClient.resetName(data);
                break;
            }
            case "RESET_NAME_AND_LANGUAGE": {
                RestClient.resetNameAndLanguage(data);
                break;
            }
            case "GET_PASSBOOK": {
                RestClient.getPassbook(data);
                break;
            }
            case "GET_COINS_INFO": {
                RestClient.getCoinsInfo();
                break;
            }
            case "WITHDRAW_COINS": {
                RestClient.withdrawCoins(data);
                break;
            }
            case "GET_COUPONS": {
                RestClient.getCoupons(data);
                break;
            }
            case "VALIDATE_COUPON": {
                RestClient.validateCoupon(data);
                break;
            }
            case "GET_HELP_TOPICS": {
                RestClient.getHelpTopics();
                break;
            }
            case "GET_BANNERS": {
                RestClient.getBanners();
                break;
            }
            case "GET_REFERRAL_POLICY": {
                RestClient.getReferralPolicy();
                break;
            }
            case "CHECK_FOR_UPDATE": {
                RestClient.checkForUpdate();
                break;
            }
            case "CLEAR_NOTIFICATION": {
                RestClient.clearNotification(data);
                break;
            }
            case "CLEAR_ALL_NOTIFICATIONS": {
                RestClient.clearAllNotifications();
                break;
            }
            case "ADJUST_ATTRIBUTES": {
                RestClient.adjustAttributes(data);
                break;
            }
            case "FCM_TOKEN": {
                RestClient.sendFcmToken(data);
                break;
            }
            case "READ_NOTIFICATION": {
                RestClient.readNotification(data);
                break;
            }
            case "TICKER": {
                RestClient.getTicker();
                break;
            }
            case "LIST_HELPDESK_TICKETS": {
                RestClient.listHelpdeskTickets(data);
                break;
            }
            case "CREATE_NEW_HELPDESK_TICKET": {
                RestClient.createNewHelpdeskTicket(data);
                break;
            }
            case "GET_HELPDESK_TOPICS": {
                RestClient.getHelpdeskTopics(data);
                break;
            }
            case "GET_HELPDESK_TRANSACTION_TOPICS": {
                RestClient.getHelpdeskTransactionTopics(data);
                break;
            }
            case "GET_HELPDESK_TICKET": {
                RestClient.getHelpdeskTicket(data);
                break;
            }
            case "ADD_HELPDESK_TICKET_COMMENT": {
                RestClient.addHelpdeskTicketComment(data);
                break;
            }
            case "ACCEPT_TNC": {
                RestClient.acceptTnc();
                break;
            }
            case "GET_MOBIKWIK_CHECKSUM": {
                RestClient.getMobikwikChecksum(data);
                break;
            }
            case "GET_PAYTM_TXN_TOKEN": {
                RestClient.getPaytmTxnToken(data);
                break;
            }
            case "GET_CASHFREE_TOKEN": {
                RestClient.getCashfreeToken(data);
                break;
            }
            case "SET_USER_ADDRESS": {
                RestClient.setUserAddress(data);
                break;
            }
            case "GET_TOURNAMENT": {
                RestClient.getTournament(data);
                break;
            }
            case "VERIFY_TOURNAMENT": {
                RestClient.verifyTournament(data);
                break;
            }
            case "LIST_TOURNAMENTS": {
                RestClient.listTournaments(data);
                break;
            }
            case "REGISTER_TOURNAMENT": {
                RestClient.registerTournament(data);
                break;
            }
            case "PWF_VERIFY_SHARE_CODE": {
                RestClient.pwfVerifyShareCode(data);
                break;
            }
            case "PWF_VERIFY_TABLE_CREATIONS_DETAILS": {
                RestClient.pwfVerifyTableCreationsDetails(data);
                break;
            }
            case "PWF_GET_PAYOUT_DISTRIBUTION": {
                RestClient.pwfGetPayoutDistribution();
                break;
            }
            case "GET_KYC_FORM": {
                RestClient.getKycForm(data);
                break;
            }
            case "GET_KYC_SIGNED_URL": {
                RestClient.getKycSignedUrl(data);
                break;
            }
            case "KYC_REQUEST": {
                RestClient.kycRequest(data);
                break;
            }
            case "GET_TRANSACTION": {
                RestClient.getTransaction(data);
                break;
            }
            case "CreateJuspayOrder": {
                RestClient.createJuspayOrder(data);
                break;
            }
            case "FetchPaymentInstruments": {
                RestClient.fetchPaymentInstruments();
                break;
            }
            case "GET_NUDGES": {
                RestClient.getNudges();
                break;
            }
            case "GET_NUDGE": {
                RestClient.getNudge(data);
                break;
            }
            case "GET_WALLET_BANNERS": {
                RestClient.getWalletBanners();
                break;
            }
            case "MARK_PERMISSION_USAGE_STATS": {
                RestClient.markPermissionUsageStats(data);
                break;
            }
            case "UPDATE_PERMISSION_USAGE_STATS": {
                RestClient.updatePermissionUsageStats(data);
                break;
            }
            case "UPDATE_GAID": {
                RestClient.updateGaid(data);
                break;
            }
            case "GET_WHATSAPP_SHARE_DETAILS": {
                RestClient.getWhatsappShareDetails();
                break;
            }
            case "WHATSAPP_SHARE_EVENT": {
                RestClient.whatsappShareEvent(data);
                break;
            }
            case "GET_WHATSAPP_SHARE_URLS": {
                RestClient.getWhatsappShareUrls();
                break;
            }
            case "SUBMIT_WHATSAPP_SHARES": {
                RestClient.submitWhatsappShares(data);
                break;
            }
            case "UPLOAD_IMAGE": {
                RestClient.uploadImage(data);
                break;
            }
            case "SEND_TELEGRAM_OTP": {
                RestClient.sendTelegramOtp(data);
                break;
            }
            case "VERIFY_TELEGRAM_OTP": {
                RestClient.verifyTelegramOtp(data);
                break;
            }
            case "GET_TELEGRAM_CONTACTS": {
                RestClient.getTelegramContacts(data);
                break;
            }
            case "GET_TELEGRAM_TEXT_MESSAGE": {
                RestClient.getTelegramTextMessage();
                break;
            }
            case "SEND_TELEGRAM_MESSAGES": {
                RestClient.sendTelegramMessages(data);
                break;
            }
            case "GET_TELEGRAM_CONFIG": {
                RestClient.getTelegramConfig();
                break;
            }
            case "GET_REFERRAL_BANNERS": {
                RestClient.getReferralBanners();
                break;
            }
            case "AA": {
                RestClient.requestAa();
                break;
            }
            case "GET_DAILY_CHALLENGE": {
                RestClient.getDailyChallenge();
                break;
            }
            case "JOIN_CHALLENGE": {
                RestClient.joinChallenge(data);
                break;
            }
            case "CLAIM_CHALLENGE_REWARD": {
                RestClient.claimChallengeReward(data);
                break;
            }
            case "GET_CHALLENGE_STATUS": {
                RestClient.getChallengeStatus();
                break;
            }
            case "GET_ONBOARDING_CONFIG": {
                RestClient.getOnboardingConfig(data);
                break;
            }
            case "SET_ONBOARDING_COMPLETED": {
                RestClient.setOnboardingCompleted();
                break;
            }
            case "CONFIRM_PAYMENT": {
                RestClient.confirmPayment(data);
                break;
            }
            case "NRD": {
                RestClient.requestNrd();
                break;
            }
            case "CHECK_PAYMENT_AVAILABILITY": {
                RestClient.checkPaymentAvailability();
                break;
            }
            case "MP": {
                RestClient.requestMp(data);
                break;
            }
            case "REGISTER_MT_TOURNAMENT": {
                RestClient.registerMtTournament(data);
                break;
            }

            case "VERIFY_MT_TOURNAMENT": {
                RestClient.verifyMtTournament(data);
                break;
            }
            case "GET_MT_TOURNAMENT": {
                RestClient.getMtTournament(data);
                break;
            }
            // Any name without a case above, including unknown ones, goes over the main socket as
            // a req with the envelope string. To move an event to REST, it needs its own case
            // here.
            default: {
                appSession.mainSocket.emit("req", dataStr, event);
            }
        }
    }

    /**
     * Writes device and build fields into data in place and returns the same object, so callers
     * may ignore the result. A JSONException from any of the first puts propagates to the caller
     * and leaves data partly filled; emit and emitGameplay catch and log it. Only the
     * USB-debugging lookup has its own catch.
     */
    public static JSONObject addDeviceInfo(JSONObject data) throws JSONException {
        AppSession appSession = AppSession.getInstance();

        data.put("SerialNumber", PreferenceManagerApp.getSerialNumber());
        // av and version_code carry the same number, both written as strings.
        data.put("av", String.valueOf(10092));
        data.put("app_version", "1.2107.04_GOLD");
        data.put("version_code", String.valueOf(10092));
        // ANDROID_ID read from Settings.Secure through the content resolver of the context held by
        // PreferenceManagerApp.
        data.put("uniqueDeviceId", Settings.Secure.getString(PreferenceManagerApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        data.put("packageName", "in.crush.chocogold");
        data.put("anov", appSession.androidVersion);
        // When called from emit or emitGameplay, det is written again with the same value right
        // after this method returns.
        data.put("det", appSession.deviceDetails);
        // Language code of the default locale at call time, such as "en", so it follows any locale
        // change made while the app runs.
        data.put("lc", Locale.getDefault().getLanguage());
        data.put("connectionInfo", PreferenceManagerApp.getConnectionInfo());

        // If this lookup fails, the error is logged and the key is simply left out; the fields
        // already written stay and are still sent.
        try{
            data.put("isUsbDebuggingEnabled", ConfigUtils.isUsbDebuggingEnabled(PreferenceManagerApp.getContext()));
        }
        catch (Exception e){
            ErrorReporter.logException(e);
        }
        return data;
    }

}
