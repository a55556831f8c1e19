/*
 * Declares SQL database operations: transactions, compiled statements, raw queries, SQL run with
 * or without bound arguments, and access to the underlying database object.
 */
package com.sysatro.cache.sqlite;

import android.database.Cursor;
import android.database.SQLException;

public interface Database {
    void beginTransaction();

    Statement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql) throws SQLException;

    void execSQLWithArgs(String sql, String[] bindArgs) throws SQLException;

    Object getRawDatabase();

    boolean isDbLockedByCurrentThread();

    Cursor rawQuery(String sql, String[] selectionArgs);

    void setTransactionSuccessful();
}
