/*
 * Maps History entities to the SQLite table "history". Properties2 describes the ten columns,
 * Companion creates the table and answers per-column questions, and the DAO body binds entities
 * into statements and rebuilds them from cursor rows. The base DAO calls the untyped overrides,
 * which cast to History and delegate to the typed methods. Column order is the shared contract:
 * ordinal n in Properties2 is cursor offset+n in readEntity and readEntityFields and bind position
 * n+1 in bindEntity, so these and the CREATE TABLE statement must change together.
 */
package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.cache2.BaseDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.DaoRegistry;
import com.sysatro.cache2.LiveQuery;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import com.sysatro.observable.StickyFlowObserver;

/**
 * DAO for table "history".
 */
public final class HistoryDao extends BaseDao {

    /**
     * Static access point to the table helpers in Companion.
     */
    public static final HistoryDao.Companion Companion = new HistoryDao.Companion();

    // Untyped overrides of the base DAO that delegate to the typed members below.
    @Override
    public void attach(Object o) {
        // Each cast in these overrides throws ClassCastException if the base DAO passes an object
        // that is not a History.
        attachEntity((History) o);
    }

    @Override
    public Object keyOf(Object o) {
        return getKey((History) o);
    }

    @Override
    public boolean isKeySet(Object o) {
        return hasKey((History) o);
    }

    @Override
    public Object updateKeyAfterInsert(Object o, long rowId) {
        return updateKeyAfterInsert((History) o, rowId);
    }

    @Override
    public void readEntityFields(Cursor cursor, Object o, int offset) {
        readEntityFields(cursor, (History) o, offset);
    }

    @Override
    public void bindEntity(SQLiteStatement stmt, Object o) {
        bindEntity(stmt, (History) o);
    }

    @Override
    public void bindEntity(Statement stmt, Object o) {
        bindEntity(stmt, (History) o);
    }

    @Override
    public Object loadKey(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object loadEntity(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * Abstract LiveQuery of History; only this type is accepted by registerObserver and
     * unregisterObserver, which hand it to the base DAO as a StickyFlowObserver.
     */
    public abstract static class HistoryDataListener extends LiveQuery<History> {
    }

    public final void registerObserver(HistoryDataListener observer) {
        super.addObserver((StickyFlowObserver) observer);
    }

    public final void unregisterObserver(HistoryDataListener observer) {
        super.removeObserver((StickyFlowObserver) observer);
    }

    /**
     * Each ColumnInfo carries the column's ordinal, Java type, property name, a flag set only for
     * id, and its SQL column name. Several SQL names differ from the property names: logoByte is
     * stored as logo, createdDate as created, updateDate as date.
     */
    public static final class Properties2 {

        private Properties2() {
        }

        public static final HistoryDao.Properties2 instance;
        private static final ColumnInfo idProperty;
        private static final ColumnInfo titleProperty;
        public final ColumnInfo getTitleProperty() {
            return titleProperty;
        }

        private static final ColumnInfo urlProperty;
        public final ColumnInfo getUrlProperty() {
            return urlProperty;
        }

        private static final ColumnInfo logoUrlProperty;
        private static final ColumnInfo logoByteProperty;
        public final ColumnInfo getLogoByteProperty() {
            return logoByteProperty;
        }

        private static final ColumnInfo createdDateProperty;
        private static final ColumnInfo updateDateProperty;
        public final ColumnInfo getUpdateDateProperty() {
            return updateDateProperty;
        }

        private static final ColumnInfo firstOpenProperty;
        private static final ColumnInfo openCountProperty;
        private static final ColumnInfo topLevelDomainProperty;
        public final ColumnInfo getTopLevelDomainProperty() {
            return topLevelDomainProperty;
        }

        /**
         * Builds a fresh array on each call, in ordinal order 0 to 9, so array index equals
         * ordinal.
         */
        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{idProperty, titleProperty, urlProperty, logoUrlProperty, logoByteProperty, createdDateProperty, updateDateProperty, firstOpenProperty, openCountProperty, topLevelDomainProperty};
        }

        static {
            // The getters are instance methods over static fields, so callers reach them through
            // Properties2.instance.
            instance = new HistoryDao.Properties2();
            idProperty = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            titleProperty = new ColumnInfo(1, String.class, "title", false, "title");
            urlProperty = new ColumnInfo(2, String.class, "url", false, "url");
            logoUrlProperty = new ColumnInfo(3, String.class, "logoUrl", false, "logoUrl");
            logoByteProperty = new ColumnInfo(4, byte[].class, "logoByte", false, "logo");
            createdDateProperty = new ColumnInfo(5, Long.TYPE, "createdDate", false, "created");
            updateDateProperty = new ColumnInfo(6, Long.TYPE, "updateDate", false, "date");
            firstOpenProperty = new ColumnInfo(7, Long.TYPE, "firstOpen", false, "firstOpen");
            openCountProperty = new ColumnInfo(8, Long.TYPE, "openCount", false, "openCount");
            topLevelDomainProperty = new ColumnInfo(9, String.class, "topLevelDomain", false, "topLevelDomain");
        }
    }

    public static final class Companion {

        /**
         * Returns the SQL default as text for the four long columns, matching their DEFAULT 0 in
         * createTable; any other property, for example title, gives null. Matching is by property
         * name, not SQL name, so updateDate matches here although its column is date.
         */
        public final String getDefaultValue(ColumnInfo property) {
            switch (property.getName()) {
                case "createdDate":
                    return "0";
                case "updateDate":
                    return "0";
                case "firstOpen":
                    return "0";
                case "openCount":
                    return "0";
            }
            return null;
        }

        /**
         * True for eight properties; id and logoByte fall through to false.
         */
        public final boolean isRegularColumn(ColumnInfo property) {
            switch (property.getName()) {
                case "title":
                    return true;
                case "topLevelDomain":
                    return true;
                case "url":
                    return true;
                case "logoUrl":
                    return true;
                case "createdDate":
                    return true;
                case "updateDate":
                    return true;
                case "firstOpen":
                    return true;
                case "openCount":
                    return true;
            }
            return false;
        }

        public final void createTable(Database db, boolean ifNotExists) {
            // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "history" and
            // does nothing when the table exists; with false an existing table makes SQLite report
            // an error.
            String constraint = ifNotExists ? "IF NOT EXISTS " : "";
            // Only logo allows NULL; the TEXT columns are NOT NULL, so title, url, logoUrl and
            // topLevelDomain must be non-null when an entity is stored.
            db.execSQL("CREATE TABLE " + constraint + "\"history\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"title\" TEXT NOT NULL ,\"url\" TEXT NOT NULL ,\"logoUrl\" TEXT NOT NULL ,\"logo\" BLOB,\"created\" INTEGER NOT NULL DEFAULT 0 ,\"date\" INTEGER NOT NULL DEFAULT 0 ,\"firstOpen\" INTEGER NOT NULL DEFAULT 0 ,\"openCount\" INTEGER NOT NULL DEFAULT 0 ,\"topLevelDomain\" TEXT NOT NULL );");
        }

        private Companion() {
        }
    }

    /**
     * Handed to each entity attached through attachEntity.
     */
    private final BrowserDaoSession daoSession;

    protected void bindEntity(Statement stmt, History entity) {
        // Bind positions are 1-based and equal ordinal plus one: title (ordinal 1) binds at 2,
        // topLevelDomain (ordinal 9) at 10.
        entity.beforeBindValues();
        // Clears values left from the previous entity bound into a reused statement; without it a
        // null id or null logo would keep the earlier row's value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, so on insert SQLite assigns the row id for the
        // INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getLogoUrl());
        byte[] logoByte = entity.getLogoByte();
        if (logoByte != null) {
            stmt.bindBlob(5, logoByte);
        }

        stmt.bindLong(6, entity.getCreatedDate());
        stmt.bindLong(7, entity.getUpdateDate());
        stmt.bindLong(8, entity.getFirstOpen());
        stmt.bindLong(9, entity.getOpenCount());
        stmt.bindString(10, entity.getTopLevelDomain());
    }

    /**
     * Same bindings as the Statement overload, for the platform SQLiteStatement; a change to one
     * must be made in both.
     */
    protected void bindEntity(SQLiteStatement stmt, History entity) {
        entity.beforeBindValues();
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getLogoUrl());
        byte[] logoByte = entity.getLogoByte();
        if (logoByte != null) {
            stmt.bindBlob(5, logoByte);
        }

        stmt.bindLong(6, entity.getCreatedDate());
        stmt.bindLong(7, entity.getUpdateDate());
        stmt.bindLong(8, entity.getFirstOpen());
        stmt.bindLong(9, entity.getOpenCount());
        stmt.bindString(10, entity.getTopLevelDomain());
    }

