/*
 * Wires a ListView for taps and drag reordering. onViewCreated finds the list, lets
 * onListViewCreated install listeners, and then sets the adapter. The listeners read the adapter
 * field only when an event comes, so setting it afterwards works. Positions are shifted by the
 * header count to match adapter indices. Taps go to the adapter's onItemClick with a null subview,
 * a long press arms a drag, and touch moves reorder the adapter's list while the finger moves.
 */
package com.zalterix.list;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalterix.app.NVFragment;

import java.util.List;

/**
 * A list whose rows can be dragged: a long press picks a row up and a row dragged over another
 * moves there in the adapter's list. The subclass inflates a view holding @android:id/list.
 */
public abstract class DragSortListFragment<T> extends NVFragment {
    private ListView listView;
    private NVArrayAdapter<T> adapter;
    /**
     * -1 means no drag is in progress.
     */
    private int dragPosition = -1;

    protected abstract NVArrayAdapter<T> createAdapter(Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        onListViewCreated(listView, savedInstanceState);
        adapter = createAdapter(savedInstanceState);
        listView.setAdapter(adapter);
    }

    protected void onListViewCreated(final ListView listView, Bundle savedInstanceState) {
        listView.setOnItemClickListener((parent, row, position, id) -> {
            int p = position - listView.getHeaderViewsCount();
            // The range check skips header and footer rows.
            if (p >= 0 && p < adapter.getCount()) {
                adapter.onItemClick(adapter, p, adapter.getItem(p), row, null);
            }
        });
        listView.setOnItemLongClickListener((parent, row, position, id) -> {
            dragPosition = position - listView.getHeaderViewsCount();
            // A long press on a header leaves the value negative, returns false and arms nothing.
            return dragPosition >= 0;
        });
        listView.setOnTouchListener((v, event) -> {
            // With no drag running, touches pass through so the list scrolls as usual.
            if (dragPosition < 0) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // pointToPosition gives -1 off any row. Moving row 2 over row 0 turns a, b, c into
                // c, a, b and makes 0 the dragged row.
                int to = listView.pointToPosition((int) event.getX(), (int) event.getY()) - listView.getHeaderViewsCount();
                if (to >= 0 && to < adapter.getCount() && to != dragPosition) {
                    List<T> list = adapter.getList();
                    list.add(to, list.remove(dragPosition));
                    adapter.notifyDataSetChanged();
                    dragPosition = to;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Lifting or cancelling ends the drag. Returning true consumes every touch while a
                // drag is armed.
                dragPosition = -1;
            }
            return true;
        });
    }
}
