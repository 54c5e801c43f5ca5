/*
 * Holds the intent action and extra keys for opening the reader, and decides whether a cached
 * source file is stale by comparing its modification time with a twelve-hour window.
 */
package com.jalbenex.realbird.reader;

public class ReaderUtils {

    public static final String ACTION_READER = "com.jalbenex.realbird.reader.ACTION_READER";

    public static final String EXTRAS_READER_BOOK = "extras_reader_book";

    public static final String EXTRAS_READER_CHAPTER = "extras_reader_chapter";

    public static boolean isReaderSourceNeedRefresh(long fileLastModified) {
        return ReaderUtils.isReaderSourceNeedRefresh(System.currentTimeMillis(), fileLastModified);
    }

    public static boolean isReaderSourceNeedRefresh(long currentTime, long fileLastModified) {
        // Twelve hours is 43,200,000 ms, which fits in an int.
        int REFRESH_INTERVAL_MILLIS = 12 * 60 * 60 * 1000;
        // The absolute difference makes a modification time in the future count as stale too.
        // Exactly twelve hours is not stale, because the test is strictly greater.
        return Math.abs(currentTime - fileLastModified) > REFRESH_INTERVAL_MILLIS;
    }
}
