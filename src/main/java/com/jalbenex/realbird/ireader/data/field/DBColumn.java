/*
 * Holds the column-name arrays for the search site and search history tables, with int constants
 * giving each name's position in its array.
 */
package com.jalbenex.realbird.ireader.data.field;

public class DBColumn {

    public static class SearchSite {
        /**
         * Order matters: each COLUMNS_* index below points into this array, so inserting or
         * reordering a name means shifting those constants to match.
         */
        public static final String[] COLUMNS = {
                "_id",
                "_domain",
                "_selected",
                "_status"};
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_DOMAIN = 1;
        public static final int COLUMNS_SELECTED = 2;
        public static final int COLUMNS_STATUS = 3;
    }

    public static class SearchHistory {
        public static final String[] COLUMNS = {
                "_id",
                "_user",
                "_keyword",
                "_time"};
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_USER = 1;
        public static final int COLUMNS_KEYWORD = 2;
        public static final int COLUMNS_TIME = 3;
    }

}
