package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ludo.supreme.R;
import in.ludo.supreme.helpdesk.TicketDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the helpdesk ticket list: number, subject, status and date of each ticket. Tapping a
 * row opens the ticket (TicketDetailsActivity with its "ticketId"). Further pages are appended
 * with addItems.
 */
public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketHolder> {
    private final Context context;
    private final ArrayList<HelpdeskTicket> tickets;

    public TicketsAdapter(Context context, List<HelpdeskTicket> tickets) {
        this.context = context;
        this.tickets = new ArrayList<>(tickets);
    }

    /** Appends a further page of tickets. */
    public void addItems(List<HelpdeskTicket> more) {
        int start = tickets.size();
        tickets.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @NonNull
    @Override
    public TicketHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TicketHolder(LayoutInflater.from(context).inflate(R.layout.item_helpdesk_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TicketHolder holder, int position) {
        HelpdeskTicket ticket = tickets.get(position);
        holder.number.setText(context.getString(R.string.ticketNum, String.valueOf(ticket.getTicketNumber())));
        holder.subject.setText(ticket.getSubject());
        boolean open = "open".equals(ticket.getStatus());
        holder.status.setText(open ? "OPEN" : "CLOSED");
        holder.status.setBackgroundResource(open ? R.drawable.support_status_open : R.drawable.support_status_closed);
        holder.date.setText(ConfigUtils.formatDate(ticket.getUpdatedAt() != null ? ticket.getUpdatedAt() : ticket.getCreatedAt()));
        holder.itemView.setOnClickListener(v -> {
            ClickTracker.track();
            Intent intent = new Intent(context, TicketDetailsActivity.class);
            intent.putExtra("ticketId", ticket.getTicketId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    static class TicketHolder extends RecyclerView.ViewHolder {
        final TextView number, subject, status, date;

        TicketHolder(View view) {
            super(view);
            number = view.findViewById(R.id.tvTicketNumber);
            subject = view.findViewById(R.id.tvTicketSubject);
            status = view.findViewById(R.id.tvTicketStatus);
            date = view.findViewById(R.id.tvTicketCreatedOn);
        }
    }
}
