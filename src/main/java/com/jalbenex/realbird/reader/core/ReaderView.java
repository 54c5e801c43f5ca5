/*
 * A custom View that shows book pages and turns them in response to touch. It pairs one
 * PageLoader, chosen by whether the book is local, with one FlipAnimation, chosen by flip mode.
 * The animation draws the loader's bitmaps and animates each turn. A touch-down asks the listener
 * whether the gesture counts. Moves beyond the touch slop go to the animation, and a tap in the
 * central zone goes to the listener's center() instead. The view must have a size before
 * setFlipMode creates an animation, and getPageLoader must run before scroll mode is chosen or any
 * page is drawn.
 */
package com.jalbenex.realbird.reader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalbenex.realbird.reader.core.animation.CoverAnimation;
import com.jalbenex.realbird.reader.core.animation.NoneAnimation;
import com.jalbenex.realbird.reader.core.animation.ScrollAnimation;
import com.jalbenex.realbird.reader.core.animation.SimulationAnimation;
import com.jalbenex.realbird.reader.core.animation.SlideAnimation;
import com.jalbenex.realbird.reader.core.animation.abs.FlipAnimation;
import com.jalbenex.realbird.reader.core.animation.abs.HorizonAnimation;
import com.jalbenex.realbird.reader.core.loader.LocalPageLoader;
import com.jalbenex.realbird.reader.core.loader.NetPageLoader;
import com.jalbenex.realbird.reader.core.loader.PageLoader;
import com.jalbenex.realbird.reader.model.ReaderBook;

public class ReaderView extends View {

    private static final String TAG = "RealBird/ReaderView";

    private int viewWidth = 0;  // 当前View的宽
    private int viewHeight = 0; // 当前View的高

    /**
     * Position of the last ACTION_DOWN, used to measure the drag distance against the touch slop.
     */
    private int startX = 0;
    private int startY = 0;

    private boolean isMove = false;     /* 是否移动了 */
    private boolean touchEnabled = true;       /* 触摸响应是否有效 */

    private RectF centerRect = null;    /* 中间的区域 */

    private FlipMode flipMode = FlipMode.SCROLL;        /* 翻页效果 */
    private int background;                             /* 当前背景色 */

    private ReaderView.OnTouchListener touchListener;   /* 触屏监听 */

    private PageLoader pageLoader;              /* 页面加载器 */

    private FlipAnimation flipAnimation;        /* 翻页动画 */

    private boolean isPrepare;                  /* 判断是否准备完成 */

    /**
     * The animation calls back here to ask whether a turn is possible. Each callback notifies
     * touchListener first and then asks pageLoader, so both must be set before any turn starts.
     */
    private FlipAnimation.OnPageChangeListener pageChangeListener = new FlipAnimation.OnPageChangeListener() {
        @Override
        public boolean hasPrev() {
            return hasPrevPage();
        }

        @Override
        public boolean hasNext() {
            return hasNextPage();
        }

        @Override
        public void cancel() {
            pageCancel();
        }
    };

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // From here on, drawNextPage and drawCurrentPage actually draw.
        isPrepare = true;
        // The central tap zone is worked out again from the new size at the next tap.
        centerRect = null;

