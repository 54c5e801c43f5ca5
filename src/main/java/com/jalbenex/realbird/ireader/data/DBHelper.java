/*
 * Defines and maintains the SQLite schema behind the search features: a search history table kept
 * unique per user and keyword, and a site table kept unique per domain. onCreate builds both
 * tables from SQL strings. onDowngrade drops both tables and runs onCreate again, so a database
 * stored at a higher version is reset rather than migrated.
 */
package com.jalbenex.realbird.ireader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbenex.common.Logger;

/**
 * SQLite Open Helper
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "RealBird/DB";

    private static final String DATABASE_NAME = "real_bird.db";

    /**
     * The schema version is this base plus an offset. With an offset of 0 the helper opens version
     * 1000, and a database stored at a higher number goes through onDowngrade.
     */
    private static final int DB_VERSION_BASE = 1000;
    // 版本号
    private static final int DATABASE_VERSION = DB_VERSION_BASE + 0;

    /** 搜索历史表 */
    public static final String TABLE_SEARCH_HISTORY = "search_history";

    /** 站点信息表 */
    public static final String TABLE_SEARCH_SITE = "search_site";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The unique (_user, _keyword) pair is what lets an insert with replace-on-conflict refresh a
     * keyword the user already has, instead of adding a duplicate row.
     */
    private void createSearchHistoryTable(final SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_SEARCH_HISTORY).append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        builder.append("_user").append(" TEXT NOT NULL").append(", ");
        builder.append("_keyword").append(" TEXT NOT NULL").append(", ");
        builder.append("_time").append(" INTEGER DEFAULT ").append("0").append(", ");
        // 用户与关键字组合唯一
        builder.append("CONSTRAINT ").append("UN_SEARCH_HISTORY")
                .append(" UNIQUE")
                .append("(")
                .append("_user").append(", ")
                .append("_keyword").append(")");
        builder.append(")").append(";"); // end create table

        Logger.i(TAG, "SQL:" + builder.toString());
        database.execSQL(builder.toString());
    }

    /**
     * Same pattern as the history table. _domain is NOT NULL and unique, while _selected and
     * _status default to 1 when an insert omits them.
     */
    private void createSearchSiteTable(final SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_SEARCH_SITE).append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        builder.append("_domain").append(" TEXT NOT NULL").append(", ");
        builder.append("_selected").append(" INTEGER DEFAULT ").append("1").append(", ");
        builder.append("_status").append(" INTEGER DEFAULT ").append("1").append(", ");
        // domain 唯一
        builder.append("CONSTRAINT ").append("UN_SEARCH_SITE")
                .append(" UNIQUE")
                .append("(")
                .append("_domain")
                .append(")");
        builder.append(")").append(";"); // end create table

        Logger.i(TAG, "SQL:" + builder.toString());
        database.execSQL(builder.toString());
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        Logger.i(TAG, "on create DBHelper");

        // create tables
        createSearchHistoryTable(database);
        createSearchSiteTable(database);
    }

    @Override
    public void onOpen(final SQLiteDatabase database) {
        if (!database.isReadOnly()) {
            if (!database.isReadOnly()) {
                database.execSQL("PRAGMA foreign_keys=ON;");
            }
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }

    /**
     * Neither table references the other, so their drop order does not matter. Both are removed
     * before onCreate so that CREATE TABLE IF NOT EXISTS cannot keep an old schema.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // 不再做降级数据兼容,直接删掉重建
        dropTable(database, TABLE_SEARCH_HISTORY);
        dropTable(database, TABLE_SEARCH_SITE);

        // 重建
        onCreate(database);
    }

    /**
     * The table name goes straight into the SQL, for example "DROP TABLE IF EXISTS search_site".
     * IF EXISTS makes the call harmless when the table is absent.
     */
    private void dropTable(final SQLiteDatabase database, final String table) {
        StringBuilder builder = new StringBuilder("DROP TABLE IF EXISTS");
        builder.append(" ").append(table);
        database.execSQL(builder.toString());
    }

    private void dropView(final SQLiteDatabase database, final String view) {
        StringBuilder builder = new StringBuilder("DROP VIEW IF EXISTS");
        builder.append(" ").append(view);
        database.execSQL(builder.toString());
    }

    private void dropTrigger(final SQLiteDatabase database, final String trigger) {
        StringBuilder builder = new StringBuilder("DROP TRIGGER IF EXISTS");
        builder.append(" ").append(trigger);
        database.execSQL(builder.toString());
    }
}
