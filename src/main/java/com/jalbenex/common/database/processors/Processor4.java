/*
 * A four-argument database operation given an open SQLiteDatabase, which returns R or throws.
 */
package com.jalbenex.common.database.processors;

import android.database.sqlite.SQLiteDatabase;

public interface Processor4<T1, T2, T3, T4, R> {

    R apply(SQLiteDatabase database, T1 t1, T2 t2, T3 t3, T4 t4) throws Exception;

}
