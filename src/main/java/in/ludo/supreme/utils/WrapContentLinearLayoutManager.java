package in.ludo.supreme.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ErrorReporter;

/**
 * A vertical LinearLayoutManager for lists whose rows are removed while the list lays itself out
 * (the notifications list removes rows on tap): the layout pass that finds the adapter changed
 * under it is logged and skipped instead of crashing; the next pass draws the current rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ErrorReporter.logException(e);
        }
    }
}
