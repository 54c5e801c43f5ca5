package com.jalbenex.realbird.ireader.ui.mvp.base;

/**
 * type is the presenter's operation constant, so one view can tell its loads apart.
 */
public interface IMVPView {

    void onStartLoad(int type);
    void onFinishLoad(int type, boolean isEmpty);

    /**
     * on presenter load data error(including network error and parser
     * error) handler.
     * @param type  data operation type
     * @param errorMsg  error message resource id. ref <code>CommonException</code>
     */
    void onLoadError(int type, int errorMsg);
}
