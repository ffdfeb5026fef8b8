/*
 * Turns app requests into REST calls and hands their outcomes back as android.os.Message objects.
 * A caller passes an org.json JSONObject, and parseParams copies it into the Gson JsonObject that
 * the service interface takes. ServiceGenerator.getApiService supplies the Retrofit call, and the
 * enqueued callback builds the message once a reply or failure comes back. The shared state is two
 * static handlers owned elsewhere: SocketConnectionManager.handler, and BaseDashboard.mainHandler
 * for getUserDetails alone. Three challenge calls route their reply through processResponse into
 * parseResponse, where ApiUtils.checkResponse judges the body, and the four blocking fetch methods
 * use execute on the caller's thread instead of enqueue.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.ludo.supreme.BaseDashboard;
import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import io.reactivex.rxjava3.core.SingleEmitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static entry points for the app's REST calls. Most methods enqueue one Retrofit call and pass
 * the result to SocketConnectionManager.handler as an android.os.Message whose what code
 * identifies the call. The success path and the failure path of a call use the same what code, so
 * a receiver can tell them apart only by the payload. On failure the payload is a JsonObject with
 * success=false and, in most methods, an error entry holding the Throwable's message. On a
 * response, most methods post only when the status is 200 and the body is non-null, so any other
 * status reaches the receiver as no message at all. The methods that take a SingleEmitter block
 * and report to that callback instead, and adjustAttributes and updateGaid post nothing.
 */
public class RestClient {

