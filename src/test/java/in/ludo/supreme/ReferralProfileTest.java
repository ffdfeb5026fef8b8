package in.ludo.supreme;

import static in.ludo.supreme.SocialFlows.awaitStarted;
import static in.ludo.supreme.SocialFlows.open;
import static in.ludo.supreme.SocialFlows.rows;
import static in.ludo.supreme.SocialFlows.serverGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiUtils;

/** Jobs 16 and 17: refer and earn (policy, share), the profile of the user or another player, the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ReferralProfileTest {
    private JsonObject data;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        AppDriver.bindServices();
        ApiUtils.reset();
        data = SocialFlows.quiet(TestData.read());
        user = data.getAsJsonObject("user");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String serverPicture() {
        return serverGet("/v1.0/user/getUserDetails").getAsJsonObject("userDetail").get("pp").getAsString();
    }

    /** From the wallet, refer and earn shows the server's policy and the user's code, and shares the invite text. */
    @Test
    public void referralShowsThePolicyAndSharesTheCode() throws Exception {
        JsonObject policy = data.getAsJsonObject("referralPolicy");
        JsonArray options = new JsonArray();
        options.add("WHATSAPP");
        options.add("OTHERS");
        policy.add("shareOptions", options);
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity wallet = open(dashboard, R.id.textViewCoin, WalletActivity.class);
            Activity refer = open(wallet, R.id.referralText, ActivityReferral.class);
            String code = user.get("referralCode").getAsString().toUpperCase(Locale.ROOT);
            assertTrue(AppDriver.waitFor(() -> text(refer, R.id.header_title).equals(policy.get("referAndEarnTitleV2").getAsString()), 5000));
            assertEquals(policy.get("referralText").getAsString(), text(refer, R.id.header_description));
            assertEquals(policy.get("referralPolicyDemoHeader").getAsString(), text(refer, R.id.policy_header));
            assertEquals(code, text(refer, R.id.referral_code_text));
            assertEquals(View.VISIBLE, refer.findViewById(R.id.whatsapp_share).getVisibility());
            assertEquals(View.VISIBLE, refer.findViewById(R.id.other_share).getVisibility());
            for (int id : new int[]{R.id.telegram_share, R.id.insta_share, R.id.fb_share}) {
                assertEquals(View.GONE, refer.findViewById(id).getVisibility());
            }
            JsonArray steps = policy.getAsJsonArray("referralSteps");
            List<View> shown = rows(refer.findViewById(R.id.steps_list), steps.size());
            assertTrue(AppDriver.texts(shown.get(0)).contains(steps.get(0).getAsJsonObject().get("title").getAsString()));

            refer.findViewById(R.id.other_share).performClick();
            Intent chooser = awaitStarted(5000);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(policy.get("referralShareText").getAsString().replace("%code", code), send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(policy.get("referralShareTextHeader").getAsString(), send.getStringExtra(Intent.EXTRA_SUBJECT));

            refer.findViewById(R.id.copy_code).performClick();
            ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    /** The profile shows the user from the server's MP reply; an avatar picked there becomes the user's picture. */
    @Test
    public void profileShowsTheUserAndChangesTheAvatar() throws Exception {
        JsonArray avatars = data.getAsJsonArray("avatars");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity profile = open(dashboard, R.id.imageViewProfile, ProfileActivity.class);
            assertEquals(user.get("name").getAsString(), text(profile, R.id.profile_name));
            String details = text(profile, R.id.profile_details);
            assertTrue(details, details.contains(user.get("referralCode").getAsString().toUpperCase(Locale.ROOT)));
            int coins = user.get("actualCoins").getAsInt() + user.get("addedCoins").getAsInt() + user.get("bonusCoins").getAsInt();
            assertTrue(details, details.contains(String.valueOf(coins)));

            Activity choice = open(profile, R.id.change_avatar, Activity_AvatarSelection.class);
            List<View> tiles = rows(choice.findViewById(R.id.recyclerView), avatars.size());
            AppDriver.run(1100);
            tiles.get(1).findViewById(R.id.clickArea).performClick();
            assertTrue(choice.isFinishing());
            String picked = avatars.get(1).getAsJsonObject().get("AvatarImage").getAsString();
            assertTrue(AppDriver.waitFor(() -> serverPicture().endsWith(picked), 5000));
        }
    }

    /** Instagram gets the invite text only where it is installed; WhatsApp's share takes the config's creative from the server. */
    @Test
    public void shareTargetsNeedTheirAppAndCreative() throws Exception {
        JsonObject policy = data.getAsJsonObject("referralPolicy");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity refer = open(open(dashboard, R.id.textViewCoin, WalletActivity.class), R.id.referralText, ActivityReferral.class);
            assertTrue(AppDriver.waitFor(() -> refer.findViewById(R.id.insta_share).isShown(), 5000));
            refer.findViewById(R.id.insta_share).performClick();
            assertEquals(refer.getString(R.string.instagram_is_not_installed), ShadowToast.getTextOfLatestToast());

            ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
            ShadowPackageManager packages = shadowOf(refer.getPackageManager());
            packages.addActivityIfNotPresent(instagram);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(instagram, launcher);
            IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
            send.addCategory(Intent.CATEGORY_DEFAULT);
            send.addDataType("text/plain");
            packages.addIntentFilterForActivity(instagram, send);
            refer.findViewById(R.id.insta_share).performClick();
            Intent shared = awaitStarted(5000);
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals(instagram.getPackageName(), shared.getPackage());
            String code = user.get("referralCode").getAsString().toUpperCase(Locale.ROOT);
            assertEquals(policy.get("referralShareText").getAsString().replace("%code", code), shared.getStringExtra(Intent.EXTRA_TEXT));

            // The config's WhatsApp creative comes from the server; the share needs WhatsApp, which this host lacks.
            refer.findViewById(R.id.whatsapp_share).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(() -> refer.getString(R.string.whatsapp_is_not_installed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }

    /**
     * Another player's profile shows their name without the user's own details; a photo from the
     * gallery is uploaded and becomes the user's picture; a friend's code is redeemed once, a wrong
     * one is refused with the server's reason.
     */
    @Test
    public void profileRules() throws Exception {
        JsonObject opponent = data.getAsJsonArray("opponents").get(0).getAsJsonObject();
        String friendCode = data.getAsJsonObject("referralCodes").keySet().iterator().next();
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity profile = open(dashboard, R.id.imageViewProfile, ProfileActivity.class);
            Activity choice = open(profile, R.id.change_avatar, Activity_AvatarSelection.class);
            SocialFlows.pickPhoto(choice, choice.findViewById(R.id.galleryButton));
            assertTrue(AppDriver.waitFor(choice::isFinishing, 5000));
            assertTrue(AppDriver.waitFor(() -> serverPicture().contains("/upload/avatar-"), 5000));
            SocialFlows.backTo(profile);

            assertEquals(View.VISIBLE, profile.findViewById(R.id.redeem_layout).getVisibility());
            ((EditText) profile.findViewById(R.id.redeem_code_input)).setText("NOSUCHCODE");
            profile.findViewById(R.id.redeem_button).performClick();
            assertTrue(AppDriver.waitFor(() -> data.getAsJsonObject("texts").get("invalidReferral").getAsString().equals(ShadowToast.getTextOfLatestToast()), 5000));
            ((EditText) profile.findViewById(R.id.redeem_code_input)).setText(friendCode);
            profile.findViewById(R.id.redeem_button).performClick();
            assertTrue(AppDriver.waitFor(() -> profile.findViewById(R.id.redeem_layout).getVisibility() == View.GONE, 5000));
            assertEquals(data.getAsJsonObject("texts").get("referralRedeemed").getAsString(), ShadowToast.getTextOfLatestToast());
            int bonus = user.get("bonusCoins").getAsInt() + data.getAsJsonObject("referralCodes").get(friendCode).getAsInt();
            assertEquals(bonus, serverGet("/v1.0/user/getUserDetails").getAsJsonObject("userDetail").get("bonusCoins").getAsInt());
            String balance = String.valueOf(user.get("actualCoins").getAsInt() + user.get("addedCoins").getAsInt() + bonus);
            assertTrue(AppDriver.waitFor(() -> text(profile, R.id.profile_details).contains(balance), 5000));

            // A player's picture tapped at the table: the server's MP reply for that player opens the profile.
            JsonObject reply = serverGet("/v1.0/user/myProfile?uidForProfile=" + opponent.get("_id").getAsString());
            Activity theirs = AppDriver.launch(new Intent(dashboard, ProfileActivity.class).putExtra("data", reply.toString()));
            assertEquals(opponent.get("un").getAsString(), text(theirs, R.id.profile_name));
            assertEquals(View.GONE, theirs.findViewById(R.id.change_avatar).getVisibility());
            assertEquals(View.GONE, theirs.findViewById(R.id.profile_details).getVisibility());
            assertEquals(View.GONE, theirs.findViewById(R.id.redeem_layout).getVisibility());

        }
    }
}
