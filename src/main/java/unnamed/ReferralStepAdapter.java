package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import in.ludo.supreme.R;
import in.ludo.supreme.model.ReferralStep;

/**
 * The steps of the referral policy on the refer-and-earn screen: number, title, description and
 * picture of each; a step that carries rewards offers "More info", which is handed to the listener.
 */
public class ReferralStepAdapter extends RecyclerView.Adapter<ReferralStepAdapter.StepViewHolder> {

    /** Told when the user asks for the rewards of a step. */
    public interface OnMoreInfoClick {
        void onMoreInfo(ReferralStep step);
    }

    private final List<ReferralStep> steps;
    private final OnMoreInfoClick listener;

    public ReferralStepAdapter(List<ReferralStep> steps, OnMoreInfoClick listener) {
        this.steps = steps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referral_step, parent, false);
        return new StepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
        ReferralStep step = steps.get(position);
        holder.number.setText(String.valueOf(step.getNumber() != 0 ? step.getNumber() : position + 1));
        holder.title.setText(step.getTitle());
        holder.description.setText(step.getDescription());
        if (TextUtils.isEmpty(step.getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(holder.image.getContext(), ConfigUtils.resolveImageUrl(step.getImageUrl()), holder.image);
        }
        boolean hasRewards = step.getRewardConfig() != null && !step.getRewardConfig().isEmpty();
        holder.moreInfo.setVisibility(hasRewards ? View.VISIBLE : View.GONE);
        holder.moreInfo.setOnClickListener(hasRewards ? v -> listener.onMoreInfo(step) : null);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    public static class StepViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView title;
        final TextView description;
        final ImageView image;
        final TextView moreInfo;

        StepViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.step_number);
            title = itemView.findViewById(R.id.step_title);
            description = itemView.findViewById(R.id.step_description);
            image = itemView.findViewById(R.id.step_image);
            moreInfo = itemView.findViewById(R.id.step_more_info);
        }
    }
}
