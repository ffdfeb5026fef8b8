package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/**
 * The views of the refer-and-earn screen (layout activity_referral): the header, the user's
 * referral code with its copy button, the redeem link, the share buttons and the policy steps.
 */
public final class ActivityReferralBinding implements ScreenBinding {

    /** The header: picture, title, description and the close button. */
    public static final class Header {
        public final ImageView image;
        public final TextView title;
        public final TextView description;
        public final View close;

        Header(View root) {
            image = root.findViewById(R.id.header_image);
            title = root.findViewById(R.id.header_title);
            description = root.findViewById(R.id.header_description);
            close = root.findViewById(R.id.header_close);
        }
    }

    private final View root;
    public final Header header;
    public final TextView referralCodeText;
    public final View copyCode;
    public final TextView redeemCode;
    public final TextView policyHeader;
    public final RecyclerView stepsList;
    public final View whatsAppShare;
    public final View telegramShare;
    public final View instaShare;
    public final View fbShare;
    public final View share;

    private ActivityReferralBinding(View root) {
        this.root = root;
        header = new Header(root);
        referralCodeText = root.findViewById(R.id.referral_code_text);
        copyCode = root.findViewById(R.id.copy_code);
        redeemCode = root.findViewById(R.id.redeem_code);
        policyHeader = root.findViewById(R.id.policy_header);
        stepsList = root.findViewById(R.id.steps_list);
        whatsAppShare = root.findViewById(R.id.whatsapp_share);
        telegramShare = root.findViewById(R.id.telegram_share);
        instaShare = root.findViewById(R.id.insta_share);
        fbShare = root.findViewById(R.id.fb_share);
        share = root.findViewById(R.id.other_share);
    }

    public static ActivityReferralBinding inflate(LayoutInflater inflater) {
        return new ActivityReferralBinding(inflater.inflate(R.layout.activity_referral, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
