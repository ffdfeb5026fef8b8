package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import in.ludo.supreme.R;

/**
 * The coupon pages of the deposit screen: each shows a coupon's code and description, Details
 * (onDetailsClick) and Apply (onApplyClick), which reads Applied and does nothing while the coupon
 * is applied.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.Holder> {
    private final Context context;
    private final Listener listener;
    private List<Coupon> items;

    public interface Listener {
        void onDetailsClick(Coupon coupon);

        void onApplyClick(Coupon coupon);
    }

    public CouponAdapter(Context context, List<Coupon> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public List<Coupon> getItems() {
        return items;
    }

    /** Replaces the coupons; null leaves none. The caller refreshes the pages. */
    public void setItems(List<Coupon> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Coupon coupon = items.get(position);
        holder.code.setText(coupon.getCode());
        holder.description.setText(coupon.getDescription());
        holder.details.setOnClickListener(v -> listener.onDetailsClick(coupon));
        if (coupon.isApplied()) {
            holder.apply.setText(R.string.coupon_applied);
            holder.apply.setOnClickListener(null);
        } else {
            holder.apply.setText(R.string.coupon_apply);
            holder.apply.setOnClickListener(v -> listener.onApplyClick(coupon));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView description;
        final TextView details;
        final TextView apply;

        Holder(View view) {
            super(view);
            code = view.findViewById(R.id.tv_coupon_code);
            description = view.findViewById(R.id.tv_coupon_description);
            details = view.findViewById(R.id.tv_coupon_details);
            apply = view.findViewById(R.id.tv_coupon_apply);
        }
    }
}
