package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.ludo.supreme.R;

import java.util.ArrayList;

/**
 * The lobby's quick filter chips, one per filter, marked while selected. A tap turns the chip's
 * selection over and then tells the listener.
 */
public class QuickFilterAdapter extends RecyclerView.Adapter<QuickFilterAdapter.ChipHolder> {

    /** Told of a tap on a chip, after its selection has been turned over. */
    public interface OnFilterClickListener {
        void onFilterClick(FilterItem item);
    }

    private final Context context;
    private final ArrayList<FilterItem> items;
    private final OnFilterClickListener listener;

    public QuickFilterAdapter(Context context, ArrayList<FilterItem> items, OnFilterClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(context).inflate(R.layout.item_quick_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.chip.setText(item.getName());
        holder.chip.setSelected(item.isSelected());
        holder.chip.setOnClickListener(v -> {
            item.setSelected(!item.isSelected());
            listener.onFilterClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView chip;

        ChipHolder(View itemView) {
            super(itemView);
            chip = itemView.findViewById(R.id.filter_chip);
        }
    }
}
