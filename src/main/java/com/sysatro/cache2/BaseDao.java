/*
 * Maps one table's rows to entities: reads build entities from a cursor whose first column is the
 * key, and writes compile statements from the DaoConfig's SQL and bind the entity through the
 * subclass hooks. When the scope type is Session, a map from key to weak reference returns the
 * same live entity for repeated loads. Inserts, updates, refreshes and deletes keep that map
 * current. Batch writes run in one transaction and tell observers only after it has ended; single
 * writes tell them right after their statement.
 */
package com.sysatro.cache2;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache2.query.QueryBuilder;
import com.sysatro.cache2.scope.ScopeType;
import com.sysatro.chain.TaskChain;
import com.sysatro.observable.StickyFlowObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

/**
 * The DAO engine under the generated *Dao classes: reads and writes one table through its
 * DaoConfig, keeps one entity per key while the session's scope asks for it, and tells the
 * table's observers (live queries, DAO observers) what was inserted, updated or deleted.
 *
 * A generated DAO supplies the row mapping. The generators named those hooks in several ways
 * (attachEntity or attach, getKey or keyOf, hasKey, isKeySet, isKeyAssigned or hasId, ...);
 * each pair of names below stands for one hook, and a DAO overrides one name of each.
 */
public abstract class BaseDao<T, K> implements Dao<T, K> {
    private final DaoConfig config;
    private final DaoRegistry session;
    private final Database db;
    /**
     * Maps each key to its weakly held entity; null unless the scope type is Session. Once the
     * collector frees an entity, its key stays mapped to a cleared reference until it is removed
     * or cleared.
     */
    private final HashMap<Object, WeakReference<T>> scope;
    private final DaoObserverRegistry<T> observable;

    public BaseDao(DaoConfig config, DaoRegistry session) {
        this.config = config;
        this.session = session;
        this.db = config.getDatabase();
        this.scope = config.getScopeType() == ScopeType.Session ? new HashMap<>() : null;
        this.observable = new DaoObserverRegistry<>(this);
    }

    public BaseDao(DaoConfig config) {
        this(config, null);
    }

    // ----- row mapping hooks -----

    public abstract K readKey(Cursor cursor, int offset);

    public abstract T readEntity(Cursor cursor, int offset);

    protected abstract boolean isEntityUpdateable();

    /** Registers a loaded or inserted entity in the identity scope. */
    protected void attach(T entity) {
        // An entity whose key is still null, as before an insert sets one, is not registered.
        if (scope != null) {
            K key = getKey(entity);
            if (key != null) {
                synchronized (scope) {
                    scope.put(key, new WeakReference<>(entity));
                }
            }
        }
    }

    protected void attachEntity(T entity) {
        attach(entity);
    }

    /**
     * Each hook below calls its partner name, so a subclass must override at least one name of
     * each group, or the calls recurse without end; getKey and keyOf form one such pair.
     */
    protected K getKey(T entity) {
        return keyOf(entity);
    }

    protected K keyOf(T entity) {
        return getKey(entity);
    }

    /**
     * hasKey, isKeySet, isKeyAssigned and hasId call each other in a ring; overriding any one of
     * them ends the chain for all four.
     */
    protected boolean hasKey(T entity) {
        return isKeySet(entity);
    }

    protected boolean isKeySet(T entity) {
        return isKeyAssigned(entity);
    }

    protected boolean isKeyAssigned(T entity) {
        return hasId(entity);
    }

    protected boolean hasId(T entity) {
        return hasKey(entity);
    }

    protected K updateKeyAfterInsert(T entity, long rowId) {
        return updateKey(entity, rowId);
    }

    protected K updateKey(T entity, long rowId) {
        return updateKeyAfterInsert(entity, rowId);
    }

    /**
     * Fills an existing entity from the row at offset, as refresh needs; these three names form a
     * ring, so one of them must be overridden.
     */
    protected void readEntity(Cursor cursor, T entity, int offset) {
        readEntityFields(cursor, entity, offset);
    }

    protected void readEntityFields(Cursor cursor, T entity, int offset) {
        readEntityInto(cursor, entity, offset);
    }

