/*
 * Stores and queries reader data in the SQLite tables book, chapter, record, download, progress
 * and source, and maps their rows to ReaderBook, ReaderChapter, BookRecord, DownloadTask,
 * DownloadProgress and ReaderSource objects. Each public method wraps its work in an anonymous
 * Processor, Processor2 or Processor3 and passes it with its arguments to the inherited write or
 * read, which hands a SQLiteDatabase to apply. The private helpers further down build the
 * selection strings, ContentValues and cursor loops that those callbacks use. Most write methods
 * that return an object query the row again after inserting or updating, so callers get what the
 * table now holds. Notifications on DBField.Book.CONTENT_URI are sent only by the book-table
 * writes, and only after a row changed while a context is available.
 */
package com.jalbenex.realbird.reader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalbenex.common.Logger;
import com.jalbenex.common.database.AbsDatabaseManager;
import com.jalbenex.common.database.processors.Processor;
import com.jalbenex.common.database.processors.Processor2;
import com.jalbenex.common.database.processors.Processor3;
import com.jalbenex.common.utility.MD5Util;
import com.jalbenex.realbird.reader.data.field.DBColumn;
import com.jalbenex.realbird.reader.data.field.DBField;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.data.updater.ChapterUpdater;
import com.jalbenex.realbird.reader.data.updater.DownloadUpdater;
import com.jalbenex.realbird.reader.data.updater.RecordUpdater;
import com.jalbenex.realbird.reader.model.BookRecord;
import com.jalbenex.realbird.reader.model.DownloadProgress;
import com.jalbenex.realbird.reader.model.DownloadTask;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.model.ReaderSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Row keys here are positive _id or _book_id values. The helpers treat zero or a negative id as
 * naming no row: some then skip the query and return 0, null or an empty list, and others drop the
 * filter so the call covers the whole table. Each method below states which of these it does.
 */
public class BookDatabase extends AbsDatabaseManager {
    /**
     * Tag for the Logger calls that print the SQL built by the two download queries.
     */
    private static final String TAG = "RealBird/ReaderDB";

    /**
     * Returns the single shared instance held by Holder. The JVM creates it the first time Holder
     * is initialised, which is on the first call here, and class initialisation keeps that to one
     * instance even across threads.
     */
    public static BookDatabase getInstance() {
        return Holder.manager;
    }

    /**
     * Overrides the base class hook by building a new DBHelper for the given context on each call.
     */
    @Override
    public SQLiteOpenHelper databaseHelper(Context context) {
        return new DBHelper(context);
    }

    /**
     * Inserts the book and returns the same object with its new row id set, or null if the insert
     * failed. Observers of the book URI are told only when a book comes back.
     */
    public ReaderBook saveBook(ReaderBook record) {
        ReaderBook book = write(new Processor<ReaderBook, ReaderBook>() {
            @Override
            public ReaderBook apply(SQLiteDatabase database, ReaderBook value) throws Exception {
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as a
                // stored row.
                long id = insertBook(database, value);
                if (id > 0) {
                    value.setId(id);
                } else {
                    // Returning null from apply is what makes the outer check skip the
                    // notification.
                    value = null;
                }
                return value;
            }
        }, record);
        // Notification happens after write returns, outside the callback, and is skipped when
        // getContext gives null.
        if (book != null) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        return book;
    }

