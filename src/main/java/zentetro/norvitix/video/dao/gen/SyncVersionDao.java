/*
 * Maps SyncVersion entities to rows of the sync_version table for the AbstractDao base: bindValues
 * writes id and both version strings to statement positions 1 to 3, readEntity and readKey read
 * cursor columns offset to offset+2 in the same order, and updateKeyAfterInsert stores the new row
 * id in the entity. SyncVersionProperties and SyncVersionDaoHelper describe the same three
 * columns, so a column change must be made in all of them.
 */
package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.cache2.AbstractDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.DaoRegistry;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;

public final class SyncVersionDao extends AbstractDao<SyncVersion, Long> {
    public static final SyncVersionDao.SyncVersionDaoHelper helper = new SyncVersionDao.SyncVersionDaoHelper();
    /**
     * Handed to every entity in attachEntity, so loaded rows share this session.
     */
    private final BrowserDaoSession daoSession;

    public SyncVersionDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, (DaoRegistry) daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void bindValues(Statement stmt, SyncVersion entity) {
        entity.beforeBindValues();
        // Drops values from an earlier bind so a null id leaves position 1 unbound, which SQLite
        // treats as NULL, letting an insert's AUTOINCREMENT key choose the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGridSiteVersion());
        stmt.bindString(3, entity.getBookmarkVersion());
    }

    /**
     * Same binding on Android's SQLiteStatement, whose bindString rejects null, so both version
     * strings must be non-null, as their NOT NULL columns also require.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SyncVersion entity) {
        entity.beforeBindValues();
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGridSiteVersion());
        stmt.bindString(3, entity.getBookmarkVersion());
    }

    @Override
    protected void attachEntity(SyncVersion entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        // A NULL _id yields null rather than a number.
        return cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
    }

    /**
     * With offset 3, _id is read from column 3, gridSiteVer from 4 and bookmarkVer from 5; these
     * values replace the constructor's "0" defaults.
     */
    @Override
    public SyncVersion readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
        String gridSiteVersion = cursor.getString(offset + 1);
        String bookmarkVersion = cursor.getString(offset + 2);
        return new SyncVersion(id, gridSiteVersion, bookmarkVersion);
    }

    @Override
    protected void readEntity(Cursor cursor, SyncVersion entity, int offset) {
        int idIndex = offset + 0;
        entity.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
        String gridSiteVersion = cursor.getString(offset + 1);
        entity.setGridSiteVersion(gridSiteVersion);
        String bookmarkVersion = cursor.getString(offset + 2);
        entity.setBookmarkVersion(bookmarkVersion);
    }

    @Override
    protected Long updateKeyAfterInsert(SyncVersion entity, long rowId) {
        // With rowId 7 the entity's id becomes 7 and 7 is returned, after which hasKey is true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncVersion entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(SyncVersion entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    // Column descriptions of the "sync_version" table
    public static final class SyncVersionProperties {
        public static final SyncVersionDao.SyncVersionProperties instance = new SyncVersionDao.SyncVersionProperties();
        private static final ColumnInfo idProperty;
        private static final ColumnInfo gridSiteVersionProperty;
        private static final ColumnInfo bookmarkVersionProperty;

        private SyncVersionProperties() {
        }

        public final ColumnInfo[] getAllProperties() {
            return new ColumnInfo[]{idProperty, gridSiteVersionProperty, bookmarkVersionProperty};
        }

        static {
            // The first argument is the cursor offset readEntity uses, only id passes true, and
            // the last is the SQL column name, e.g. gridSiteVersion is stored as gridSiteVer.
            idProperty = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            gridSiteVersionProperty = new ColumnInfo(1, String.class, "gridSiteVersion", false, "gridSiteVer");
            bookmarkVersionProperty = new ColumnInfo(2, String.class, "bookmarkVersion", false, "bookmarkVer");
        }
    }

    public static final class SyncVersionDaoHelper {
        private SyncVersionDaoHelper() {
        }

        public final void createTable(Database db, boolean ifNotExists) {
            // Without ifNotExists the statement fails when sync_version already exists; DEFAULT 0
            // in a TEXT column is stored as the text 0, the same "0" getDefaultValue returns.
            db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                    + "\"sync_version\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"gridSiteVer\" TEXT NOT NULL DEFAULT 0 ,\"bookmarkVer\" TEXT NOT NULL DEFAULT 0 );");
        }

        public final String getDefaultValue(ColumnInfo p) {
            // Keyed by property name: both version properties give "0", while id or any other name
            // gives null; hashCode only narrows the case and equals confirms it.
            String name = p.getName();
            String result;
            switch(name.hashCode()) {
                case -1401299861:
                    if (name.equals("gridSiteVersion")) {
                        result = "0";
                        return result;
                    }
                    break;
                case -701372734:
                    if (name.equals("bookmarkVersion")) {
                        result = "0";
                        return result;
                    }
            }

            result = null;
            return result;
        }

        public final boolean isValueColumn(ColumnInfo p) {
            // True only for the two version properties, false for id and any unlisted name.
            String name = p.getName();
            boolean result;
            switch(name.hashCode()) {
                case -1401299861:
                    if (name.equals("gridSiteVersion")) {
                        result = true;
                        return result;
                    }
                    break;
                case -701372734:
                    if (name.equals("bookmarkVersion")) {
                        result = true;
                        return result;
                    }
            }

            result = false;
            return result;
        }
    }
}