    protected void readEntityInto(Cursor cursor, T entity, int offset) {
        readEntity(cursor, entity, offset);
    }

    protected void bindValues(Statement stmt, T entity) {
        bindEntity(stmt, entity);
    }

    protected void bindEntity(Statement stmt, T entity) {
        bindValues(stmt, entity);
    }

    /**
     * The SQLiteStatement overloads form their own ring with bindValuesStatement, apart from the
     * Statement pair above, which insertOne and updateOne use.
     */
    protected void bindValues(SQLiteStatement stmt, T entity) {
        bindEntity(stmt, entity);
    }

    protected void bindEntity(SQLiteStatement stmt, T entity) {
        bindValuesStatement(stmt, entity);
    }

    protected void bindValuesStatement(SQLiteStatement stmt, T entity) {
        bindValues(stmt, entity);
    }

    /**
     * These adapters return Object and end in the abstract readKey and readEntity, so they need no
     * override.
     */
    protected Object loadKey(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    protected Object readKeyObject(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    protected Object loadEntity(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    protected Object readEntityObject(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    // ----- metadata -----

    @Override
    public DaoConfig getMeta() {
        return config;
    }

    public Database getDatabase() {
        return db;
    }

    public DaoRegistry getSession() {
        return session;
    }

    public String getTablename() {
        return config.getTablename();
    }

    public ColumnInfo[] getProperties() {
        return config.getColumns();
    }

    @Override
    public List<ColumnInfo> primaryKeys() {
        return config.getPkColumns();
    }

    @Override
    public K primaryKeyOf(T entity) {
        return getKey(entity);
    }

    // ----- reading -----

    @Override
    public List<T> toList(Cursor cursor) {
        try {
            // The list is sized to the row count up front; the finally closes the cursor, so
            // callers must not use the cursor afterwards, even after a mapping error.
            List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(loadCurrent(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    @Override
    public T toOne(Cursor cursor) {
        try {
            // Only the first row is read; any further rows are ignored.
            return cursor.moveToFirst() ? loadCurrent(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private T loadCurrent(Cursor cursor) {
        if (scope != null) {
            // The key is read from column 0, so selectAll must put the key column first. A live
            // cached entity is returned as it is, without this row's values being copied into it.
            K key = readKey(cursor, 0);
            if (key != null) {
                T cached;
                synchronized (scope) {
                    WeakReference<T> ref = scope.get(key);
                    cached = ref != null ? ref.get() : null;
                }
                if (cached != null) {
                    return cached;
                }
            }
        }
        // When nothing is cached or the entity was already collected, a fresh entity is built and
        // registered, replacing any cleared reference for the key.
        T entity = readEntity(cursor, 0);
        attachEntity(entity);
        return entity;
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    public T load(K key) {
        if (key == null) {
            return null;
        }
        // The key is bound as text through String.valueOf and matched against the first primary
        // key column only; T is the table alias that the query uses.
        return toOne(db.rawQuery(config.selectAll() + " WHERE T.\"" + pkColumn().getColumnName() + "\"=?",
                new String[]{String.valueOf(key)}));
    }

    public List<T> loadAll() {
        return toList(db.rawQuery(config.selectAll(), null));
    }

    /** Rows matching a WHERE clause that takes its values as "?" arguments. */
    public List<T> queryRaw(String where, String... selectionArgs) {
        // The clause is appended after a space, for example "WHERE T.AGE > ?" with the argument
        // "18".
        return toList(db.rawQuery(config.selectAll() + " " + where, selectionArgs));
    }

    public long count() {
        return queryBuilder().count();
    }

    // ----- writing -----

    public long insert(T entity) {
        long rowId = insertOne(entity, false);
        // The event goes out whatever rowId came back, with the entity as insertOne left it.
        notifyInsert(Collections.singletonList(entity));
        return rowId;
    }

    public long insertOrReplace(T entity) {
        long rowId = insertOne(entity, true);
        notifyInsert(Collections.singletonList(entity));
        return rowId;
    }

    public void insertInTx(Iterable<T> entities) {
        // Entities are collected inside the transaction but reported only after it ends; if any
        // insert throws, the transaction rolls back and nothing is reported.
        List<T> done = new ArrayList<>();
        inTx(() -> {
            for (T entity : entities) {
                insertOne(entity, false);
                done.add(entity);
            }
        });
        notifyInsert(done);
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        List<T> done = new ArrayList<>();
        inTx(() -> {
            for (T entity : entities) {
                insertOne(entity, true);
                done.add(entity);
            }
        });
        notifyInsert(done);
    }

    /** Returns the number of rows changed. */
    public int update(T entity) {
        // Observers are told even when rows is 0, that is, when no row matched the key.
        int rows = updateOne(entity);
        notify(new DaoObserver.UpdateEvent(Collections.singletonList(entity)));
        return rows;
    }

    public void updateInTx(Iterable<T> entities) {
        List<T> done = new ArrayList<>();
        inTx(() -> {
            for (T entity : entities) {
                updateOne(entity);
                done.add(entity);
            }
        });
        notify(new DaoObserver.UpdateEvent(done));
    }

    /** Inserts an entity without a key, updates one with a key. */
    public void save(T entity) {
        // The key hook decides: an entity that has a key is taken to have a row already.
        if (hasKey(entity)) {
            update(entity);
        } else {
            insert(entity);
        }
    }

    public void saveInTx(Iterable<T> entities) {
        // Entities are split by hasKey; after the commit, inserts are reported first, then
        // updates, each only if its list is not empty.
        List<T> inserted = new ArrayList<>();
        List<T> updated = new ArrayList<>();
        inTx(() -> {
            for (T entity : entities) {
                if (hasKey(entity)) {
                    updateOne(entity);
                    updated.add(entity);
                } else {
                    insertOne(entity, false);
                    inserted.add(entity);
                }
            }
        });
        notifyInsert(inserted);
        if (!updated.isEmpty()) notify(new DaoObserver.UpdateEvent(updated));
    }

    public void delete(T entity) {
        // A null key makes deleteOne throw DaoException before any SQL runs.
        deleteByKey(getKey(entity));
    }

    public void deleteByKey(K key) {
        deleteOne(key);
        notify(new DaoObserver.DeleteEvent(Collections.singletonList(key)));
    }

    public void deleteInTx(Iterable<T> entities) {
        List<K> keys = new ArrayList<>();
        inTx(() -> {
            for (T entity : entities) {
                K key = getKey(entity);
                deleteOne(key);
                keys.add(key);
            }
        });
        notify(new DaoObserver.DeleteEvent(keys));
    }

    public void deleteAll() {
        // Clears the whole table in one statement; the scope is emptied, and observers get
        // InvalidateEvent because no key list is known.
        db.execSQL("DELETE FROM \"" + config.getTablename() + "\"");
        if (scope != null) {
            synchronized (scope) {
                scope.clear();
            }
        }
        notify(new DaoObserver.InvalidateEvent());
    }

    // ----- chain steps -----

    public TaskChain<T, Long> insertFlow() {
        // Each chain step below wraps the matching call; the lambda's flow argument is unused.
        return new TaskChain<>((flow, entity) -> insert(entity));
    }

    public TaskChain<T, Integer> getUpdater() {
        return new TaskChain<>((flow, entity) -> update(entity));
    }

    /** Reads the entity's row again into the entity. */
    public void refresh(T entity) {
        K key = getKey(entity);
        // The same lookup as load, but here a missing row is an error rather than null.
        Cursor cursor = db.rawQuery(config.selectAll() + " WHERE T.\"" + pkColumn().getColumnName() + "\"=?",
                new String[]{String.valueOf(key)});
        try {
            if (!cursor.moveToFirst()) {
                throw new DaoException("Entity does not exist in the database anymore: " + key);
            }
            // Overwrites the given entity's fields and registers it again, so it becomes the
            // scoped instance for its key.
            readEntity(cursor, entity, 0);
            attachEntity(entity);
        } finally {
            cursor.close();
        }
    }

    public TaskChain<T, Unit> refreshAction() {
        return new TaskChain<>((flow, entity) -> {
            refresh(entity);
            return Unit.INSTANCE;
        });
    }

    /** Deletes the given entities in one transaction, on the async executor. */
    public TaskChain<Iterable<T>, Unit> deleteAsync() {
        return new TaskChain<Iterable<T>, Unit>((flow, entities) -> {
            deleteInTx(entities);
            return Unit.INSTANCE;
        }).onAsync();
    }

    public TaskChain<T, Unit> deleteAction() {
        return new TaskChain<>((flow, entity) -> {
            delete(entity);
            return Unit.INSTANCE;
        });
    }

    // ----- observers -----

    public void addObserver(StickyFlowObserver observer) {
        observable.addObserver(observer);
    }

    public void removeObserver(StickyFlowObserver observer) {
        observable.removeObserver(observer);
    }

    public void registerObserver(StickyFlowObserver observer) {
        addObserver(observer);
    }

    public void unregisterObserver(StickyFlowObserver observer) {
        removeObserver(observer);
    }

    // ----- internals -----

    private long insertOne(T entity, boolean orReplace) {
        // Compiled per call from the config's SQL; orReplace selects the config's replacing
        // variant of the insert.
        Statement stmt = db.compileStatement(config.insertSql(orReplace));
        long rowId;
        try {
            bindValues(stmt, entity);
            rowId = stmt.executeInsert();
        } finally {
            stmt.close();
        }
        // -1 means no row was inserted, so the key is left as it is and the entity is not scoped.
        if (rowId != -1L) {
            // The hook gets the new row id, for example 42, to set the key, and runs before attach
            // so the scope can register the entity under it.
            updateKeyAfterInsert(entity, rowId);
            attachEntity(entity);
        }
        return rowId;
    }

    private int updateOne(T entity) {
        K key = getKey(entity);
        if (key == null) {
            throw new DaoException("Cannot update entity without key - was it inserted before?");
        }
        Statement stmt = db.compileStatement(config.updateSql());
        try {
            bindValues(stmt, entity);
            // The entity's values fill parameters 1 to n for the n columns, and the key binds
            // after them: with 4 columns, the key binds at 5.
            bindKey(stmt, config.getColumns().length + 1, key);
            int rows = stmt.executeUpdateDelete();
            // Registered even when no row matched.
            attachEntity(entity);
            return rows;
        } finally {
            stmt.close();
        }
    }

    private void deleteOne(K key) {
        if (key == null) {
            throw new DaoException("Entity has no key");
        }
        Statement stmt = db.compileStatement(config.deleteSql());
        try {
            bindKey(stmt, 1, key);
            stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
        if (scope != null) {
            synchronized (scope) {
                // Dropped from the scope once the row is gone, so a later load cannot return the
                // deleted instance.
                scope.remove(key);
            }
        }
    }

    private static void bindKey(Statement stmt, int index, Object key) {
        // Numbers bind as integers (Integer 7 becomes 7L); every other key type binds as its
        // string form.
        if (key instanceof Number) {
            stmt.bindLong(index, ((Number) key).longValue());
        } else {
            stmt.bindString(index, String.valueOf(key));
        }
    }

    private ColumnInfo pkColumn() {
        // Only the first primary key column is used, by load and refresh alike.
        List<ColumnInfo> pks = config.getPkColumns();
        if (pks.isEmpty()) {
            throw new DaoException("table " + config.getTablename() + " has no primary key");
        }
        return pks.get(0);
    }

    private void inTx(Runnable work) {
        db.beginTransaction();
        try {
            work.run();
            // Marked successful only when work returns; an exception skips this step, so
            // endTransaction rolls the changes back and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void notifyInsert(List<T> entities) {
        if (!entities.isEmpty()) {
            notify(new DaoObserver.InsertEvent(entities));
        }
    }

    private void notify(DaoObserverRegistry.DiffResult event) {
        // With no observers nothing is dispatched, though the caller has already built the event
        // object.
        if (observable.getObserverCount() > 0) {
            observable.notifyObservers(event);
        }
    }
}
