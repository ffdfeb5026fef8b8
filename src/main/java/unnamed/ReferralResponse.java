package unnamed;

import java.util.ArrayList;
import java.util.List;

import in.ludo.supreme.model.ReferralStep;

/**
 * The referral policy (GET_REFERRAL_POLICY, what 2722): the texts and picture of the refer-and-earn
 * screen, the invite text to share (with "%code" where the user's referral code goes), the share
 * targets to offer (WHATSAPP, TELEGRAM, INSTAGRAM, FACEBOOK, OTHERS) and the steps of the policy.
 * Read with Gson, so each field is named as its key; a missing text stays null.
 */
public class ReferralResponse {
    public String imageUrl;
    public String referAndEarnTitleV2;
    public String referralText;
    public String referralPolicyDemoHeader;
    public String referralShareText;
    public String referralShareTextHeader;
    /** The share targets to show; none when the policy names none. */
    public List<String> shareOptions = new ArrayList<>();
    public List<ReferralStep> referralSteps;
}
