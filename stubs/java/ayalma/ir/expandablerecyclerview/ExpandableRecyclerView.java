package ayalma.ir.expandablerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ExpandableRecyclerView library (ayalma.ir.expandablerecyclerview), which is not
 * served here. Only what the app calls, under the library's member names: a RecyclerView whose
 * Adapter shows groups, each a header row followed, while the group is expanded, by its child rows.
 */
public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract static class Adapter<CVH extends ViewHolder, GVH extends ViewHolder, C, G>
            extends RecyclerView.Adapter<ViewHolder> {
        private static final int TYPE_HEADER = 0;

        private SparseBooleanArray expanded = new SparseBooleanArray();

        /** The index of the last group; the groups are 0..getGroupItemCount(). */
        public abstract int getGroupItemCount();

        /** The number of children of the group. */
        public abstract int getChildItemCount(int group);

        /** The view type of a child; must not be 0, the header's type. */
        public abstract int getChildItemViewType(int group, int position);

        public abstract GVH onCreateGroupViewHolder(ViewGroup parent);

        public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

        /** Binds a header; the adapter's own binding adds to it. */
        public void onBindGroupViewHolder(GVH holder, int group) {
        }

        /** Binds a child; the adapter's own binding adds to it. */
        public void onBindChildViewHolder(CVH holder, int group, int position) {
        }

        /** Sets which groups are expanded (group index to expanded). */
        public void setExpandedGroups(SparseBooleanArray states) {
            expanded = states;
            notifyDataSetChanged();
        }

        /** Expands the group: its children are shown under its header. */
        public void expand(int group) {
            if (expanded.get(group)) {
                return;
            }
            expanded.put(group, true);
            notifyItemRangeInserted(headerPosition(group) + 1, getChildItemCount(group));
        }

        /** Collapses the group: only its header stays. */
        public void collapse(int group) {
            if (!expanded.get(group)) {
                return;
            }
            expanded.put(group, false);
            notifyItemRangeRemoved(headerPosition(group) + 1, getChildItemCount(group));
        }

        private int rowsOf(int group) {
            return expanded.get(group) ? 1 + getChildItemCount(group) : 1;
        }

        private int headerPosition(int group) {
            int position = 0;
            for (int each = 0; each < group; each++) {
                position += rowsOf(each);
            }
            return position;
        }

        /** The group and, for a child row, the child index (-1 for a header) of an adapter position. */
        private int[] locate(int position) {
            int start = 0;
            for (int group = 0; group <= getGroupItemCount(); group++) {
                int rows = rowsOf(group);
                if (position < start + rows) {
                    return new int[]{group, position - start - 1};
                }
                start += rows;
            }
            throw new IndexOutOfBoundsException("no row at " + position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int group = 0; group <= getGroupItemCount(); group++) {
                count += rowsOf(group);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? TYPE_HEADER : getChildItemViewType(at[0], at[1]);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_HEADER
                    ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int[] at = locate(position);
            if (at[1] < 0) {
                onBindGroupViewHolder((GVH) holder, at[0]);
            } else {
                onBindChildViewHolder((CVH) holder, at[0], at[1]);
            }
        }
    }
}
