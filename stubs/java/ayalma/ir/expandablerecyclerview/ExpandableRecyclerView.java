package ayalma.ir.expandablerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ExpandableRecyclerView library (ayalma.ir.expandablerecyclerview), which is not
 * served here. Only what the app calls, under the member names the app's build uses: a RecyclerView
 * whose adapter (b) shows groups, each a header row followed, while the group is expanded, by its
 * child rows.
 *
 * Adapter members: i() the index of the last group (groups are 0..i()), f(group) the child count of
 * a group, g(group, child) a child's view type (never 0, which is the header's), n(parent) creates a
 * header holder, m(parent, viewType) a child holder, l(holder, group) binds a header, k(holder,
 * group, child) binds a child, o(states) sets which groups are expanded, e(group) expands and
 * d(group) collapses a group.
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

    public abstract static class b<CVH extends ViewHolder, GVH extends ViewHolder, C, G>
            extends RecyclerView.Adapter<ViewHolder> {
        private static final int TYPE_HEADER = 0;

        private SparseBooleanArray expanded = new SparseBooleanArray();

        /** The index of the last group; the groups are 0..i(). */
        public abstract int i();

        /** The number of children of the group. */
        public abstract int f(int group);

        /** The view type of a child; must not be 0, the header's type. */
        public abstract int g(int group, int child);

        public abstract GVH n(ViewGroup parent);

        public abstract CVH m(ViewGroup parent, int viewType);

        /** Binds a header; the adapter's own binding adds to it. */
        public void l(GVH holder, int group) {
        }

        /** Binds a child; the adapter's own binding adds to it. */
        public void k(CVH holder, int group, int child) {
        }

        /** Sets which groups are expanded (group index to expanded). */
        public void o(SparseBooleanArray states) {
            expanded = states;
            notifyDataSetChanged();
        }

        /** Expands the group: its children are shown under its header. */
        public void e(int group) {
            if (expanded.get(group)) {
                return;
            }
            expanded.put(group, true);
            notifyItemRangeInserted(headerPosition(group) + 1, f(group));
        }

        /** Collapses the group: only its header stays. */
        public void d(int group) {
            if (!expanded.get(group)) {
                return;
            }
            expanded.put(group, false);
            notifyItemRangeRemoved(headerPosition(group) + 1, f(group));
        }

        private int rowsOf(int group) {
            return expanded.get(group) ? 1 + f(group) : 1;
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
            for (int group = 0; group <= i(); group++) {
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
            for (int group = 0; group <= i(); group++) {
                count += rowsOf(group);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? TYPE_HEADER : g(at[0], at[1]);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_HEADER ? n(parent) : m(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int[] at = locate(position);
            if (at[1] < 0) {
                l((GVH) holder, at[0]);
            } else {
                k((CVH) holder, at[0], at[1]);
            }
        }
    }
}
