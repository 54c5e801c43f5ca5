/*
 * Holds the state every page-turn effect shares: view size, first and latest touch point,
 * direction, running flag and a Scroller. Subclasses read this state in draw and advance it in
 * onTouchEvent and scrollAnimation. The listener lets an effect ask whether a page exists in a
 * direction and undo a turn the loader has already made.
 */
package com.jalbenex.realbird.reader.core.animation.abs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Base of the page-turn effects. It owns the page bitmaps the loader draws into, the touch points
 * and a Scroller that moves the touch point while the turn finishes on its own.
 */
public abstract class FlipAnimation {

    protected View view;
    protected Scroller scroller;
    protected OnPageChangeListener listener;
    protected Direction direction = Direction.NEXT;

    protected int viewWidth;
    protected int viewHeight;

    protected float startX;
    protected float startY;
    protected float touchX;
    protected float touchY;

    protected boolean isRunning = false;

    public FlipAnimation(int w, int h, View view, OnPageChangeListener listener) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.view = view;
        this.listener = listener;
        // The linear interpolator moves the touch point at constant speed, so a turn's duration
        // can be set in proportion to its distance.
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Drops the view reference, so no call that invalidates the view may follow.
     */
    public void clear() {
        view = null;
    }

    public abstract void draw(Canvas canvas);

    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * 由View的computeScroll调用，推进正在进行的动画
     */
    public abstract void scrollAnimation();

    public abstract void startAnimation();

    public abstract void abortAnimation();

    /**
     * 加载器把新页面画到这张图上
     */
    public abstract Bitmap getNextBitmap();

    /**
     * 背景图（滚动模式下画页眉页脚）
     */
    public abstract Bitmap getBgBitmap();

    public enum Direction {
        NEXT, PREV
    }

    public interface OnPageChangeListener {
        boolean hasPrev();

        boolean hasNext();

        /**
         * Returns the loader to the page it was on before the last turn.
         */
        void cancel();
    }
}