    protected void attachEntity(History entity) {
        // The base-class attach runs first, then the entity receives this DAO's session so
        // cnDelete can reach this DAO.
        super.attach(entity);
        entity.attachDaoSession(this.daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: with offset 3 the key is read
        // from column 3 and topLevelDomain from column 12.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    public History readEntity(Cursor cursor, int offset) {
        // Builds a new, detached History; title, url, logoUrl and topLevelDomain are read without
        // null checks because their columns are NOT NULL, while id and logo check isNull first.
        Long id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        String title = cursor.getString(offset + 1);
        String url = cursor.getString(offset + 2);
        String logoUrl = cursor.getString(offset + 3);
        byte[] logoByte = cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4);
        long createdDate = cursor.getLong(offset + 5);
        long updateDate = cursor.getLong(offset + 6);
        long firstOpen = cursor.getLong(offset + 7);
        long openCount = cursor.getLong(offset + 8);
        String topLevelDomain = cursor.getString(offset + 9);
        History history = new History(id, title, url, logoUrl, logoByte, createdDate, updateDate, firstOpen, openCount, topLevelDomain);
        return history;
    }

    protected void readEntityFields(Cursor cursor, History entity, int offset) {
        // Overwrites each persisted field of an existing instance instead of building a new one;
        // type and the attached session keep their values.
        entity.setId((Long) (!cursor.isNull(offset + 0) ? cursor.getLong(offset + 0) : null));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setLogoUrl(cursor.getString(offset + 3));
        entity.setLogoByte(!cursor.isNull(offset + 4) ? cursor.getBlob(offset + 4) : null);
        entity.setCreatedDate(cursor.getLong(offset + 5));
        entity.setUpdateDate(cursor.getLong(offset + 6));
        entity.setFirstOpen(cursor.getLong(offset + 7));
        entity.setOpenCount(cursor.getLong(offset + 8));
        entity.setTopLevelDomain(cursor.getString(offset + 9));
    }

    protected Long updateKeyAfterInsert(History entity, long rowId) {
        // Example: an insert yielding row id 42 sets the entity's id to 42, after which hasKey
        // returns true and getKey returns 42.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(History entity) {
        return entity.getId();
    }

    protected boolean hasKey(History entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    public HistoryDao(DaoConfig config, BrowserDaoSession daoSession) {
        // The session is passed to the base class as a DaoRegistry and also kept here for
        // attachEntity.
        super(config, (DaoRegistry) daoSession);
        this.daoSession = daoSession;
    }
}
