/*
 * Builds the SQLite schema for the reader: five tables (book, source, chapter, record, download),
 * a progress view derived from chapter rows, and a trigger on book. Each create method assembles
 * one SQL statement from the column names in DBField, logs it and runs it, and onCreate calls them
 * all on a new database. Source, chapter, record and download rows point at a book by its id
 * through foreign keys, which onOpen switches on for writable connections, and the trigger removes
 * those rows when their book is deleted. A stored version above DATABASE_VERSION makes onDowngrade
 * drop everything and rebuild an empty schema.
 */
package com.jalbenex.realbird.reader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbenex.common.Logger;
import com.jalbenex.realbird.reader.data.field.DBField;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Tag on every logged SQL statement, so the full schema text can be found in the log.
     */
    private static final String TAG = "RealBird/ReaderDB";
    private static final String DATABASE_NAME = "reader.db";
    private static final int DB_BASE_VERSION = 1000;
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: no file runs onCreate, a
     * lower stored version runs onUpgrade, and a higher one runs onDowngrade.
     */
    private static final int DATABASE_VERSION = DB_BASE_VERSION;

    public static final String TABLE_BOOK = "book";
    public static final String TABLE_SOURCE = "source";
    public static final String TABLE_CHAPTER = "chapter";
    public static final String TABLE_RECORD = "record";
    public static final String TABLE_DOWNLOAD = "download";

    public static final String VIEW_PROGRESS = "progress";
    /**
     * One name serves both createBookTrigger and the drop in onDowngrade, so the two stay in step.
     */
    private static final String TRIGGER_BOOK = "book_clear";

    /**
     * A null cursor factory selects the default cursor; the file is not opened until a database is
     * first requested from the helper.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Book rows are the parents of every other table. Title, link, md5 and domain are NOT NULL, so
     * an insert lacking any of them fails, while the four flag and time columns fall back to 0
     * when omitted.
     */
    private void createBookTable(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE TABLE IF NOT EXISTS ");
        strBuf.append(TABLE_BOOK);
        strBuf.append(" (");
        strBuf.append(DBField.Book.ID);
        strBuf.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        strBuf.append(DBField.Book.TITLE);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Book.AUTHOR);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Book.CATEGORY);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Book.STATUS);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Book.COVER);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Book.DESC);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Book.READER);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Book.LINK);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Book.UPDATE_TIME);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Book.LAST_READ);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Book.LAST_CHAPTER);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Book.CHAPTER_COUNT);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Book.IS_UPDATE);
        strBuf.append(" INTEGER DEFAULT 0, ");
        strBuf.append(DBField.Book.IS_LOCAL);
        strBuf.append(" INTEGER DEFAULT 0, ");
        strBuf.append(DBField.Book.IS_BOOKSHELF);
        strBuf.append(" INTEGER DEFAULT 0, ");
        strBuf.append(DBField.Book.BOOKSHELF_TIME);
        strBuf.append(" INTEGER DEFAULT 0, ");
        strBuf.append(DBField.Book.MD5);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Book.DOMAIN);
        strBuf.append(" TEXT NOT NULL, ");
        // 唯一索引
        strBuf.append("CONSTRAINT UN_BOOK UNIQUE(");
        strBuf.append(DBField.Book.MD5);
        strBuf.append(",");
        strBuf.append(DBField.Book.IS_LOCAL);
        strBuf.append(")");

        strBuf.append(");");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * Sources attached to a book; the unique pair below allows at most one source per domain for
     * each book.
     */
    private void createSourceTable(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE TABLE IF NOT EXISTS ");
        strBuf.append(TABLE_SOURCE);
        strBuf.append(" (");
        strBuf.append(DBField.Source.ID);
        strBuf.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        strBuf.append(DBField.Source.BOOK_ID);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Source.DOMAIN);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Source.NAME);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Source.LINK);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Source.CHAPTER_COUNT);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Source.LAST_CHAPTER);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Source.UPDATE_TIME);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Source.REFRESH_TIME);
        strBuf.append(" INTEGER DEFAULT 0, ");
        // 唯一索引
        strBuf.append("CONSTRAINT UN_SOURCE UNIQUE(");
        strBuf.append(DBField.Source.BOOK_ID);
        strBuf.append(",");
        strBuf.append(DBField.Source.DOMAIN);
        strBuf.append("), ");
        // 外键
        strBuf.append("CONSTRAINT FK_CHAPTER FOREIGN KEY(");
        strBuf.append(DBField.Source.BOOK_ID);
        strBuf.append(") REFERENCES ");
        strBuf.append(TABLE_BOOK);
        strBuf.append("(");
        strBuf.append(DBField.Book.ID);
        strBuf.append(")");

        strBuf.append(");");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * Chapters are keyed by their position in a book: index is required and unique together with
     * book_id, so inserting index 5 twice for the same book fails. The readable column feeds the
     * progress view's counts.
     */
    private void createChapterTable(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE TABLE IF NOT EXISTS ");
        strBuf.append(TABLE_CHAPTER);
        strBuf.append(" (");
        strBuf.append(DBField.Chapter.ID);
        strBuf.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Chapter.INDEX);
        strBuf.append(" INTEGER NOT NULL, ");
        strBuf.append(DBField.Chapter.TITLE);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Chapter.LINK);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Chapter.START);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Chapter.END);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Chapter.TASK);
        strBuf.append(" TEXT, ");
        strBuf.append(DBField.Chapter.READABLE);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Chapter.MD5);
        strBuf.append(" TEXT NOT NULL, ");
        strBuf.append(DBField.Chapter.DOMAIN);
        strBuf.append(" TEXT, ");
        // 唯一索引
        strBuf.append("CONSTRAINT UN_CHAPTER UNIQUE(");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append(",");
        strBuf.append(DBField.Chapter.INDEX);
        strBuf.append("), ");
        // 外键
        strBuf.append("CONSTRAINT FK_CHAPTER FOREIGN KEY(");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append(") REFERENCES ");
        strBuf.append(TABLE_BOOK);
        strBuf.append("(");
        strBuf.append(DBField.Book.ID);
        strBuf.append(")");

        strBuf.append(");");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * The UNIQUE book_id lets each book hold at most one reading-position row.
     */
    private void createRecordTable(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE TABLE IF NOT EXISTS ");
        strBuf.append(TABLE_RECORD);
        strBuf.append(" (");
        strBuf.append(DBField.Record.ID);
        strBuf.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        strBuf.append(DBField.Record.BOOK_ID);
        strBuf.append(" INTEGER UNIQUE, ");
        strBuf.append(DBField.Record.CHAPTER);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Record.PAGE);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Record.UPDATE_TIME);
        strBuf.append(" TEXT, ");
        // 外键
        strBuf.append("CONSTRAINT FK_RECORD FOREIGN KEY(");
        strBuf.append(DBField.Record.BOOK_ID);
        strBuf.append(") REFERENCES ");
        strBuf.append(TABLE_BOOK);
        strBuf.append("(");
        strBuf.append(DBField.Book.ID);
        strBuf.append(")");

        strBuf.append(");");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * One download row per book, since book_id is UNIQUE; the chapter counts for it are computed
     * by the progress view rather than stored here.
     */
    private void createDownloadTable(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE TABLE IF NOT EXISTS ");
        strBuf.append(TABLE_DOWNLOAD);
        strBuf.append(" (");
        strBuf.append(DBField.Download.ID);
        strBuf.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        strBuf.append(DBField.Download.BOOK_ID);
        strBuf.append(" INTEGER UNIQUE, ");
        strBuf.append(DBField.Download.STATUS);
        strBuf.append(" INTEGER, ");
        strBuf.append(DBField.Download.UPDATE_TIME);
        strBuf.append(" TEXT, ");
        // 外键
        strBuf.append("CONSTRAINT FK_DOWNLOAD FOREIGN KEY(");
        strBuf.append(DBField.Download.BOOK_ID);
        strBuf.append(") REFERENCES ");
        strBuf.append(TABLE_BOOK);
        strBuf.append("(");
        strBuf.append(DBField.Download.ID);
        strBuf.append(")");

        strBuf.append(");");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * After a book row is deleted, this removes its source, chapter, record and download rows, so
     * a caller only deletes the book. Under AFTER DELETE the row is already gone, so the WHEN test
     * that no book still has the old id holds for each deleted row. Unlike the other create
     * methods it has no IF NOT EXISTS, so it must run only where the trigger is absent, as on a
     * new or fully dropped database.
     */
    private void createBookTrigger(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE TRIGGER ");
        strBuf.append(TRIGGER_BOOK);
        strBuf.append(" AFTER DELETE ON ");
        strBuf.append(TABLE_BOOK);
        strBuf.append(" WHEN OLD.");
        strBuf.append(DBField.Book.ID);
        strBuf.append(" NOT IN(");
        strBuf.append(" SELECT ");
        strBuf.append(DBField.Book.ID);
        strBuf.append(" FROM ");
        strBuf.append(TABLE_BOOK);
        strBuf.append(")");
        strBuf.append(" BEGIN ");
        strBuf.append(" DELETE FROM ");
        strBuf.append(TABLE_SOURCE);
        strBuf.append(" WHERE ");
        strBuf.append(DBField.Source.BOOK_ID);
        strBuf.append("=OLD.");
        strBuf.append(DBField.Book.ID);
        strBuf.append(";");
        strBuf.append(" DELETE FROM ");
        strBuf.append(TABLE_CHAPTER);
        strBuf.append(" WHERE ");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append("=OLD.");
        strBuf.append(DBField.Book.ID);
        strBuf.append(";");
        strBuf.append(" DELETE FROM ");
        strBuf.append(TABLE_RECORD);
        strBuf.append(" WHERE ");
        strBuf.append(DBField.Record.BOOK_ID);
        strBuf.append("=OLD.");
        strBuf.append(DBField.Book.ID);
        strBuf.append(";");
        strBuf.append(" DELETE FROM ");
        strBuf.append(TABLE_DOWNLOAD);
        strBuf.append(" WHERE ");
        strBuf.append(DBField.Download.BOOK_ID);
        strBuf.append("=OLD.");
        strBuf.append(DBField.Book.ID);
        strBuf.append(";");
        strBuf.append(" END;");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * Turns chapter rows into one row per book with counts of chapters by readable state. The
     * inner query counts chapters per book and readable value; the outer one pivots those rows.
     * Example: book 7 with three chapters readable 0 and five readable 1 gives inner rows (7, 0,
     * 3) and (7, 1, 5), and the CASE plus MAX keep the one matching count for each column,
     * yielding waiting 3 and done 5. Other readable values count toward neither column, and a book
     * with no chapters gets no row.
     */
    private void createProgressView(SQLiteDatabase db) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("CREATE VIEW IF NOT EXISTS ");
        strBuf.append(VIEW_PROGRESS);
        strBuf.append(" AS ");
        strBuf.append("SELECT T.");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append(", MAX(CASE T.");
        strBuf.append(DBField.Chapter.READABLE);
        strBuf.append(" WHEN '0' THEN T.CNT ELSE 0 END) AS ");
        strBuf.append(DBField.Progress.WAITING);
        strBuf.append(", MAX(CASE T.");
        strBuf.append(DBField.Chapter.READABLE);
        strBuf.append(" WHEN '1' THEN T.CNT ELSE 0 END) AS ");
        strBuf.append(DBField.Progress.DONE);
        strBuf.append(" FROM (SELECT ");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append(", ");
        strBuf.append(DBField.Chapter.READABLE);
        strBuf.append(", ");
        strBuf.append("COUNT(1) AS CNT FROM ");
        strBuf.append(TABLE_CHAPTER);
        strBuf.append(" GROUP BY ");
        strBuf.append(DBField.Chapter.BOOK_ID);
        strBuf.append(", ");
        strBuf.append(DBField.Chapter.READABLE);
        strBuf.append(") T ");
        strBuf.append("GROUP BY T.");
        strBuf.append(DBField.Chapter.BOOK_ID);

        strBuf.append(";");

        Logger.i(TAG, "SQL:" + strBuf.toString());
        db.execSQL(strBuf.toString());
    }

    /**
     * IF EXISTS in these three helpers makes each a no-op when the object is already absent, so
     * onDowngrade can run on a partial schema.
     */
    private void dropTable(SQLiteDatabase db, String name) {
        String sql = "DROP TABLE IF EXISTS " + name;
        db.execSQL(sql);
    }

    private void dropView(SQLiteDatabase db, String name) {
        String sql = "DROP VIEW IF EXISTS " + name;
        db.execSQL(sql);
    }

    private void dropTrigger(SQLiteDatabase db, String name) {
        String sql = "DROP TRIGGER IF EXISTS " + name;
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            String sql = "PRAGMA foreign_keys=ON;"; // 默认关闭
            db.execSQL(sql);
        }
    }

    /**
     * Runs once when the file has no schema; book comes first, the view after the chapter table it
     * reads, and the trigger after all four tables its body deletes from.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createBookTable(db);
        createSourceTable(db);
        createChapterTable(db);
        createRecordTable(db);
        createDownloadTable(db);
        createProgressView(db);

        createBookTrigger(db);
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION; the body changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Discards all reader data and rebuilds empty tables. Overriding this keeps SQLiteOpenHelper
     * from throwing when the file's version is above DATABASE_VERSION. The drops run before onOpen
     * turns foreign keys on for this connection, so dropping book ahead of download is not checked
     * against references.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropView(db, VIEW_PROGRESS);
        dropTable(db, TABLE_CHAPTER);
        dropTable(db, TABLE_RECORD);
        dropTable(db, TABLE_SOURCE);
        dropTable(db, TABLE_BOOK);
        dropTable(db, TABLE_DOWNLOAD);

        // Dropping the book table already removes its trigger in SQLite, so IF EXISTS keeps this
        // step from failing.
        dropTrigger(db, TRIGGER_BOOK);

        // Recreates every table, the view and the trigger on the now empty file.
        onCreate(db);
    }

}
