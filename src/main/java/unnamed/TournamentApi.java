package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * The lobby's tournament calls as RxJava Singles that run on the IO scheduler: the regular and the
 * MTT list (each giving the reply's "response" object) and one MTT's details.
 */
public final class TournamentApi {

    /** The regular tournaments matching data (minTime, maxTime, limit, filterCodes). */
    public Single<JsonObject> fetchTournaments(JSONObject data) {
        return Single.<JsonObject>create(emitter -> RestClient.fetchTournamentList(data, emitter))
                .subscribeOn(Schedulers.io());
    }

    /** The MTTs matching data (the same request as fetchTournaments). */
    public Single<JsonObject> fetchMttTournaments(JSONObject data) {
        return Single.<JsonObject>create(emitter -> RestClient.fetchUserInfoSync(data, emitter))
                .subscribeOn(Schedulers.io());
    }

    /** The MTT with this id as the details reply gives it; fails with the server's error text. */
    public Single<Tournament> fetchMttDetails(long mttid) {
        return Single.<Tournament>create(emitter -> {
            JsonObject body = new JsonObject();
            body.addProperty("mttid", mttid);
            Response<ApiResponse> response = ServiceGenerator.getApiService().getMttDetails(body).execute();
            JsonObject reply = response.body() != null ? response.body().response : null;
            if (response.isSuccessful() && reply != null && reply.has("success") && reply.get("success").getAsBoolean()
                    && reply.has("tournament")) {
                emitter.onSuccess(AppConfig.gson.fromJson(reply.get("tournament"), Tournament.class));
            } else {
                String error = reply != null && reply.has("error") ? reply.get("error").getAsString() : "HTTP " + response.code();
                emitter.onError(new Exception(error));
            }
        }).subscribeOn(Schedulers.io());
    }
}
