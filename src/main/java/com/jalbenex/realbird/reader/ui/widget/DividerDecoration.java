/*
 * Reserves a strip under every item of a RecyclerView and paints the configured drawable into it,
 * inset left, right and top by the padding; until setDrawable is called it neither reserves space
 * nor draws.
 */
package com.jalbenex.realbird.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider below each item of a vertical list, inset by a padding. A drawable without an
 * intrinsic height (a ColorDrawable) is drawn one pixel thick.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private final Rect padding = new Rect();

    /**
     * Every caller passes the vertical orientation, the only one drawn.
     */
    public DividerDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        this.divider = drawable;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    /**
     * The thickness used both for the offset and for the drawn bounds; e.g. a ColorDrawable
     * reports -1 and gets 1, while a drawable 2 px tall gets 2.
     */
    private int size() {
        int size = divider.getIntrinsicHeight();
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only the bottom offset is set, so the first item has no divider above it and the last
        // item still gets one below.
        outRect.set(0, 0, 0, size());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each divider starts padding.top below the child's bottom and spans the parent's
            // width inside both the parent's own padding and the left and right insets.
            int top = child.getBottom() + padding.top;
            divider.setBounds(parent.getPaddingLeft() + padding.left, top,
                    parent.getWidth() - parent.getPaddingRight() - padding.right, top + size());
            divider.draw(canvas);
        }
    }
}