    /**
     * Sends the whole request object to getHelpdeskTopics on the service and answers under what
     * 2746. parseParams runs on the caller's thread before enqueue. A null object, or one whose
     * text is not a JSON object, therefore throws straight back to the caller, and no message is
     * posted. The method returns as soon as the call is queued, and the message comes later from
     * the callback.
     */
    public static void getHelpdeskTopics(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getHelpdeskTopics(jsonMap);
        // enqueue returns at once and each reply is handled in its own callback. Two calls made
        // back to back can therefore post their messages in either order, since each one follows
        // its own reply.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Retrofit calls onResponse for any HTTP reply, not only successes. A 404 or 500
                // arrives here, fails this test, and ends with no log line and no message. Only a
                // 200 whose body was converted gets through.
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getHelpDeskTopics" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2746;
                    // The response field goes out as is. When the body has no such field, the
                    // message is posted with a null obj under the same what code, so a receiver of
                    // 2746 has to allow for null as well as a JsonObject.
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            // onFailure runs when no usable reply was read: a network error, a timeout, a
            // cancelled call, or a body the converter could not parse. In each of these cases the
            // Throwable is the only information available.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getHelpDeskTopics" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2746;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                // When the Throwable has no message, Gson's addProperty stores JsonNull under
                // error rather than leaving the key out. A receiver that reads error as a string
                // has to allow for JsonNull.
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the coupon fields in object to validateCoupon and answers under what 2608. The reply
     * is not inspected, so a 200 whose body says success=false is posted just like an accepted
     * one. Telling the two apart is left to the receiver. parseResponse is the path here that does
     * read the success flag before posting.
     */
    public static void validateCoupon(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().validateCoupon(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    // String concatenation turns a null response field into the text null. This
                    // log line therefore cannot throw, even when the body lacks that field.
                    AppLogger.log("RESTClient", "onResponse: response body validateCoupons" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2608;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: validateCoupons" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2608;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Same flow as getHelpdeskTopics, but it calls the transaction topics endpoint and answers
     * under what 2759. A receiver that matches only 2746 never sees these replies, even though
     * both payloads come from the same helpdesk area of the API.
     */
    public static void getHelpdeskTransactionTopics(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getHelpdeskTransactionTopics(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getHelpDeskTransactionTopics" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2759;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getHelpDeskTransactionTopics" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2759;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to verifyMtt and answers under what 2793, beside registerMtTournament's 2792
     * and getMtTournament's 2715. Its log lines go straight to android.util.Log under the
     * RESTClient tag instead of through AppLogger, so they follow logcat's rules rather than
     * AppLogger's.
     */
    public static void verifyMtTournament(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().verifyMtt(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Log.d("RESTClient", "onResponse: response body verifyMttTournament" + apiResponse.response);
                    Log.d("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2793;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.d("RESTClient", "onFailure: verifyMttTournament" + t.getMessage());
                Log.d("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2793;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches help topics with no request data and answers under what 2735. There is no
     * parseParams step, so no caller input can throw before the call is queued.
     */
    public static void getHelpTopics(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getHelpTopics();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getHelpTopics" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2735;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getHelpTopics" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2735;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the verification request and answers under what 2725, one above requestOtp's 2724. A
     * reply with any other status, such as 400 or 401, posts nothing. requestSignUpOtp differs
     * here, because it turns a 401 into an error message.
     */
    public static void verifyOtp(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().verifyOtp(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body verifyOTP" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2725;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2725;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the KYC form for one language and answers under what 2786. Only the language entry
     * of object leaves this method, and every other field is dropped before the call.
     */
    public static void getKycForm(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        // A missing language key makes get return null, so getAsString throws a
        // NullPointerException on the caller's thread. A key holding JSON null throws
        // UnsupportedOperationException instead. In either case nothing is queued. A number is
        // accepted and sent as its text, so 2 becomes "2".
        Call<ApiResponse> call=ServiceGenerator.getApiService().getKycDocs(jsonMap.get("language").getAsString());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    // Logs String.valueOf of the whole ApiResponse rather than its response field.
                    // The text of this line therefore depends on ApiResponse's toString.
                    AppLogger.log("RESTClient", "onResponse: " + "KYC getKycForm " + String.valueOf(response.body()));
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2786;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: KYC " + "getKycForm " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2786;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the share code check and answers under what 2613. pwfVerifyTableCreationsDetails
     * answers under 2614. Both payloads are raw response objects, so the receiver tells the two
     * replies apart only by that code.
     */
    public static void pwfVerifyShareCode(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().verifyShareCode(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body verifyShareCode" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2613;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: verifyShareCode" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2613;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Blocking lookup of one tournament that converts the nested tournament object into a
     * Tournament. getTournament sends the same request to the same endpoint but posts the whole
     * response field under what 2794. parseParams runs before the try, so a bad object throws to
     * the caller instead of reaching onError. After that point, every path ends in onSuccess or
     * onError.
     */
    public static void fetchTournamentDetails(JSONObject object, SingleEmitter<Tournament> resultCallback){
        JsonObject jsonMap= parseParams(object);
        try {
            // execute blocks until the reply is read. On Android a network call on the main thread
            // throws NetworkOnMainThreadException, which the catch hands to onError. This
            // therefore has to run on a background thread, for example inside a Single subscribed
            // on an I/O scheduler.
            Response<ApiResponse> response = ServiceGenerator.getApiService().getTournamentDetails(jsonMap).execute();
            // isSuccessful accepts any 2xx status, which is wider than the 200 test in the async
            // methods. success is read with get, so a body without that key throws a
            // NullPointerException into the catch. A body of {"success":false} falls to the else
            // branch.
            if (response.isSuccessful() && response.body() != null && response.body().response.get("success").getAsBoolean()) {
                ApiResponse apiResponse = response.body();
                // Only the nested "tournament" object becomes a Tournament. It is turned back into
                // text and parsed again with Gson.
                Tournament tournament = new Gson().fromJson(apiResponse.response.get("tournament").getAsJsonObject().toString(), Tournament.class);
                resultCallback.onSuccess(tournament);
            } else {
                // For a 2xx reply that fails the success test, errorBody is null, so
                // String.valueOf gives the exception the message null. Only a non-2xx reply puts
                // error body text into this message.
                resultCallback.onError(new Exception(String.valueOf(response.errorBody())));
            }
        } catch (Exception e){
            resultCallback.onError(e);
        }
    }

    /**
     * Sends the table creation details in object to verifyTableCreation and answers under what
     * 2614. The method reads no field of the reply. Whatever the server put in the response
     * object, a failure flag included, is what the receiver gets.
     */
    public static void pwfVerifyTableCreationsDetails(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().verifyTableCreation(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body verifyTableCreation" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2614;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: verifyTableCreation" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2614;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to getMobikwikChecksum on the service and answers under what 2732. Nothing in
     * object is checked here. Any required keys are enforced only by the server, and its reply is
     * posted unread.
     */
    public static void getMobikwikChecksum(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getMobikwikChecksum(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getMobiKwikChecksum" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2732;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getMobiKwikChecksum" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2732;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the verification request to verifyTournament and answers under what 2736.
     * verifyMtTournament is a separate call with its own endpoint and its own code, 2793, so the
     * two results never share a message code.
     */
    public static void verifyTournament(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().verifyTournament(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body verifyTournament" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2736;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: verifyTournament" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2736;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Asynchronous form of fetchTournamentDetails, with the same endpoint and request. Here the
     * whole response field is posted under what 2794 and success is not read. A body with
     * success=false therefore still arrives as a normal reply rather than as an error. Its logging
     * uses android.util.Log directly.
     */
    public static void getTournament(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getTournamentDetails(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Log.d("RESTClient", "onResponse: response body getTournamentDetails" + apiResponse.response);
                    Log.d("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2794;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.d("RESTClient", "onFailure: getTournamentDetails" + t.getMessage());
                Log.d("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2794;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches share details with no input and answers under what 2782. The failure path posts its
     * error object without logging, so a failed call leaves no log line. Only the success path
     * writes to AppLogger.
     */
    public static void getWhatsappShareDetails(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getWhatsAppShareDetails();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body whatsAppShareDetails" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2782;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2782;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Blocking call whose request body is an empty JsonObject. It has the same threading rule as
     * fetchTournamentDetails, and the whole response field is the success result.
     */
    public static void fetchDefaults(SingleEmitter<JsonObject> resultCallback){
        try {
            Response<ApiResponse> response = ServiceGenerator.getApiService().getMttUserProgress(new JsonObject()).execute();

            if (response.isSuccessful() && response.body() != null) {
                ApiResponse apiResponse = response.body();
                if (!resultCallback.isDisposed())
                    resultCallback.onSuccess(apiResponse.response);
            } else if (response.errorBody() != null){
                resultCallback.onError(new Exception(response.errorBody().toString()));
            }
        } catch (Exception e){
            resultCallback.onError(e);
        }
    }

    /**
     * Reports a share event built from object and answers under what 2785. The neighbouring share
     * calls use 2782, 2783 and 2784, so each of the four has its own code at the receiver.
     */
    public static void whatsappShareEvent(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().userWhatsAppShare(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body whatsAppShareEvent" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2785;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2785;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the notification requests detail with no input and answers under what 1054. Neither
     * path logs, so the posted message is the only trace of the call.
     */
    public static void requestNrd(){
        Call<ApiResponse> call= ServiceGenerator.getApiService().getNotificationRequestsDetail();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 1054;
                    message.obj = apiResponse != null ? apiResponse.response : new JsonObject();
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 1054;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches share URLs with no input and answers under what 2783. submitWhatsappShares answers
     * under 2784. Like getWhatsappShareDetails, this method's failure path posts without logging.
     */
    public static void getWhatsappShareUrls(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getWhatsAppShareSignedUrl();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body whatsAppShareSignedUrls" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2783;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2783;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches one nudge by its paramCode and answers under what 2766, one above getNudges' 2765.
     * Only paramCode leaves this method. A missing key throws a NullPointerException on the
     * caller's thread before the call is queued.
     */
    public static void getNudge(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        // paramCode is passed to getNudge as a plain string rather than as a body, so a numeric
        // entry such as 7 is sent as "7". Any other fields in object are lost at this point.
        Call<ApiResponse> call=ServiceGenerator.getApiService().getNudge(jsonMap.get("paramCode").getAsString());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getNudge" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2766;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getNudge" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2766;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Submits the share data in object to submitWhatsAppShareUpload and answers under what 2784.
     * The request goes out exactly as parseParams built it, and this method adds nothing and
     * checks nothing. The failure path posts without logging.
     */
    public static void submitWhatsappShares(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().submitWhatsAppShareUpload(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body whatsAppShareSubmit" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2784;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2784;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the whole nudge list with no input and answers under what 2765. getNudge fetches a
     * single nudge under 2766, so a receiver can tell a list reply from a single one by the code
     * alone.
     */
    public static void getNudges(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getNudges();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getNudges" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2765;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getNudges" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2765;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the withdrawal request and answers under what 2605. There is no retry. A timeout posts
     * the failure object, and this method sends the request only once per call.
     */
    public static void withdrawCoins(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().withdrawCoins(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body withdrawCoins" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2605;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: withdrawCoins" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2605;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches onboarding config for object and answers under what 1070. setOnboardingCompleted
     * answers under 1071. Neither path logs.
     */
    public static void getOnboardingConfig(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().getOnboardingConfig(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 1070;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 1070;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the passbook for the fields in object and answers under what 2602. A 200 body with
     * no response field posts a null obj, and the receiver has to handle that alongside the
     * JsonObject payloads and the failure object.
     */
    public static void getPassbook(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getPassbook(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getPassbook" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2602;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getPassbook" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2602;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to getPaytmTxnToken and answers under what 2744. Any token stays inside the
     * posted response object. This method neither pulls it out nor stores it.
     */
    public static void getPaytmTxnToken(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getPaytmTxnToken(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getPaytmTxnToken" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2744;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getPaytmTxnToken" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2744;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches referral banners with no input and answers under what 2780. The banner data is
     * posted untouched as the response object. getBanners (2739) and getWalletBanners (2764) are
     * separate calls with their own codes.
     */
    public static void getReferralBanners(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getReferralBanners();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getReferralBanners" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2780;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getReferralBanners" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2780;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the referral policy with no input and answers under what 2722. redeemReferralCode,
     * the other referral call, answers under 2723.
     */
    public static void getReferralPolicy(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getReferralPolicy();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getReferralPolicy" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2722;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getReferralPolicy" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2722;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Requests signed URLs and answers under what 2754. Only urlCount is sent, and the rest of
     * object is dropped before the call.
     */
    public static void getKycSignedUrl(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        // urlCount goes out as text. A value put as 3 comes through parseParams as a JSON number,
        // and getAsString turns it into "3". A missing key throws a NullPointerException before
        // the call is queued.
        Call<ApiResponse> call=ServiceGenerator.getApiService().getKycUrl(jsonMap.get("urlCount").getAsString());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: " + "KYC signedUrl " + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2754;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: KYC " + "signedUrl " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2754;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the config with no input and answers under what 2776. It sits beside
     * getTelegramContacts (2773), getTelegramTextMessage (2775), sendTelegramOtp (2771),
     * verifyTelegramOtp (2772) and sendTelegramMessages (2774), and none of these log on either
     * path.
     */
    public static void getTelegramConfig(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getTelegramConfig();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2776;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2776;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to getTelegramContacts and answers under what 2773. Neither path logs, so the
     * posted message is the only trace of the call.
     */
    public static void getTelegramContacts(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().getTelegramContacts(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2773;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2773;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the text message with no input and answers under what 2775. Neither path logs.
     */
    public static void getTelegramTextMessage(){
        Call<ApiResponse> call= ServiceGenerator.getApiService().getTelegramTextMessage();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2775;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2775;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to getMttDetails and answers under what 2715. Like verifyMtTournament and
     * registerMtTournament, it logs through android.util.Log directly rather than through
     * AppLogger.
     */
    public static void getMtTournament(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getMttDetails(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Log.d("RESTClient", "onResponse: response body getMttTournamentDetails" + apiResponse.response);
                    Log.d("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2715;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.d("RESTClient", "onFailure: getMttTournamentDetails" + t.getMessage());
                Log.d("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2715;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches a transaction for object and answers under what 2760, one above
     * getHelpdeskTransactionTopics' 2759. The response object is posted unread.
     */
    public static void getTransaction(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getTransaction(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getTransaction" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2760;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getTransaction" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2760;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches user details with no input and answers under what 2601. It is the only method here
     * that posts to BaseDashboard.mainHandler instead of SocketConnectionManager.handler. Its
     * replies therefore reach whatever handler that field holds at the moment the reply arrives.
     */
    public static void getUserDetails(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getUserDetails();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getUserDetails" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2601;
                    message.obj = apiResponse.response;
                    // The static field is read once into a local, so the null test and the send
                    // use the same reference. When the field is null, the reply is dropped without
                    // a message, whether it was a success or a failure.
                    Handler handler=BaseDashboard.mainHandler;
                    if(handler!=null)
                        handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2601;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                Handler handler=BaseDashboard.mainHandler;
                if(handler!=null)
                    handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches a profile and answers under what 1004. It is the only method here that reads its
     * input from the JSONObject directly instead of through parseParams.
     */
    public static void requestMp(JSONObject obj){
        // optString does not throw on a missing uidForProfile, so the call still goes out. A
        // number is sent as its text, for example 42 as "42". A null obj throws a
        // NullPointerException here before anything is queued.
        String uid = obj.optString("uidForProfile");

        Call<ApiResponse> call= ServiceGenerator.getApiService().getMyProfile(uid);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 1004;
                    // A null response field becomes an empty JsonObject, so the what 1004 receiver
                    // never sees a null obj on success.
                    message.obj = apiResponse.response != null ? apiResponse.response : new JsonObject();
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 1004;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches wallet banners with no input and answers under what 2764. The response object is
     * posted unread.
     */
    public static void getWalletBanners(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getWalletBanners();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getWalletBanners" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2764;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getWalletBanners" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2764;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds one message from a finished reply under the caller's what code, and callbacks reach
     * it through processResponse. Unlike the inline callbacks, it also posts for non-200 replies.
     * The error object starts as {success:false} and serves as the fallback obj. It gains an error
     * entry only when checkResponse rejects a 200 body.
     */
    public static void parseResponse(Response<ApiResponse> response, int what, String logTag){
        Message message = new Message();
        message.what = what;
        JsonObject error = new JsonObject();
        error.addProperty("success", false);
        try {
            ApiResponse apiResponse;
            JSONObject jsonObject = null;

            apiResponse = response.body();
            // A status other than 200, such as 201 or 404, or a null body, skips parsing. Either
            // case posts the bare {success:false} object with no error key.
            if (apiResponse != null && response.code() == 200) {
                // A null response field becomes "{}", so the checks below see an object with no
                // keys instead of throwing. The payload is copied into an org.json JSONObject.
                // That is what receivers get on success, which differs from the JsonObject that the
                // other methods post.
                jsonObject = new JSONObject(apiResponse.response != null ? apiResponse.response.toString() : "{}");
                // optBoolean defaults to true, so a body with no success key reaches checkResponse
                // as a success. For {"success":false,"error":"Expired"} it passes false. If
                // checkResponse then returns false, the posted obj is
                // {success:false,error:"Expired"}. If it returns true, the JSONObject itself is
                // posted.
                if (ApiUtils.checkResponse(jsonObject.optBoolean("success", true), jsonObject.toString(), logTag)) {
                    message.obj = jsonObject;
                } else {
                    // optString yields an empty string when the body has no error key, so in that
                    // case the entry is present but blank.
                    error.addProperty("error", jsonObject.optString("error"));
                    message.obj = error;
                }
            } else {
                message.obj = error;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            message.obj = error;
        }

        // The single send point. Whichever branch ran above, one message goes to
        // SocketConnectionManager.handler under the caller's what code.
        SocketConnectionManager.handler.sendMessage(message);
    }

    /**
     * Records acceptance of the terms with no request data and answers under what 2750. The reply
     * is posted untouched, and nothing is saved locally here.
     */
    public static void acceptTnc() {
        Call<ApiResponse> call = ServiceGenerator.getApiService().acceptTnc();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body acceptTnC" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2750;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: acceptTnC" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2750;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * The reply goes through processResponse, so every reply, not only status 200, posts under
     * what 2789. On success the payload is a JSONObject; a transport failure posts a JsonObject.
     */
    public static void joinChallenge(JSONObject object){
        JsonObject jsonMap = parseParams(object);
        Call<ApiResponse> call = ServiceGenerator.getApiService().joinChallenge(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // processResponse runs for every reply. A 500, for instance, posts {success:false}
                // under 2789 rather than nothing.
                processResponse(response, 2789, "JOIN_CHALLENGE");
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2789;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Forwards to parseResponse unchanged. The parameter is a raw Response, so a reply of any body
     * type compiles here, but parseResponse reads the body as ApiResponse. A body of another type
     * fails that cast inside its try, is reported, and posts the bare {success:false} object. The
     * three callers here pass ApiResponse replies.
     */
    public static void processResponse(Response response, int what, String logTag){
        parseResponse(response, what, logTag);
    }

    /**
     * Lists helpdesk tickets for object and answers under what 2745. The helpdesk calls use 2745
     * through 2749, plus 2759 for transaction topics.
     */
    public static void listHelpdeskTickets(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().listHelpdeskTickets(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body listHelpDeskTickets" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2745;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: listHelpDeskTickets" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2745;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Adds a comment to a helpdesk ticket and answers under what 2749. The ticket and comment
     * fields are whatever object carries, and none of them are checked here.
     */
    public static void addHelpdeskTicketComment(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().addHelpdeskTicketComment(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body addHelpDeskTicketComment" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2749;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: addHelpDeskTicketComment" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2749;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Blocking call that sends object to listMultiTableTournaments and hands the whole response
     * field to resultCallback. Any 2xx reply with a body succeeds without success being read. A
     * non-2xx reply with an error body fails with an Exception. parseParams runs before the try,
     * so a bad object throws to the caller instead of reaching onError.
     */
    public static void fetchUserInfoSync(JSONObject object, SingleEmitter<JsonObject> resultCallback){
        JsonObject jsonMap= parseParams(object);
        try {

            Response<ApiResponse> response = ServiceGenerator.getApiService().listMultiTableTournaments(jsonMap).execute();
            if (response.isSuccessful() && response.body() != null) {
                ApiResponse apiResponse = response.body();
                // There is no isDisposed check here. RxJava ignores onSuccess on a disposed
                // emitter, so a reply that arrives after disposal is simply dropped.
                resultCallback.onSuccess(apiResponse.response);
            } else if (response.errorBody() != null){
                resultCallback.onError(new Exception(response.errorBody().toString()));
            }
        } catch (Exception e){
            resultCallback.onError(e);
        }
    }

    /**
     * Adds a UPI id from object and answers under what 2751. The id is not validated here, so any
     * rejection comes back only inside the posted response object.
     */
    public static void addUpiId(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().addUpiId(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body addUpiId" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2751;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + "addUpiId " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2751;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Lists tournaments for object and answers under what 2713. fetchTournamentList is the
     * blocking twin, and it returns the same response field through a SingleEmitter.
     */
    public static void listTournaments(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().listTournament(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body listTournament" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2713;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: listTournament" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2713;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to sendBranchAttributes and posts no message, so no receiver hears about this
     * call. The only lasting effect is the preference write on a 200 reply.
     */
    public static void adjustAttributes(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().sendBranchAttributes(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body adjustAttributes" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    // Only this path touches the flag. A non-200 reply or a failure leaves it as
                    // it was and only logs.
                    PreferenceManagerApp.setUserAttributionSyncToServer(false);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: adjustAttributes" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Blocking counterpart of listTournaments. It uses the same endpoint and request, but the
     * result goes to resultCallback instead of a what 2713 message.
     */
    public static void fetchTournamentList(JSONObject object, SingleEmitter<JsonObject> resultCallback){
        JsonObject jsonMap= parseParams(object);
        try {
            // Same endpoint and body as listTournaments. execute blocks the calling thread, so the
            // background thread rule from fetchTournamentDetails applies here too. parseParams
            // again runs before the try.
            Response<ApiResponse> response = ServiceGenerator.getApiService().listTournament(jsonMap).execute();
            if (response.isSuccessful() && response.body() != null) {
                ApiResponse apiResponse = response.body();
                resultCallback.onSuccess(apiResponse.response);
            } else if (response.errorBody() != null){
                resultCallback.onError(new Exception(response.errorBody().toString()));
            }
        } catch (Exception e){
            resultCallback.onError(e);
        }
    }

    /**
     * Sends the language choice in object and answers under what 2738. resetNameAndLanguage is a
     * separate call with its own endpoint and its own code, 2763.
     */
    public static void changeLanguagePreference(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().changeLanguagePreference(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body changeLanguagePreference" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2738;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + "changeLanguagePreference " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2738;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to submitKyc and answers under what 2756. getKycForm (2786) and getKycSignedUrl
     * (2754) are the other calls with KYC in their names, and each has its own code.
     */
    public static void kycRequest(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().submitKyc(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: " + "KYC Request " + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2756;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: KYC " + "Request " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2756;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Checks for an app update with no input and answers under what 2728. Any comparison of
     * versions is left to the receiver, because the reply is posted unread.
     */
    public static void checkForUpdate(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().checkForUpdate();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body checkForUpdate" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2728;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: checkForUpdate" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2728;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the usage permission status to markAppUsagePermission and answers under what 2768.
     * updatePermissionUsageStats sends to modifyAppUsagePermission and answers under 2767.
     */
    public static void markPermissionUsageStats(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().markAppUsagePermission(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body markUsagePermissionStatus" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2768;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: markUsagePermissionStatus" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2768;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Checks payment availability with no input and answers under what 2604. Its success log uses
     * AppLogger, while its failure log goes through android.util.Log.
     */
    public static void checkPaymentAvailability(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().checkPaymentAvailability();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body checkPaymentAvailability" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2604;
                    // A null response field becomes an empty JsonObject before the message is posted
                    // under what 2604.
                    message.obj = apiResponse.response != null ? apiResponse.response : new JsonObject();
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.d("RESTClient", "onFailure: checkPaymentAvailability" + t.getMessage());
                Log.d("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2604;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches payout distributions with no input and answers under what 2612. The two pwf checks
     * sit next to it at 2613 and 2614.
     */
    public static void pwfGetPayoutDistribution(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getPayoutDistributions();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body payOutDistributions" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2612;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: payOutDistributions" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2612;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * The reply is routed through processResponse under what 2788, so its body is judged by
     * ApiUtils.checkResponse before it is posted. Transport failures post the usual JsonObject.
     */
    public static void claimChallengeReward(JSONObject object) {
        JsonObject jsonMap = parseParams(object);
        Call<ApiResponse> call = ServiceGenerator.getApiService().claimChallengeReward(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // processResponse posts for every reply. A 404 here reaches the receiver as
                // {success:false} under 2788.
                processResponse(response, 2788, "CLAIM_REWARD");
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2788;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Marks a notification read and answers under what 2753. clearNotification (2726) and
     * clearAllNotifications (2727) use their own codes.
     */
    public static void readNotification(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().readNotification(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body readNotification" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2753;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: readNotification" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2753;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Clears all notifications with no input and answers under what 2727. The response object is
     * posted unread.
     */
    public static void clearAllNotifications(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().clearAllNotifications();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body clearAllNotifications" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2727;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: clearAllNotifications" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2727;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Redeems the referral code in object and answers under what 2723. A code refused in a 200
     * reply still arrives as a normal payload. With any other status, nothing is posted.
     */
    public static void redeemReferralCode(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().redeemReferralCode(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body redeemReferralCode" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2723;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + "redeemReferralCode " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2723;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }
    /**
     * Clears one notification named in object and answers under what 2726, one below
     * clearAllNotifications' 2727.
     */
    public static void clearNotification(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().clearNotification(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body clear notification" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2726;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: clearNotification" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2726;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Registers for the tournament in object through registerMtt and answers under what 2792. Its
     * logs use android.util.Log directly.
     */
    public static void registerMtTournament(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().registerMtt(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Log.d("RESTClient", "onResponse: response body registerMttTournament" + apiResponse.response);
                    Log.d("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2792;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.d("RESTClient", "onFailure: registerMttTournament" + t.getMessage());
                Log.d("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2792;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Marks the walkthrough complete with no input and answers under what 2734. The response
     * object is posted unread.
     */
    public static void walkthroughCompleted(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().completeWalkthrough();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body completeWalkThrough" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2734;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: completeWalkThrough" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2734;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Registers for a tournament through registerTournament and answers under what 2714, one above
     * listTournaments' 2713.
     */
    public static void registerTournament(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().registerTournament(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body registerTournament" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2714;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: registerTournament" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2714;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends a request to an endpoint named by the caller. The raw JsonObject body is posted under
     * what 2791, without the ApiResponse wrapper that the other calls unwrap.
     */
    public static void confirmPayment(JSONObject object) {
        JsonObject jsonMap = parseParams(object);
        // Both endPoint and data are required, and a missing key throws a NullPointerException on
        // the caller's thread. data must be a string holding JSON object text, for example the
        // string {"amount":10}. If the caller put a nested JSONObject there instead, getAsString
        // throws UnsupportedOperationException.
        String endPoint = jsonMap.get("endPoint").getAsString();
        // The cast assumes an object. Text of an array such as [1,2] parses to a JsonArray, and
        // the cast throws ClassCastException before any call is made.
        JsonObject data =  (JsonObject) JsonParser.parseString(jsonMap.get("data").getAsString());
        // This call passes its Authorization header explicitly: the webhook token kept in
        // AppConfig.juspayWebhookAuth.
        Call<JsonObject> call = ServiceGenerator.getApiService().postToUrl(endPoint, AppConfig.juspayWebhookAuth, data);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200 && response.body() != null) {
                    Message message = new Message();
                    message.what = 2791;
                    message.obj = response.body();
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Message message = new Message();
                message.what = 2791;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                String ERROR_MESSAGE = t.getMessage();
                // Any IOException, such as a connection timeout or a refused connection, is
                // replaced by the localized NETWORK_ERROR string, which is resolved through
                // PreferenceManagerApp's app context. Other Throwables keep their own message.
                if (t instanceof IOException) {
                    ERROR_MESSAGE = PreferenceManagerApp.getAppContext().getString(R.string.NETWORK_ERROR);
                }
                error.addProperty("error", ERROR_MESSAGE);
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Requests an OTP and answers under what 2724, and verifyOtp answers under 2725. Its failure
     * log carries no method name.
     */
    public static void requestOtp(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().requestOtp(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body requestOTP" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2724;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2724;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    // Converts the request object into the JSON tree type the API service expects.
    public static JsonObject parseParams(JSONObject object) {
        // A null object throws a NullPointerException on toString, so callers must pass an object.
        String stringRequest = object.toString();
       // The parsed tree is cast to JsonObject, so the input must serialize to a JSON object. Each
       // call builds a fresh tree from the string, so later changes to the JSONObject do not reach
       // a request that was already built.
       return (JsonObject) JsonParser.parseString(stringRequest);
    }

    /**
     * Requests a sign-up OTP and answers under what 2761. It is the only inline callback here that
     * turns one non-200 status into an error message.
     */
    public static void requestSignUpOtp(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().requestSignupOtp(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body requestSignUpOTP" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2761;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
                else {
                    // Among the non-200 statuses, only 401 gets a message, so a 400 or a 500 posts
                    // nothing.
                    if ((response.code()==401)){
                        AppLogger.log("RESTClient", "onResponse: code " + response.code());
                        Message message = new Message();
                        message.what = 2761;
                        JsonObject error = new JsonObject();
                        error.addProperty("success", false);
                        // The error entry is the HTTP reason phrase from the raw OkHttp response.
                        // A status line of 401 Unauthorized gives Unauthorized, and over HTTP/2,
                        // which has no reason phrase, the entry is empty.
                        error.addProperty("error", response.raw().message());
                        message.obj = error;
                        SocketConnectionManager.handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + "requestSignUpOTP " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2761;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Posts the raw JsonObject body under what 2757, not an unwrapped response field, so the receiver
     * sees whatever top-level shape the endpoint returns.
     */
    public static void createJuspayOrder(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<JsonObject> call=ServiceGenerator.getApiService().createJuspayOrder(jsonMap);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The body is posted as returned, with no success check. A 200 whose body reports
                // an error therefore still reaches the receiver as a success payload.
                if(response.body()!=null && response.code()==200) {
                    Message message = new Message();
                    message.what = 2757;
                    message.obj = response.body();
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Message message = new Message();
                message.what = 2757;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Resets the name and language from object and answers under what 2763. resetName, which
     * changes only the name, answers under 2762.
     */
    public static void resetNameAndLanguage(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().resetLanguageAndName(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body resetLanguageAndName" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2763;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: resetLanguageAndName " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2763;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Opens a helpdesk ticket with the fields in object and answers under what 2747. The new
     * ticket's data arrives inside the posted response object.
     */
    public static void createNewHelpdeskTicket(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().createNewHelpdeskTicket(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body createNewHelpDeskTicket" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2747;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: createNewHelpDeskTicket" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2747;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Resets only the name from object and answers under what 2762, one below
     * resetNameAndLanguage's 2763.
     */
    public static void resetName(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().resetName(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body resetName" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2762;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: resetName " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2762;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Uploads the token in object to uploadFcmToken and answers under what 2752. The response
     * object is posted unread.
     */
    public static void sendFcmToken(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().uploadFcmToken(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body fcmToken" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2752;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: fcmToken" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2752;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to sendTelegramMessages and answers under what 2774. Neither path logs.
     */
    public static void sendTelegramMessages(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().sendTelegramMessages(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2774;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2774;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Logs under the same text as listTournaments, but posts under what 2758, which is the only
     * thing separating the two in the receiver. It takes no request data.
     */
    public static void fetchPaymentInstruments(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getPaymentConfig();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body listTournament" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2758;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2758;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to sendTelegramOtp and answers under what 2771. verifyTelegramOtp answers under
     * 2772.
     */
    public static void sendTelegramOtp(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().sendTelegramOtp(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2771;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2771;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches all avatars with no input and answers under what 1025. Neither path logs.
     */
    public static void requestAa(){
        Call<ApiResponse> call= ServiceGenerator.getApiService().getAllAvatars();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 1025;
                    // A null response field becomes an empty JsonObject, so the what 1025 receiver
                    // never gets a null obj on success.
                    message.obj = apiResponse.response != null ? apiResponse.response : new JsonObject();
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 1025;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Marks onboarding complete with no input and answers under what 1071, one above
     * getOnboardingConfig's 1070. Neither path logs.
     */
    public static void setOnboardingCompleted(){
        Call<ApiResponse> call= ServiceGenerator.getApiService().setOnboardingCompleted();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 1071;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 1071;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches banners with no input and answers under what 2739. The response object is posted
     * unread.
     */
    public static void getBanners(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getBanners();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getBanners" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2739;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getBanners" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2739;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Saves the address in object through addAddress and answers under what 2743. The address
     * fields are not checked here.
     */
    public static void setUserAddress(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().addAddress(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body setUserAddress" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2743;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: setUserAddress" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2743;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to getCashFreeToken and answers under what 2610. Any token stays inside the
     * posted response object.
     */
    public static void getCashfreeToken(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getCashFreeToken(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getCashFreeToken" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2610;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getCashFreeToken" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2610;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Submits the bank details in object and answers under what 2609. The details are not checked
     * here. A rejection comes back only inside a posted 200 payload, or as no message at all for
     * other statuses.
     */
    public static void submitBankDetails(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().submitBankDetails(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body submitBankDetails" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2609;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: submitBankDetails" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2609;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * On success this posts a String under what 2790: the response field as text, or "{}" when
     * that field is null. The failure path still posts a JsonObject, so receivers must handle both
     * types.
     */
    public static void getChallengeStatus(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getChallengeStatus();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2790;
                    // A response field of {"a":1} is posted as the String {"a":1}, so receivers
                    // have to parse it themselves.
                    message.obj = apiResponse.response != null ?apiResponse.response.toString() : "{}";
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2790;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the ticker with no input and answers under what 2721. The response object is posted
     * unread.
     */
    public static void getTicker(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getTicker();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body ticker" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2721;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: ticker" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2721;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches coin info with no input and answers under what 2603, between getPassbook's 2602 and
     * checkPaymentAvailability's 2604.
     */
    public static void getCoinsInfo(){
        Call<ApiResponse> call=ServiceGenerator.getApiService().getCoinsInfo();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getCoinsInfo" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2603;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getCoinsInfo" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2603;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends object to updateGaId and posts no message. Both callbacks only log, so callers get no
     * signal of success or failure.
     */
    public static void updateGaid(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().updateGaId(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.body() != null && response.code() == 200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: " + "updateGAId " + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: " + "updateGAId " + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Fetches coupons for object through getCouponsV2 and answers under what 2607. validateCoupon
     * answers under 2608.
     */
    public static void getCoupons(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getCouponsV2(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getCoupons" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2607;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getCoupons" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2607;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the OTP in object to updateTelegramOtp and answers under what 2772, one above
     * sendTelegramOtp's 2771.
     */
    public static void verifyTelegramOtp(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call= ServiceGenerator.getApiService().updateTelegramOtp(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    Message message = new Message();
                    message.what = 2772;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2772;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Takes no request data. The reply is routed through processResponse under what 2787, so on
     * success the receiver gets a JSONObject, not a JsonObject.
     */
    public static void getDailyChallenge(){
        Call<ApiResponse> call = ServiceGenerator.getApiService().getChallengeScreen();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
               // processResponse runs for every reply. A 500 here posts {success:false} under 2787
               // rather than nothing.
               processResponse(response, 2787, "GET_CHALLENGE");
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Message message = new Message();
                message.what = 2787;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the permission status to modifyAppUsagePermission and answers under what 2767, one
     * below markPermissionUsageStats' 2768.
     */
    public static void updatePermissionUsageStats(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().modifyAppUsagePermission(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body updateUsagePermissionStatus" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2767;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: updateUsagePermissionStatus" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2767;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches one helpdesk ticket for object and answers under what 2748. The ticket data is
     * posted unread.
     */
    public static void getHelpdeskTicket(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        Call<ApiResponse> call=ServiceGenerator.getApiService().getHelpdeskTicket(jsonMap);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.body()!=null && response.code()==200) {
                    ApiResponse apiResponse = response.body();
                    AppLogger.log("RESTClient", "onResponse: response body getHelpDeskTicket" + apiResponse.response);
                    AppLogger.log("RESTClient", "onResponse: code " + response.code());
                    Message message = new Message();
                    message.what = 2748;
                    message.obj = apiResponse.response;
                    SocketConnectionManager.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onFailure: getHelpDeskTicket" + t.getMessage());
                AppLogger.log("RESTClient", "onFailure: " + t.toString());
                Message message = new Message();
                message.what = 2748;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }

    /**
     * Uploads one local file as multipart form data to the url given in the request. The reply
     * body's response object (the uploaded image) is posted when it has one, else only the status.
     */
    public static void uploadImage(JSONObject object){
        JsonObject jsonMap= parseParams(object);
        // url and filePath must both be present. A missing key throws on the caller's thread
        // before the file is touched.
        String url = jsonMap.get("url").getAsString();
        String filePath = jsonMap.get("filePath").getAsString();
        // For a plain path such as /sdcard/Pictures/a.png, Uri.parse followed by toString gives
        // the same text back, so that path is opened. getLastPathSegment yields a.png, which
        // becomes the part's filename.
        Uri fileUri = Uri.parse(filePath);

        // The file is not read here. OkHttp streams it when the request is written, so a missing
        // or unreadable file shows up later as an IOException in onFailure.
        RequestBody requestBody = RequestBody.create(new File(fileUri.toString()), MediaType.parse("image/*"));
        MultipartBody.Part imageFile = MultipartBody.Part.createFormData("imageFile", fileUri.getLastPathSegment(), requestBody);
        Call<ApiResponse> call = ServiceGenerator.getApiService().uploadFileToUrl(url, imageFile);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Unlike most methods, this one posts for every status. The obj is chosen below
                // from the body and the status code.
                AppLogger.log("RESTClient", "onResponse: response body uploadImage " + response.code());
                Message message = new Message();
                message.what = 2781;
                JsonObject error = new JsonObject();
                error.addProperty("success", response.code() == 200);
                // A 413 with no body posts {success:false}. A 200 whose body has no response field
                // posts {success:true}, and a 201 in the same case posts {success:false}. A 2xx
                // body with a response field is posted as that object.
                message.obj = response.body() != null && response.body().response != null ? response.body().response : error;
                SocketConnectionManager.handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.log("RESTClient", "onResponse: response body uploadImage " + t.getMessage());
                Message message = new Message();
                message.what = 2781;
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", t.getMessage());
                message.obj = error;
                SocketConnectionManager.handler.sendMessage(message);
            }
        });
    }
}
