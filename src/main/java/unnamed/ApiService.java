/*
 * Declares the app's backend HTTP endpoints for Retrofit, which generates the implementation from
 * these annotations at runtime. Each method only builds a Call, and no request is sent until the
 * caller executes or enqueues it. Most endpoints reply with the shared ApiResponse wrapper, while
 * postToUrl and createJuspayOrder return a raw JsonObject. Request bodies are serialized by the
 * converter of the Retrofit instance that creates this service, and the base URL also comes from
 * that instance.
 */
package unnamed;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's own path.
     * Paths that start with "/" replace that path instead. With a base path of /api/, this becomes
     * /api/v1.0/challenge/getChallengeStatus, while /v1.0/misc/getWalletBanners resolves to
     * /v1.0/misc/getWalletBanners at the host root.
     */
    @GET(value="v1.0/challenge/getChallengeStatus")
    Call<ApiResponse> getChallengeStatus();

    @GET(value="/v1.0/misc/getWalletBanners")
    Call<ApiResponse> getWalletBanners();

    /**
     * Each JsonObject parameter is sent as the whole request body. The caller builds the fields,
     * and nothing here checks their names or types.
     */
    @POST(value="/v1.0/misc/branchAttributes")
    Call<ApiResponse> sendBranchAttributes(@Body JsonObject body);

    @POST(value="/v1.0/wallet/getPassbook")
    Call<ApiResponse> getPassbook(@Body JsonObject body);

    @GET(value="/v1.0/wallet/getCoinsInfo")
    Call<ApiResponse> getCoinsInfo();

    @GET(value="/v1.0/user/completeWalkthrough")
    Call<ApiResponse> completeWalkthrough();

    @POST(value="/v1.0/misc/fcmToken")
    Call<ApiResponse> uploadFcmToken(@Body JsonObject body);

    @POST(value="/v1.0/user/submitBankDetails")
    Call<ApiResponse> submitBankDetails(@Body JsonObject body);

    @POST(value="/v1.0/payment/getCashFreeToken")
    Call<ApiResponse> getCashFreeToken(@Body JsonObject body);

    /**
     * Unlike the other bodies this is a typed object, so its JSON shape is fixed by the fields of
     * AppUsageStats and the converter's naming rules.
     */
    @POST(value="/v1.0/user/saveApps")
    Call<ApiResponse> saveApps(@Body AppUsageStats body);

    @GET(value="/v1.0/misc/clearAllNotifications")
    Call<ApiResponse> clearAllNotifications();

    @POST(value="/v1.0/user/getHelpdeskTicket")
    Call<ApiResponse> getHelpdeskTicket(@Body JsonObject body);

    @POST(value="/v1.0/mtt/verifyMTT")
    Call<ApiResponse> verifyMtt(@Body JsonObject body);

    @POST(value="/v1.0/user/getHelpdeskTransactionTopics")
    Call<ApiResponse> getHelpdeskTransactionTopics(@Body JsonObject body);

    @POST(value="/v1.0/pwf/verifyShareCode")
    Call<ApiResponse> verifyShareCode(@Body JsonObject body);

    @POST(value="/v1.0/user/redeemReferralCode")
    Call<ApiResponse> redeemReferralCode(@Body JsonObject body);

    @POST(value="/v1.0/user/addAddress")
    Call<ApiResponse> addAddress(@Body JsonObject body);

    @Headers(value={"Accept: */*", "Platform: android", "Version: 10092", "Package-Name: com.example.client", "Content-Type: application/json"})
    @POST
    Call<JsonObject> postToUrl(@Url String url, @Header(value="Authorization") String authorization, @Body JsonObject body);

    /**
     * Sent as a language query parameter. Retrofit URL-encodes the value and leaves the parameter
     * out when it is null.
     */
    @GET(value="/v1.0/user/getKycDocs")
    Call<ApiResponse> getKycDocs(@Query(value="language") String language);

    @POST(value="/v1.0/user/verifyOtp")
    Call<ApiResponse> verifyOtp(@Body JsonObject body);

    @POST(value="/v1.0/user/addUpiId")
    Call<ApiResponse> addUpiId(@Body JsonObject body);

    /**
     * A Retrofit Call can be executed only once. Use clone() to send the same request again, for
     * example when repeating this check.
     */
    @GET(value="/v1.0/wallet/checkPaymentAvailability")
    Call<ApiResponse> checkPaymentAvailability();

    /**
     * The reply is a raw JsonObject, not the ApiResponse wrapper used by most endpoints.
     */
    @POST(value="/v1.0/payment/createJuspayOrder")
    Call<JsonObject> createJuspayOrder(@Body JsonObject body);

    @POST(value="/v1.0/payment/getMobikwikChecksum")
    Call<ApiResponse> getMobikwikChecksum(@Body JsonObject body);

    @GET(value="v1.0/challenge/challengeScreen")
    Call<ApiResponse> getChallengeScreen();

    /**
     * Like getChallengeStatus, this method and claimChallengeReward and getChallengeScreen have no
     * leading slash, so they inherit the base URL's path.
     */
    @POST(value="v1.0/challenge/joinChallenge")
    Call<ApiResponse> joinChallenge(@Body JsonObject body);

    @GET(value="/v1.0/user/acceptTnc")
    Call<ApiResponse> acceptTnc();

    @POST(value="/v1.0/wallet/getTransaction")
    Call<ApiResponse> getTransaction(@Body JsonObject body);

    @POST(value="/v1.0/user/getTelegramContacts")
    Call<ApiResponse> getTelegramContacts(@Body JsonObject body);

    @GET(value="/v1.0/pwf/payoutDistributions")
    Call<ApiResponse> getPayoutDistributions();

    @POST(value="/v1.0/pwf/verifyTableCreation")
    Call<ApiResponse> verifyTableCreation(@Body JsonObject body);

    @POST(value="/v1.0/mtt/registerMTT")
    Call<ApiResponse> registerMtt(@Body JsonObject body);

    @POST(value="/v1.0/mtt/getMTTDetails")
    Call<ApiResponse> getMttDetails(@Body JsonObject body);

    @POST(value="/v1.0/user/requestOtp")
    Call<ApiResponse> requestOtp(@Body JsonObject body);

    @POST(value="v1.0/challenge/claimChallengeReward")
    Call<ApiResponse> claimChallengeReward(@Body JsonObject body);

    @POST(value="/v1.0/user/resetLanguageAndName")
    Call<ApiResponse> resetLanguageAndName(@Body JsonObject body);

    @POST(value="/v1.0/user/updateGAId")
    Call<ApiResponse> updateGaId(@Body JsonObject body);

    @POST(value="/v1.0/mtt/getMTTUserProgress")
    Call<ApiResponse> getMttUserProgress(@Body JsonObject body);

    @POST(value="/v1.0/user/sendTelegramOtp")
    Call<ApiResponse> sendTelegramOtp(@Body JsonObject body);

    @POST(value="/v1.0/user/updateTelegramOtp")
    Call<ApiResponse> updateTelegramOtp(@Body JsonObject body);

    @GET(value="/v1.0/user/getWhatsAppShareDetails")
    Call<ApiResponse> getWhatsAppShareDetails();

    @POST(value="/v1.0/user/submitWhatsAppShareUpload")
    Call<ApiResponse> submitWhatsAppShareUpload(@Body JsonObject body);

    @POST(value="/v1.0/misc/readNotification")
    Call<ApiResponse> readNotification(@Body JsonObject body);

    @GET(value="/v1.0/user/getUserDetails")
    Call<ApiResponse> getUserDetails();

    @POST(value="/v1.0/misc/clearNotification")
    Call<ApiResponse> clearNotification(@Body JsonObject body);

    @Multipart
    @PUT
    Call<ApiResponse> uploadFileToUrl(@Url String url, @Part MultipartBody.Part part);

    @POST(value="/v1.0/user/getHelpdeskTopics")
    Call<ApiResponse> getHelpdeskTopics(@Body JsonObject body);

    @POST(value="/v1.0/tournament/getTournamentDetails")
    Call<ApiResponse> getTournamentDetails(@Body JsonObject body);

    @POST(value="/v1.0/user/getOnboardingConfig")
    Call<ApiResponse> getOnboardingConfig(@Body JsonObject body);

    @GET(value="/v1.0/misc/getReferralBanners")
    Call<ApiResponse> getReferralBanners();

    @POST(value="/v1.0/user/markAppUsagePermission")
    Call<ApiResponse> markAppUsagePermission(@Body JsonObject body);

    /**
     * The paramCode query value is URL-encoded and dropped when null. getNudges, by contrast,
     * sends no parameter at all.
     */
    @GET(value="/v1.0/misc/getNudge")
    Call<ApiResponse> getNudge(@Query(value="paramCode") String paramCode);

    @POST(value="/v1.0/wallet/withdrawCoins")
    Call<ApiResponse> withdrawCoins(@Body JsonObject body);

    @POST(value="/v1.0/user/modifyAppUsagePermission")
    Call<ApiResponse> modifyAppUsagePermission(@Body JsonObject body);

    @GET(value="/v1.0/misc/getHelpTopics")
    Call<ApiResponse> getHelpTopics();

    @POST(value="/v1.0/user/kyc")
    Call<ApiResponse> submitKyc(@Body JsonObject body);

    @POST(value="/v1.0/user/resetName")
    Call<ApiResponse> resetName(@Body JsonObject body);

    @GET(value="/v1.0/misc/checkForUpdate")
    Call<ApiResponse> checkForUpdate();

    @POST(value="/v1.0/user/userWhatsAppShare")
    Call<ApiResponse> userWhatsAppShare(@Body JsonObject body);

    @POST(value="/v1.0/tournament/registerTournament")
    Call<ApiResponse> registerTournament(@Body JsonObject body);

    @POST(value="/v1.0/tournament/verifyTournament")
    Call<ApiResponse> verifyTournament(@Body JsonObject body);

    @POST(value="/v1.0/tournament/listTournaments")
    Call<ApiResponse> listTournament(@Body JsonObject body);

    @GET(value="/v1.0/misc/getReferralPolicy")
    Call<ApiResponse> getReferralPolicy();

    @GET(value="/v1.0/misc/getBanners")
    Call<ApiResponse> getBanners();

    @POST(value="/v1.0/payment/getPaytmTxnToken")
    Call<ApiResponse> getPaytmTxnToken(@Body JsonObject body);

    @GET(value="/v1.0/user/getWhatsAppShareSignedUrl")
    Call<ApiResponse> getWhatsAppShareSignedUrl();

    @POST(value="/v1.0/user/createNewHelpdeskTicket")
    Call<ApiResponse> createNewHelpdeskTicket(@Body JsonObject body);

    /**
     * urlCount is a String, so callers must format the number themselves before it is appended to
     * the query string.
     */
    @GET(value="/v1.0/user/kycUrl")
    Call<ApiResponse> getKycUrl(@Query(value="urlCount") String urlCount);

    @POST(value="/v1.0/payment/getPaymentConfig")
    Call<ApiResponse> getPaymentConfig();

    /**
     * No leading slash, so this path resolves under the base URL's path.
     */
    @GET(value="v1.0/user/getNotificationRequestsDetail")
    Call<ApiResponse> getNotificationRequestsDetail();

    @POST(value="/v1.0/user/addHelpdeskTicketComment")
    Call<ApiResponse> addHelpdeskTicketComment(@Body JsonObject body);

    @GET(value="/v1.0/user/allAvatars")
    Call<ApiResponse> getAllAvatars();

    @GET(value="/v1.0/misc/getNudges")
    Call<ApiResponse> getNudges();

    @GET(value="/v1.0/misc/ticker")
    Call<ApiResponse> getTicker();

    @POST(value="/v1.0/user/requestSignupOtp")
    Call<ApiResponse> requestSignupOtp(@Body JsonObject body);

    @POST(value="/v1.0/user/getTelegramConfig")
    Call<ApiResponse> getTelegramConfig();

    @POST(value="/v1.0/user/getTelegramTextMessage")
    Call<ApiResponse> getTelegramTextMessage();

    /**
     * No leading slash, so this path resolves under the base URL's path. uidForProfile goes into
     * the query string and is omitted when null.
     */
    @GET(value="v1.0/user/myProfile")
    Call<ApiResponse> getMyProfile(@Query(value="uidForProfile") String uidForProfile);

    @POST(value="/v1.0/reward/validateCoupon")
    Call<ApiResponse> validateCoupon(@Body JsonObject body);

    @POST(value="/v1.0/reward/v2/getCoupons")
    Call<ApiResponse> getCouponsV2(@Body JsonObject body);

    @POST(value="/v1.0/mtt/listMultiTableTournaments")
    Call<ApiResponse> listMultiTableTournaments(@Body JsonObject body);

    @POST(value="/v1.0/user/listHelpdeskTickets")
    Call<ApiResponse> listHelpdeskTickets(@Body JsonObject body);

    @POST(value="/v1.0/user/sendTelegramMessages")
    Call<ApiResponse> sendTelegramMessages(@Body JsonObject body);

    @POST(value="/v1.0/user/changeLanguagePreference")
    Call<ApiResponse> changeLanguagePreference(@Body JsonObject body);

    @POST(value="/v1.0/user/setOnboardingCompleted")
    Call<ApiResponse> setOnboardingCompleted();
}
