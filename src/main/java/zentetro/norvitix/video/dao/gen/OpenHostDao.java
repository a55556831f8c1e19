/*
 * Maps Host entities to the open_host table, whose rows are an autoincrement _id and a nullable
 * host text. Creator creates the table and reports that no column has a default, Properties2
 * describes both columns, and the typed instance methods move values between a Host and a
 * statement or cursor in the order _id, then host. The Object-typed overrides cast to Host and
 * forward to those typed methods. attachEntity hands each attached Host the BrowserDaoSession
 * given to the constructor.
 */
package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.cache2.AbstractDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OpenHostDao extends AbstractDao {
    public static final Creator FACTORY;
    private final BrowserDaoSession daoSession;

    public static final class Creator {
        private Creator() {}

        public Creator(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * When ifNotExists is true the statement adds IF NOT EXISTS, so calling it on a database that
         * already has the table does not throw.
         */
        public final void createTable(Database database, boolean ifNotExists) {
            database.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"open_host\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"host\" TEXT);");
        }

        /**
         * Returns null for each column, matching a CREATE TABLE that has no DEFAULT clauses.
         */
        public final String defaultValueOf(ColumnInfo column) {
            String name = column.getName();
            return null;
        }

        /**
         * Returns false for each column, consistent with defaultValueOf returning null.
         */
        public final boolean hasDefaultValue(ColumnInfo column) {
            String name = column.getName();
            return false;
        }
    }

    public static final class Properties2 {
        public static final Properties2 INSTANCE;
        private static final ColumnInfo ID;
        private static final ColumnInfo HOST;

        private Properties2() {
        }

        static {
            INSTANCE = new Properties2();
            ID = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            // host is a String property, so unlike the int columns in the other daos it may be
            // null both in the table and in the entity.
            HOST = new ColumnInfo(1, String.class, "host", false, "host");
        }

        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{ID, HOST};
        }
    }

    @Override // com.sysatro.cache2.AbstractDao
    public boolean hasKey(Object entity) {
        return hasKey((Host) entity);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object readKeyObject(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    static {
        // FACTORY is assigned when the class initializes, before any static access to it returns.
        FACTORY = new Creator(null);
    }

    public OpenHostDao(DaoConfig daoConfig, BrowserDaoSession daoSession) {
        super(daoConfig, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Binds _id to slot 1 and host to slot 2, after clearing bindings, and skips each one that is
     * null.
     */
    protected void bindValues(Statement statement, Host host) {
        host.beforeBindValues();
        statement.clearBindings();
        Long id = host.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String hostName = host.getHost();
        if (hostName != null) {
            statement.bindString(2, hostName);
        }
    }

    protected void bindValuesStatement(SQLiteStatement statement, Host host) {
        host.beforeBindValues();
        // On SQLiteStatement, clearBindings resets every slot to NULL, so a Host with a null host
        // stores NULL rather than the string bound for the previous entity.
        statement.clearBindings();
        Long id = host.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String hostName = host.getHost();
        if (hostName != null) {
            statement.bindString(2, hostName);
        }
    }

    protected void attachEntity(Host host) {
        super.attachEntity(host);
        // Runs the base attach first, then hands over the stored session via attachSession.
        host.attachSession(this.daoSession);
    }

    /**
     * offset is the cursor column where this entity's columns begin. With offset = 3 the key is read from
     * column 3 and host from column 4.
     */
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset));
    }

    public Host readEntity(Cursor cursor, int offset) {
        // Both columns are null-checked. offset gives the key and offset+1 the host, and a NULL
        // host becomes null in the new Host.
        return new Host(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * Refreshes an existing Host in place with the same offsets and null checks as readEntity.
     */
    protected void readEntityInto(Cursor cursor, Host host, int offset) {
        host.setId(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)));
        host.setHost(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * Stores rowId as the entity's id and returns it boxed. rowId 12 gives id 12 and key 12.
     */
    protected Long updateKey(Host host, long rowId) {
        host.setId(rowId);
        return Long.valueOf(rowId);
    }

    public Long getKey(Host host) {
        return host.getId();
    }

    protected boolean hasKey(Host host) {
        // A null id is the only case reported as having no key.
        return host.getId() != null;
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void attachEntity(Object entity) {
        attachEntity((Host) entity);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object getKey(Object entity) {
        return getKey((Host) entity);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object updateKey(Object entity, long rowId) {
        return updateKey((Host) entity, rowId);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void readEntityInto(Cursor cursor, Object entity, int offset) {
        readEntityInto(cursor, (Host) entity, offset);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void bindValuesStatement(SQLiteStatement statement, Object entity) {
        bindValuesStatement(statement, (Host) entity);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void bindValues(Statement statement, Object entity) {
        bindValues(statement, (Host) entity);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object readEntityObject(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
}
