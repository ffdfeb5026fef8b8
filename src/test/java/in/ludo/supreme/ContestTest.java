package in.ludo.supreme;

import static in.ludo.supreme.SocialFlows.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiUtils;
import unnamed.UploadDialog;

/** Job 21: the WhatsApp share contest (details, rules, screenshots uploaded and submitted) and the contest info. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        AppDriver.bindServices();
        ApiUtils.reset();
        data = SocialFlows.quiet(TestData.read());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The contest's open dialog of the given type (its fragments are UploadDialogs). */
    private static View dialog(Activity screen, String title) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UploadDialog && fragment.isAdded() && fragment.getView() != null
                    && text(fragment.getView(), R.id.upload_dialog_title).equals(title)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * The contest (as its CTA opens it) shows the server's offer and, before a first share, its
     * rules; a screenshot is picked, uploaded to the signed URL and submitted, and the server's
     * answer is shown.
     */
    @Test
    public void whatsappContestShowsTheOfferAndSubmitsAScreenshot() throws Exception {
        JsonObject share = data.getAsJsonObject("whatsappShare");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity contest = AppDriver.launch(new Intent(dashboard, WhatsAppContestActivity.class));
            View root = contest.getWindow().getDecorView();
            String winUpTo = contest.getString(R.string.label_whatsapp_story_hint_two, share.get("maxWinningAmount").getAsString());
            assertTrue(AppDriver.waitFor(() -> text(root, R.id.max_winning_text).equals(winUpTo), 5000));
            assertEquals(contest.getString(R.string.label_whatsapp_story_hint_three, share.get("minHourToUpload").getAsString()), text(root, R.id.min_hour_text));
            assertEquals(share.get("text").getAsString(), text(root, R.id.text));
            int steps = share.getAsJsonObject("streakInfo").get("maxShareCount").getAsInt();
            assertEquals(steps, ((android.view.ViewGroup) root.findViewById(R.id.share_step_container)).getChildCount());

            View rules = dialog(contest, contest.getString(R.string.label_contest_rules));
            assertTrue(AppDriver.texts(rules).contains(share.getAsJsonArray("rules").get(0).getAsString()));
            rules.findViewById(R.id.upload_dialog_close).performClick();

            contest.findViewById(R.id.upload_button).performClick();
            AppDriver.run(500);
            View upload = dialog(contest, contest.getString(R.string.label_upload_screenshots));
            assertEquals(share.get("uploadBannerHint").getAsString(), text(upload, R.id.upload_banner_hint));
            SocialFlows.pickPhoto(contest, upload.findViewById(R.id.upload_slot_banner));
            assertEquals("picked.jpg", text(upload, R.id.upload_banner_file));
            upload.findViewById(R.id.upload_dialog_submit).performClick();
            // The server answers the submission with its message.
            assertTrue(AppDriver.waitFor(() -> text(upload, R.id.upload_dialog_status).equals(share.get("text").getAsString()), 10000));
        }
    }

    /**
     * Opened from the contest's push after a share, the contest tells the streak so far and keeps
     * its rules closed; with uploads not open yet, the text share goes to WhatsApp and reaches the
     * server. The contest info screen opens a WhatsApp chat only where WhatsApp is installed.
     */
    @Test
    public void contestStreakShareAndInfo() throws Exception {
        JsonObject share = data.getAsJsonObject("whatsappShare");
        share.addProperty("isUploadActive", false);
        int count = 2;
        share.getAsJsonObject("streakInfo").addProperty("processedSharesCount", count);
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity contest = AppDriver.launch(new Intent(dashboard, WhatsAppContestActivity.class).putExtra("whatsAppShareCount", count));
            assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null, 5000));
            List<String> said = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
            assertTrue(said.toString(), said.contains(contest.getString(R.string.label_streak_oops)));
            assertTrue(said.toString(), said.contains(contest.getString(R.string.label_story_number, count)));
            AppDriver.dialog().dismiss();
            assertNull(dialog(contest, contest.getString(R.string.label_contest_rules)));

            contest.findViewById(R.id.text_option).performClick();
            Intent sent = awaitStarted(5000);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("com.whatsapp", sent.getPackage());
            assertEquals(share.get("text").getAsString() + " " + share.get("deeplinkUrl").getAsString(), sent.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(AppDriver.waitFor(() -> SocialFlows.serverGet("/v1.0/user/getWhatsAppShareDetails").getAsJsonObject("data").toString().contains("\"shares\":[\"text\"]"), 5000));

            // The contest info (its CTA opens it) links the contest's WhatsApp chat.
            Activity info = AppDriver.launch(new Intent(dashboard, ContestActivity.class));
            assertTrue(text(info.getWindow().getDecorView(), R.id.privacyText).contains("Privacy Policy"));
            info.findViewById(R.id.whatsappLayout).performClick();
            assertNull(awaitStarted(500));
            ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
            shadowOf(info.getPackageManager()).addActivityIfNotPresent(whatsapp);
            IntentFilter chat = new IntentFilter(Intent.ACTION_VIEW);
            chat.addCategory(Intent.CATEGORY_DEFAULT);
            chat.addDataScheme("https");
            shadowOf(info.getPackageManager()).addIntentFilterForActivity(whatsapp, chat);
            info.findViewById(R.id.whatsappLayout).performClick();
            Intent opened = awaitStarted(5000);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("com.whatsapp", opened.getPackage());
            assertTrue(opened.getDataString(), opened.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        }
    }
}
