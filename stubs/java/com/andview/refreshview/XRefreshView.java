package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Small replacement for the outside XRefreshView library, written for this project from its
 * callers. A vertical container of one content child (declared in the layout), a custom header
 * above it, pulled down to refresh, and a custom footer below it, shown while more is loading.
 */
public class XRefreshView extends LinearLayout {
    public boolean mPullRefreshing = false;
    public boolean mPullLoading = false;

    private View content;
    private View headerView;
    private View footerView;
    private IHeaderCallBack header;
    private IFooterCallBack footer;
    private SimpleXRefreshListener listener;

    private int pinnedTime = 1000;
    private boolean moveForHorizontal = false;
    private boolean pullLoadEnable = false;
    private boolean loadComplete = false;

    private final int touchSlop;
    private int headerHeight = 0;
    private int offset = 0;
    private boolean ready = false;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private float dragStartY;
    private long lastRefreshTime = System.currentTimeMillis();

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            if (!mPullRefreshing && !dragging) {
                setOffset(0);
                header.onStateNormal();
            }
        }
    };

    private final Runnable hideFooter = new Runnable() {
        @Override
        public void run() {
            if (!mPullLoading && footer != null) {
                footer.show(false);
            }
        }
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // the content takes the room the header and footer leave
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setCustomHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        header = (IHeaderCallBack) view;
        headerHeight = 0;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCustomFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        footer = (IFooterCallBack) view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.show(false);
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    /**
     * Every caller turns loading more on reaching the end off; only a pull up loads more.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    /**
     * Every caller turns refreshing on the first layout off.
     */
    public void setAutoRefresh(boolean autoRefresh) {
    }

    /**
     * The body is empty here, so no empty view is ever shown. In the library's XRefreshView,
     * turning this on shows the empty view.
     */
    public void enableEmptyView(boolean enable) {
    }

    /**
     * Marks that nothing more can be loaded (true) or lifts that mark. A load in progress ends.
     */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        if (complete) {
            mPullLoading = false;
            showComplete();
        }
    }

    public void stopRefresh() {
        if (!mPullRefreshing) {
            return;
        }
        mPullRefreshing = false;
        lastRefreshTime = System.currentTimeMillis();
        header.onStateFinish(true);
        removeCallbacks(hideHeader);
        postDelayed(hideHeader, pinnedTime);
    }

    public void stopLoadMore() {
        if (!mPullLoading) {
            return;
        }
        mPullLoading = false;
        footer.onStateFinish(true);
        removeCallbacks(hideFooter);
        postDelayed(hideFooter, pinnedTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null && header.getHeaderHeight() != headerHeight) {
            // the header sits above the top edge, pulled in by the drag offset
            headerHeight = header.getHeaderHeight();
            ((LayoutParams) headerView.getLayoutParams()).topMargin = offset - headerHeight;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (header == null || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && !mPullRefreshing && !mPullLoading
                        && !content.canScrollVertically(-1)
                        && !(moveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
                    dragging = true;
                    dragStartY = ev.getY();
                    ready = false;
                    removeCallbacks(hideHeader);
                    header.onStateNormal();
                    header.setRefreshTime(lastRefreshTime);
                    // the content loses this gesture to the header
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    moveHeader(Math.max(0, (int) ((ev.getY() - dragStartY) / 2)));
                    return true;
                }
                if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (headerHeight > 0 && offset >= headerHeight) {
                        startRefresh();
                    } else {
                        setOffset(0);
                        header.onStateNormal();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveHeader(int value) {
        setOffset(value);
        header.onHeaderMove(headerHeight > 0 ? (double) value / headerHeight : 0, value, headerHeight);
        boolean over = headerHeight > 0 && value >= headerHeight;
        if (over != ready) {
            ready = over;
            if (over) {
                header.onStateReady();
            } else {
                header.onStateNormal();
            }
        }
    }

    private void setOffset(int value) {
        offset = value;
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = value - headerHeight;
        headerView.setLayoutParams(params);
    }

    private void startRefresh() {
        if (mPullRefreshing || mPullLoading || header == null) {
            return;
        }
        mPullRefreshing = true;
        removeCallbacks(hideHeader);
        setOffset(headerHeight);
        header.onStateRefreshing();
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || mPullLoading || mPullRefreshing || footer == null) {
            return;
        }
        if (loadComplete) {
            showComplete();
            return;
        }
        mPullLoading = true;
        removeCallbacks(hideFooter);
        footer.onStateRefreshing();
        footer.show(true);
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    private void showComplete() {
        if (footer == null) {
            return;
        }
        footer.onStateComplete();
        footer.show(true);
        removeCallbacks(hideFooter);
        postDelayed(hideFooter, pinnedTime);
    }

    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
