/*
 * Pairs each table's or view's projection array with integer positions into it, so a query that
 * passes COLUMNS as its projection can read the cursor by constant index instead of looking
 * columns up by name. Each COLUMNS_* value equals the position of its name in the array beside it;
 * adding, removing or reordering a name means renumbering the constants, or reads land on the
 * wrong column. The names come from DBField, the same constants DBHelper uses to create the
 * schema.
 */
package com.jalbenex.realbird.reader.data.field;

public class DBColumn {

    /**
     * Follows the column order of the book table's CREATE statement: nineteen names, from the id
     * at 0 to the domain at 18.
     */
    public static class BookColumns {
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_TITLE = 1;
        public static final int COLUMNS_AUTHOR = 2;
        public static final int COLUMNS_CATEGORY = 3;
        public static final int COLUMNS_STATUS = 4;
        public static final int COLUMNS_COVER = 5;
        public static final int COLUMNS_DESC = 6;
        public static final int COLUMNS_READER = 7;
        public static final int COLUMNS_LINK = 8;
        public static final int COLUMNS_UPDATE_TIME = 9;
        public static final int COLUMNS_LAST_READ = 10;
        public static final int COLUMNS_LAST_CHAPTER = 11;
        public static final int COLUMNS_CHAPTER_COUNT = 12;
        public static final int COLUMNS_IS_UPDATE = 13;
        public static final int COLUMNS_IS_LOCAL = 14;
        public static final int COLUMNS_IS_BOOKSHELF = 15;
        public static final int COLUMNS_BOOKSHELF_TIME = 16;
        public static final int COLUMNS_MD5 = 17;
        public static final int COLUMNS_DOMAIN = 18;

        /**
         * A cursor queried with this projection has exactly these columns in this order, so
         * getString(COLUMNS_TITLE) reads position 1.
         */
        public static final String[] COLUMNS = {
                DBField.Book.ID,
                DBField.Book.TITLE,
                DBField.Book.AUTHOR,
                DBField.Book.CATEGORY,
                DBField.Book.STATUS,
                DBField.Book.COVER,
                DBField.Book.DESC,
                DBField.Book.READER,
                DBField.Book.LINK,
                DBField.Book.UPDATE_TIME,
                DBField.Book.LAST_READ,
                DBField.Book.LAST_CHAPTER,
                DBField.Book.CHAPTER_COUNT,
                DBField.Book.IS_UPDATE,
                DBField.Book.IS_LOCAL,
                DBField.Book.IS_BOOKSHELF,
                DBField.Book.BOOKSHELF_TIME,
                DBField.Book.MD5,
                DBField.Book.DOMAIN,
        };
    }

    /**
     * Nine names, in the same order as the source table's CREATE statement.
     */
    public static final class SourceColumns {
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_BOOK_ID = 1;
        public static final int COLUMNS_DOMAIN = 2;
        public static final int COLUMNS_NAME = 3;
        public static final int COLUMNS_LINK = 4;
        public static final int COLUMNS_CHAPTER_COUNT = 5;
        public static final int COLUMNS_LAST_CHAPTER = 6;
        public static final int COLUMNS_UPDATE_TIME = 7;
        public static final int COLUMNS_REFRESH_TIME = 8;

        public static final String[] COLUMNS = {
                DBField.Source.ID,
                DBField.Source.BOOK_ID,
                DBField.Source.DOMAIN,
                DBField.Source.NAME,
                DBField.Source.LINK,
                DBField.Source.CHAPTER_COUNT,
                DBField.Source.LAST_CHAPTER,
                DBField.Source.UPDATE_TIME,
                DBField.Source.REFRESH_TIME,
        };
    }

    /**
     * Eleven names, from the id at 0 to the domain at 10, in chapter table order.
     */
    public static class ChapterColumns {
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_BOOK_ID = 1;
        public static final int COLUMNS_INDEX = 2;
        public static final int COLUMNS_TITLE = 3;
        public static final int COLUMNS_LINK = 4;
        public static final int COLUMNS_START = 5;
        public static final int COLUMNS_END = 6;
        public static final int COLUMNS_TASK = 7;
        public static final int COLUMNS_READABLE = 8;
        public static final int COLUMNS_MD5 = 9;
        public static final int COLUMNS_DOMAIN = 10;

        public static final String[] COLUMNS = {
                DBField.Chapter.ID,
                DBField.Chapter.BOOK_ID,
                DBField.Chapter.INDEX,
                DBField.Chapter.TITLE,
                DBField.Chapter.LINK,
                DBField.Chapter.START,
                DBField.Chapter.END,
                DBField.Chapter.TASK,
                DBField.Chapter.READABLE,
                DBField.Chapter.MD5,
                DBField.Chapter.DOMAIN,
        };
    }

    /**
     * Five names matching the record table's columns and order.
     */
    public static class RecordColumns {
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_BOOK_ID = 1;
        public static final int COLUMNS_CHAPTER = 2;
        public static final int COLUMNS_PAGE = 3;
        public static final int COLUMNS_UPDATE_TIME = 4;

        public static final String[] COLUMNS = {
                DBField.Record.ID,
                DBField.Record.BOOK_ID,
                DBField.Record.CHAPTER,
                DBField.Record.PAGE,
                DBField.Record.UPDATE_TIME,
        };
    }

    /**
     * Title, done and waiting are not columns of the download table, so a query using this
     * projection must supply them from elsewhere, such as the book title and the progress view's
     * counts, which use the same names. Done sits at 4 and waiting at 5.
     */
    public static class DownloadColumns {
        public static final int COLUMNS_ID = 0;
        public static final int COLUMNS_BOOK_ID = 1;
        public static final int COLUMNS_TITLE = 2;
        public static final int COLUMNS_STATUS = 3;
        public static final int COLUMNS_DONE = 4;
        public static final int COLUMNS_WAITING = 5;
        public static final int COLUMNS_UPDATE_TIME = 6;

        public static final String[] COLUMNS = {
                DBField.Download.ID,
                DBField.Download.BOOK_ID,
                DBField.Download.TITLE,
                DBField.Download.STATUS,
                DBField.Progress.DONE,
                DBField.Progress.WAITING,
                DBField.Download.UPDATE_TIME,
        };
    }

    /**
     * The view itself selects book id, waiting, then done, but these indices put done at 1 and
     * waiting at 2. They are right only when this array is the projection, not for a plain SELECT
     * * on the view.
     */
    public static class ProgressColumns {
        public static final int COLUMNS_BOOK_ID = 0;
        public static final int COLUMNS_DONE = 1;
        public static final int COLUMNS_WAITING = 2;

        public static final String[] COLUMNS = {
                DBField.Progress.BOOK_ID,
                DBField.Progress.DONE,
                DBField.Progress.WAITING,
        };
    }

}