    /**
     * Deletes the book row with this id and notifies observers if at least one row went. An id of
     * zero or less deletes nothing and returns 0.
     */
    public int removeBook(long id) {
        Integer count = write(new Processor<Long, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value) throws Exception {
                return deleteBook(database, value);
            }
        }, id);
        if (count != null && count > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        // A null result from write is reported as 0 deleted rows, the same as a delete that
        // matched nothing.
        return count == null ? 0 : count;
    }

    /**
     * Deletes each listed book by its id inside a single write call and returns the sum of rows
     * deleted. For example, ids 3, 0 and 7 with rows 3 and 7 present give 1 + 0 + 1 = 2. One
     * notification is sent for the whole batch.
     */
    public int removeBook(List<ReaderBook> list) {
        Integer count = write(new Processor<List<ReaderBook>, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, List<ReaderBook> value) throws Exception {
                int affectRow = 0;
                ReaderBook book;
                for (int i = 0; i < value.size(); i++) {
                    book = value.get(i);
                    // An element whose id is zero or less was never stored, and deletes nothing.
                    affectRow += deleteBook(database, book.getId());
                }
                return affectRow;
            }
        }, list);
        if (count != null && count > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        return count == null ? 0 : count;
    }

    /**
     * Deletes books matched by the MD5 of the link and the local flag. An empty link returns 0
     * without touching the table.
     */
    public int removeBook(String link, boolean isLocal) {
        Integer count = write(new Processor2<String, Boolean, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, String link, Boolean isLocal) throws Exception {
                return deleteBook(database, link, isLocal);
            }
        }, link, isLocal);
        if (count != null && count > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        return count == null ? 0 : count;
    }

    /**
     * Removes reading history, meaning book rows whose _is_bookshelf is 0. A positive id deletes
     * that row only if it is off the bookshelf. An id of zero or less deletes every off-shelf row.
     */
    public int removeHistory(ReaderBook record) {
        Integer count = write(new Processor<ReaderBook, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, ReaderBook value) throws Exception {
                return deleteHistory(database, value.getId());
            }
        }, record);
        if (count != null && count > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        return count == null ? 0 : count;
    }


    /**
     * Deletes every book row. The two nulls pick the deleteBook(database, String, String[])
     * overload, because null cannot become the boolean of the link overload, and a null where
     * clause makes SQLiteDatabase.delete remove all rows.
     */
    public int removeAllBook() {
        Integer count = write(new Processor<Void, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Void value) throws Exception {
                return deleteBook(database, null, null);
            }
        }, null);
        if (count != null && count > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        return count == null ? 0 : count;
    }

    /**
     * Applies the updater's ContentValues to the row with the updater's id, then reads that row
     * back. It returns null, and sends no notification, when no row was updated.
     */
    public ReaderBook updateBook(BookUpdater updater) {
        ReaderBook book = write(new Processor<BookUpdater, ReaderBook>() {
            @Override
            public ReaderBook apply(SQLiteDatabase database, BookUpdater value) throws Exception {
                ReaderBook book = null;
                // Only the columns placed in the updater's values change; every other column keeps
                // its stored value.
                int count = updateBook(database, value.getId(), value.getValues());
                if (count > 0) {
                    book = selectBook(database, value.getId());
                }
                return book;
            }
        }, updater);
        if (book != null) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.Book.CONTENT_URI, null);
            }
        }
        return book;
    }

    /**
     * Returns the book with this id, or null when the id is zero or less or no row has it.
     */
    public ReaderBook readBook(long id) {
        return read(new Processor<Long, ReaderBook>() {
            @Override
            public ReaderBook apply(SQLiteDatabase database, Long value) throws Exception {
                return selectBook(database, value);
            }
        }, id);
    }

    /**
     * Looks a book up by title and author, not by link. Either value empty gives null without a
     * query.
     */
    public ReaderBook readBook(String title, String author, boolean isLocal) {
        return read(new Processor3<String, String, Boolean, ReaderBook>() {
            @Override
            public ReaderBook apply(SQLiteDatabase database, String title, String author, Boolean isLocal) throws Exception {
                return selectBook(database, title, author, isLocal);
            }
        }, title, author, isLocal);
    }

    /**
     * Returns books that match both flags, with most recently shelved first. For example, true and
     * false give on-shelf books that are not local.
     */
    public List<ReaderBook> readBook(boolean isBookshelf, boolean isLocal) {
        return read(new Processor2<Boolean, Boolean, List<ReaderBook>>() {
            @Override
            public List<ReaderBook> apply(SQLiteDatabase database, Boolean isBookshelf, Boolean isLocal) throws Exception {
                return selectBook(database, isBookshelf, isLocal);
            }
        }, isBookshelf, isLocal);
    }

    /**
     * The null pair selects the String/String[] overload with no where clause, so every book row
     * is returned.
     */
    public List<ReaderBook> readAllBook() {
        return read(new Processor<Void, List<ReaderBook>>() {
            @Override
            public List<ReaderBook> apply(SQLiteDatabase database, Void value) throws Exception {
                return selectBook(database, null, null);
            }
        }, null);
    }

    /**
     * Returns all books whose _is_bookshelf is 1, local or not, in descending _bookshelf_time
     * order.
     */
    public List<ReaderBook> readBookshelf() {
        return read(new Processor<Void, List<ReaderBook>>() {
            @Override
            public List<ReaderBook> apply(SQLiteDatabase database, Void value) throws Exception {
                return selectBookshelf(database, true);
            }
        }, null);
    }

    /**
     * Returns all books whose _is_bookshelf is 0. This is the same set that removeHistory clears
     * when given id 0.
     */
    public List<ReaderBook> readHistory() {
        return read(new Processor<Void, List<ReaderBook>>() {
            @Override
            public List<ReaderBook> apply(SQLiteDatabase database, Void value) throws Exception {
                return selectBookshelf(database, false);
            }
        }, null);
    }

    /**
     * Inserts one chapter, then reads it back by book id and chapter index, not by the new row id.
     * If several rows share that pair, the first one in the result is returned.
     */
    public ReaderChapter saveChapter(ReaderChapter record) {
        return write(new Processor<ReaderChapter, ReaderChapter>() {
            @Override
            public ReaderChapter apply(SQLiteDatabase database, ReaderChapter value) throws Exception {
                ReaderChapter chapter = null;
                long id = insertChapter(database, value);
                if (id > 0) {
                    // This read-back depends on getBookId and getIndex of the passed chapter. A
                    // book id of zero or less together with a negative index makes selectChapter
                    // return an empty list, so the method returns null even though the insert went
                    // through.
                    List<ReaderChapter> list = selectChapter(database, value.getBookId(), value.getIndex());
                    if (list != null && list.size() > 0) {
                        chapter = list.get(0);
                    }
                }
                return chapter;
            }
        }, record);
    }

    /**
     * Replaces a book's chapter list. The book id is taken from the first element, and all its
     * chapters are deleted before each element is inserted. It then returns that book's chapters
     * in ascending index order.
     */
    public List<ReaderChapter> saveChapter(List<ReaderChapter> list) {
        return write(new Processor<List<ReaderChapter>, List<ReaderChapter>>() {
            @Override
            public List<ReaderChapter> apply(SQLiteDatabase database, List<ReaderChapter> value) throws Exception {
                List<ReaderChapter> chapters = null;
                int count = 0;
                // replaces every chapter of the book with the given list
                deleteChapter(database, value.get(0).getBookId(), -1);
                for (int i = 0; i < value.size(); i++) {
                    // Insert results are not checked, so count is always the list size. An element
                    // carrying a different book id is still inserted, but into that other book.
                    insertChapter(database, value.get(i));
                    count++;
                }
                if (count > 0) {
                    // The read-back uses index -1, so the result holds every chapter of the first
                    // element's book.
                    chapters = selectChapter(database, value.get(0).getBookId(), -1);
                }
                return chapters;
            }
        }, list);
    }

    /**
     * The value is passed as the book id with index -1, so all chapters of that book are deleted.
     * Zero or less deletes nothing.
     */
    public int removeChapter(long id) {
        Integer count = write(new Processor<Long, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value) throws Exception {
                return deleteChapter(database, value, -1);
            }
        }, id);
        return count == null ? 0 : count;
    }

    /**
     * Deletes the book's chapter at that index. See deleteChapter for how a non-positive book or a
     * negative index widens or empties the match.
     */
    public int removeChapter(long id, int index) {
        Integer count = write(new Processor2<Long, Integer, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value, Integer index) throws Exception {
                return deleteChapter(database, value, index);
            }
        }, id, index);
        return count == null ? 0 : count;
    }

    /**
     * Applies the updater's values to the chapter row with its id, and returns true only when at
     * least one row changed.
     */
    public boolean updateChapter(ChapterUpdater updater) {
        Boolean updateSuccess = write(new Processor<ChapterUpdater, Boolean>() {
            @Override
            public Boolean apply(SQLiteDatabase database, ChapterUpdater value) throws Exception {
                return updateChapter(database, value.getId(), value.getValues()) > 0;
            }
        }, updater);
        return updateSuccess;
    }

    /**
     * Returns the chapter with this row id, or null if none. The id is not checked before
     * querying.
     */
    public ReaderChapter readerChapterById(long id) {
        return read(new Processor<Long, ReaderChapter>() {
            @Override
            public ReaderChapter apply(SQLiteDatabase database, Long value) throws Exception {
                return selectChapterById(database, value);
            }
        }, id);
    }

    /**
     * Returns every chapter of the book in ascending _index order. Index -1 means the query
     * filters by book only.
     */
    public List<ReaderChapter> readerChapter(long book) {
        return read(new Processor<Long, List<ReaderChapter>>() {
            @Override
            public List<ReaderChapter> apply(SQLiteDatabase database, Long value) throws Exception {
                return selectChapter(database, value, -1);
            }
        }, book);
    }

    /**
     * With a book id above zero and an index of zero or more, this returns at most the chapters at
     * that index. A non-positive book id searches that index across all books.
     */
    public List<ReaderChapter> readerChapter(long book, Integer index) {
        return read(new Processor2<Long, Integer, List<ReaderChapter>>() {
            @Override
            public List<ReaderChapter> apply(SQLiteDatabase database, Long value, Integer index) throws Exception {
                return selectChapter(database, value, index);
            }
        }, book, index);
    }

    /**
     * Inserts a reading record and returns it read back by its new row id, or null when the insert
     * failed.
     */
    public BookRecord saveRecord(BookRecord record) {
        return write(new Processor<BookRecord, BookRecord>() {
            @Override
            public BookRecord apply(SQLiteDatabase database, BookRecord value) throws Exception {
                BookRecord record = null;
                long id = insertRecord(database, value);
                if (id > 0) {
                    record = selectRecordById(database, id);
                }
                return record;
            }
        }, record);
    }

    /**
     * Deletes the records of this book. A value of zero or less leaves the where clause null, so
     * every record row is deleted.
     */
    public int removeRecord(long book) {
        Integer count = write(new Processor<Long, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value) throws Exception {
                return deleteRecord(database, value);
            }
        }, book);
        return count == null ? 0 : count;
    }

    /**
     * Updates the record with the updater's id and returns the row read back, or null if nothing
     * changed.
     */
    public BookRecord updateRecord(RecordUpdater updater) {
        return write(new Processor<RecordUpdater, BookRecord>() {
            @Override
            public BookRecord apply(SQLiteDatabase database, RecordUpdater value) throws Exception {
                BookRecord record = null;
                int count = updateRecord(database, value.getId(), value.getValues());
                if (count > 0) {
                    record = selectRecordById(database, value.getId());
                }
                return record;
            }
        }, updater);
    }

    /**
     * Returns the most recently updated record of the book, since selectRecord orders by
     * _update_time descending. A value of zero or less removes the filter, which gives the latest
     * record of any book.
     */
    public BookRecord readRecord(long book) {
        return read(new Processor<Long, BookRecord>() {
            @Override
            public BookRecord apply(SQLiteDatabase database, Long value) throws Exception {
                BookRecord record = null;
                List<BookRecord> list = selectRecord(database, value);
                if (list != null && list.size() > 0) {
                    record = list.get(0);
                }
                return record;
            }
        }, book);
    }

    /**
     * Passes 0, which drops the book filter and returns all records, newest first.
     */
    public List<BookRecord> readRecord() {
        return read(new Processor<Void, List<BookRecord>>() {
            @Override
            public List<BookRecord> apply(SQLiteDatabase database, Void value) throws Exception {
                return selectRecord(database, 0);
            }
        }, null);
    }

    /**
     * Inserts a download task with book id, status and update time, then reads it back through the
     * joined query. The returned task therefore carries the book title and the progress counts.
     */
    public DownloadTask saveDownload(DownloadTask record) {
        return write(new Processor<DownloadTask, DownloadTask>() {
            @Override
            public DownloadTask apply(SQLiteDatabase database, DownloadTask value) throws Exception {
                DownloadTask task = null;
                long id = insertDownload(database, value);
                if (id > 0) {
                    task = selectDownloadById(database, id);
                }
                return task;
            }
        }, record);
    }

    /**
     * Deletes this book's download tasks. A value of zero or less deletes every download row.
     */
    public int removeDownload(long book) {
        Integer count = write(new Processor<Long, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value) throws Exception {
                return deleteDownload(database, value);
            }
        }, book);
        return count == null ? 0 : count;
    }

    /**
     * Updates the task row with the updater's id and returns it re-read through the joined query,
     * or null if no row changed.
     */
    public DownloadTask updateDownload(DownloadUpdater updater) {
        return write(new Processor<DownloadUpdater, DownloadTask>() {
            @Override
            public DownloadTask apply(SQLiteDatabase database, DownloadUpdater value) throws Exception {
                DownloadTask task = null;
                int count = updateDownload(database, value.getId(), value.getValues());
                if (count > 0) {
                    task = selectDownloadById(database, value.getId());
                }
                return task;
            }
        }, updater);
    }

    /**
     * Returns the book's most recently updated download task. A value of zero or less gives the
     * newest task overall.
     */
    public DownloadTask readDownload(long book) {
        return read(new Processor<Long, DownloadTask>() {
            @Override
            public DownloadTask apply(SQLiteDatabase database, Long value) throws Exception {
                DownloadTask task = null;
                List<DownloadTask> list = selectDownload(database, value);
                if (list != null && list.size() > 0) {
                    task = list.get(0);
                }
                return task;
            }
        }, book);
    }

    /**
     * Passes 0L, so selectDownload appends no WHERE clause and returns all tasks, newest first.
     */
    public List<DownloadTask> readDownload() {
        return read(new Processor<Void, List<DownloadTask>>() {
            @Override
            public List<DownloadTask> apply(SQLiteDatabase database, Void value) throws Exception {
                return selectDownload(database, 0L);
            }
        }, null);
    }

    /**
     * Returns every progress row, in the order the table gives them, since no order is requested.
     */
    public List<DownloadProgress> readProgress() {
        return read(new Processor<Void, List<DownloadProgress>>() {
            @Override
            public List<DownloadProgress> apply(SQLiteDatabase database, Void value)
                    throws Exception {
                return selectProgress(database);
            }
        }, null);
    }

    /**
     * Returns the first progress row for the book, or null. The book id is not checked before
     * querying.
     */
    public DownloadProgress readProgress(long book) {
        return read(new Processor<Long, DownloadProgress>() {
            @Override
            public DownloadProgress apply(SQLiteDatabase database, Long value) throws Exception {
                return selectProgress(database, value);
            }
        }, book);
    }

    /**
     * Returns all source rows for the book, in no set order, or an empty list.
     */
    public List<ReaderSource> readerSources(long book) {
        return read(new Processor<Long, List<ReaderSource>>() {
            @Override
            public List<ReaderSource> apply(SQLiteDatabase database, Long value) throws Exception {
                return selectSource(database, value);
            }
        }, book);
    }

    /**
     * Returns the first source row matching both the book id and the domain, or null.
     */
    public ReaderSource readerSource(long book, String domain) {
        return read(new Processor2<Long, String, ReaderSource>() {
            @Override
            public ReaderSource apply(SQLiteDatabase database, Long value, String domain) throws Exception {
                return selectSource(database, value, domain);
            }
        }, book, domain);
    }

    /**
     * Updates the source if an equal one is already stored for its book, and inserts it otherwise.
     * It then returns all of that book's sources, or null when nothing was written.
     */
    public List<ReaderSource> saveSource(ReaderSource source) {
        return write(new Processor<ReaderSource, List<ReaderSource>>() {
            @Override
            public List<ReaderSource> apply(SQLiteDatabase database, ReaderSource value) throws Exception {
                List<ReaderSource> sources = null;
                long id;
                List<ReaderSource> list = selectSource(database, value.getBookId());
                // Membership is decided by ReaderSource.equals against the freshly read rows. How
                // two sources compare therefore decides whether this updates or inserts.
                if (list.contains(value)) {
                    // updateSource returns a row count, not an id, so id > 0 here means at least
                    // one row was updated.
                    id = updateSource(database, value);
                } else {
                    id = insertSource(database,value);
                }
                if (id > 0) {
                    sources = selectSource(database, value.getBookId());
                }
                return sources;
            }
        }, source);
    }

    /**
     * Assigns every listed source to the given book, then updates or inserts each one in a single
     * write. It returns the book's full source list, or null when the list is null or empty.
     */
    public List<ReaderSource> saveSource(List<ReaderSource> list, Long book) {
        return write(new Processor2<List<ReaderSource>, Long, List<ReaderSource>>() {
            @Override
            public List<ReaderSource> apply(SQLiteDatabase database, List<ReaderSource> value, Long bookId) throws Exception {
                List<ReaderSource> sources = null;
                int count = 0;
                if (value != null && value.size() > 0) {
                    for (ReaderSource source : value){
                        // This sets the book id on the caller's own objects. It has to come first
                        // because both the equality check and the insert depend on it.
                        source.setBookId(bookId);
                    }
                    // The existing rows are read once, before the loop. Two equal sources in one
                    // list are therefore both inserted if neither was stored beforehand.
                    List<ReaderSource> sourceList = selectSource(database, bookId);
                    for (ReaderSource source : value) {
                        if (sourceList.contains(source)) {
                            updateSource(database, source);
                        } else {
                            insertSource(database, source);
                        }
                        // Every element is counted whatever the update or insert returned, so a
                        // non-empty list always leads to the re-read.
                        count++;
                    }
                }
                if (count > 0) {
                    sources = selectSource(database, bookId);
                }
                return sources;
            }
        }, list, book);
    }

    /**
     * Deletes the book's source for one domain. A book id of zero or less, or an empty domain,
     * returns 0 unchanged.
     */
    public int removeSource(long bookId, String domain) {
        Integer count = write(new Processor2<Long, String, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value, String domain) throws Exception {
                return deleteSource(database, value, domain);
            }
        }, bookId, domain);
        return count == null ? 0 : count;
    }

    /**
     * Deletes all sources of the book. Zero or less returns 0 without deleting.
     */
    public int removeSource(long book) {
        Integer count = write(new Processor<Long, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, Long value) throws Exception {
                return deleteSource(database, value);
            }
        }, book);
        return count == null ? 0 : count;
    }


    private int deleteBook(SQLiteDatabase database, String link, boolean isLocal) {
        String where = null;
        String[] args = null;
        // An empty or null link names no book, so nothing is deleted. The key compared is the MD5
        // of the link alone, and the local flag is stored as 1 or 0.
        if (!TextUtils.isEmpty(link)) {
            String md5 = MD5Util.hash(link);
            where = "_md5=? AND _is_local=?";
            args = new String[]{md5, String.valueOf(isLocal ? 1 : 0)};
        } else {
            return 0;
        }
        return deleteBook(database, where, args);
    }

    private int deleteBook(SQLiteDatabase database, long id) {
        String where = null;
        String[] args = null;
        // An id of zero or less names no stored book, so nothing is deleted. Both removeBook(long)
        // and removeBook(List) reach this path.
        if (id > 0) {
            where = "_id=?";
            args = new String[]{String.valueOf(id)};
        } else {
            return 0;
        }
        return deleteBook(database, where, args);
    }

    /**
     * With id 9 the selection becomes "_id=? AND _is_bookshelf=?" with args 9 and 0, so a book
     * still on the shelf is kept and 0 is returned. Any id of zero or less falls back to deleting
     * all off-shelf rows.
     */
    private int deleteHistory(SQLiteDatabase database, long id) {
        String where = null;
        String[] args = null;
        if (id > 0) {
            where = "_id=? AND _is_bookshelf=?";
            args = new String[]{String.valueOf(id), String.valueOf(0)};
        } else {
            where =  "_is_bookshelf=?";
            args = new String[]{String.valueOf(0)};
        }
        return deleteBook(database, where, args);
    }

    /**
     * Every book deletion funnels through here. A null where clause deletes all rows of the book
     * table, and the return value is the number removed.
     */
    private int deleteBook(SQLiteDatabase database, String where, String[] args) {
        return database.delete("book", where, args);
    }

    /**
     * Builds the book row from the record's getters, storing booleans as 1 or 0. _md5 is copied
     * from the record, so the record must already carry the key that the title, author and link
     * lookups compare against.
     */
    private long insertBook(SQLiteDatabase database, ReaderBook record) {
        ContentValues cv = new ContentValues();
        cv.put("_title", record.getTitle());
        cv.put("_author", record.getAuthor());
        cv.put("_category", record.getCategory());
        cv.put("_status", record.getStatus());
        cv.put("_cover", record.getCover());
        cv.put("_desc", record.getDesc());
        cv.put("_link", record.getLink());
        cv.put("_update_time", record.getUpdateTime());
        cv.put("_last_read", record.getLastRead());
        cv.put("_last_chapter", record.getLastChapter());
        cv.put("_chapter_count", record.getChapterCount());
        cv.put("_is_update", record.isUpdate() ? 1 : 0);
        cv.put("_is_local", record.isLocal() ? 1 : 0);
        cv.put("_is_bookshelf", record.isBookshelf() ? 1 : 0);
        cv.put("_bookshelf_time", record.getBookshelfTime());
        cv.put("_md5", record.getMd5());
        cv.put("_domain", record.getDomain());
        return database.insert("book", null, cv);
    }

    /**
     * Updates only the columns present in values, for the row with this id, and returns the number
     * of rows changed.
     */
    private int updateBook(SQLiteDatabase database, long id, ContentValues values) {
        String where = "_id=?";
        String[] args = {String.valueOf(id)};
        return database.update("book", values, where, args);
    }

    /**
     * Returns the first row with this id, or null for a non-positive id or no match.
     */
    private ReaderBook selectBook(SQLiteDatabase database, long id) {
        ReaderBook book = null;
        if (id > 0) {
            List<ReaderBook> list = selectBook(database, "_id=?", new String[]{String.valueOf(id)});
            if (list.size() > 0) {
                book = list.get(0);
            }
        }
        return book;
    }

    private ReaderBook selectBook(SQLiteDatabase database, String title, String author, boolean isLocal) {
        ReaderBook book = null;
        // An empty title or author returns null without querying. The key is the MD5 of title and
        // author joined with no separator, as in ReaderBook.getMd5, and the local flag is 1 or 0.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(author)) {
            List<ReaderBook> list = selectBook(database, "_md5=? AND _is_local=?",
                    new String[]{MD5Util.hash(title + author), String.valueOf(isLocal ? 1 : 0)});
            if (list != null && list.size() > 0) {
                book = list.get(0);
            }
        }
        return book;
    }

    /**
     * Both flags are stored as 1 or 0, so, for example, false and true become args "0" and "1".
     */
    private List<ReaderBook> selectBook(SQLiteDatabase database, boolean isBookshelf, boolean isLocal) {
        return selectBook(database, "_is_bookshelf=? AND _is_local=?", new String[]{String.valueOf(isBookshelf ? 1 : 0), String.valueOf(isLocal ? 1 : 0)});
    }

    /**
     * Filters on the shelf flag alone, so both local and non-local books are included.
     */
    private List<ReaderBook> selectBookshelf(SQLiteDatabase database,  boolean isBookshelf) {
        return selectBook(database, "_is_bookshelf=?", new String[]{String.valueOf(isBookshelf ? 1 : 0)});
    }

    /**
     * Shared loop for all book selects: one object per row, sorted by _bookshelf_time newest
     * first. An exception is printed and caught, so the list built so far is returned and the
     * caller cannot tell a failed query from an empty one.
     */
    private List<ReaderBook> selectBook(SQLiteDatabase database, String where, String[] args) {
        List<ReaderBook> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The projection is DBColumn.BookColumns.COLUMNS, and convertBookObject reads by the
            // positional constants of that class, so the two must stay in step.
            cursor = database.query("book", DBColumn.BookColumns.COLUMNS, where, args, null, null, "_bookshelf_time DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(convertBookObject(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Stores every source field, including book id and domain, which are the pair that
     * updateSource and deleteSource use to find the row.
     */
    private long insertSource(SQLiteDatabase database, ReaderSource source) {
        ContentValues cv = new ContentValues();
        cv.put("_book_id", source.getBookId());
        cv.put("_domain", source.getDomain());
        cv.put("_name", source.getName());
        cv.put("_link", source.getLink());
        cv.put("_chapter_count", source.getChapterCount());
        cv.put("_last_chapter", source.getLastChapter());
        cv.put("_update_time", source.getUpdateTime());
        cv.put("_refresh_time", source.getRefreshTime());
        return database.insert("source", null, cv);
    }

    /**
     * Reads one source by book id and domain and converts only the first row. Query errors are
     * caught and printed, and null is returned.
     */
    private ReaderSource selectSource(SQLiteDatabase database, long book, String domain) {
        String[] args = {String.valueOf(book), domain};
        Cursor cursor = null;
        ReaderSource source = null;
        try {
            cursor = database.query("source", DBColumn.SourceColumns.COLUMNS, "_book_id=? AND _domain=?", args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                source = convertSourceObject(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return source;
    }

    /**
     * Returns the book's sources converted row by row. On an exception the rows read so far are
     * kept.
     */
    private List<ReaderSource> selectSource(SQLiteDatabase database, long book) {
        List<ReaderSource> list = new ArrayList<>();
        String[] args = {String.valueOf(book)};
        Cursor cursor = null;
        try {
            cursor = database.query("source", DBColumn.SourceColumns.COLUMNS, "_book_id=?", args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(convertSourceObject(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Chooses the target row by _id when the source has a positive id, and otherwise by book id
     * and domain. Only chapter count, last chapter, link and refresh time are written, so name,
     * domain, update time and book id keep their stored values.
     */
    private int updateSource(SQLiteDatabase database, ReaderSource source) {
        String where = null;
        String[] args = null;
        if (source.getId() > 0) {
            where = "_id=?";
            args = new String[]{String.valueOf(source.getId())};
        } else if (source.getBookId() > 0 && !TextUtils.isEmpty(source.getDomain())) {
            where = "_book_id=? AND _domain=?";
            args = new String[]{String.valueOf(source.getBookId()), source.getDomain()};
        }

        ContentValues cv = new ContentValues();
        cv.put("_chapter_count", source.getChapterCount());
        cv.put("_last_chapter", source.getLastChapter());
        cv.put("_link", source.getLink());
        cv.put("_refresh_time", source.getRefreshTime());
        return database.update("source", cv, where, args);
    }

    private int updateSource(SQLiteDatabase database, long id, ContentValues values) {
        String where = "_id=?";
        String[] args = {String.valueOf(id)};
        return database.update("source", values, where, args);
    }

    /**
     * Guard: a book id of zero or less or an empty domain returns 0 before any delete runs.
     */
    private int deleteSource(SQLiteDatabase database, long book, String domain) {
        if (book <= 0 || TextUtils.isEmpty(domain)) {
            return 0;
        }
        String where =  "_book_id=? AND _domain=?";
        String[] args = {String.valueOf(book), domain};
        return database.delete("source", where, args);
    }

    /**
     * Guard: a book id of zero or less returns 0 without deleting.
     */
    private int deleteSource(SQLiteDatabase database, long book) {
        if (book <= 0) {
            return 0;
        }
        String where =  "_book_id=?";
        String[] args = {String.valueOf(book)};
        return database.delete("source", where, args);
    }

    private int deleteSource(SQLiteDatabase database, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return 0;
        }
        String where =  "_domain=?";
        String[] args = {domain};
        return database.delete("source", where, args);
    }

    /**
     * Chooses the selection from which arguments are usable. For example, book 4 with index 2
     * deletes that single index, book 4 with index -1 deletes all of book 4, and book 0 with index
     * 2 deletes index 2 in every book. Book 0 with index -1 deletes nothing and returns 0.
     */
    private int deleteChapter(SQLiteDatabase database, long book, int index) {
        String where = null;
        String[] args = null;
        if (book > 0 && index >= 0) {
            where = "_book_id=? AND _index=?";
            args = new String[]{String.valueOf(book), String.valueOf(index)};
        } else if (book > 0) {
            where = "_book_id=?";
            args = new String[]{String.valueOf(book)};
        } else if (index >= 0) {
            where = "_index=?";
            args = new String[]{String.valueOf(index)};
        } else {
            return 0;
        }
        return database.delete("chapter", where, args);
    }

    /**
     * Fetches a chapter by row id and converts only the first row. Errors return null after the
     * stack trace is printed.
     */
    private ReaderChapter selectChapterById(SQLiteDatabase database, long id){
        ReaderChapter chapter = null;
        String[] args = {String.valueOf(id)};
        Cursor cursor = null;
        try {
            cursor = database.query("chapter", DBColumn.ChapterColumns.COLUMNS, "_id=?", args, null, null, "_index ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                chapter = convertChapterObject(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chapter;
    }

    /**
     * Uses the same selection rules as deleteChapter, and results come back in ascending _index
     * order. For example, book 5 with index -1 runs "_book_id=?" with arg 5. Book 0 with index -1
     * returns the empty list without querying.
     */
    private List<ReaderChapter> selectChapter(SQLiteDatabase database, long book, int index) {
        List<ReaderChapter> list = new ArrayList<>();
        String where = null;
        String[] args = null;
        if (book > 0 && index >= 0) {
            where = "_book_id=? AND _index=?";
            args = new String[]{String.valueOf(book), String.valueOf(index)};
        } else if (book > 0) {
            where = "_book_id=?";
            args = new String[]{String.valueOf(book)};
        } else if (index >= 0) {
            where = "_index=?";
            args = new String[]{String.valueOf(index)};
        } else {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("chapter", DBColumn.ChapterColumns.COLUMNS, where, args, null, null, "_index ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(convertChapterObject(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes the chapter with _readable stored as 1 or 0. The values stored here are what
     * saveChapter reads back by book id and index.
     */
    private long insertChapter(SQLiteDatabase database, ReaderChapter chapter){
        ContentValues cv = new ContentValues();
        cv.put("_book_id", chapter.getBookId());
        cv.put("_index", chapter.getIndex());
        cv.put("_title", chapter.getTitle());
        cv.put("_link", chapter.getLink());
        cv.put("_start", chapter.getStart());
        cv.put("_end", chapter.getEnd());
        cv.put("_task", chapter.getTask());
        cv.put("_readable", chapter.isReadable() ? 1 : 0);
        cv.put("_domain", chapter.getDomain());
        cv.put("_md5", chapter.getMd5());
        return database.insert("chapter", null, cv);
    }

    /**
     * Applies only the given columns to the chapter with this row id, and returns the number of
     * rows changed.
     */
    private int updateChapter(SQLiteDatabase database, long id, ContentValues cv) {
        String where = "_id=?";
        String[] args = {String.valueOf(id)};
        return database.update("chapter", cv, where, args);
    }

    /**
     * With book 12 only rows where _book_id is 12 are deleted. A value of zero or less passes a
     * null where clause, which deletes the whole record table.
     */
    private int deleteRecord(SQLiteDatabase database, long book) {
        String where = null;
        String[] args = null;
        if (book > 0) {
            where = "_book_id=?";
            args = new String[]{String.valueOf(book)};
        }
        return database.delete("record", where, args);
    }

    /**
     * Stores book id, chapter, page and update time. The row id comes from the insert, and the
     * update time sets the order the record reads use.
     */
    private long insertRecord(SQLiteDatabase database, BookRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("_book_id", record.getBookId());
        cv.put("_chapter", record.getChapter());
        cv.put("_page", record.getPage());
        cv.put("_update_time", record.getUpdateTime());
        return database.insert("record", null, cv);
    }

    private int updateRecord(SQLiteDatabase database, long id, ContentValues values) {
        String where = "_id=?";
        String[] args = {String.valueOf(id)};
        return database.update("record", values, where, args);
    }

    /**
     * Reads one record by row id. The ORDER BY has no effect on a single-id match.
     */
    private BookRecord selectRecordById(SQLiteDatabase database, long id) {
        BookRecord record = null;
        String where = "_id=?";
        String[] args = {String.valueOf(id)};
        Cursor cursor = null;
        try {
            cursor = database.query("record", DBColumn.RecordColumns.COLUMNS, where, args, null, null, "_update_time DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                record = convertRecordObject(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }
    /**
     * Like deleteRecord, a book value of zero or less drops the filter. Rows are converted newest
     * _update_time first, and errors keep the partial list.
     */
    private List<BookRecord> selectRecord(SQLiteDatabase database, long book) {
        List<BookRecord> list = new ArrayList<>();
        String where = null;
        String[] args = null;
        if (book > 0) {
            where = "_book_id=?";
            args = new String[]{String.valueOf(book)};
        }
        Cursor cursor = null;
        try {
            cursor = database.query("record", DBColumn.RecordColumns.COLUMNS, where, args, null, null, "_update_time DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(convertRecordObject(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Copies each column by its DBColumn.BookColumns position into a new ReaderBook. The three
     * flags count as true only when the stored value equals 1.
     */
    private ReaderBook convertBookObject(Cursor cursor){
        ReaderBook book = new ReaderBook();
        book.setId(cursor.getLong(DBColumn.BookColumns.COLUMNS_ID));
        book.setTitle(cursor.getString(DBColumn.BookColumns.COLUMNS_TITLE));
        book.setAuthor(cursor.getString(DBColumn.BookColumns.COLUMNS_AUTHOR));
        book.setCategory(cursor.getString(DBColumn.BookColumns.COLUMNS_CATEGORY));
        book.setStatus(cursor.getInt(DBColumn.BookColumns.COLUMNS_STATUS));
        book.setCover(cursor.getString(DBColumn.BookColumns.COLUMNS_COVER));
        book.setDesc(cursor.getString(DBColumn.BookColumns.COLUMNS_DESC));
        book.setReader(cursor.getInt(DBColumn.BookColumns.COLUMNS_READER));
        book.setLink(cursor.getString(DBColumn.BookColumns.COLUMNS_LINK));
        book.setUpdateTime(cursor.getString(DBColumn.BookColumns.COLUMNS_UPDATE_TIME));
        book.setLastRead(cursor.getLong(DBColumn.BookColumns.COLUMNS_LAST_READ));
        book.setLastChapter(cursor.getString(DBColumn.BookColumns.COLUMNS_LAST_CHAPTER));
        book.setChapterCount(cursor.getInt(DBColumn.BookColumns.COLUMNS_CHAPTER_COUNT));
        book.setUpdate(cursor.getInt(DBColumn.BookColumns.COLUMNS_IS_UPDATE) == 1);
        book.setLocal(cursor.getInt(DBColumn.BookColumns.COLUMNS_IS_LOCAL) == 1);
        book.setBookshelf(cursor.getInt(DBColumn.BookColumns.COLUMNS_IS_BOOKSHELF) == 1);
        book.setBookshelfTime(cursor.getLong(DBColumn.BookColumns.COLUMNS_BOOKSHELF_TIME));
        book.setMd5(cursor.getString(DBColumn.BookColumns.COLUMNS_MD5));
        book.setDomain(cursor.getString(DBColumn.BookColumns.COLUMNS_DOMAIN));
        return book;
    }

    /**
     * Only book id, status and update time are stored. Title and the done and waiting counts come
     * from the book and progress tables when tasks are read.
     */
    private long insertDownload(SQLiteDatabase database, DownloadTask task){
        ContentValues cv = new ContentValues();
        cv.put("_book_id", task.getBookId());
        cv.put("_status", task.getStatus());
        cv.put("_update_time", task.getUpdateTime());
        return database.insert("download", null, cv);
    }

    /**
     * Updates only the given columns of the download row with this id.
     */
    private int updateDownload(SQLiteDatabase database, long id, ContentValues values) {
        String where = "_id=?";
        String[] args = {String.valueOf(id)};
        return database.update("download", values, where, args);
    }

    /**
     * As with records, a book value of zero or less deletes every download row.
     */
    private int deleteDownload(SQLiteDatabase database, long book) {
        String where = null;
        String[] args = null;
        if (book > 0) {
            where = "_book_id=?";
            args = new String[]{String.valueOf(book)};
        }
        return database.delete("download", where, args);
    }

    /**
     * Reads one task by download row id through the same join that selectDownload uses. Because
     * the joins are LEFT JOINs, a task whose book or progress row is missing is still returned,
     * with the joined title left null.
     */
    private DownloadTask selectDownloadById(SQLiteDatabase database, long id) {
        DownloadTask task = null;
        String[] args = {String.valueOf(id)};

        StringBuilder builder = new StringBuilder();
        // The seven selected columns, in order, are id, book id, title, status, done, waiting and
        // update time. convertDownloadObject reads them by position.
        builder.append("SELECT D.").append("_id").append(",").append(" D.").append("_book_id").append(",")
                .append(" B.").append("_title").append(",")
                .append(" D.").append("_status").append(",")
                .append(" P.").append("_done").append(",")
                .append(" P.").append("_waiting").append(",")
                .append(" D.").append("_update_time")
                .append(" FROM ").append("download").append(" AS D ")
                .append(" LEFT JOIN ").append("book").append(" AS B ON D.").append("_book_id").append("=B.").append("_id")
                .append(" LEFT JOIN ").append("progress").append(" AS P ON D.").append("_book_id").append("=P.").append("_book_id")
                .append(" WHERE ").append("D.").append("_id").append("=?")
                .append(" ORDER BY ").append("D.").append("_update_time").append(" DESC;");

        Cursor cursor = null;
        try {
            // The full SQL string is written to the log before every run.
            Logger.i(TAG, "sql: %s", builder.toString());
            cursor = database.rawQuery(builder.toString(), args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                task = convertDownloadObject(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return task;
    }

    /**
     * Builds the joined download query, adding the book filter only for a positive book id. With
     * no filter, args stay null and every task is returned.
     */
    private List<DownloadTask> selectDownload(SQLiteDatabase database, long book) {
        List<DownloadTask> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT D.").append("_id").append(",").append(" D.").append("_book_id").append(",")
                .append(" B.").append("_title").append(",")
                .append(" D.").append("_status").append(",")
                .append(" P.").append("_done").append(",")
                .append(" P.").append("_waiting").append(",")
                .append(" D.").append("_update_time")
                .append(" FROM ").append("download").append(" AS D ")
                .append(" LEFT JOIN ").append("book").append(" AS B ON D.").append("_book_id").append("=B.").append("_id")
                .append(" LEFT JOIN ").append("progress").append(" AS P ON D.").append("_book_id").append("=P.").append("_book_id");

        String[] args = null;
        if (book > 0) {
            // The WHERE clause is appended here, before the ORDER BY added below, because SQL
            // requires that order. Its single placeholder matches the one-element args array.
            builder.append(" WHERE ").append("D.").append("_book_id").append("=?");
            args = new String[]{String.valueOf(book)};
        }
        // Newest tasks come first, so readDownload(book) returns the most recently updated task
        // for that book.
        builder.append(" ORDER BY ").append("D.").append("_update_time").append(" DESC;");

        Cursor cursor = null;
        try {
            Logger.i(TAG, "sql: %s", builder.toString());
            cursor = database.rawQuery(builder.toString(), args);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(convertDownloadObject(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads every progress row through DBColumn.ProgressColumns.COLUMNS and returns an empty list
     * on no rows or on error.
     */
    private List<DownloadProgress> selectProgress(SQLiteDatabase database) {
        List<DownloadProgress> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("progress", DBColumn.ProgressColumns.COLUMNS, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(convertProgressObject(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Matches on _book_id only, and returns the first row or null.
     */
    private DownloadProgress selectProgress(SQLiteDatabase database, long book) {
        DownloadProgress progress = null;
        String where = "_book_id=?";
        String[] args = {String.valueOf(book)};
        Cursor cursor = null;
        try {
            cursor = database.query("progress", DBColumn.ProgressColumns.COLUMNS, where, args, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                progress = convertProgressObject(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }

    /**
     * Maps a source row by DBColumn.SourceColumns positions. These must match the projection that
     * both selectSource overloads pass.
     */
    private ReaderSource convertSourceObject(Cursor cursor){
        ReaderSource source = new ReaderSource();
        source.setId(cursor.getLong(DBColumn.SourceColumns.COLUMNS_ID));
        source.setBookId(cursor.getLong(DBColumn.SourceColumns.COLUMNS_BOOK_ID));
        source.setDomain(cursor.getString(DBColumn.SourceColumns.COLUMNS_DOMAIN));
        source.setName(cursor.getString(DBColumn.SourceColumns.COLUMNS_NAME));
        source.setLink(cursor.getString(DBColumn.SourceColumns.COLUMNS_LINK));
        source.setChapterCount(cursor.getInt(DBColumn.SourceColumns.COLUMNS_CHAPTER_COUNT));
        source.setLastChapter(cursor.getString(DBColumn.SourceColumns.COLUMNS_LAST_CHAPTER));
        source.setUpdateTime(cursor.getString(DBColumn.SourceColumns.COLUMNS_UPDATE_TIME));
        source.setRefreshTime(cursor.getLong(DBColumn.SourceColumns.COLUMNS_REFRESH_TIME));
        return source;
    }

    /**
     * Maps a chapter row by DBColumn.ChapterColumns positions. _readable counts as true only when
     * it equals 1.
     */
    private ReaderChapter convertChapterObject(Cursor cursor) {
        ReaderChapter chapter = new ReaderChapter();
        chapter.setId(cursor.getLong(DBColumn.ChapterColumns.COLUMNS_ID));
        chapter.setBookId(cursor.getLong(DBColumn.ChapterColumns.COLUMNS_BOOK_ID));
        chapter.setIndex(cursor.getInt(DBColumn.ChapterColumns.COLUMNS_INDEX));
        chapter.setTitle(cursor.getString(DBColumn.ChapterColumns.COLUMNS_TITLE));
        chapter.setLink(cursor.getString(DBColumn.ChapterColumns.COLUMNS_LINK));
        chapter.setStart(cursor.getLong(DBColumn.ChapterColumns.COLUMNS_START));
        chapter.setEnd(cursor.getLong(DBColumn.ChapterColumns.COLUMNS_END));
        chapter.setTask(cursor.getString(DBColumn.ChapterColumns.COLUMNS_TASK));
        chapter.setReadable(cursor.getInt(DBColumn.ChapterColumns.COLUMNS_READABLE) == 1);
        chapter.setMd5(cursor.getString(DBColumn.ChapterColumns.COLUMNS_MD5));
        chapter.setDomain(cursor.getString(DBColumn.ChapterColumns.COLUMNS_DOMAIN));
        return chapter;
    }

    /**
     * Maps a record row by DBColumn.RecordColumns positions, reading chapter and page as ints and
     * the update time as a long.
     */
    private BookRecord convertRecordObject(Cursor cursor) {
        BookRecord record = new BookRecord();
        record.setId(cursor.getLong(DBColumn.RecordColumns.COLUMNS_ID));
        record.setBookId(cursor.getLong(DBColumn.RecordColumns.COLUMNS_BOOK_ID));
        record.setChapter(cursor.getInt(DBColumn.RecordColumns.COLUMNS_CHAPTER));
        record.setPage(cursor.getInt(DBColumn.RecordColumns.COLUMNS_PAGE));
        record.setUpdateTime(cursor.getLong(DBColumn.RecordColumns.COLUMNS_UPDATE_TIME));
        return record;
    }

    private DownloadTask convertDownloadObject(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        // Positions follow the SELECT list built in selectDownloadById and selectDownload, which
        // names the columns in DBColumn.DownloadColumns order; that array is not passed.
        task.setId(cursor.getLong(DBColumn.DownloadColumns.COLUMNS_ID));
        task.setBookId(cursor.getLong(DBColumn.DownloadColumns.COLUMNS_BOOK_ID));
        task.setTitle(cursor.getString(DBColumn.DownloadColumns.COLUMNS_TITLE));
        task.setStatus(cursor.getInt(DBColumn.DownloadColumns.COLUMNS_STATUS));
        task.setDone(cursor.getInt(DBColumn.DownloadColumns.COLUMNS_DONE));
        task.setWaiting(cursor.getInt(DBColumn.DownloadColumns.COLUMNS_WAITING));
        task.setUpdateTime(cursor.getLong(DBColumn.DownloadColumns.COLUMNS_UPDATE_TIME));
        return task;
    }

    /**
     * Only book id and the done and waiting counts are mapped; other projected columns are
     * ignored.
     */
    private DownloadProgress convertProgressObject(Cursor cursor) {
        DownloadProgress progress = new DownloadProgress();
        progress.setBookId(cursor.getLong(DBColumn.ProgressColumns.COLUMNS_BOOK_ID));
        progress.setDone(cursor.getInt(DBColumn.ProgressColumns.COLUMNS_DONE));
        progress.setWaiting(cursor.getInt(DBColumn.ProgressColumns.COLUMNS_WAITING));
        return progress;
    }

    /**
     * Holder is not initialised until getInstance first reads manager, so the instance is created
     * lazily.
     */
    private static class Holder {
        private static BookDatabase manager = new BookDatabase();
    }
}
