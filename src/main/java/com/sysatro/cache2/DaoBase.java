/*
 * Gives data-access subclasses a non-null Database through getDatabase, and keeps an int version
 * that this class does not expose.
 */
package com.sysatro.cache2;

import com.sysatro.cache.sqlite.Database;

import kotlin.jvm.internal.Intrinsics;

public abstract class DaoBase {
    private final Database database;
    private final int version;

    public final Database getDatabase() {
        return this.database;
    }

    public DaoBase(Database database, int version) {
        Intrinsics.checkNotNullParameter(database, "database");
        this.database = database;
        this.version = version;
    }
}
