/*
 * Stores saved web login credentials in a SQLite table, keyed by signon realm. open returns at
 * once while a background thread opens the database. Every public operation first calls awaitInit
 * and quietly does nothing, or returns null, if opening failed. On a schema version other than 2,
 * openAndMigrate creates tb_login and drops the older login table in one transaction. The table's
 * UNIQUE ON CONFLICT REPLACE rule keeps at most one row per realm.
 */
package zentetro.norvitix.video.downloader.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import zentetro.norvitix.video.logging.Logger;

public class LoginAuthDatabase {
    private static final String[] idColumns = {"_id"};
    private SQLiteDatabase database;
    /**
     * Guarded by lock. It is set even when opening failed, so that waiters are released and then
     * see a null database.
     */
    private boolean initialized;
    private final Object lock;

    private LoginAuthDatabase() {
        this.lock = new Object();
    }

    // Opens the database on a background thread; callers block in awaitInit() until it is ready.
    public static LoginAuthDatabase open(final Context context, final String name) {
        final LoginAuthDatabase loginAuthDatabase = new LoginAuthDatabase();
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                loginAuthDatabase.initOnce(context, name);
            }
        }.start();
        return loginAuthDatabase;
    }

    private void initOnce(Context context, String name) {
        synchronized (this.lock) {
            // The flag makes a second call do nothing, so the database is opened and migrated only
            // once.
            if (!this.initialized) {
                openAndMigrate(context, name);
                this.initialized = true;
                // Wakes every thread waiting in awaitInit.
                this.lock.notifyAll();
            }
        }
    }

    private void openAndMigrate(Context context, String name) {
        try {
            this.database = context.openOrCreateDatabase(name, 0, null);
        } catch (SQLiteException e) {
            // On an open failure the file is deleted and opening is tried once more; if the
            // deletion fails, database stays null.
            if (context.deleteDatabase(name)) {
                this.database = context.openOrCreateDatabase(name, 0, null);
            }
        }
        if (this.database == null) {
            Logger.e("LoginAuthDatabase", "Unable to open or create " + name);
        } else if (this.database.getVersion() != 2) {
            // The transaction makes creating the table, setting the version and dropping the old
            // table commit together; if a statement throws, nothing is marked successful and
            // endTransaction rolls back.
            this.database.beginTransactionNonExclusive();
            try {
                createTable();
                this.database.execSQL("DROP TABLE IF EXISTS login");
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        }
    }

    private void createTable() {
        this.database.execSQL("CREATE TABLE tb_login (_id INTEGER PRIMARY KEY, signon_realm TEXT, origin TEXT, action TEXT, username_value TEXT, password_value TEXT, UNIQUE (signon_realm) ON CONFLICT REPLACE);");
        this.database.setVersion(2);
    }

    // Waits for the background open to finish; returns whether a database is available.
    private boolean awaitInit() {
        synchronized (this.lock) {
            // The loop guards against spurious wakeups. An interrupt is only logged, and the wait
            // resumes until initialization is done.
            while (!this.initialized) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    Logger.e("LoginAuthDatabase", "Caught exception while checking initialization", e);
                }
            }
        }
        return this.database != null;
    }

    public void insert(LoginAuthItem loginAuthItem) {
        // Null or invalid items are dropped silently. awaitInit can block the calling thread until
        // the background open completes.
        if (loginAuthItem != null && loginAuthItem.isValid() && awaitInit()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("signon_realm", loginAuthItem.signonRealm);
            contentValues.put("origin", loginAuthItem.mOrigin);
            contentValues.put("action", loginAuthItem.action);
            contentValues.put("username_value", loginAuthItem.username);
            contentValues.put("password_value", loginAuthItem.password);
            // Because of the table's conflict rule, inserting a realm that already exists replaces
            // its earlier row.
            this.database.insert("tb_login", "signon_realm", contentValues);
        }
    }

    public LoginAuthItem findByRealm(String realm) {
        if (realm == null || !awaitInit()) {
            return null;
        }
        String[] columns = {"signon_realm", "username_value", "password_value"};
        LoginAuthItem loginAuthItem = null;
        Cursor cursor = null;
        try {
            // An exact realm match can return at most one row. Only realm, username and password
            // are read, so origin and action keep their default values.
            cursor = this.database.query("tb_login", columns, "(signon_realm == ?)", new String[]{realm}, null, null, null);
            if (cursor.moveToFirst()) {
                LoginAuthItem found = new LoginAuthItem();
                found.signonRealm = cursor.getString(cursor.getColumnIndex("signon_realm"));
                found.username = cursor.getString(cursor.getColumnIndex("username_value"));
                found.password = cursor.getString(cursor.getColumnIndex("password_value"));
                loginAuthItem = found;
            }
        } catch (IllegalStateException e) {
            Logger.e("LoginAuthDatabase", "getLoginAuthItem", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return loginAuthItem;
    }

    public void deleteAll() {
        if (awaitInit()) {
            try {
                // A null where clause deletes every row; an SQLiteException is logged rather than
                // thrown.
                this.database.delete("tb_login", null, null);
            } catch (SQLiteException e) {
                Logger.e("LoginAuthDatabase", "exception : ", e);
            }
        }
    }
}
