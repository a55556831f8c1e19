/*
 * Maps entity classes to their Dao objects for one Database. At construction it takes a message
 * code from BusyTask's id factory. Subclasses fill the map through registerDao.
 */
package com.sysatro.cache2;

import com.sysatro.async.BusyTask;
import com.sysatro.cache.sqlite.Database;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public class DaoRegistry {
    private final HashMap<Class<?>, Dao<?, ?>> daos;
    private final Database database;
    private final int msgCode;

    public final Database getDatabase() {
        return this.database;
    }

    public final int getMsgCode() {
        return this.msgCode;
    }

    public DaoRegistry(Database database) {
        Intrinsics.checkNotNullParameter(database, "database");
        this.database = database;
        this.msgCode = BusyTask.ID_FACTORY.nextId();
        this.daos = new HashMap<>();
    }

    /**
     * Keyed by class, so registering the same class again replaces the earlier Dao. The HashMap is
     * not synchronized.
     */
    protected final <T> void registerDao(Class<T> entityClass, Dao<T, ?> dao) {
        Intrinsics.checkNotNullParameter(entityClass, "entityClass");
        Intrinsics.checkNotNullParameter(dao, "dao");
        this.daos.put(entityClass, dao);
    }
}
