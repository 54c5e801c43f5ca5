/*
 * Gives the content URIs and column names for the search site and search history tables, for use
 * through a content resolver.
 */
package com.jalbenex.realbird.ireader.data.field;

import android.net.Uri;

public class DBField {

    public static final class SearchSite {
        /**
         * The column strings match the names in DBColumn's arrays, so keep the two in step when a
         * column is renamed.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.ireader.provider/search_site");
        public static final String DOMAIN = "_domain";
        public static final String SELECTED = "_selected";
        public static final String STATUS = "_status";
    }

    public static final class SearchHistory {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.ireader.provider/search_history");
        public static final String USER = "_user";
        public static final String KEYWORD = "_keyword";
        public static final String TIME = "_time";
    }

}
