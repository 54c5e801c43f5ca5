/*
 * Singleton data layer over DBHelper that runs search history and search site queries. Each public
 * method wraps a private SQL routine in a Processor or Processor2 and passes it to the base
 * class's read or write, which supplies the SQLiteDatabase. The private routines build
 * ContentValues, selections and cursors directly. Successful history writes also notify observers
 * of the search history content URI, and site saves and updates return a fresh read of the whole
 * site table.
 */
package com.jalbenex.realbird.ireader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalbenex.common.database.AbsDatabaseManager;
import com.jalbenex.common.database.processors.Processor;
import com.jalbenex.common.database.processors.Processor2;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.ireader.bean.SearchHistory;
import com.jalbenex.realbird.ireader.data.field.DBColumn;
import com.jalbenex.realbird.ireader.data.field.DBField;
import com.jalbenex.realbird.ireader.model.SearchSite;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
@SuppressWarnings("unused")
public class DatabaseManager extends AbsDatabaseManager {

    private static final String TAG = "RealBird/DB";
    private static final String LOG_INSERT_ERROR = "==> insert [%s] into [%s] error!";
    private static final String LOG_UPDATE_ERROR = "==> update [%s] error, table [%s]!";

    private DatabaseManager() {}

    /**
     * 单例
     */
    public static DatabaseManager getInstance() {
        // Holder idiom: the nested class is loaded on the first call, so the class loader creates
        // the instance lazily and only once.
        return Holder.MANAGER;
    }

    private static class Holder {

        private static DatabaseManager MANAGER = new DatabaseManager();
    }

    /**
     * Supplies the helper the base class opens databases with, which ties this manager to
     * DBHelper's schema and version.
     */
    @Override
    public SQLiteOpenHelper databaseHelper(Context context) {
        return new DBHelper(context);
    }

    /**
     * 查询搜索历史记录
     *
     * @param limit 限制查询的数量
     * @return 搜索历史记录列表
     */
    public List<SearchHistory> readSearchHistory(String userId, final int limit) {
        // A limit of zero or less is passed on to the select, which then returns every row for the
        // user.
        return read(new Processor2<String, Integer, List<SearchHistory>>() {
            @Override
            public List<SearchHistory> apply(SQLiteDatabase database, String userId, Integer limit) throws Exception {
                return selectSearchHistory(database, userId, limit);
            }
        }, userId, limit);
    }

