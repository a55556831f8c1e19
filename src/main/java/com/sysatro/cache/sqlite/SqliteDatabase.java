/*
 * Adapts a platform SQLiteDatabase to the Database interface by forwarding each call to the
 * wrapped instance, with null checks on SQL text and required arguments. compileStatement wraps
 * the compiled statement in SqliteStatement, so callers stay on the Statement interface.
 * getRawDatabase exposes the wrapped object for callers that need the platform API.
 */
package com.sysatro.cache.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

public final class SqliteDatabase implements Database {
    private final SQLiteDatabase database;

    public SqliteDatabase(SQLiteDatabase sqLiteDatabase) {
        Intrinsics.checkNotNullParameter(sqLiteDatabase, "sqLiteDatabase");
        this.database = sqLiteDatabase;
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return this.database.isDbLockedByCurrentThread();
    }

    /**
     * Returned as Object; callers must cast it to SQLiteDatabase to use it.
     */
    @Override
    public Object getRawDatabase() {
        return this.database;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        // selectionArgs is not checked, so null may be passed when the SQL has no placeholders.
        Cursor rawQuery = this.database.rawQuery(sql, selectionArgs);
        Intrinsics.checkNotNullExpressionValue(rawQuery, "sqLiteDatabase.rawQuery(sql, selectionArgs)");
        return rawQuery;
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        Intrinsics.checkNotNullParameter(sql, "sql");
        this.database.execSQL(sql);
    }

    @Override
    public void beginTransaction() {
        // Must be paired with endTransaction; the work commits only if setTransactionSuccessful is
        // called in between, otherwise it rolls back.
        this.database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        this.database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    @Override
    public void execSQLWithArgs(String sql, String[] bindArgs) throws SQLException {
        Intrinsics.checkNotNullParameter(sql, "sql");
        // Unlike rawQuery, bindArgs must be non-null; pass an empty array when there is nothing to
        // bind.
        Intrinsics.checkNotNullParameter(bindArgs, "bindArgs");
        this.database.execSQL(sql, bindArgs);
    }

    @Override
    public Statement compileStatement(String sql) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        SQLiteStatement compileStatement = this.database.compileStatement(sql);
        Intrinsics.checkNotNullExpressionValue(compileStatement, "sqLiteDatabase.compileStatement(sql)");
        return new SqliteStatement(compileStatement);
    }
}
