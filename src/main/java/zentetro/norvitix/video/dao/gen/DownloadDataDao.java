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
 * Maps DownloadData entities. The DDL it runs names the table "tables_version", the same name
 * TablesVersionDao uses, with an "_id" key and a "download_data" int.
 */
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
         * With z true this is a no-op if "tables_version" already exists, so the column set that
         * ends up in the table depends on which createTable runs first.
         */
        public final void createTable(Database database, boolean z) {
            database.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "\"tables_version\" (\"_id\" INTEGER" +
                    " PRIMARY KEY AUTOINCREMENT ,\"download_data\" INTEGER NOT NULL DEFAULT 0 );");
        }

        /**
         * Only "download_data" has a default, "0", matching the DDL.
         */
        public final String defaultValueOf(ColumnInfo column) {
            String name = column.getName();
            if (!name.equals("download_data")) {
                return null;
            }
            return "0";
        }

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
            ID = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            DOWNLOAD_DATA = new ColumnInfo(1, Integer.TYPE, "download_data", false, "download_data");
        }

        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{ID, DOWNLOAD_DATA};
        }
    }

    @Override // com.sysatro.cache2.AbstractDao
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override // com.sysatro.cache2.AbstractDao
    public Object readKeyObject(Cursor cursor, int i) {
        return readKey(cursor, i);
    }

    public DownloadDataDao(DaoConfig daoConfig, DaoSession daoSession2) {
        super(daoConfig, daoSession2);
        this.daoSession = daoSession2;
    }

    /**
     * Slot 1 is "_id", left unbound when the id is null so the database assigns it. Slot 2 is
     * always bound because download data is a primitive int.
     */
    protected void bindValues(Statement statement, DownloadData downloadData) {
        downloadData.beforeBindValues();
        // Clears bindings left by earlier use of the same statement.
        statement.clearBindings();
        Long id = downloadData.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        statement.bindLong(2, (long) downloadData.getDownloadData());
    }

    protected void bindValuesStatement(SQLiteStatement sQLiteStatement, DownloadData downloadData) {
        downloadData.beforeBindValues();
        sQLiteStatement.clearBindings();
        Long id = downloadData.getId();
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        sQLiteStatement.bindLong(2, (long) downloadData.getDownloadData());
    }

    /**
     * Gives the entity this DAO's session so it can look up its own DAO.
     */
    protected void attachEntity(DownloadData downloadData) {
        super.attachEntity(downloadData);
        downloadData.__setDaoSession(this.daoSession);
    }

    public Long readKey(Cursor cursor, int i) {
        int i2 = i + 0;
        if (cursor.isNull(i2)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(i2));
    }

    /**
     * Column i is the key and i+1 the int value, matching the column indexes 0 and 1 in
     * Properties2.
     */
    public DownloadData readEntity(Cursor cursor, int i) {
        int i2 = i + 0;
        return new DownloadData(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)), cursor.getInt(i + 1));
    }

    protected void readEntityInto(Cursor cursor, DownloadData downloadData, int i) {
        int i2 = i + 0;
        downloadData.setId(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)));
        downloadData.setDownloadData(cursor.getInt(i + 1));
    }

    /**
     * Copies the id assigned on insert back onto the entity.
     */
    protected Long updateKey(DownloadData downloadData, long j) {
        downloadData.setId(Long.valueOf(j));
        return Long.valueOf(j);
    }

    public Long getKey(DownloadData downloadData) {
        return downloadData.getId();
    }

    protected boolean hasKey(DownloadData downloadData) {
        return downloadData.getId() != null;
    }

    @Override
    public void attachEntity(Object obj) {
        attachEntity((DownloadData) obj);
    }

    @Override
    public void bindValues(Statement statement, Object obj) {
        bindValues(statement, (DownloadData) obj);
    }

    @Override
    public void bindValuesStatement(SQLiteStatement sQLiteStatement, Object obj) {
        bindValuesStatement(sQLiteStatement, (DownloadData) obj);
    }

    @Override
    public Object getKey(Object obj) {
        return getKey((DownloadData) obj);
    }

    @Override
    public boolean hasKey(Object obj) {
        return hasKey((DownloadData) obj);
    }

    @Override
    public Object readEntityObject(Cursor cursor, int i) {
        return readEntity(cursor, i);
    }

    @Override
    public void readEntityInto(Cursor cursor, Object obj, int i) {
        readEntityInto(cursor, (DownloadData) obj, i);
    }

    @Override
    public Object updateKey(Object obj, long j) {
        return updateKey((DownloadData) obj, j);
    }
}
