/*
 * A load-more footer for the andview refresh view. It inflates refresh_footer_view into itself,
 * and the IFooterCallBack methods switch the progress image and the hint text according to state.
 * Refreshing shows the image with a loading text; finish and complete hide it and show a normal, a
 * failed or a completed text.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;
import com.jalbenex.realbird.ireader.R;

/**
 * 加载更多底部
 */
public class RefreshFooterView extends LinearLayout implements IFooterCallBack {

    private ImageView mProgressBar;
    private TextView mHintTextView;

    public RefreshFooterView(Context context) {
        super(context);
        // Must run before any callback can arrive, because the callbacks use both views that it
        // finds.
        initView(context);
    }

    @Override
    public void onStateRefreshing() {
        mProgressBar.setVisibility(VISIBLE);
        mHintTextView.setText(R.string.alert_loading);
    }

    @Override
    public void onStateFinish(boolean success) {
        mProgressBar.setVisibility(GONE);
        // The failure text is taken from the header's strings.
        mHintTextView.setText(success ? R.string.refresh_footer_hint_normal : R.string.refresh_header_hint_loaded_fail);
    }

    @Override
    public void onStateComplete() {
        mProgressBar.setVisibility(GONE);
        mHintTextView.setText(R.string.refresh_footer_hint_complete);
    }

    @Override
    public void show(boolean show) {
        // GONE rather than INVISIBLE, so a hidden footer takes up no space.
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置提示文本
     */
    public void setHint(int hintId) {
        mHintTextView.setText(hintId);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        // With this view passed as root, the layout is attached as a child and inflate returns
        // this LinearLayout, so the searches below look through the new children.
        View mainView = LayoutInflater.from(context).inflate(R.layout.refresh_footer_view, this);

        mProgressBar = mainView.findViewById(R.id.footer_progress);
        mHintTextView = mainView.findViewById(R.id.footer_hint);
    }
}