        if (pageLoader != null) {
            // A loader created after layout gets its size in getPageLoader instead.
            pageLoader.prepareDisplay(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        // The background is filled first so the page animation draws over it. Before a page
        // loader has set the flip mode after layout there is no animation, and only the background
        // shows.
        if (flipAnimation != null) {
            flipAnimation.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        /* 触摸无效时，忽略除按下以外的事件 */
        if (!touchEnabled && event.getAction() != MotionEvent.ACTION_DOWN) {
            // Returning true keeps later events coming, so the next ACTION_DOWN can ask the
            // listener again.
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = x;
                this.startY = y;
                this.isMove = false;
                // Both the listener and the animation are used here without null checks, so
                // setTouchListener and setFlipMode, after layout, must come before the first
                // touch.
                this.touchEnabled = touchListener.onTouch();
                flipAnimation.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否大于最小滑动值。
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once a gesture counts as a move it stays one until the next ACTION_DOWN. Small
                // jitter before that is never sent to the animation.
                if (!isMove) {
                    // Either axis is enough: with a slop of 24 px, a 30 px horizontal drag with no
                    // vertical movement counts as a move.
                    isMove = Math.abs(startX - event.getX()) > slop || Math.abs(startY - event.getY()) > slop;
                }
                /*如果滑动了，则进行翻页。*/
                if (isMove) {
                    flipAnimation.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // An up with no move is a tap; only taps are checked against the central zone.
                if (!isMove) {

                    if (centerRect == null) {
                        // The central zone is computed from the size known at the first tap after a size change.
                        // It covers the middle three fifths across and the middle third down. For
                        // 1080x1920 that is (216, 640, 864, 1280).
                        centerRect = new RectF(viewWidth / 5, viewHeight / 3, viewWidth * 4 / 5, viewHeight * 2 / 3);
                    }

                    //是否点击了中间
                    if (centerRect.contains(x, y)) {
                        // 中心点击事件
                        if (touchListener != null) {
                            touchListener.center();
                        }
                        // Returning before the animation sees the up means a centre tap never
                        // turns a page.
                        return true;
                    }
                }
                // Drags and taps outside the centre reach the animation, which decides whether the
                // page turns.
                flipAnimation.onTouchEvent(event);
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (flipAnimation != null) {
            // computeScroll runs during each redraw, so the animation advances its scroll step
            // here.
            flipAnimation.scrollAnimation();
        }
        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flipAnimation != null) {
            // On detach the animation is stopped and released, and both references are dropped.
            // Reattaching needs getPageLoader and setFlipMode again.
            flipAnimation.abortAnimation();
            flipAnimation.clear();
        }
        pageLoader = null;
        flipAnimation = null;
    }

    /**
     * 获取PageLoader
     */
    public PageLoader getPageLoader(ReaderBook book) {

        // 判断是否已经存在
        if (pageLoader != null) {
            // Once a loader exists the book argument is ignored, and the first book's loader is
            // returned.
            return pageLoader;
        }

        /* 根据书籍类型获取具体的加载器 */
        if (book.isLocal()) {
            pageLoader = new LocalPageLoader(this, book);    // 本地书籍加载器
        } else {
            pageLoader = new NetPageLoader(this, book);      // 网络书籍加载器
        }

        // Layout may not have happened yet; in that case onSizeChanged passes the size later.
        if (viewWidth != 0 || viewHeight != 0) {
            pageLoader.prepareDisplay(viewWidth, viewHeight);
        }

        return pageLoader;
    }

    public void setFlipMode(FlipMode flipMode) {
        this.flipMode = flipMode;

        // 尺寸未确定时不创建动画
        if (viewWidth == 0 || viewHeight == 0) {
            // The mode is only stored here. onSizeChanged does not build the animation, so
            // setFlipMode has to be called again after layout.
            return;
        }

        switch (this.flipMode) {
            case SIMULATION:
                flipAnimation = new SimulationAnimation(viewWidth, viewHeight, this, pageChangeListener);
                break;
            case COVER:
                flipAnimation = new CoverAnimation(viewWidth, viewHeight, this, pageChangeListener);
                break;
            case SLIDE:
                flipAnimation = new SlideAnimation(viewWidth, viewHeight, this, pageChangeListener);
                break;
            case NONE:
                flipAnimation = new NoneAnimation(viewWidth, viewHeight, this, pageChangeListener);
                break;
            case SCROLL:
            default:
                // The scroll animation reads the loader's margin height, so getPageLoader must
                // have run first.
                flipAnimation = new ScrollAnimation(viewWidth, viewHeight, 0, pageLoader.getMarginHeight(), this, pageChangeListener);
        }
    }

    public Bitmap getNextBitmap() {
        return flipAnimation != null ? flipAnimation.getNextBitmap() : null;
    }

    public Bitmap getBackBitmap() {
        return flipAnimation != null ? flipAnimation.getBgBitmap() : null;
    }

    public boolean autoPrevPage() {
        // Scroll mode has no automatic turn, so this returns false. Otherwise it returns true even
        // when startPageAnimation finds no previous page.
        if (flipAnimation instanceof ScrollAnimation) {
            return false;
        } else {
            startPageAnimation(FlipAnimation.Direction.PREV);
            return true;
        }
    }

    public boolean autoNextPage() {
        if (flipAnimation instanceof ScrollAnimation) {
            return false;
        } else {
            startPageAnimation(FlipAnimation.Direction.NEXT);
            return true;
        }
    }

    /**
     * 设置背景
     */
    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * 绘制下一页
     */
    public void drawNextPage() {
        if (!isPrepare) {
            return;
        }

        // Horizontal animations swap their current and next bitmaps first, so the loader draws the
        // new page into the next bitmap.
        if (flipAnimation instanceof HorizonAnimation) {
            ((HorizonAnimation) flipAnimation).changePage();
        }

        pageLoader.drawPage(getNextBitmap(), false);

    }

    public void drawCurrentPage(boolean isUpdate) {
        if (!isPrepare) {
            return;
        }

        // A full redraw in scroll mode resets the scroll bitmaps; an update keeps them.
        if (!isUpdate && flipAnimation instanceof ScrollAnimation) {
            ((ScrollAnimation) flipAnimation).resetBitmap();
        }

        pageLoader.drawPage(getNextBitmap(), isUpdate);

    }

    /**
     * 开启动画
     */
    private void startPageAnimation(FlipAnimation.Direction direction) {

        // Without a listener no automatic turn starts, because hasNextPage and hasPrevPage call
        // it.
        if (touchListener == null) return;
        abortAnimation();

        if (direction == FlipAnimation.Direction.NEXT) {
            // A forward turn is simulated as a touch at the bottom-right corner; a backward turn
            // uses the bottom-left corner below.
            int x = viewWidth;
            int y = viewHeight;
            // 初始化动画
            flipAnimation.setStartPoint(x, y);
            // 设置点击点
            flipAnimation.setTouchPoint(x, y);
            // 设置方向
            flipAnimation.setDirection(direction);

            // The animation is set up before the loader is asked. If there is no page, the method
            // returns without starting the animation or redrawing.
            if (!hasNextPage()) return;

        } else {
            int y = viewHeight;
            // 初始化动画
            flipAnimation.setStartPoint(0, y);
            // 设置点击点
            flipAnimation.setTouchPoint(0, y);
            // 设置方向
            flipAnimation.setDirection(direction);

            if (!hasPrevPage()) return;
        }
        flipAnimation.startAnimation();
        // Scheduling a redraw starts the onDraw and computeScroll cycle that runs the animation.
        postInvalidate();
    }

    /**
     * 停止动画
     */
    public void abortAnimation() {
        if (flipAnimation != null) {
            flipAnimation.abortAnimation();
        }
    }

    /**
     * 是否正在执行动画
     *
     * @return true or false
     */
    public boolean isRunning() {
        if (flipAnimation != null) {
            return flipAnimation.isRunning();
        }
        return false;
    }

    /**
     * 是否准备完成
     *
     * @return true or false
     */
    public boolean isPrepare() {
        return isPrepare;
    }

    /**
     * 设置触摸监听
     */
    public void setTouchListener(ReaderView.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * 向前翻页
     */
    private boolean hasPrevPage() {
        touchListener.prev();
        return pageLoader.prev();
    }

    /**
     * 向后翻页
     */
    private boolean hasNextPage() {
        touchListener.next();
        return pageLoader.next();
    }

    /**
     * 取消翻页
     */
    private void pageCancel() {
        touchListener.cancel();
        pageLoader.pageCancel();
    }

    /**
     * 监听接口
     */
    public interface OnTouchListener {
        /**
         * 触摸调用，决定后续触摸事件是否有效
         */
        boolean onTouch();

        /**
         * 点击了中间位置
         */
        void center();

        /**
         * 准备上一章
         */
        void prev();

        /**
         * 准备下一章
         */
        void next();

        /**
         * 取消
         */
        void cancel();
    }
}
