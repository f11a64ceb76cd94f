package com.zalterix.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalterix.app.NVContext;
import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationListener;
import com.zalterix.util.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List. An adapter that is a NotificationListener gets every notification
 * that any adapter sends, for as long as it lives.
 */
public abstract class NVArrayAdapter<T> extends BaseAdapter {
    private static final List<WeakReference<NotificationListener>> listeners = new ArrayList<>();

    protected final NVContext context;
    private List<T> list = new ArrayList<>();

    /**
     * Set on a row's subview: a click calls onItemClick with that row and the subview.
     */
    protected final View.OnClickListener subviewClickListener = v -> {
        View row = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof ListView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int position = listView.getPositionForView(row) - listView.getHeaderViewsCount();
            if (position >= 0 && position < getCount()) {
                onItemClick(this, position, getItem(position), row, v);
            }
        }
    };

    public NVArrayAdapter(NVContext context, Class<T> type) {
        this.context = context;
        if (this instanceof NotificationListener) {
            listeners.add(new WeakReference<>((NotificationListener) this));
        }
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getService(String name) {
        return context.getService(name);
    }

    public Context getContext() {
        return context.getContext();
    }

    /**
     * The recycled row, else the layout inflated for the parent.
     */
    protected View createView(int layoutId, ViewGroup parent, View convertView) {
        return convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Shows the list again; the callback gets the row count.
     */
    public void refresh(int mode, Callback<Integer> callback) {
        notifyDataSetChanged();
        if (callback != null) {
            callback.call(getCount());
        }
    }

    /**
     * A tap on a row (subview null) or on a row's subview; true when handled.
     */
    public boolean onItemClick(ListAdapter parent, int position, Object object, View view, View subview) {
        return false;
    }

    public void sendNotification(Notification n) {
        List<NotificationListener> alive = new ArrayList<>();
        for (WeakReference<NotificationListener> ref : new ArrayList<>(listeners)) {
            if (ref.get() == null) {
                listeners.remove(ref);
            } else {
                alive.add(ref.get());
            }
        }
        for (NotificationListener listener : alive) {
            listener.onNotification(n);
        }
    }
}
