/*
 * Scrolls the page text vertically as one strip made of two page bitmaps, the top page and the
 * page below it. Touch moves and Scroller steps both feed scrollBy, which keeps offset within one
 * content height and has the listener turn the loader whenever the strip crosses a page boundary.
 * draw stacks the content areas of the two bitmaps inside a clip, over the shared background
 * bitmap. The loader draws through getNextBitmap and getBgBitmap, so whichever bitmap nextBitmap
 * points at during a listener call is where a page gets drawn.
 */
package com.jalbenex.realbird.reader.core.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.jalbenex.realbird.reader.core.animation.abs.FlipAnimation;

/**
 * 上下滚动。页面的正文区（去掉上下边距）首尾相接地滚动，页眉页脚画在背景图上不动。
 * nextBitmap总是加载器当前页（最上面一页），offset是它已滚出的高度；offset大于0时
 * 下面露出的一页先翻过去画好再取消（listener.cancel），加载器仍停在当前页。
 */
public class ScrollAnimation extends FlipAnimation {

    /**
     * The height one page adds to the strip. For example, h 1920 with marginHeight 84 gives 1752.
     */
    private int marginWidth;
    private int marginHeight;
    private int contentHeight;

    private Bitmap bgBitmap;
    private Bitmap nextBitmap;
    private Bitmap lowerBitmap;
    /**
     * True when lowerBitmap already holds the page after the top page; a forward page crossing
     * makes it stale.
     */
    private boolean lowerReady = false;
    /**
     * Pixels of the top page scrolled out. scrollBy keeps it from 0 to contentHeight - 1.
     */
    private int offset = 0;

    private float lastY;
    private boolean isMove;
    private VelocityTracker velocity;
    private Rect srcRect;
    private Rect dstRect = new Rect();

    public ScrollAnimation(int w, int h, int marginWidth, int marginHeight, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.contentHeight = h - marginHeight * 2;
        bgBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        lowerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The content area of a page bitmap. draw copies only this part, so the header and footer
        // come from bgBitmap.
        srcRect = new Rect(marginWidth, marginHeight, w - marginWidth, h - marginHeight);
    }

    /**
     * 当前页重画时回到页首
     */
    public void resetBitmap() {
        offset = 0;
        lowerReady = false;
    }

    /**
     * 向下滚动delta（手指上移为正），跨过页边界时让加载器翻页
     */
    private void scrollBy(int delta) {
        offset += delta;
        // For example, with contentHeight 1600, offset 1500 and delta 300 give 1800. hasNext
        // succeeds, offset drops to 200, and the step below fetches the lower page again. Without
        // a next page the strip snaps back to the top of the current page.
        while (offset >= contentHeight) {
            if (!listener.hasNext()) {
                offset = 0;
                break;
            }
            offset -= contentHeight;
            lowerReady = false;
        }
        // The strip has moved above the top page. The old top page is kept in lowerBitmap, which
        // makes it the ready lower page, so lowerReady turns true.
        while (offset < 0) {
            // 把当前页留作下一页，上一页画到nextBitmap
            Bitmap bitmap = nextBitmap;
            nextBitmap = lowerBitmap;
            lowerBitmap = bitmap;
            // With no previous page the two bitmaps are swapped back and the strip rests at the
            // top.
            if (!listener.hasPrev()) {
                lowerBitmap = nextBitmap;
                nextBitmap = bitmap;
                offset = 0;
                break;
            }
            offset += contentHeight;
            lowerReady = true;
        }
        // While hasNext runs, nextBitmap points at the old lowerBitmap, so getNextBitmap hands the
        // loader lowerBitmap. nextBitmap is restored afterwards, and per the class note cancel
        // keeps the loader on the top page.
        if (offset > 0 && !lowerReady) {
            Bitmap bitmap = nextBitmap;
            nextBitmap = lowerBitmap;
            if (listener.hasNext()) {
                lowerBitmap = nextBitmap;
                lowerReady = true;
                listener.cancel();
            } else {
                // 已是最后一页
                offset = 0;
            }
            nextBitmap = bitmap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        // Obtained on the first event of a gesture and recycled on ACTION_UP.
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                abortAnimation();
                lastY = y;
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                // lastY - y is positive when the finger moves up, which scrolls the text forward.
                scrollBy((int) (lastY - y));
                lastY = y;
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    // The velocity is in pixels per second. Its sign is flipped so that an upward
                    // fling scrolls forward, as a move does.
                    velocity.computeCurrentVelocity(1000);
                    scroller.fling(0, 0, 0, (int) -velocity.getYVelocity(), 0, 0, -100000, 100000);
                } else {
                    // 点击下半屏滚过一页，上半屏退回一页
                    scroller.startScroll(0, 0, 0, y > viewHeight / 2f ? contentHeight : -contentHeight, 400);
                }
                // Both the fling and the tap scroll start at y 0, so scrollAnimation feeds
                // scrollBy the change from this 0.
                lastY = 0;
                // Stays true until the scroller finishes in scrollAnimation or a new touch aborts
                // it.
                isRunning = true;
                velocity.recycle();
                velocity = null;
                view.invalidate();
                break;
        }
        return true;
    }

    @Override
    public void scrollAnimation() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy((int) (y - lastY));
            lastY = y;
            if (scroller.isFinished()) {
                isRunning = false;
            }
            view.postInvalidate();
        }
    }

    @Override
    public void startAnimation() {
        // Single-page turns go through taps and drags only (ReaderView.autoNextPage returns false).
    }

    @Override
    public void abortAnimation() {
        // Stops the strip where it is; offset is not rounded to a page.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            isRunning = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The header and footer are drawn once at full size, and the clip keeps the pages inside
        // the content area so they scroll beneath them.
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        canvas.save();
        canvas.clipRect(srcRect);
        dstRect.set(srcRect);
        // For example, with contentHeight 1600 and offset 400, rows 400 to 1600 of the top page's
        // content show first, and rows 0 to 400 of the lower page fill the last 400 pixels.
        dstRect.offset(0, -offset);
        canvas.drawBitmap(nextBitmap, srcRect, dstRect, null);
        if (offset > 0 && lowerReady) {
            dstRect.offset(0, contentHeight);
            canvas.drawBitmap(lowerBitmap, srcRect, dstRect, null);
        }
        canvas.restore();
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public Bitmap getBgBitmap() {
        return bgBitmap;
    }
}
