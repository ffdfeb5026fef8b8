/*
 * Screen for the daily challenge. On create it builds a socket message handler, registers it with
 * SocketConnectionManager, shows a loader and emits a GET_DAILY_CHALLENGE request with an empty
 * body. Replies arrive as Handler messages whose `what` code picks a branch; each branch hides the
 * loader when it finishes. showChallengeFragment reads the current ApiUtils.dailyChallengeState
 * value and puts either the reward fragment or the challenge fragment in the container. The
 * DailyChallengeCallback methods emit join or claim requests, or open the tournament lobby. A
 * successful claim leads to openLobbyWithReward, which passes the bonus extras to the lobby.
 */
package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.ludo.supreme.model.ChallengeState;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DailyChallenge;
import unnamed.ErrorReporter;
import unnamed.ChallengeRewardFragment;
import unnamed.SocketConnectionManager;
import unnamed.DailyChallengeFragment;
import unnamed.AppSession;
import unnamed.AnalyticsManager;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import unnamed.ActivityDailyChallengeBinding;
import unnamed.DailyChallengeCallback;
import unnamed.EmitManager;
import unnamed.Resource;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoaderDialog;
import unnamed.TimeUtils;
import unnamed.ApiUtils;

/**
 * Implements DailyChallengeCallback: joinChallenge and claimChallengeReward emit socket requests
 * and show the loader, and playNow opens the lobby. The view binding comes from createBinding.
 */
@Instrumented
public final class DailyChallengeActivity extends BaseActivityKotlin<ActivityDailyChallengeBinding> implements DailyChallengeCallback {

    /**
     * Created lazily by showProgress and reused after that. hideProgress does nothing while it is
     * still null.
     */
    public LoaderDialog progressDialog;

    /**
     * Built in setupHandler and registered in both onCreate and onResume. It is created without an
     * explicit Looper during onCreate, so its messages are handled on the main thread.
     */
    public Handler messageHandler;

    public DailyChallengeActivity() {
        AppSession.getInstance();
    }

    /**
     * Creates the loader on first use and shows msg in it. Later calls reuse the same dialog
     * instead of stacking new ones.
     */
    public final void showProgress(String msg) {
        if (progressDialog == null) progressDialog = new LoaderDialog(this);
        if (progressDialog != null) progressDialog.show(msg);
    }

