/*
 * The two-argument variant, which runs against an open SQLiteDatabase and returns R.
 */
package com.jalbenex.common.database.processors;

import android.database.sqlite.SQLiteDatabase;

public interface Processor2<T1, T2, R> {

    R apply(SQLiteDatabase database, T1 t1, T2 t2) throws Exception;

}
