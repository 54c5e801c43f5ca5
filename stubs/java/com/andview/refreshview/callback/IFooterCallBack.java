package com.andview.refreshview.callback;

/**
 * Small replacement for the outside XRefreshView library, written for this project from its
 * callers: the calls XRefreshView makes on a custom footer view.
 */
public interface IFooterCallBack {
    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onStateComplete();

    void show(boolean show);
}
