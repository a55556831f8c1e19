package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.cache2.AbstractDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Maps Host entities to the "open_host" table with an autoincrement "_id" key and a nullable
 * "host" text column.
 */
public final class OpenHostDao extends AbstractDao {
    public static final Creator FACTORY;
    private final DaoSession2 daoSession;

    public static final class Creator {
        private Creator() {}

        public Creator(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * When z is true the statement adds IF NOT EXISTS, so calling it on a database that
         * already has the table does not throw.
         */
        public final void createTable(Database database, boolean z) {
            database.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "\"open_host\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"host\" TEXT);");
        }

        /**
         * No column of this table declares a default, so every name gives null.
         */
        public final String defaultValueOf(ColumnInfo column) {
            String name = column.getName();
            return null;
        }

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
            Properties2 properties2 = new Properties2();
            INSTANCE = properties2;
            // Column index 0 must stay in step with the "_id" position in createTable and with the
            // offset reads in readEntity.
            ID = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            HOST = new ColumnInfo(1, String.class, "host", false, "host");
        }

        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{ID, HOST};
        }
    }

    @Override // com.sysatro.cache2.AbstractDao
    public boolean hasKey(Object obj) {
        return hasKey((Host) obj);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object readKeyObject(Cursor cursor, int i) {
        return readKey(cursor, i);
    }

    static {
        Creator creator = new Creator(null);
        FACTORY = creator;
    }

    public OpenHostDao(DaoConfig daoConfig, DaoSession2 daoSession2) {
        super(daoConfig, daoSession2);
        this.daoSession = daoSession2;
    }

    /**
     * Bind indexes are 1-based: 1 is "_id", 2 is "host". A null id or host leaves that slot
     * unbound, which SQLite treats as NULL, so a null id lets AUTOINCREMENT assign the key.
     */
    protected void bindValues(Statement statement, Host host) {
        host.beforeBindValues();
        // Clearing first stops a value from the previous entity staying bound when this one has a
        // null field.
        statement.clearBindings();
        Long id = host.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String host2 = host.getHost();
        if (host2 != null) {
            statement.bindString(2, host2);
        }
    }

    protected void bindValuesStatement(SQLiteStatement sQLiteStatement, Host host) {
        host.beforeBindValues();
        sQLiteStatement.clearBindings();
        Long id = host.getId();
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String host2 = host.getHost();
        if (host2 != null) {
            sQLiteStatement.bindString(2, host2);
        }
    }

    protected void attachEntity(Host host) {
        super.attachEntity(host);
        host.attachSession(this.daoSession);
    }

    /**
     * i is the cursor column where this entity's columns begin. With i = 3 the key is read from
     * column 3 and host from column 4.
     */
    public Long readKey(Cursor cursor, int i) {
        int i2 = i + 0;
        if (cursor.isNull(i2)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(i2));
    }

    public Host readEntity(Cursor cursor, int i) {
        int i2 = i + 0;
        // Both reads test for NULL before reading, so a missing id or host comes back as null and
        // not as 0 or an empty string.
        return new Host(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)), cursor.isNull(i + 1) ? null : cursor.getString(i2 + 1));
    }

    protected void readEntityInto(Cursor cursor, Host host, int i) {
        int i2 = i + 0;
        host.setId(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)));
        host.setHost(cursor.isNull(i + 1) ? null : cursor.getString(i2 + 1));
    }

    /**
     * Called with the row id from an insert, so the entity carries the key the database assigned.
     */
    protected Long updateKey(Host host, long j) {
        host.setId(j);
        return Long.valueOf(j);
    }

    public Long getKey(Host host) {
        return host.getId();
    }

    /**
     * An entity whose id is still null counts as not yet stored.
     */
    protected boolean hasKey(Host host) {
        return host.getId() != null;
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void attachEntity(Object obj) {
        attachEntity((Host) obj);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object getKey(Object obj) {
        return getKey((Host) obj);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object updateKey(Object obj, long j) {
        return updateKey((Host) obj, j);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void readEntityInto(Cursor cursor, Object obj, int i) {
        readEntityInto(cursor, (Host) obj, i);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void bindValuesStatement(SQLiteStatement sQLiteStatement, Object obj) {
        bindValuesStatement(sQLiteStatement, (Host) obj);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public void bindValues(Statement statement, Object obj) {
        bindValues(statement, (Host) obj);
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object readEntityObject(Cursor cursor, int i) {
        return readEntity(cursor, i);
    }
}
