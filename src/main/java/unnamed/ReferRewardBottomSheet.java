package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.ludo.supreme.R;
import in.ludo.supreme.model.ReferralRewardConfig;
import in.ludo.supreme.model.ReferralStep;

/**
 * The rewards of one referral step, from the bottom of the refer-and-earn screen: the step's title
 * and description and one row per reward (what has to happen, what the user gets).
 */
public class ReferRewardBottomSheet extends BottomSheetDialogFragment {
    private static final String ARG_STEP = "step";

    public static ReferRewardBottomSheet newInstance(ReferralStep step) {
        ReferRewardBottomSheet sheet = new ReferRewardBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STEP, step);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_refer_reward, container, false);
        ReferralStep step = requireArguments().getParcelable(ARG_STEP);
        TextView title = view.findViewById(R.id.reward_sheet_title);
        TextView description = view.findViewById(R.id.reward_sheet_description);
        LinearLayout rewards = view.findViewById(R.id.reward_sheet_rows);
        view.findViewById(R.id.reward_sheet_close).setOnClickListener(v -> dismiss());
        if (step == null) {
            return view;
        }
        title.setText(step.getTitle());
        description.setText(step.getDescription());
        if (step.getRewardConfig() != null) {
            for (ReferralRewardConfig reward : step.getRewardConfig()) {
                View row = inflater.inflate(R.layout.item_refer_reward, rewards, false);
                ((TextView) row.findViewById(R.id.reward_title)).setText(reward.getTitle());
                ((TextView) row.findViewById(R.id.reward_value)).setText(reward.getReward());
                rewards.addView(row);
            }
        }
        return view;
    }
}
