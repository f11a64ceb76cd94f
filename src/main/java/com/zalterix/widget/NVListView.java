/*
 * Lets many scroll listeners share a ListView that keeps only one OnScrollListener. The
 * constructor installs one relay that forwards each event to a registered list. Every change of
 * the view's scroll position is also reported to overscroll listeners. Both loops iterate over a
 * copy, so a listener may add or remove listeners during a callback without a
 * ConcurrentModificationException.
 */
package com.zalterix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView with several scroll listeners, and listeners of its overscroll offset.
 */
public class NVListView extends ListView {
    /**
     * y is the list view's new vertical scroll offset, taken from onScrollChanged.
     */
    public interface OnOverscrollListener {
        void onOverscroll(NVListView view, int y);
    }

    /**
     * Kept in registration order. A listener added twice is called twice, and each remove takes
     * out one copy.
     */
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnOverscrollListener> overscrollListeners = new ArrayList<>();

    public NVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call on this view would replace the relay and silence every
        // listener added through addOnScrollListener.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addOnOverscrollListener(OnOverscrollListener listener) {
        overscrollListeners.add(listener);
    }

    public void removeOnOverscrollListener(OnOverscrollListener listener) {
        overscrollListeners.remove(listener);
    }

    /**
     * The list's own overscroll moves its scroll offset; listeners get that offset.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs on every change of the view's own scroll position, not only overscroll; t is the
        // new vertical offset.
        for (OnOverscrollListener listener : new ArrayList<>(overscrollListeners)) {
            listener.onOverscroll(this, t);
        }
    }
}
