/*
 * Shared constants: intent action and broadcast strings built on the package name, a base address,
 * and integer result and task status codes. Result codes keep zero and one for cancel and success
 * and use negative values for failures, grouped by range: -1000 for empty data, -11xx for disk,
 * -12xx for bookshelf and history, -2001 for network.
 */
package com.jalbenex.realbird.ireader.ui.util;

public class Constants {

    public static final String PACKAGE_NAME = "com.jalbenex.realbird.ireader";

    /**
     * Each action is prefixed with PACKAGE_NAME, so changing that prefix changes every action
     * string that components match on.
     */
    public static final String ACTION_SEARCH = PACKAGE_NAME + ".ACTION_SEARCH";
    public static final String ACTION_DOWNLOAD_SERVICE = PACKAGE_NAME + ".ACTION_DOWNLOAD_SERVICE";

    public static final String BROADCAST_UPDATE_INTEREST = PACKAGE_NAME + ".BROADCAST_UPDATE_INTEREST";

    public static final String BASE_URL = "http://www.reader-app.example";

    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;

    /**
     * Failure codes must stay distinct from RESULT_CANCEL (0) and RESULT_OK (1);
     * RESULT_UNKNOWN_ERROR (-1) sits outside the grouped ranges.
     */
    public static final int RESULT_DATA_EMPTY = -1000;
    public static final int RESULT_UNKNOWN_ERROR = -1;
    public static final int RESULT_DISK_WRITE_ERROR = -1100;
    public static final int RESULT_DISK_READ_ERROR = -1101;
    public static final int RESULT_BOOKSHELF_EXISTS = -1200;
    public static final int RESULT_BOOKSHELF_DELETE_ERROR = -1201;
    public static final int RESULT_HISTORY_DELETE_ERROR = -1202;

    public static final int RESULT_NETWORK_ERROR = -2001;
    public static final int DETAIL_DISPLAY_MAX_READER = 99999;

    /**
     * Task states are a separate code set, so TASK_SUCCESS (0) equals RESULT_CANCEL numerically
     * and the two sets must not be mixed.
     */
    public static final int TASK_SUCCESS = 0;// 任务完成
    public static final int TASK_CANCEL = 1;//任务取消
    public static final int TASK_START = 2;// 开始执行
    public static final int TASK_ERROR = 3;//任务出错

}
