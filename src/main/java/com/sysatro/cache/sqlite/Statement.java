/*
 * Declares a compiled SQL statement that is bound by 1-based index, run as an insert or an
 * update/delete, cleared for reuse and then closed.
 */
package com.sysatro.cache.sqlite;

public interface Statement {
    void bindBlob(int index, byte[] value);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void clearBindings();

    void close();

    long executeInsert();

    int executeUpdateDelete();

    Object getRawStatement();
}