    /**
     * Dispatches on message.what. Each of the three handled codes parses the string form of
     * message.obj as JSON and always ends by hiding the loader, whether parsing succeeded or not.
     * All other codes are ignored.
     */
    public final void setupHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                int what = message.what;
                // Code 2787 publishes the reply and rebuilds the fragment. It shows the server
                // text only when "success" is false and "error" is non-empty.
                if (what == 2787) {
                    try {
                        JSONObject object = new JSONObject(message.obj.toString());
                        // The reply becomes the shared challenge state that the fragments show.
                        DailyChallenge.publish(object);

                        // Goes through the static helper into showChallengeFragment. A
                        // JSONException from reading the stored reward record lands in the catch
                        // below as a try-again toast.
                        DailyChallengeActivity.refreshDailyChallenge(DailyChallengeActivity.this);

                        // A missing "success" key reads as false. For example,
                        // {"success":false,"error":""} shows no toast, while {"error":"x"} toasts
                        // "x".
                        if (!object.optBoolean("success")) {
                            String error = object.optString("error");
                            if (error.length() > 0) {
                                Toast.makeText(DailyChallengeActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Catches malformed JSON, a null message.obj and failures inside
                        // showChallengeFragment alike. Each gives the same generic toast and is
                        // logged.
                        Toast.makeText(DailyChallengeActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                        ErrorReporter.logException(e);
                    }

                    // Sits after the try/catch so the loader closes on both paths.
                    DailyChallengeActivity.dismissLoading(DailyChallengeActivity.this);
                } else if (what == 2789) {
                    // Code 2789 publishes the reply before checking "success", so the shared state
                    // updates even when the join failed.
                    try {
                        JSONObject object = new JSONObject(message.obj.toString());
                        // A join reply that carries the challenge updates the shared state, which
                        // the challenge fragment observes.
                        DailyChallenge.publish(object);

                        // On success it sends an analytics event with the user id, the current
                        // time, a fixed package string and the reply's "_id". The "_id" value is
                        // an empty string when the key is absent.
                        if (object.optBoolean("success")) {
                            Map<String, Object> data = MapsKt.mapOf(
                                    TuplesKt.to("uid", PreferenceManagerApp.getUserId()),
                                    TuplesKt.to("date", new Date(TimeUtils.currentTimeMillis())),
                                    TuplesKt.to("packageName", "in.crush.chocogold"),
                                    TuplesKt.to("challengeId", object.optString("_id"))
                            );
                            ErrorReporter.log("challenge id = " + object.optString("_id"));
                            AnalyticsManager.getInstance().getClient(DailyChallengeActivity.this).pushEvent("EVENT_CHALLENGE_JOINED", data);
                        } else {
                            // Uses the server's "error" text when present, and the localized
                            // try-again text when the key is missing.
                            Toast.makeText(DailyChallengeActivity.this, object.optString("error", getString(R.string.try_again)), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(DailyChallengeActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                        ErrorReporter.logException(e);
                    }

                    DailyChallengeActivity.dismissLoading(DailyChallengeActivity.this);
                } else if (what == 2788) {
                    try {
                        JSONObject object = new JSONObject(message.obj.toString());

                        if (object.optBoolean("success")) {
                            Map<String, Object> data = MapsKt.mapOf(
                                    TuplesKt.to("uid", PreferenceManagerApp.getUserId()),
                                    TuplesKt.to("date", new Date(TimeUtils.currentTimeMillis())),
                                    TuplesKt.to("packageName", "in.crush.chocogold"),
                                    TuplesKt.to("challengeId", object.optString("_id"))
                            );
                            ErrorReporter.log("challenge id = " + object.optString("_id"));
                            AnalyticsManager.getInstance().getClient(DailyChallengeActivity.this).pushEvent("EVENT_CHALLENGE_REWARD_CLAIMED", data);
                            // Reads the current challenge state for the bonus amount and text,
                            // then navigates to the lobby.
                            DailyChallengeActivity.onRewardClaimed(DailyChallengeActivity.this);
                        } else {
                            Toast.makeText(DailyChallengeActivity.this, object.optString("error", getString(R.string.try_again)), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(DailyChallengeActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                        ErrorReporter.logException(e);
                    }

                    DailyChallengeActivity.dismissLoading(DailyChallengeActivity.this);
                }
                // Returning false lets Handler fall through to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * Safe to call before any loader exists, because it only acts on an already created dialog.
     */
    public final void hideProgress() {
        if (progressDialog != null) progressDialog.hide(0);
    }

    /**
     * Does nothing while the state value is null. A Success value whose status is COMPLETED and
     * which isn't yet recorded for this user and challenge id shows the reward fragment once and
     * records it. Every other case shows the challenge fragment if it is absent. Example: the
     * stored record is {"uid":"u1","dcid":"c1"}, the user is u1 and challenge c2 is completed. The
     * dcid differs, so the reward fragment appears and the record becomes
     * {"uid":"u1","dcid":"c2"}. A later call for c2 then swaps in the challenge fragment.
     */
    public final void showChallengeFragment() throws JSONException {
        LiveData<Resource<DailyChallenge>> challengeLiveData = ApiUtils.dailyChallengeState;
        Resource<DailyChallenge> apiResponse = challengeLiveData.getValue();

        if (apiResponse != null) {

            // The stored record must parse as a JSON object; otherwise a JSONException propagates
            // to the caller.
            JSONObject rewardData = new JSONObject(PreferenceManagerApp.getClaimedChallengeReward());

            String currentUid = PreferenceManagerApp.getUserId();

            if ((apiResponse instanceof Resource.Success)) {
                Resource.Success<DailyChallenge> success = (Resource.Success<DailyChallenge>) apiResponse;

                boolean challengeCompleted = (success.getData().getStatus() == ChallengeState.COMPLETED);

                // The reward shows only when either the user id or the challenge id differs from
                // the stored pair. A matching pair means it was already shown.
                if (challengeCompleted &&
                        (!rewardData.optString("uid").equals(currentUid)
                                ||
                                !rewardData.optString("dcid").equals(success.getData().get_id()))
                ) {
                    // When the reward fragment is already present, nothing is recorded here.
                    // Control falls to the challenge-fragment check below, which replaces it if
                    // the challenge fragment is absent.
                    if (getSupportFragmentManager().findFragmentByTag("ChallengeRewardFragment") == null) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentContainer, ChallengeRewardFragment.Companion.newInstance(), "ChallengeRewardFragment");
                        fragmentTransaction.commit();

                        JSONObject data = new JSONObject();
                        data.put("uid", currentUid);
                        data.put("dcid", success.getData().get_id());

                        // Written right after the commit, so the same user and challenge never
                        // reopen the reward fragment.
                        PreferenceManagerApp.setClaimedChallengeReward(JSONObjectInstrumentation.toString(data));

                        // Skips the challenge-fragment branch so it doesn't immediately replace
                        // the reward fragment.
                        return;
                    }
                }
            }

            // The tag check keeps repeated refreshes from recreating a challenge fragment that is
            // already shown.
            if (getSupportFragmentManager().findFragmentByTag("DailyChallengeFragment") == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, DailyChallengeFragment.Companion.newInstance(), "DailyChallengeFragment");
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Acts only on a Success state. It builds a CLEAR_TOP lobby intent carrying the reward's bonus
     * amount and animation text, then navigates the same way playNow does.
     */
    public final void openLobbyWithReward() {
        LiveData<Resource<DailyChallenge>> challengeLiveData = ApiUtils.dailyChallengeState;
        Resource<DailyChallenge> apiResponse = challengeLiveData.getValue();

        if (apiResponse != null) {
            if ((apiResponse instanceof Resource.Success)) {
                Intent intent = new Intent(this, ActivityTournamentLobby.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Resource.Success<DailyChallenge> success = (Resource.Success<DailyChallenge>) apiResponse;

                Integer wcbAmount = null;
                // No reward info, or a null bonus amount, leaves out the "bonus_amount_available"
                // extra entirely.
                wcbAmount = (success.getData().getRewardInfo() == null) ? null : success.getData().getRewardInfo().getBonusAmount();

                if (wcbAmount != null) {
                    intent.putExtra("bonus_amount_available", wcbAmount.intValue());
                }

                // Always puts "bonusText", which is null when there is no reward info.
                intent.putExtra("bonusText", (success.getData().getRewardInfo() == null) ? null : success.getData().getRewardInfo().getBonusAnimationText());

                // When the launching intent has "fromLobby" set, the lobby is started directly and
                // this screen is closed. Otherwise openScreen(intent, true) handles the move.
                if (getIntent().getBooleanExtra("fromLobby", false)) {
                    startActivity(intent);

                    closeScreen();
                } else {
                    openScreen(intent, true);
                }
            }
        }
    }

    /**
     * s becomes the lobby's "Filter" extra. A null s sends no filter and no click event, but still
     * navigates.
     */
    @Override
    public void playNow(String s) {
        Intent intent = new Intent(this, ActivityTournamentLobby.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (s != null) {
            intent.putExtra("Filter", s);

            Map<String, Object> data = MapsKt.mapOf(
                    TuplesKt.to("uid", PreferenceManagerApp.getUserId()),
                    TuplesKt.to("date", new Date(TimeUtils.currentTimeMillis())),
                    TuplesKt.to("packageName", "in.crush.chocogold")
            );


            AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_CLICK_CHALLENGE_PLAY_NOW", data);
        }

        if (getIntent().getBooleanExtra("fromLobby", false)) {
            startActivity(intent);

            closeScreen();
        } else {
            openScreen(intent, true);
        }
    }

    /**
     * Sends the challenge id as "dcid". The loader stays up until one of the handled reply codes
     * hides it.
     */
    @Override
    public void claimChallengeReward(String s) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("dcid", s);
        } catch (JSONException e) {
            // put with a literal key and a String value. Any JSONException is thrown on unchecked
            // through rethrow, so the method needs no throws clause.
            throw rethrow(e);
        }

        EmitManager.emit(requestObject, "CLAIM_CHALLENGE_REWARD");

        showProgress(getString(R.string.please_wait));
    }

    /**
     * Same shape as claimChallengeReward, with the JOIN_CHALLENGE event.
     */
    @Override
    public void joinChallenge(String s) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("dcid", s);
        } catch (JSONException e) {
            throw rethrow(e);
        }

        EmitManager.emit(requestObject, "JOIN_CHALLENGE");

        showProgress(getString(R.string.please_wait));
    }

    @Override
    public void showPleaseWait() {
        showProgress(getString(R.string.please_wait));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setHandler so that a built handler, not null, is registered.
        setupHandler();
        // Registered now too, so the reply to the request below can't reach the previous screen.
        SocketConnectionManager.setHandler(messageHandler);

        // Shown before the request goes out. Whichever handled reply arrives first hides it.
        showProgress(getString(R.string.please_wait));

        JSONObject requestObject = new JSONObject();
        EmitManager.emit(requestObject, "GET_DAILY_CHALLENGE");
    }

    @Override
    public ActivityDailyChallengeBinding createBinding(LayoutInflater inflater) {
        ActivityDailyChallengeBinding binding = ActivityDailyChallengeBinding.inflate(inflater);
        return binding;
    }

    /**
     * The other activities shown here register their own handlers in onResume. Registering again
     * here points socket replies back to this screen when it returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(messageHandler);
    }

    /**
     * Static entry used from the handler callback to reach openLobbyWithReward.
     */
    public static final void onRewardClaimed(DailyChallengeActivity activity) {
        activity.openLobbyWithReward();
    }

    public static final void dismissLoading(DailyChallengeActivity activity) {
        activity.hideProgress();
    }

    /**
     * Passes on the JSONException that showChallengeFragment can throw when the stored reward
     * record is malformed.
     */
    public static final void refreshDailyChallenge(DailyChallengeActivity activity) throws JSONException {
        activity.showChallengeFragment();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
        // RuntimeException return type lets callers write `throw rethrow(e)`.
        throw (T) thrown;
    }
}
