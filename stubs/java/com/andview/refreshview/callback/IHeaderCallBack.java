package com.andview.refreshview.callback;

/**
 * Small replacement for the outside XRefreshView library, written for this project from its
 * callers: the calls XRefreshView makes on a custom header view.
 */
public interface IHeaderCallBack {
    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double scale, int offset, int offsetMax);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
