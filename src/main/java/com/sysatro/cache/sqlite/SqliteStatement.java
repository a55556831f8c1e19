/*
 * Adapts a platform SQLiteStatement to the Statement interface, forwarding binding, execution,
 * clearing and closing to the wrapped statement.
 */
package com.sysatro.cache.sqlite;

import android.database.sqlite.SQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

public final class SqliteStatement implements Statement {
    private final SQLiteStatement delegate;

    public SqliteStatement(SQLiteStatement delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public Object getRawStatement() {
        return this.delegate;
    }

    @Override
    public int executeUpdateDelete() {
        return this.delegate.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        // The platform returns the new row id, or -1 when the insert fails.
        return this.delegate.executeInsert();
    }

    @Override
    public void bindString(int index, String value) {
        // Null is rejected, and the interface has no null binder, so a SQL NULL cannot be bound
        // through this wrapper.
        Intrinsics.checkNotNullParameter(value, "value");
        this.delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.delegate.bindBlob(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        // Indexes are 1-based, as in SQLite.
        this.delegate.bindLong(index, value);
    }

    @Override
    public void clearBindings() {
        // Lets the same compiled statement be reused for another set of values.
        this.delegate.clearBindings();
    }

    @Override
    public void close() {
        // Releases the compiled statement; it must not be used afterward.
        this.delegate.close();
    }
}
