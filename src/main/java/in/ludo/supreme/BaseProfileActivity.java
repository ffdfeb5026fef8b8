package in.ludo.supreme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import in.ludo.supreme.utils.PreferenceManagerApp;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.ConfigUtils;
import unnamed.EmitManager;
import unnamed.ErrorReporter;
import unnamed.ImageLoader;
import unnamed.LoaderDialog;
import unnamed.SocketConnectionManager;

/**
 * The profile of the user or of another player, as the server's MP reply gives it: the "data"
 * extra (what 1004), or without it the user's own, asked for here. It shows the picture, the name
 * and, on the user's own profile, the referral code, coins and KYC status; there the picture can be
 * changed (the avatar screen, opened with the avatars that AA returns, what 1025) and a friend's
 * referral code redeemed while the user has none (REDEEM_REFERRAL_CODE, what 2723). The avatar
 * screen reports to profileHandler: 10590 an avatar applied, 1010 a photo uploaded (both leave the
 * new picture in AppSession), 1063 the user's details changed.
 */
public class BaseProfileActivity extends BaseActivityCompat {

    /** The open profile's handler; null while no profile is open. */
    public static Handler profileHandler;

    public Handler handler;
    public LoaderDialog loader;
    public ImageView profileImage;
    public ProgressBar profileImageProgress;
    public TextView nameText;
    public TextView detailsText;
    public View changeAvatarButton;
    public View redeemLayout;
    public EditText redeemCodeInput;
    /** The shown profile is the user's own. */
    public boolean isOwnProfile;
    private boolean profileShown;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new LoaderDialog(this);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.profile);
        findViewById(R.id.backButton).setOnClickListener(v -> {
            ClickTracker.track();
            closeScreen();
        });
        profileImage = findViewById(R.id.profile_image);
        profileImageProgress = findViewById(R.id.profile_image_progress);
        nameText = findViewById(R.id.profile_name);
        detailsText = findViewById(R.id.profile_details);
        changeAvatarButton = findViewById(R.id.change_avatar);
        redeemLayout = findViewById(R.id.redeem_layout);
        redeemCodeInput = findViewById(R.id.redeem_code_input);
        changeAvatarButton.setOnClickListener(v -> requestAvatars());
        findViewById(R.id.redeem_button).setOnClickListener(v -> redeemReferralCode());

        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        profileHandler = handler;

        String data = getIntent().getStringExtra("data");
        if (data != null) {
            bindProfile(data);
        } else {
            requestProfile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileHandler == handler) {
            profileHandler = null;
        }
        handler.removeCallbacksAndMessages(null);
        loader.release();
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 70:
                try {
                    loader.show(new JSONObject(msg.obj.toString()).optString("message"));
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
                break;
            case 71:
                loader.hide(0);
                break;
            case 1004:
                loader.hide(0);
                bindProfile(msg.obj.toString());
                break;
            case 1025:
                loader.hide(0);
                openAvatarSelection(msg.obj.toString());
                break;
            case 2723:
                loader.hide(0);
                onRedeemReply(msg.obj.toString());
                break;
            case 1010:
            case 10590:
                showPicture(AppSession.getInstance().avatarPath);
                break;
            case 1063:
                requestProfile();
                break;
            default:
                break;
        }
        return true;
    }

    /** Asks the server for the user's own profile (MP); the reply comes as 1004. */
    public void requestProfile() {
        try {
            JSONObject data = new JSONObject();
            data.put("uidForProfile", PreferenceManagerApp.getUid());
            loader.show(getString(R.string.loading));
            EmitManager.emit(data, "MP");
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /** Shows the profile of an MP reply ({success, data: {...}} or {success: false, error}). */
    public void bindProfile(String json) {
        JSONObject profile;
        try {
            JSONObject reply = new JSONObject(json);
            profile = reply.optJSONObject("data");
            if (!reply.optBoolean("success") || profile == null) {
                String error = reply.optString("error");
                Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.something_went_wrong) : error, Toast.LENGTH_LONG).show();
                if (!profileShown) {
                    closeScreen();
                }
                return;
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
            return;
        }
        profileShown = true;
        String uid = profile.optString("_id");
        isOwnProfile = uid.isEmpty() || uid.equals(PreferenceManagerApp.getUid());

        String name = profile.optString("name", profile.optString("un"));
        nameText.setText(name);
        String picture = profile.optString("pp");
        if (isOwnProfile && TextUtils.isEmpty(picture)) {
            picture = AppSession.getInstance().avatarPath;
        }
        showPicture(picture);

        StringBuilder details = new StringBuilder();
        if (isOwnProfile) {
            if (!TextUtils.isEmpty(profile.optString("referralCode"))) {
                details.append(getString(R.string.profile_referral_code, profile.optString("referralCode").toUpperCase(Locale.ROOT))).append('\n');
            }
            if (profile.has("actualCoins") || profile.has("addedCoins") || profile.has("bonusCoins")) {
                double coins = profile.optDouble("actualCoins", 0) + profile.optDouble("addedCoins", 0) + profile.optDouble("bonusCoins", 0);
                details.append(getString(R.string.profile_coins, ConfigUtils.formatCoins(coins, ConfigUtils.isRestrictedMode(this)))).append('\n');
            }
            JSONObject kyc = profile.optJSONObject("kycStatus");
            if (kyc != null && !TextUtils.isEmpty(kyc.optString("status"))) {
                details.append(getString(R.string.profile_kyc_status, kyc.optString("status"))).append('\n');
            }
        }
        detailsText.setText(details.toString().trim());
        detailsText.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);

        changeAvatarButton.setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
        boolean referred = !profile.isNull("referredBy") && !TextUtils.isEmpty(profile.optString("referredBy"));
        redeemLayout.setVisibility(isOwnProfile && !referred && !ConfigUtils.isReferralEligible(this) ? View.VISIBLE : View.GONE);
    }

    public void showPicture(String picture) {
        if (TextUtils.isEmpty(picture)) {
            profileImageProgress.setVisibility(View.GONE);
            return;
        }
        profileImageProgress.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().load(this, ConfigUtils.getProfileImageUrl(picture), profileImage, profileImageProgress);
    }

    /** Asks for the avatars the user can choose from (AA); the reply comes as 1025. */
    public void requestAvatars() {
        ClickTracker.track();
        loader.show(getString(R.string.loading));
        EmitManager.emit(new JSONObject(), "AA");
    }

    /** Opens the avatar screen with the AA reply, or tells why the avatars could not be had. */
    public void openAvatarSelection(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            if (!reply.optBoolean("success")) {
                String error = reply.optString("error");
                Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.cannotFetchAvatarMessage) : error, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
            return;
        }
        Intent intent = new Intent(this, Activity_AvatarSelection.class);
        intent.putExtra("data", json);
        launchActivity(intent, false);
    }

    public void redeemReferralCode() {
        ClickTracker.track();
        String code = redeemCodeInput.getText().toString().trim();
        if (code.isEmpty()) {
            redeemCodeInput.setError(getString(R.string.enter_referral_code));
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("referralCode", code);
            loader.show(getString(R.string.loading));
            EmitManager.emit(data, "REDEEM_REFERRAL_CODE");
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /** On a redeemed code: its message, the redeem row goes, the profile comes again with the bonus and the notification count is refreshed. */
    public void onRedeemReply(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            if (reply.optBoolean("success")) {
                JSONObject data = reply.optJSONObject("data");
                String message = data != null ? data.optString("message") : "";
                Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.referral_code_redeemed) : message, Toast.LENGTH_LONG).show();
                redeemLayout.setVisibility(View.GONE);
                requestProfile();
                EmitManager.emit(new JSONObject(), "NRC");
            } else {
                String error = reply.optString("error");
                Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.something_went_wrong) : error, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }
}
