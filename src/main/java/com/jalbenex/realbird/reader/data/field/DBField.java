package com.jalbenex.realbird.reader.data.field;

import android.net.Uri;

/**
 * Holds table and column names, plus content URIs under one provider authority. Several names
 * repeat across tables (_id, _book_id, _title, _domain, _link, _md5, _update_time), so joins need
 * table-qualified names. The trailing comments restate the types in DBHelper and must change with
 * them.
 */
public class DBField {

    public static final class Book {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.reader.provider/book");

        /**
         * Android cursor adapters expect the row id in a column named "_id".
         */
        public static final String ID = "_id"; // INTEGER PRIMARY KEY
        public static final String TITLE = "_title"; // TEXT NOT NULL
        public static final String AUTHOR = "_author"; // TEXT
        public static final String CATEGORY = "_category"; // TEXT
        public static final String STATUS = "_status"; // INTEGER
        public static final String COVER = "_cover"; // TEXT
        public static final String DESC = "_desc"; // TEXT
        public static final String READER = "_reader"; // INTEGER
        public static final String LINK = "_link"; // TEXT NOT NULL
        public static final String UPDATE_TIME = "_update_time"; // TEXT
        public static final String LAST_READ = "_last_read"; // INTEGER
        public static final String LAST_CHAPTER = "_last_chapter"; // TEXT
        public static final String CHAPTER_COUNT = "_chapter_count"; // INTEGER
        public static final String IS_UPDATE = "_is_update"; // INTEGER DEFAULT 0
        public static final String IS_LOCAL = "_is_local"; // INTEGER DEFAULT 0
        public static final String IS_BOOKSHELF = "_is_bookshelf"; // INTEGER DEFAULT 0
        public static final String BOOKSHELF_TIME = "_bookshelf_time"; // INTEGER DEFAULT 0
        /**
         * Required, and unique per book row only together with is_local.
         */
        public static final String MD5 = "_md5"; // TEXT NOT NULL
        public static final String DOMAIN = "_domain"; // TEXT NOT NULL
    }

    public static final class Source {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.reader.provider/source");

        public static final String ID = "_id"; // INTEGER PRIMARY KEY
        public static final String BOOK_ID = "_book_id"; // INTEGER
        public static final String DOMAIN = "_domain"; // TEXT NOT NULL
        public static final String NAME = "_name"; // TEXT NOT NULL
        public static final String LINK = "_link"; // TEXT NOT NULL
        public static final String CHAPTER_COUNT = "_chapter_count"; // INTEGER
        public static final String LAST_CHAPTER = "_last_chapter"; // TEXT
        public static final String UPDATE_TIME = "_update_time"; // TEXT
        public static final String REFRESH_TIME = "_refresh_time"; // INTEGER DEFAULT 0
    }

    public static final class Chapter {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.reader.provider/chapter");

        public static final String ID = "_id"; // INTEGER PRIMARY KEY
        public static final String BOOK_ID = "_book_id"; // INTEGER
        public static final String INDEX = "_index"; // INTEGER NOT NULL
        public static final String TITLE = "_title"; // TEXT
        public static final String LINK = "_link"; // TEXT NOT NULL
        public static final String START = "_start"; // INTEGER
        public static final String END = "_end"; // INTEGER
        public static final String TASK = "_task"; // TEXT
        /**
         * The progress view counts only readable 0 as waiting and 1 as done.
         */
        public static final String READABLE = "_readable"; // INTEGER
        public static final String MD5 = "_md5"; // TEXT NOT NULL
        public static final String DOMAIN = "_domain"; // TEXT
    }

    public static final class Record {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.reader.provider/record");

        public static final String ID = "_id"; // INTEGER PRIMARY KEY
        public static final String BOOK_ID = "_book_id"; // INTEGER UNIQUE
        public static final String CHAPTER = "_chapter"; // INTEGER
        public static final String PAGE = "_page"; // INTEGER
        public static final String UPDATE_TIME = "_update_time"; // TEXT
    }

    public static final class Download {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.reader.provider/download");

        public static final String ID = "_id"; // INTEGER PRIMARY KEY
        public static final String BOOK_ID = "_book_id"; // INTEGER UNIQUE
        /**
         * This is not a column of the download table and has no type here. The name equals
         * Book.TITLE, so it resolves only in a query that includes book.
         */
        public static final String TITLE = "_title";
        public static final String STATUS = "_status"; // INTEGER
        public static final String UPDATE_TIME = "_update_time"; // TEXT
    }

    /**
     * Names of the columns the progress view exposes. BOOK_ID must stay equal to Chapter.BOOK_ID,
     * because the view selects that column without an alias. DONE and WAITING are the aliases the
     * view assigns.
     */
    public static final class Progress {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalbenex.realbird.reader.provider/progress");

        public static final String BOOK_ID = "_book_id";
        public static final String DONE = "_done"; // 已下载章节数
        public static final String WAITING = "_waiting"; // 待下载章节数
    }
}
