/*
 * Opens a SQLite database through the platform's open-helper lifecycle and gives subclasses the
 * database in each callback wrapped as a Database. The platform calls onCreate, onUpgrade,
 * onDowngrade and onOpen. Each wraps the raw database and forwards it to an overridable hook whose
 * default only checks for null. getDatabase opens or reuses the writable database and wraps it the
 * same way.
 */
package com.sysatro.cache.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private boolean enabled;
    private final String name;
    private final int version;

    /**
     * Name and context must be non-null; a null factory makes the platform use its default cursor
     * factory.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
        this.context = context;
        this.name = name;
        this.version = version;
        this.enabled = true;
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * The first call opens the file, which can run onCreate or onUpgrade/onDowngrade and then
     * onOpen before returning. Each call returns a new wrapper around the same writable database.
     */
    public final Database getDatabase() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "writableDatabase");
        return wrapDatabase(writableDatabase);
    }

    /**
     * Every lifecycle hook and getDatabase go through here, so subclasses only ever see the
     * Database interface.
     */
    protected final Database wrapDatabase(SQLiteDatabase sqLiteDatabase) {
        Intrinsics.checkNotNullParameter(sqLiteDatabase, "sqLiteDatabase");
        return new SqliteDatabase(sqLiteDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        onCreateTables(wrapDatabase(db));
    }

    /**
     * The default creates nothing; a subclass overrides this to build its tables on the wrapped
     * db.
     */
    public void onCreateTables(Database db) {
        Intrinsics.checkNotNullParameter(db, "db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        onUpgradeTables(wrapDatabase(db), oldVersion, newVersion);
    }

    public void onUpgradeTables(Database db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        onOpenDatabase(wrapDatabase(db));
    }

    public void onOpenDatabase(Database db) {
        Intrinsics.checkNotNullParameter(db, "db");
    }

    /**
     * Overriding this replaces the platform default, which throws on a version downgrade. Here a
     * downgrade reaches onDowngradeTables, and that hook does nothing unless overridden.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        onDowngradeTables(wrapDatabase(db), oldVersion, newVersion);
    }

    public void onDowngradeTables(Database db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
    }
}
