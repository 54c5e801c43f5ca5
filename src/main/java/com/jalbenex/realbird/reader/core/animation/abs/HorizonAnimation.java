/*
 * Turns pages sideways. A drag or a tap sets the direction and checks through the listener that a
 * page exists that way. The touch point then moves until the Scroller ends one page width from the
 * start, or back at the start on cancel. scrollAnimation copies the scroller's position into the
 * touch point each frame, and at the end finishAnimation makes the loader step back on a cancelled
 * turn and swaps the bitmaps back with changePage. Subclasses draw each frame in drawMove from
 * getOffset.
 */
package com.jalbenex.realbird.reader.core.animation.abs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Left/right page turns over two bitmaps: curBitmap holds the page being left and nextBitmap the
 * page being turned to. A drag decides the direction on its first move; a tap on the left half
 * turns back, on the right half forward. A drag that last moved back cancels the turn.
 */
public abstract class HorizonAnimation extends FlipAnimation {

    protected Bitmap curBitmap;
    protected Bitmap nextBitmap;

    /**
     * Set by each horizontal move during a drag. It is cleared on a new touch, on a new direction,
     * and after finishAnimation has undone the turn.
     */
    protected boolean isCancel = false;

    private boolean isMove = false;
    /**
     * True when the listener reported no page in the chosen direction; moves are then ignored and
     * the release starts nothing.
     */
    private boolean noNext = false;
    private float lastX;

    public HorizonAnimation(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
        curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 翻页前交换两张图：当前显示的页面成为curBitmap，新页面画到nextBitmap
     */
    public void changePage() {
        Bitmap bitmap = curBitmap;
        curBitmap = nextBitmap;
        nextBitmap = bitmap;
    }

    @Override
    public void setDirection(Direction direction) {
        super.setDirection(direction);
        isCancel = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        setTouchPoint(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a running turn first completes it, including any cancel.
                abortAnimation();
                setStartPoint(x, y);
                lastX = x;
                isMove = false;
                noNext = false;
                isCancel = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove) {
                    isMove = true;
                    // The first move alone fixes the direction: moving right of the start point
                    // turns back. The listener is asked only once per gesture.
                    setDirection(x > startX ? Direction.PREV : Direction.NEXT);
                    noNext = !(direction == Direction.NEXT ? listener.hasNext() : listener.hasPrev());
                }
                if (noNext) {
                    return true;
                }
                // 最后一次移动的方向与翻页方向相反时取消翻页
                if (x != lastX) {
                    // For example, turning forward with moves at x 700, 650 and then 660 leaves
                    // isCancel true, because the last step went right. A move with unchanged x
                    // keeps the previous verdict.
                    isCancel = direction == Direction.NEXT ? x > lastX : x < lastX;
                }
                lastX = x;
                isRunning = true;
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove) {
                    // A tap without a move turns back on the left half and forward on the right
                    // half.
                    setDirection(x < viewWidth / 2f ? Direction.PREV : Direction.NEXT);
                    noNext = !(direction == Direction.NEXT ? listener.hasNext() : listener.hasPrev());
                }
                if (!noNext) {
                    startAnimation();
                    view.invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    public void startAnimation() {
        // The touch point travels one page width from the start point, or back to it on cancel.
        float endX = isCancel ? startX : (direction == Direction.NEXT ? startX - viewWidth : startX + viewWidth);
        // For example, with viewWidth 1080, turning forward from startX 1000 with touchX 900 gives
        // endX -80, dx -980 and a duration of 400 * 980 / 1080 = 362 ms. A full-width trip takes
        // 400 ms, and the minimum is 1 ms.
        int dx = (int) (endX - touchX);
        isRunning = true;
        scroller.startScroll((int) touchX, (int) touchY, dx, 0, Math.max(1, 400 * Math.abs(dx) / viewWidth));
    }

    @Override
    public void scrollAnimation() {
        if (scroller.computeScrollOffset()) {
            // Only x moves, because startScroll was given dy 0, so touchY keeps its last value.
            setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                finishAnimation();
            }
            view.postInvalidate();
        }
    }

    @Override
    public void abortAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            // Jumps to the end point so that the next frame shows the finished turn.
            setTouchPoint(scroller.getFinalX(), scroller.getFinalY());
            finishAnimation();
            view.postInvalidate();
        }
    }

    protected void finishAnimation() {
        isRunning = false;
        if (isCancel) {
            // 取消时加载器退回原页，图也换回来
            isCancel = false;
            listener.cancel();
            changePage();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Outside a turn only nextBitmap is shown, the page the loader last drew.
        if (isRunning) {
            drawMove(canvas);
        } else {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
        }
    }

    /**
     * 手指（或动画）相对起点的水平位移，限制在本方向的一页之内
     */
    protected float getOffset() {
        float dx = touchX - startX;
        // For example, turning forward with startX 1000 on a 1080-wide view: touchX 1200 gives 0,
        // touchX 400 gives -600, and touchX -500 gives -1080.
        return direction == Direction.NEXT ? Math.max(-viewWidth, Math.min(0, dx)) : Math.min(viewWidth, Math.max(0, dx));
    }

    protected abstract void drawMove(Canvas canvas);

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public Bitmap getBgBitmap() {
        // Outside scroll mode, background and text go into the same bitmap, so the background is
        // the page bitmap itself.
        return nextBitmap;
    }
}
