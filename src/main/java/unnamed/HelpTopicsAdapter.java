package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ludo.supreme.R;

import java.util.ArrayList;

/**
 * The help topics as questions; tapping one shows or hides its answer. The screen replaces topics
 * and notifies when a new list arrives.
 */
public class HelpTopicsAdapter extends RecyclerView.Adapter<HelpTopicsAdapter.TopicHolder> {
    private final Context context;
    public ArrayList<HelpTopic> topics;
    /** The topic whose answer shows; -1 for none. */
    private int expanded = -1;

    public HelpTopicsAdapter(Context context, ArrayList<HelpTopic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.item_help_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        HelpTopic topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        holder.answer.setText(Html.fromHtml(topic.getDescription()));
        holder.answer.setVisibility(position == expanded ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            AppInitializer.onButtonClick();
            int previous = expanded;
            int current = holder.getAdapterPosition();
            expanded = previous == current ? -1 : current;
            if (previous != -1) {
                notifyItemChanged(previous);
            }
            if (expanded != -1) {
                notifyItemChanged(expanded);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final TextView title, answer;

        TopicHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTopicTitle);
            answer = view.findViewById(R.id.tvTopicAnswer);
        }
    }
}
