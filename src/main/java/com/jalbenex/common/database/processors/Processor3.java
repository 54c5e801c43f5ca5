/*
 * A three-argument database operation that returns R, with any exception passed to the caller.
 */
package com.jalbenex.common.database.processors;

import android.database.sqlite.SQLiteDatabase;

public interface Processor3<T1, T2, T3, R> {

    R apply(SQLiteDatabase database, T1 t1, T2 t2, T3 t3) throws Exception;

}
