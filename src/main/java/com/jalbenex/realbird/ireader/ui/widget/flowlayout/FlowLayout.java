/*
 * Arranges the visible children in rows and wraps to a new row when the next child, margins
 * included, would pass the content width. onMeasure and onLayout walk the children with the same
 * wrap rule, so the two passes put each child on the same line. The measure pass adds up the
 * heights of the lines that are shown, and the layout pass gives hidden children an empty frame.
 * Both passes read the limit flag, and setLimit starts a new pass. Each measure pass rewrites the
 * overflow flag, which callers read afterwards.
 */
package com.jalbenex.realbird.ireader.ui.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children left to right and wraps to a new line when a child no longer fits. While the
 * limit is on, only the first LIMIT_LINES lines are shown and isOverFlow() tells whether more
 * lines exist.
 */
public class FlowLayout extends ViewGroup {

    private static final int LIMIT_LINES = 3;

    private boolean limit = true;
    /**
     * Every onMeasure recomputes this, so a value set through setOverFlow holds only until the
     * next measure pass.
     */
    private boolean overFlow;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLimit() {
        return limit;
    }

    /**
     * Takes effect on the next layout pass.
     */
    public void setLimit(boolean limit) {
        this.limit = limit;
        requestLayout();
    }

    public boolean isOverFlow() {
        return overFlow;
    }

    public void setOverFlow(boolean overFlow) {
        this.overFlow = overFlow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With an UNSPECIFIED width nothing wraps, so all children share one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Passing 0 as the used width measures every child against the whole width spec, less
            // padding and its margins, and not against the room left on its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || lineWidth + childWidth > maxLineWidth) {
                // A new line starts; the finished one counts only if it is shown.
                if (lines > 0 && (!limit || lines <= LIMIT_LINES)) {
                    height += lineHeight;
                }
                lines++;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // Lines beyond the limit add nothing to the width either.
            if (!limit || lines <= LIMIT_LINES) {
                width = Math.max(width, lineWidth);
            }
        }
        if (lines > 0 && (!limit || lines <= LIMIT_LINES)) {
            height += lineHeight;
        }
        // This is compared with LIMIT_LINES even when the limit is off, so isOverFlow reports more
        // than three lines in either state.
        overFlow = lines > LIMIT_LINES;

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED take the content size plus
        // padding.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the laid-out width by checking the right edge. Because left starts at the
        // left padding, this is the same test as lineWidth + childWidth > maxLineWidth in
        // onMeasure.
        int maxRight = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || left + childWidth > maxRight) {
                if (lines > 0) {
                    top += lineHeight;
                    left = getPaddingLeft();
                }
                lines++;
                // Reset here and raised by each child placed on the line, so top advances by the
                // tallest child of the finished line.
                lineHeight = 0;
            }
            // Lines are counted exactly as in onMeasure, so the children hidden here are the ones
            // whose height onMeasure left out.
            if (limit && lines > LIMIT_LINES) {
                // Children past the limit get no room, so they draw nothing.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            // The next child starts after this child's right margin.
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * These overrides give every child MarginLayoutParams, whether inflated, defaulted or
     * converted, so the casts in onMeasure and onLayout hold.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