    /**
     * 存储搜索历史
     *
     * @param history 搜索历史
     * @return 插入记录的行ID，失败时返回-1
     */
    public long saveSearchHistory(SearchHistory history) {
        Long ret = write(new Processor<SearchHistory, Long>() {
            @Override
            public Long apply(SQLiteDatabase database, SearchHistory history) throws Exception {
                return insertSearchHistory(database, history);
            }
        }, history);
        // The change notice is sent only after a positive row id, and is skipped when the base
        // class has no context. A null result is returned to the caller as -1.
        if (ret != null && ret > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.SearchHistory.CONTENT_URI, null);
            }
        }
        return ret == null ? -1 : ret;
    }

    public int cleanSearchHistory(String userId, String keyword) {
        // An empty or null keyword clears all history for the user. A change notice is sent only
        // when the count of deleted rows is above zero, and a null result is returned as -1.
        Integer ret = write(new Processor2<String, String, Integer>() {
            @Override
            public Integer apply(SQLiteDatabase database, String userId, String keyword) throws Exception {
                return deleteSearchHistory(database, userId, keyword);
            }
        }, userId, keyword);
        if (ret != null && ret > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(DBField.SearchHistory.CONTENT_URI, null);
            }
        }
        return ret == null ? -1 : ret;
    }

    /**
     * 查询搜索站点
     *
     * @return 搜索站点信息列表
     */
    public List<SearchSite> readSearchSite() {
        return read(new Processor<Void, List<SearchSite>>() {
            @Override
            public List<SearchSite> apply(SQLiteDatabase database, Void param) throws Exception {
                return selectSearchSite(database);
            }
        }, null);
    }

    /**
     * 保存搜索站点
     * 保存前先清除旧数据
     * @return 搜索站点信息列表
     */
    public List<SearchSite> saveSearchSite(List<SearchSite> sites) {
        // Delete, insert and reselect run inside one processor, so the stored table ends up
        // holding only the given list. sites must not be null, since the loop iterates it
        // directly.
        return write(new Processor<List<SearchSite>, List<SearchSite>>() {
            @Override
            public List<SearchSite> apply(SQLiteDatabase database, List<SearchSite> searchSites) throws Exception {
                deleteSearchSite(database);
                for (SearchSite site : searchSites) {
                    insertSearchSite(database, site);
                }
                return selectSearchSite(database);
            }
        }, sites);
    }

    /**
     * 更新搜索站点
     * @return 搜索站点信息列表
     */
    public List<SearchSite> updateSearchSite(SearchSite site) {
        return write(new Processor<SearchSite, List<SearchSite>>() {
            @Override
            public List<SearchSite> apply(SQLiteDatabase database, SearchSite site) throws Exception {
                // The row is matched by domain, and the method returns the full site table rather
                // than just the changed row.
                updateSearchSite(database, site);
                return selectSearchSite(database);
            }
        }, site);
    }

    private List<SearchHistory> selectSearchHistory(SQLiteDatabase db, String userId, int limit) {
        Cursor cursor = null;
        List<SearchHistory> histories = null;
        try {
            String selection = "_user=?";
            String[] params = new String[1];
            params[0] = userId;
            String orderBy = "_time DESC";
            // For example, a limit of 10 gives the order clause "_time DESC LIMIT 10", which
            // selects the ten newest searches. The seven-argument query has no limit parameter, so
            // the limit rides on orderBy.
            if (limit > 0) {
                orderBy += " LIMIT " + limit;
            }
            cursor = db.query(DBHelper.TABLE_SEARCH_HISTORY, DBColumn.SearchHistory.COLUMNS, selection, params,
                    null, null, orderBy);
            // Returns null when the query throws, and an empty list when no row matches. Each
            // entry gets only its keyword and time, not the user id.
            if (cursor != null) {
                int size = cursor.getCount();
                histories = new ArrayList<>(size);
                if (size > 0) {
                    while (cursor.moveToNext()) {
                        SearchHistory searchHistory = new SearchHistory();
                        // 过滤_id
                        searchHistory.setKeyword(cursor.getString(DBColumn.SearchHistory.COLUMNS_KEYWORD));
                        searchHistory.setTime(cursor.getLong(DBColumn.SearchHistory.COLUMNS_TIME));
                        histories.add(searchHistory);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    private long insertSearchHistory(SQLiteDatabase db, SearchHistory history) throws CommonException {
        ContentValues values = new ContentValues(3);
        values.put("_user", history.getUserId());
        values.put("_keyword", history.getKeyword());
        values.put("_time", history.getTime());
        // Replace-on-conflict works with the unique (_user, _keyword) constraint. Saving a keyword
        // the user already has deletes the old row and inserts a new one with the new time and a
        // new _id. A failed insert returns -1, which the check below turns into an exception.
        long ret = db.insertWithOnConflict(DBHelper.TABLE_SEARCH_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        //如果insert的返回结果小于等于0，则抛出异常
        if (ret <= 0) {
            throw new CommonException(String.format(LOG_INSERT_ERROR, history.toString(), DBHelper.TABLE_SEARCH_HISTORY));
        }
        return ret;
    }

    private int updateSearchHistory(SQLiteDatabase db, SearchHistory history) throws CommonException {
        ContentValues values = new ContentValues(3);
        values.put("_user", history.getUserId());
        values.put("_keyword", history.getKeyword());
        values.put("_time", history.getTime());
        String whereClause = "_keyword=? AND _user=?";
        String[] whereArgs = new String[2];
        whereArgs[0] = history.getKeyword();
        whereArgs[1] = String.valueOf(history.getUserId());
        int ret = db.update(DBHelper.TABLE_SEARCH_HISTORY, values, whereClause, whereArgs);
        //如果update返回结果<0，则抛出异常
        if (ret < 0) {
            throw new CommonException(String.format(LOG_UPDATE_ERROR, history.toString(), DBHelper.TABLE_SEARCH_HISTORY));
        }
        return ret;
    }

    private int deleteSearchHistory(SQLiteDatabase database, String userId, final String keyword) {
        String selection;
        String[] params;
        // TextUtils.isEmpty treats null and "" alike, so the null keyword sent by
        // cleanAllSearchHistory reaches the user-only branch and clears every row for that user.
        if (TextUtils.isEmpty(keyword)) {
            selection = "_user=?";
            params = new String[1];
            params[0] = userId;
        } else {
            selection = "_user=?" + " AND _keyword=?";
            params = new String[2];
            params[0] = String.valueOf(userId);
            params[1] = keyword;
        }
        return database.delete(DBHelper.TABLE_SEARCH_HISTORY, selection, params);
    }

    private List<SearchSite> selectSearchSite(SQLiteDatabase db) {
        Cursor cursor = null;
        List<SearchSite> list = null;
        try {
            // 查询所有的站点信息，不过滤status
            cursor = db.query(DBHelper.TABLE_SEARCH_SITE, DBColumn.SearchSite.COLUMNS, null, null, null, null, null);
            if (cursor != null) {
                int size = cursor.getCount();
                list = new ArrayList<>(size);
                if (size > 0) {
                    while (cursor.moveToNext()) {
                        SearchSite site = new SearchSite();
                        int i = 0;
                        site.setId(cursor.getLong(i++));
                        site.setDomain(cursor.getString(i++));
                        // A stored flag of 1 maps to true; any other value, including 0, maps to
                        // false.
                        site.setSelected(cursor.getInt(i++) == 1 ? true : false);
                        site.setStatus(cursor.getInt(i++));
                        list.add(site);
                    }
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

    private long insertSearchSite(SQLiteDatabase db, SearchSite site) throws CommonException {
        ContentValues values = new ContentValues(3);
        values.put("_domain", site.getDomain());
        values.put("_selected", site.isSelected() ? 1 : 0);
        values.put("_status", site.getStatus());
        // Replace-on-conflict on the unique _domain means that when a domain repeats, only its
        // last inserted values are kept.
        long ret = db.insertWithOnConflict(DBHelper.TABLE_SEARCH_SITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        //如果insert的返回结果小于等于0，则抛出异常
        if (ret <= 0) {
            throw new CommonException(String.format(LOG_INSERT_ERROR, site.toString(), DBHelper.TABLE_SEARCH_SITE));
        }
        return ret;
    }

    private int updateSearchSite(SQLiteDatabase db, SearchSite site) throws CommonException {
        ContentValues values = new ContentValues(3);
        values.put("_domain", site.getDomain());
        values.put("_selected", site.isSelected() ? 1 : 0);
        values.put("_status", site.getStatus());
        String whereClause = "_domain=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = site.getDomain();
        // When no domain matches, update returns 0 and no exception is thrown; only a negative
        // count is treated as failure.
        int ret = db.update(DBHelper.TABLE_SEARCH_SITE, values, whereClause, whereArgs);
        //如果update返回结果<0，则抛出异常
        if (ret < 0) {
            throw new CommonException(String.format(LOG_UPDATE_ERROR, site.toString(), DBHelper.TABLE_SEARCH_SITE));
        }
        return ret;
    }

    private int deleteSearchSite(SQLiteDatabase db) {
        // A null where clause deletes every row in the site table.
        return db.delete(DBHelper.TABLE_SEARCH_SITE, null, null);
    }

}
