package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ludo.supreme.R;

import java.util.List;

/**
 * The comments of a helpdesk ticket, oldest first: who wrote each (the user's own on the right,
 * the support team's on the left), its text, date and how many images it carries.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {
    private final Context context;
    private final List<HelpdeskTicket.Comment> comments;

    public CommentsAdapter(Context context, List<HelpdeskTicket.Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_ticket_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        HelpdeskTicket.Comment comment = comments.get(position);
        boolean mine = comment.isByUser();
        holder.bubble.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(mine ? R.drawable.support_comment_user : R.drawable.support_comment_agent);
        holder.by.setText(mine ? R.string.comment_by_you : R.string.comment_by_support);
        holder.text.setText(Html.fromHtml(comment.getDescription()));
        holder.date.setText(ConfigUtils.formatDate(comment.getCreatedAt()));
        int images = comment.getAttachmentIds() == null ? 0 : comment.getAttachmentIds().size();
        holder.attachments.setVisibility(images > 0 ? View.VISIBLE : View.GONE);
        holder.attachments.setText(context.getResources().getQuantityString(R.plurals.comment_attachments, images, images));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final LinearLayout bubble;
        final TextView by, text, date, attachments;

        CommentHolder(View view) {
            super(view);
            bubble = view.findViewById(R.id.layoutCommentBubble);
            by = view.findViewById(R.id.tvCommentBy);
            text = view.findViewById(R.id.tvCommentText);
            date = view.findViewById(R.id.tvCommentDate);
            attachments = view.findViewById(R.id.tvCommentAttachments);
        }
    }
}
