/*
 * Log tag strings grouped by area (app, database, network, download, service, crawler), each
 * carrying the same "RealBird/" prefix.
 */
package com.jalbenex.realbird.ireader.ui.util;

/**
 * log's tag
 */
public class LogUtils {

    public static final String TAG_APP = "RealBird/APP";
    public static final String TAG_DB = "RealBird/DB";
    public static final String TAG_NET = "RealBird/NET";
    public static final String TAG_DOWNLOAD = "RealBird/Download";
    public static final String TAG_SERVICE = "RealBird/Service";
    public static final String TAG_CRAWLER = "RealBird/CRAWLER";
}
