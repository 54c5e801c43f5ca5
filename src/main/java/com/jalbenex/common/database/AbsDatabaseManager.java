/*
 * Base for database managers that run a caller-supplied processor against an SQLite database
 * obtained from the subclass's helper. Callers first pass a Context to initialize. Each typed read
 * or write overload packs its one to five arguments into an Object[] and adapts the processor
 * through Processors.toProcessor. The private read or write then opens the database, runs the
 * processor, closes the database and logs the elapsed time. Writes run inside a transaction, and
 * any failure is logged and turned into a null result rather than an exception.
 */
package com.jalbenex.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.jalbenex.common.Logger;
import com.jalbenex.common.database.processors.Processor;
import com.jalbenex.common.database.processors.Processor2;
import com.jalbenex.common.database.processors.Processor3;
import com.jalbenex.common.database.processors.Processor4;
import com.jalbenex.common.database.processors.Processor5;
import com.jalbenex.common.database.processors.Processors;

import java.lang.ref.WeakReference;

public abstract class AbsDatabaseManager {

    private final static String TAG = AbsDatabaseManager.class.getName();

    /**
     * Held weakly, so the manager does not keep the Context alive; once it is collected, reads and
     * writes return null. It is null until initialize runs: getContext then throws
     * NullPointerException, while read and write catch that and return null.
     */
    protected WeakReference<Context> mContextReference;

    public void initialize(Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return mContextReference.get();
    }

    /**
     * Called on every read and write with the current context; the database obtained from it is
     * closed at the end of each operation.
     */
    public abstract SQLiteOpenHelper databaseHelper(Context context);

    /**
     * Each public overload boxes its arguments into an array whose length matches the processor's
     * arity, and the adapter checks that length before unpacking. For example, write(p2, a, b)
     * sends {a, b} to an Array2Processor.
     */
    protected <T, R> R write(Processor<T, R> p, T v) {
        return write(Processors.toProcessor(p), new Object[]{v});
    }

    protected <T, R> R read(Processor<T, R> p, T v) {
        return read(Processors.toProcessor(p), new Object[]{v});
    }

    protected <T1, T2, R> R write(Processor2<T1, T2, R> p, T1 v1, T2 v2) {
        return write(Processors.toProcessor(p), new Object[]{v1, v2});
    }

    protected <T1, T2, R> R read(Processor2<T1, T2, R> p, T1 v1, T2 v2) {
        return read(Processors.toProcessor(p), new Object[]{v1, v2});
    }

    protected <T1, T2, T3, R> R write(Processor3<T1, T2, T3, R> p, T1 v1, T2 v2, T3 v3) {
        return write(Processors.toProcessor(p), new Object[]{v1, v2, v3});
    }

    protected <T1, T2, T3, R> R read(Processor3<T1, T2, T3, R> p, T1 v1, T2 v2, T3 v3) {
        return read(Processors.toProcessor(p), new Object[]{v1, v2, v3});
    }

    protected <T1, T2, T3, T4, R> R write(Processor4<T1, T2, T3, T4, R> p, T1 v1, T2 v2, T3 v3, T4 v4) {
        return write(Processors.toProcessor(p), new Object[]{v1, v2, v3, v4});
    }

    protected <T1, T2, T3, T4, R> R read(Processor4<T1, T2, T3, T4, R> p, T1 v1, T2 v2, T3 v3, T4 v4) {
        return read(Processors.toProcessor(p), new Object[]{v1, v2, v3, v4});
    }

    protected <T1, T2, T3, T4, T5, R> R write(Processor5<T1, T2, T3, T4, T5, R> p, T1 v1, T2 v2, T3 v3, T4 v4, T5 v5) {
        return write(Processors.toProcessor(p), new Object[]{v1, v2, v3, v4, v5});
    }

    protected <T1, T2, T3, T4, T5, R> R read(Processor5<T1, T2, T3, T4, T5, R> p, T1 v1, T2 v2, T3 v3, T4 v4, T5 v5) {
        return read(Processors.toProcessor(p), new Object[]{v1, v2, v3, v4, v5});
    }


    /**
     * Returns the processor's result only if it completes. Any exception, including one from
     * opening the database, is logged and yields null. The transaction then ends without
     * setTransactionSuccessful, so its changes are rolled back. A null result therefore cannot be
     * told apart from a processor that returned null.
     */
    private <R> R write(Processor<Object[], R> processor, Object[] args) {
        SQLiteDatabase db = null;
        R res = null;
        long startTime = SystemClock.elapsedRealtime();
        try {
            Context context = mContextReference.get();
            if (null == context) {
                Logger.e(TAG, "the content is null~");
                return null;
            }
            db = databaseHelper(context).getWritableDatabase();
            db.beginTransaction();
            res = processor.apply(db, args);
            // Must follow a successful apply, because marking success earlier would commit partial
            // work when apply throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Database operate error: %s", e.getMessage());
        } finally {
            // db stays null when the context is gone or opening failed, so only an opened database
            // is ended and closed. endTransaction commits or rolls back depending on whether
            // setTransactionSuccessful ran.
            if (null != db) {
                db.endTransaction();
                db.close();
            }
            // Placed in finally, so the timing is logged on success, on failure and on the early
            // null return alike. elapsedRealtime is monotonic, so wall-clock changes do not skew
            // it.
            long endTime = SystemClock.elapsedRealtime();
            long time = endTime - startTime;
            Logger.i(TAG, "Database operate finish, elapsed time: %d", time);
        }
        return res;
    }

    /**
     * Follows the same flow as write but uses a readable database and no transaction. The database
     * is closed before the result reaches the caller.
     */
    private <R> R read(Processor<Object[], R> processor, Object[] args) {
        SQLiteDatabase db = null;
        R res = null;
        long startTime = SystemClock.elapsedRealtime();
        try {
            Context context = mContextReference.get();
            if (null == context) {
                Logger.e(TAG, "the content is null~");
                return null;
            }
            db = databaseHelper(context).getReadableDatabase();
            res = processor.apply(db, args);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Database operate error: %s", e.getMessage());
        } finally {
            if (null != db) {
                db.close();
            }
            long endTime = SystemClock.elapsedRealtime();
            long time = endTime - startTime;
            Logger.i(TAG, "Database operate finish, elapsed time: %d", time);
        }
        return res;
    }


}
