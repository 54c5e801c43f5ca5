/*
 * A one-argument operation on an open SQLiteDatabase that returns R and may throw.
 */
package com.jalbenex.common.database.processors;

import android.database.sqlite.SQLiteDatabase;

public interface Processor<T, R> {

    R apply(SQLiteDatabase database, T t) throws Exception;

}
