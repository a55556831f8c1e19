/*
 * Maps DownloadData entities to a two-column SQLite table, an autoincrement _id key and a NOT NULL
 * download_data int, for the cache2 AbstractDao base. Creator builds the table and reports column
 * defaults, Properties2 lists the column metadata, and the typed instance methods convert between
 * an entity and a statement or cursor. Each Object-typed override casts to DownloadData and
 * forwards to its typed overload, so any other entity type fails with ClassCastException. The
 * write and read paths share one column order: key first, then download_data.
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

public final class DownloadDataDao extends AbstractDao {
    public static final Creator FACTORY = new Creator(null);
    private final DaoSession daoSession;

    public static final class Creator {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * With ifNotExists true this is a no-op if "tables_version" already exists, so the column set that
         * ends up in the table depends on which createTable runs first.
         */
        public final void createTable(Database database, boolean ifNotExists) {
            database.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"tables_version\" (\"_id\" INTEGER" +
                    " PRIMARY KEY AUTOINCREMENT ,\"download_data\" INTEGER NOT NULL DEFAULT 0 );");
        }

        /**
         * Only download_data has a declared default, the same 0 as the DEFAULT clause in
         * createTable. Any other name yields null.
         */
        public final String defaultValueOf(ColumnInfo column) {
            String name = column.getName();
            if (!name.equals("download_data")) {
                return null;
            }
            return "0";
        }

        /**
         * Must stay in step with defaultValueOf: true exactly for the name that gets a non-null
         * default there.
         */
        public final boolean hasDefaultValue(ColumnInfo column) {
            return column.getName().equals("download_data");
        }
    }

    public static final class Properties2 {
        public static final Properties2 INSTANCE;
        private static final ColumnInfo DOWNLOAD_DATA;
        private static final ColumnInfo ID;

        private Properties2() {
        }

        static {
            INSTANCE = new Properties2();
            // Indexes 0 and 1 line up with the cursor offsets offset and offset+1 in readEntity
            // and with bind slots 1 and 2.
            ID = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            DOWNLOAD_DATA = new ColumnInfo(1, Integer.TYPE, "download_data", false, "download_data");
        }

        public final ColumnInfo[] getAllColumns() {
            // Builds a new array on each call, so a caller that changes it does not touch the
            // static fields.
            return new ColumnInfo[]{ID, DOWNLOAD_DATA};
        }
    }

    @Override // com.sysatro.cache2.AbstractDao
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object readKeyObject(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /**
     * Keeps its own reference to the session because attachEntity passes it to each attached
     * DownloadData.
     */
    public DownloadDataDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
        this.daoSession = daoSession;
    }

    protected void bindValues(Statement statement, DownloadData downloadData) {
        downloadData.beforeBindValues();
        statement.clearBindings();
        Long id = downloadData.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        // download_data is a primitive int bound without a check, matching its NOT NULL column.
        statement.bindLong(2, downloadData.getDownloadData());
    }

    protected void bindValuesStatement(SQLiteStatement statement, DownloadData downloadData) {
        downloadData.beforeBindValues();
        // On SQLiteStatement, clearBindings resets every slot to NULL, so a null id does not keep
        // the id bound for the previous entity.
        statement.clearBindings();
        Long id = downloadData.getId();
        // When the id is null, slot 1 stays NULL and SQLite's INTEGER PRIMARY KEY column assigns a
        // new row id on insert.
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        statement.bindLong(2, downloadData.getDownloadData());
    }

    protected void attachEntity(DownloadData downloadData) {
        super.attachEntity(downloadData);
        // Runs the base attach first, then gives the entity this dao's session.
        downloadData.__setDaoSession(this.daoSession);
    }

    /**
     * Reads only the key column. With offset 2 the key comes from cursor column 2, and a NULL
     * there gives null rather than 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset));
    }

    /**
     * Column offset is the key and offset+1 the int value, matching the column indexes 0 and 1 in
     * Properties2.
     */
    public DownloadData readEntity(Cursor cursor, int offset) {
        return new DownloadData(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)), cursor.getInt(offset + 1));
    }

    /**
     * Refreshes an existing instance in place, using the same offsets as readEntity. Only the key
     * is null-checked.
     */
    protected void readEntityInto(Cursor cursor, DownloadData downloadData, int offset) {
        downloadData.setId(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)));
        downloadData.setDownloadData(cursor.getInt(offset + 1));
    }

    /**
     * Writes rowId into the entity and returns the same value as the key. For example, rowId 5
     * sets id to 5 and returns 5.
     */
    protected Long updateKey(DownloadData downloadData, long rowId) {
        downloadData.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    public Long getKey(DownloadData downloadData) {
        return downloadData.getId();
    }

    /**
     * Key presence depends only on a non-null id, so an id of 0 still counts as a key.
     */
    protected boolean hasKey(DownloadData downloadData) {
        return downloadData.getId() != null;
    }

    @Override
    public void attachEntity(Object entity) {
        attachEntity((DownloadData) entity);
    }

    @Override
    public void bindValues(Statement statement, Object entity) {
        bindValues(statement, (DownloadData) entity);
    }

    @Override
    public void bindValuesStatement(SQLiteStatement statement, Object entity) {
        bindValuesStatement(statement, (DownloadData) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((DownloadData) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasKey((DownloadData) entity);
    }

    @Override
    public Object readEntityObject(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    public void readEntityInto(Cursor cursor, Object entity, int offset) {
        readEntityInto(cursor, (DownloadData) entity, offset);
    }

    @Override
    public Object updateKey(Object entity, long rowId) {
        return updateKey((DownloadData) entity, rowId);
    }
}
