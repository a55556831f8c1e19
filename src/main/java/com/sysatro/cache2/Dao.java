package com.sysatro.cache2;

import android.database.Cursor;

import com.sysatro.cache2.config.DaoConfig;

import java.util.List;

/** What the registry, the entity mapper and the observers need from a table's DAO. */
public interface Dao<T, K> {
    /**
     * The table's name, columns, SQL and identity scope.
     */
    DaoConfig getMeta();

    /** The primary-key columns; empty for a table without one. */
    List<ColumnInfo> primaryKeys();

    /**
     * May be null for an entity without a key; BaseDao then refuses to update or delete it.
     */
    K primaryKeyOf(T entity);

    /** Reads every row of the cursor and closes it. */
    List<T> toList(Cursor cursor);

    /** Reads the first row of the cursor, or null, and closes it. */
    T toOne(Cursor cursor);
}
