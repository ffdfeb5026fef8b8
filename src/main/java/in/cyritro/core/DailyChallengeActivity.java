/*
 * Drives the daily challenge screen: on creation it shows a loader and sends a GET_DAILY_CHALLENGE
 * request, and replies arrive as Handler messages routed to handleChallengeResponse, which picks a
 * branch by message code. One branch places either the reward fragment or the challenge fragment,
 * based on the current challenge from AppConfig.challengeManager. The other branches push
 * analytics for a join or a reward claim, and after a successful claim they open the tournament
 * lobby. Fragments call back through ChallengeListener to join, claim or play now, and each of the
 * three response branches hides the shared LoaderDialog once it has handled the reply.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.model.ChallengeState;
import in.cyritro.core.utils.PreferenceManagerApp;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.Clock;
import unnamed.ChallengeFragment;
import unnamed.ChallengeListener;
import unnamed.DailyChallenge;
import unnamed.DailyChallengeBinding;
import unnamed.GamePlayHelper;
import unnamed.LoaderDialog;
import unnamed.Logger2;
import unnamed.MapUtils;
import unnamed.Pairs;
import unnamed.RequestSender;
import unnamed.Result;
import unnamed.RewardFragment;
import unnamed.RewardInfo;
import unnamed.Validator;
import unnamed.de;

@Instrumented
public final class DailyChallengeActivity extends BaseActivityKotlin<DailyChallengeBinding> implements ChallengeListener {
    /**
     * Built in onCreate by initHandler and registered with GamePlayHelper on every onResume; it
     * stays null until onCreate runs.
     */
    public Handler handler;
    /**
     * Created by the first showProgress call and reused after that. It stays null if nothing has
     * shown progress, and in that case hideProgress does nothing.
     */
    public LoaderDialog progressDialog;

    public DailyChallengeActivity() {
        // Runs when the activity object is constructed, ahead of onCreate.
        AppConfig2.initialize();
    }

    public final void showProgress(String text) {
        if (this.progressDialog == null) {
            this.progressDialog = new LoaderDialog(this);
        }

        LoaderDialog loaderDialog = this.progressDialog;
        if (loaderDialog != null) {
            loaderDialog.show(text);
        }
    }

    public final void hideProgress() {
        LoaderDialog loaderDialog = this.progressDialog;
        if (loaderDialog != null) {
            loaderDialog.hide(0);
        }
    }

    public final void initHandler() {
        // The callback forwards every message to handleChallengeResponse. Because that method
        // returns false, the Handler's own handleMessage also runs for each message.
        this.handler = new Handler(message -> handleChallengeResponse(this, message));
    }

    public final void showChallengeFragment() throws JSONException {
        Result<DailyChallenge> challengeResult = AppConfig.challengeManager.getCurrentChallenge();
        if (challengeResult == null) {
            return;
        }
        // Throws JSONException if the stored reward info is not valid JSON. When this is called
        // from handleChallengeResponse, that exception lands in its catch, which shows the common
        // error toast.
        JSONObject rewardInfo = new JSONObject(PreferenceManagerApp.getLastChallengeRewardInfo());
        String userId = PreferenceManagerApp.getUid();
        boolean rewardCompleted = false;

        if (challengeResult instanceof Result.Success) {
            Result.Success<DailyChallenge> success = (Result.Success<DailyChallenge>) challengeResult;
            if (success.getData().getStatus() == ChallengeState.COMPLETED) {
                // The reward counts as not yet shown when either the stored uid or the stored dcid
                // differs from the current one. Example: stored {uid:u1, dcid:c1}, current user u1
                // and challenge c2 give a dcid mismatch, so rewardCompleted becomes true.
                if (!Validator.areEqual(rewardInfo.optString("uid"), userId) || !Validator.areEqual(rewardInfo.optString("dcid"), success.getData().get_id())) {
                    rewardCompleted = true;
                }

                // When the lookup for ChallengeRewardFragment returns a fragment, no reward is
                // placed and the code falls through to the DailyChallengeFragment check below.
                if (rewardCompleted && this.getSupportFragmentManager().j0("ChallengeRewardFragment") == null) {
                    de transaction = this.getSupportFragmentManager().m();
                    transaction.r(R.id.fragment_container, RewardFragment.Companion.newInstance(), "ChallengeRewardFragment");
                    transaction.j();

                    // Records the current uid and challenge id once the reward fragment is placed.
                    // The next call for the same user and challenge then skips the reward and
                    // shows the challenge fragment instead.
                    JSONObject obj = new JSONObject();
                    obj.put("uid", userId);
                    obj.put("dcid", success.getData().get_id());
                    PreferenceManagerApp.setLastChallengeRewardInfo(JSONObjectInstrumentation.toString(obj));
                    return;
                }
            }
        }

        // Reached for a non-success result, for a challenge that is not completed, or for a
        // completed one whose reward was already recorded for this user.
        if (this.getSupportFragmentManager().j0("DailyChallengeFragment") == null) {
            de fragmentTransaction = this.getSupportFragmentManager().m();
            fragmentTransaction.r(R.id.fragment_container, ChallengeFragment.Companion.newInstance(), "DailyChallengeFragment");
            fragmentTransaction.j();
        }
    }

    public final void openLobbyWithReward() {
        Result<DailyChallenge> challengeResult = AppConfig.challengeManager.getCurrentChallenge();
        if (challengeResult == null) {
            return;
        }

        // Nothing happens for a non-success result, because the bonus extras come only from a
        // successful challenge.
        if (challengeResult instanceof Result.Success) {
            Intent intent = new Intent(this, ActivityTournamentLobby.class);
            intent.setFlags(67108864);
            Result.Success<DailyChallenge> success = (Result.Success<DailyChallenge>) challengeResult;
            RewardInfo challdata = success.getData().getRewardInfo();
            Integer amount = challdata == null ? null : challdata.getBonusAmount();
            // bonus_amount_available is added only when a bonus amount exists, while bonusText is
            // always put, possibly as null.
            if (amount != null) {
                intent.putExtra("bonus_amount_available", amount.intValue());
            }
            challdata = success.getData().getRewardInfo();
            intent.putExtra("bonusText", challdata == null ? null : challdata.getBonusAnimationText());

            // When launched with fromLobby, this starts the lobby and closes itself; otherwise
            // navigation goes through openActivity.
            if (this.getIntent().getBooleanExtra("fromLobby", false)) {
                this.startActivity(intent);
                closeActivity();
            } else {
                openActivity(intent, true);
            }
        }
    }

    @Override
    public DailyChallengeBinding inflateBinding(LayoutInflater inflater) {
        Validator.checkParameter(inflater, "inflater");
        DailyChallengeBinding db = DailyChallengeBinding.inflate(inflater);
        Validator.checkExpressionValue(db, "inflate(inflater)");
        return db;
    }

    @Override
    public void onPlayNow(String filter) {
        Intent intent = new Intent(this, ActivityTournamentLobby.class);
        intent.setFlags(67108864);
        String str = filter;

        // A null filter opens the lobby with no Filter extra and no analytics event; the
        // navigation below runs in both cases.
        if (str != null) {
            intent.putExtra("Filter", str);

            // The event data carries the user id, the current time from Clock.now() and a fixed
            // package name.
            Map map = MapUtils.mapOf(Pairs.to("uid", PreferenceManagerApp.getUid()), Pairs.to("date", new Date(Clock.now())), Pairs.to("packageName", "in.crush.chocogold"));

            Analytics.getInstance().with(this).pushEvent("EVENT_CLICK_CHALLENGE_PLAY_NOW", map);
        }

        if (this.getIntent().getBooleanExtra("fromLobby", false)) {
            this.startActivity(intent);
            closeActivity();
        } else {
            openActivity(intent, true);
        }
    }

    @Override
    public void joinChallenge(String id) {
        try {
            Validator.checkParameter(id, "id");
            // The put can throw the checked JSONException, which the catch passes on unchecked
            // through rethrow.
            JSONObject obj = new JSONObject();
            obj.put("dcid", id);
            // The reply comes back later as a handler message, and its branch hides the loader
            // shown below.
            RequestSender.send(obj, "JOIN_CHALLENGE");
            String str = this.getString(R.string.please_wait);
            Validator.checkExpressionValue(str, "getString(R.string.please_wait)");
            this.showProgress(str);
        } catch (Throwable exception) {
            // rethrow never returns; the throw keyword here only lets the method end without a
            // return path.
            throw rethrow(exception);
        }
    }

    @Override
    public void claimReward(String id) {
        try {
            Validator.checkParameter(id, "id");
            JSONObject obj = new JSONObject();
            obj.put("dcid", id);
            // Follows the same request-then-loader flow as joinChallenge, with a different request
            // name.
            RequestSender.send(obj, "CLAIM_CHALLENGE_REWARD");
            String str = this.getString(R.string.please_wait);
            Validator.checkExpressionValue(str, "getString(R.string.please_wait)");
            this.showProgress(str);
        } catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    @Override
    public void showDefaultProgress() {
        String str = this.getString(R.string.please_wait);
        Validator.checkExpressionValue(str, "getString(R.string.please_wait)");
        this.showProgress(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before onResume registers it, so it is built here first.
        this.initHandler();
        String str = this.getString(R.string.please_wait);
        Validator.checkExpressionValue(str, "getString(R.string.please_wait)");
        this.showProgress(str);
        JSONObject obj = new JSONObject();
        // Sends an empty JSON body. The loader shown above stays up until a handled response calls
        // hideProgress.
        RequestSender.send(obj, "GET_DAILY_CHALLENGE");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration repeats on every resume, always with the same handler built in onCreate.
        GamePlayHelper.registerHandler(this.handler);
    }

    /**
     * Dispatches on msg.what, parsing the string form of msg.obj as JSON in each branch. Codes
     * other than the three below are ignored, and false is returned for every message.
     */
    public static final boolean handleChallengeResponse(DailyChallengeActivity activity, Message msg) {
        Validator.checkParameter(activity, "this$0");
        Validator.checkParameter(msg, "msg");

        if (msg.what == 2787) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                // The fragment is placed before success is checked, so it is shown even for a
                // failed reply. An empty error string shows no toast.
                activity.showChallengeFragment();

                if (!obj.optBoolean("success")) {
                    String errorMsg = obj.optString("error");
                    Validator.checkExpressionValue(errorMsg, "error");
                    if (errorMsg.length() > 0) {

                        Toast.makeText(activity, errorMsg, 0).show();

                    }
                }

            } catch (Exception exc) {
                // Catches both a parse error on the reply and the JSONException that
                // showChallengeFragment can throw.
                int text = R.string.common_error;

                Toast.makeText(activity, text, 0).show();
                Logger2.logError(exc);
            }

            // Runs after the try and catch, so the loader hides whether handling succeeded or
            // failed.
            activity.hideProgress();

        } else if (msg.what == 2789) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                boolean flag = obj.optBoolean("success");


                Map map;
                if (flag) {
                    map = MapUtils.mapOf(Pairs.to("uid", PreferenceManagerApp.getUid()), Pairs.to("date", new Date(Clock.now())), Pairs.to("packageName", "in.crush.chocogold"), Pairs.to("challengeId", obj.optString("_id")));

                    Logger2.log(Validator.concat("challenge id = ", obj.optString("_id")));
                    Analytics.getInstance().with(activity).pushEvent("EVENT_CHALLENGE_JOINED", map);

                } else {

                    // Falls back to the common error text when the reply has no error key, so a
                    // failed reply still shows a toast.
                    String errorMsg = obj.optString("error", activity.getString(R.string.common_error));

                    Toast.makeText(activity, errorMsg, 0).show();
                }

            } catch (Exception exc) {
                int text = R.string.common_error;

                Toast.makeText(activity, text, 0).show();
                Logger2.logError(exc);
            }

            activity.hideProgress();

        } else if (msg.what == 2788) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());

                if (obj.optBoolean("success")) {
                    Map map = MapUtils.mapOf(Pairs.to("uid", PreferenceManagerApp.getUid()), Pairs.to("date", new Date(Clock.now())), Pairs.to("packageName", "in.crush.chocogold"), Pairs.to("challengeId", obj.optString("_id")));

                    Logger2.log(Validator.concat("challenge id = ", obj.optString("_id")));

                    Analytics.getInstance().with(activity).pushEvent("EVENT_CHALLENGE_REWARD_CLAIMED", map);
                    // Runs only for a successful claim, after the analytics event has been pushed.
                    activity.openLobbyWithReward();

                } else {
                    String errorMsg = obj.optString("error", activity.getString(R.string.common_error));

                    Toast.makeText(activity, errorMsg, 0).show();
                }

            } catch (Exception exc) {
                int text = R.string.common_error;

                Toast.makeText(activity, text, 0).show();
                Logger2.logError(exc);
            }

            activity.hideProgress();
        }

        return false;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
