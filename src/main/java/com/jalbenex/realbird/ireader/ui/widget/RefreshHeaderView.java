/*
 * Renders the pull-to-refresh header by implementing the refresh library's IHeaderCallBack. Each
 * state callback swaps between a still image and a progress image and sets a hint string.
 * setRefreshTime turns a timestamp into a "time ago" label. All four child views are looked up
 * once in initView, which runs from the four-argument constructor that every other constructor
 * leads to. The callbacks therefore need a fully constructed instance. hide and show toggle the
 * whole header, and getHeaderHeight reports its last measured height.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.utils.Utils;
import com.jalbenex.realbird.ireader.R;

import java.util.Calendar;

/**
 * 刷新头部
 */
public class RefreshHeaderView extends LinearLayout implements IHeaderCallBack {
    private static final String TAG = RefreshHeaderView.class.getName();

    /**
     * Visible in the normal and ready states, and hidden while refreshing and after finishing.
     */
    private ImageView mProgressImage;
    /**
     * An ImageView, not a ProgressBar, and visible only in onStateRefreshing.
     */
    private ImageView mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so initView runs once per instance and all four view
     * fields are set before any callback can use them.
     */
    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public void onStateNormal() {
        mProgressBar.setVisibility(GONE);
        mProgressImage.setVisibility(VISIBLE);
        mHintTextView.setText(R.string.refresh_header_hint_normal);
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(GONE);
        mProgressImage.setVisibility(VISIBLE);
        mHintTextView.setText(R.string.refresh_header_hint_ready);
    }

    @Override
    public void onStateRefreshing() {
        mProgressImage.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        mHintTextView.setText(R.string.refresh_header_hint_loading);
    }

    /**
     * Both images are hidden, so only the hint text shows whether the refresh succeeded or failed.
     */
    @Override
    public void onStateFinish(boolean success) {
        mProgressImage.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        mHintTextView.setText(success ? R.string.refresh_header_hint_loaded : R.string.refresh_header_hint_loaded_fail);
    }

    /**
     * Dragging leaves the header unchanged, because scale and offsets are ignored.
     */
    @Override
    public void onHeaderMove(double scale, int offset, int offsetMax) {

    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // Integer division truncates toward zero. A timestamp 150000 ms in the past gives 2
        // minutes, and a future timestamp gives a negative value, which falls into the "just now"
        // branch.
        int intervalMinutes = (int) ((Calendar.getInstance().getTimeInMillis() - lastRefreshTime) / 1000 / 60);
        Resources res = getContext().getResources();
        String strRefreshTime;
        int hours;
        int days;
        if (intervalMinutes < 1) {
            strRefreshTime = res.getString(R.string.xrefreshview_refresh_justnow);
        } else if (intervalMinutes < 60) {
            strRefreshTime = Utils.format(res.getString(R.string.xrefreshview_refresh_minutes_ago), intervalMinutes);
        } else if (intervalMinutes < 60 * 24) {
            hours = intervalMinutes / 60;
            strRefreshTime = Utils.format(res.getString(R.string.xrefreshview_refresh_hours_ago), hours);
        } else {
            // Example: 3000 minutes gives 3000 / 60 = 50 hours, then 50 / 24 = 2 days.
            days = intervalMinutes / 60 / 24;
            strRefreshTime = Utils.format(res.getString(R.string.xrefreshview_refresh_days_ago), days);
        }

        mTimeTextView.setText(strRefreshTime);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Returns 0 until the view has gone through a measure pass.
     */
    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }

    /**
     * 设置提示文本
     */
    public void setHint(int hintId) {
        mHintTextView.setText(hintId);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search those children.
        View mainView = LayoutInflater.from(context).inflate(R.layout.refresh_header_view, this);

        mProgressImage = mainView.findViewById(R.id.progress_image);
        mProgressBar = mainView.findViewById(R.id.progress);
        mHintTextView = mainView.findViewById(R.id.hint);
        mTimeTextView = mainView.findViewById(R.id.time);
    }
}
