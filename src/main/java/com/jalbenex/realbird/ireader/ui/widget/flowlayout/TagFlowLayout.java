/*
 * Turns each adapter item into a child view and gives it click and long-click handlers that report
 * the item's position. setAdapter registers the layout as the adapter's change listener and builds
 * the tags at once. Every later notifyDataChanged runs onChanged, which removes all children and
 * builds them again. The two tag listeners are read when an event fires, so they may be set before
 * or after the adapter.
 */
package com.jalbenex.realbird.ireader.ui.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children are the tags of a TagAdapter. Clicks and long clicks on a tag are
 * passed on with the tag's position.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter<?> adapter;
    private OnTagClickListener tagClickListener;
    private OnLongClickListener longClickListener;

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnLongClickListener {
        void onLongClick(View view, int position);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must not be null, because it is used before anything else.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * Overloads View's setter of the same name, because the parameter is this class's own
     * interface and not View.OnLongClickListener.
     */
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onChanged() {
        // A full rebuild reuses no view, so the adapter must return a view without a parent for
        // every position, or addView fails.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = createView(adapter, i);
            // Captured per tag so that each handler reports its own position.
            final int position = i;
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            tag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(v, position);
                        // The long click is consumed only when a listener is set; otherwise
                        // returning false lets the event go on to normal click handling.
                        return true;
                    }
                    return false;
                }
            });
            addView(tag);
        }
    }

    /**
     * The generic helper captures the adapter's element type, so the item from getItem can be
     * passed to getView, which the wildcard field alone would not allow.
     */
    private <T> View createView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }
}
