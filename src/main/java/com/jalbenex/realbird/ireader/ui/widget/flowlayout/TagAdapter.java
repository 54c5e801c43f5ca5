/*
 * Holds a list of items and builds one view per item on request. When the adapter is attached,
 * TagFlowLayout sets itself as the single change listener, and notifyDataChanged tells it to
 * rebuild the tags.
 */
package com.jalbenex.realbird.ireader.ui.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout. notifyDataChanged makes the layout rebuild its tags.
 */
public abstract class TagAdapter<T> {

    private List<T> data;
    private OnDataChangedListener listener;

    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * Only one listener is kept, so attaching the adapter to a second layout replaces the first.
     */
    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; call notifyDataChanged to redraw.
     */
    public void setData(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        // A null list counts as empty, so the layout builds no tags.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Called once per position on every rebuild, with the item already fetched by getItem.
     */
    public abstract View getView(FlowLayout parent, int position, T item);
}
