/*
 * Maps Bookmark objects to rows of the bookmarks table and back. Writes go through bindValues,
 * which fills a prepared statement by position. Reads go through readEntity to build a new object,
 * or readEntityFields to refill an existing one, and both index the cursor from an offset the
 * caller supplies. The untyped BaseDao overrides cast their argument and forward to these typed
 * methods, and the key methods use the nullable id, which is set from the row id after insert.
 * QueryProperties describes the columns, TableHelper creates the table and answers nullability and
 * default questions, and attachEntity gives each entity the shared BrowserDaoSession.
 */
package zentetro.norvitix.video.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.sysatro.cache2.BaseDao;
import com.sysatro.cache2.ColumnInfo;
import com.sysatro.cache2.DaoRegistry;
import com.sysatro.cache2.LiveQuery;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache2.query.QueryBuilder;
import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache.sqlite.Statement;
import com.sysatro.observable.StickyFlowObserver;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * DAO for the "bookmarks" table, mapping Bookmark. Three places share one column order and
 * must stay in step: the CREATE TABLE text, the QueryProperties ordinals, and the indexes in
 * bindValues and readEntity. A statement index is the ordinal + 1, and a cursor index is offset +
 * ordinal.
 */
public final class BookmarkDao extends BaseDao {
    /**
     * Shared helper with no state. The null argument only selects the public constructor, which
     * forwards to the private one.
     */
    public static final TableHelper tableHelper = new TableHelper(null);
    /**
     * Converts operation between its Kind and the int at statement index 11 (ordinal 10). idOf is
     * used when binding and kindFromId when reading, so the two must stay inverse or a round trip
     * changes the value.
     */
    private final KindHelper typeConverter = new KindHelper();
    /**
     * Converts randomId for statement index 12 (ordinal 11). boxLong runs on write and
     * resolveRandomId on read, so the two must stay inverse.
     */
    private final RandomIdConverter randomIdConverter = new RandomIdConverter();
    /**
     * Set once in the constructor and given to each entity passed to attachEntity.
     */
    private final BrowserDaoSession daoSession;

    // Untyped entry points of BaseDao; each forwards to the typed implementation below.
    @Override
    public void attach(Object entity) {
        attachEntity((Bookmark) entity);
    }

    @Override
    public Object keyOf(Object entity) {
        return getKey((Bookmark) entity);
    }

    @Override
    public boolean isKeyAssigned(Object entity) {
        return hasKey((Bookmark) entity);
    }

    @Override
    public Object updateKeyAfterInsert(Object entity, long rowId) {
        // The Bookmark cast is what selects the typed overload. Without it, this call would
        // resolve to this same method and recurse until the stack overflows.
        return updateKeyAfterInsert((Bookmark) entity, rowId);
    }

    @Override
    public void readEntityFields(Cursor cursor, Object entity, int offset) {
        readEntityFields(cursor, (Bookmark) entity, offset);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Bookmark) entity);
    }

    @Override
    public void bindValues(Statement stmt, Object entity) {
        bindValues(stmt, (Bookmark) entity);
    }

    @Override
    public Object loadKey(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object loadEntity(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /** The query builder typed to the bookmark rows that this DAO maps. */
    @Override
    @SuppressWarnings("unchecked")
    public QueryBuilder<Bookmark> queryBuilder() {
        return (QueryBuilder<Bookmark>) super.queryBuilder();
    }

    /**
     * A null observer fails the Kotlin parameter check at once. The observer is then registered
     * with BaseDao as a StickyFlowObserver, so at runtime it must be one or the cast throws
     * ClassCastException.
     */
    public final void addObserver(BookmarkDao.BookmarkObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        StickyFlowObserver flowObserver = (StickyFlowObserver)observer;
        super.registerObserver(flowObserver);
    }

    /**
     * Counterpart of addObserver: the same null check and cast, then the observer is unregistered
     * from BaseDao.
     */
    public final void removeObserver(BookmarkDao.BookmarkObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        StickyFlowObserver flowObserver = (StickyFlowObserver)observer;
        super.unregisterObserver(flowObserver);
    }

    public BookmarkDao(DaoConfig config, BrowserDaoSession daoSession) {
        // The session goes up as the DaoRegistry before the Kotlin null checks run, because a Java
        // constructor must call super first.
        super(config, (DaoRegistry)daoSession);
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(daoSession, "daoSession");
        this.daoSession = daoSession;
    }

    /**
     * Binds all twelve parameters in column order, with statement index = ordinal + 1 (title has
     * ordinal 1 and binds at 2). beforeBindValues is called before any getter is read.
     */
    protected void bindValues(Statement stmt, Bookmark entity) {
        Intrinsics.checkNotNullParameter(stmt, "stmt");
        Intrinsics.checkNotNullParameter(entity, "entity");
        entity.beforeBindValues();
        // Clearing resets every parameter to NULL. Indexes 1 and 10 are bound only conditionally,
        // so for this entity they are NULL rather than holding a value left by an earlier bind of
        // the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL. For an INTEGER PRIMARY KEY AUTOINCREMENT column,
        // SQLite then assigns a new row id, which updateKeyAfterInsert writes back into the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getCreatedDate());
        stmt.bindLong(5, entity.getUpdateDate());
        stmt.bindString(6, entity.getLogoUrl());
        stmt.bindLong(7, (long)entity.getPosition());
        stmt.bindLong(8, entity.getParentId());
        // The boolean is stored as 1 or 0, and the read side treats any non-zero value as true.
        stmt.bindLong(9, entity.isFolder() ? 1L : 0L);
        byte[] logoByte = entity.getLogoByte();
        if (logoByte != null) {
            stmt.bindBlob(10, logoByte);
        }

        // operation is stored as the int that idOf returns, and readEntity turns column offset +
        // 10 back into a Kind through kindFromId.
        stmt.bindLong(11, this.typeConverter.idOf(entity.getOperation()).intValue());
        stmt.bindLong(12, this.randomIdConverter.boxLong(entity.getRandomId()));
    }

    /**
     * Makes the same twelve bindings as the Statement overload above, but for the platform
     * SQLiteStatement. Any change to the columns must be made in both overloads.
     */
    protected void bindValues(SQLiteStatement stmt, Bookmark entity) {
        Intrinsics.checkNotNullParameter(stmt, "stmt");
        Intrinsics.checkNotNullParameter(entity, "entity");
        entity.beforeBindValues();
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getCreatedDate());
        stmt.bindLong(5, entity.getUpdateDate());
        stmt.bindString(6, entity.getLogoUrl());
        stmt.bindLong(7, (long)entity.getPosition());
        stmt.bindLong(8, entity.getParentId());
        stmt.bindLong(9, entity.isFolder() ? 1L : 0L);
        byte[] logoByte = entity.getLogoByte();
        if (logoByte != null) {
            stmt.bindBlob(10, logoByte);
        }

        stmt.bindLong(11, this.typeConverter.idOf(entity.getOperation()).intValue());
        stmt.bindLong(12, this.randomIdConverter.boxLong(entity.getRandomId()));
    }

    /**
     * BaseDao attaches the entity first, and then the entity receives this DAO's session.
     */
    protected void attachEntity(Bookmark entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        super.attach(entity);
        entity.attachDaoSession(this.daoSession);
    }

    /**
     * Reads only the key, at cursor column offset + 0. A NULL there gives a null key instead of
     * whatever getLong yields for NULL.
     */
    public Long readKey(Cursor cursor, int offset) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        int column = offset + 0;
        Long key;
        if (cursor.isNull(column)) {
            key = null;
        } else {
            key = cursor.getLong(column);
        }

        return key;
    }

    /**
     * Builds a new Bookmark from twelve consecutive columns starting at offset, so a query that
     * selects other columns first must pass their count as the offset. For example, offset 3 reads
     * id at column 3 and randomId at column 14.
     */
    public Bookmark readEntity(Cursor cursor, int offset) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        int column = offset + 0;
        Long id;
        if (cursor.isNull(column)) {
            id = null;
        } else {
            id = cursor.getLong(column);
        }

        String title = cursor.getString(offset + 1);
        // A null title fails this check at once, and url and logoUrl below are checked the same
        // way. All three columns are declared TEXT NOT NULL.
        Intrinsics.checkNotNullExpressionValue(title, "cursor.getString(offset + 1)");
        String url = cursor.getString(offset + 2);
        Intrinsics.checkNotNullExpressionValue(url, "cursor.getString(offset + 2)");
        long createdDate = cursor.getLong(offset + 3);
        long updateDate = cursor.getLong(offset + 4);
        String logoUrl = cursor.getString(offset + 5);
        Intrinsics.checkNotNullExpressionValue(logoUrl, "cursor.getString(offset + 5)");
        int position = cursor.getInt(offset + 6);
        long parentId = cursor.getLong(offset + 7);
        boolean isFolder;
        // Any non-zero value reads as true: 2 gives true and 0 gives false.
        if (cursor.getShort(offset + 8) != 0) {
            isFolder = true;
        } else {
            isFolder = false;
        }

        column = offset + 9;
        byte[] logoByte;
        // logoByte is the only nullable column besides the key, so it alone is checked for NULL
        // before it is read.
        if (cursor.isNull(column)) {
            logoByte = null;
        } else {
            logoByte = cursor.getBlob(column);
        }

        Kind operation = this.typeConverter.kindFromId(cursor.getInt(offset + 10));
        long randomId = this.randomIdConverter.resolveRandomId(cursor.getLong(offset + 11));

        return new Bookmark(id, title, url, createdDate, updateDate, logoUrl, position, parentId, isFolder, logoByte, operation, randomId);
    }

    /**
     * Refreshes an existing entity in place, using the same column mapping as readEntity, so the
     * two methods must change together.
     */
    protected void readEntityFields(Cursor cursor, Bookmark entity, int offset) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        Intrinsics.checkNotNullParameter(entity, "entity");
        int column = offset + 0;
        Long id;
        if (cursor.isNull(column)) {
            id = null;
        } else {
            id = cursor.getLong(column);
        }

        entity.setId(id);
        String text = cursor.getString(offset + 1);
        Intrinsics.checkNotNullExpressionValue(text, "cursor.getString(offset + 1)");
        entity.setTitle(text);
        text = cursor.getString(offset + 2);
        Intrinsics.checkNotNullExpressionValue(text, "cursor.getString(offset + 2)");
        entity.setUrl(text);
        entity.setCreatedDate(cursor.getLong(offset + 3));
        entity.setUpdateDate(cursor.getLong(offset + 4));
        String logoUrl = cursor.getString(offset + 5);
        Intrinsics.checkNotNullExpressionValue(logoUrl, "cursor.getString(offset + 5)");
        entity.setLogoUrl(logoUrl);
        entity.setPosition(cursor.getInt(offset + 6));
        entity.setParentId(cursor.getLong(offset + 7));
        boolean isFolder;
        if (cursor.getShort(offset + 8) != 0) {
            isFolder = true;
        } else {
            isFolder = false;
        }

        entity.setFolder(isFolder);
        byte[] logoByte;
        byte[] blob;
        // logoByte becomes null when the column is NULL and also when getBlob returns null.
        // Otherwise the blob is used as read.
        readLogo: {
            column = offset + 9;
            if (!cursor.isNull(column)) {
                blob = cursor.getBlob(column);
                if (blob != null) {
                    logoByte = blob;
                    break readLogo;
                }
            }

            logoByte = (byte[])null;
        }

        entity.setLogoByte(logoByte);
        entity.setOperation(this.typeConverter.kindFromId(cursor.getInt(offset + 10)));
        entity.setRandomId(this.randomIdConverter.resolveRandomId(cursor.getLong(offset + 11)));
    }

    /**
     * Copies the row id that SQLite assigned into the entity and returns it as the key, so a
     * bookmark inserted with a null id has its key afterwards.
     */
    protected Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(Bookmark entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        return entity.getId();
    }

    /**
     * A null id means no key has been assigned yet. bindValues then leaves the key column NULL.
     */
    protected boolean hasKey(Bookmark entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        return entity.getId() != null;
    }

    /**
     * Static column metadata, one ColumnInfo per column. Each is built from an ordinal, a Java
     * type, a property name, a flag that is true only for id, and the SQL column name.
     */
    public static final class QueryProperties {
        private static final ColumnInfo id;
        private static final ColumnInfo title;
        private static final ColumnInfo url;
        private static final ColumnInfo createdDate;
        private static final ColumnInfo updateDate;
        private static final ColumnInfo logoUrl;
        private static final ColumnInfo position;
        private static final ColumnInfo parentId;
        private static final ColumnInfo isFolder;
        private static final ColumnInfo logoByte;
        private static final ColumnInfo operation;
        private static final ColumnInfo randomId;
        public static final QueryProperties INSTANCE;

        public final ColumnInfo getId() {
            return id;
        }

        public final ColumnInfo getTitle() {
            return title;
        }

        public final ColumnInfo getUrl() {
            return url;
        }

        public final ColumnInfo getCreatedDate() {
            return createdDate;
        }

        public final ColumnInfo getPosition() {
            return position;
        }

        public final ColumnInfo getParentId() {
            return parentId;
        }

        public final ColumnInfo getIsFolder() {
            return isFolder;
        }

        public final ColumnInfo getOperation() {
            return operation;
        }

        public final ColumnInfo getRandomId() {
            return randomId;
        }

        /**
         * Returns a new array on each call, in ordinal order. BrowserDaoSession passes it to DaoConfig,
         * so this order must match the ordinals.
         */
        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{id, title, url, createdDate, updateDate, logoUrl, position, parentId, isFolder, logoByte, operation, randomId};
        }

        private QueryProperties() {
        }

        static {
            // INSTANCE is assigned before the column fields, but class initialization finishes
            // before any other class can read them.
            QueryProperties instance = new QueryProperties();
            INSTANCE = instance;
            // Several property names differ from their column names: id is _id, createdDate is
            // created, updateDate is last_modify_time, position is pos, parentId is parent and
            // isFolder is folder.
            id = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            title = new ColumnInfo(1, String.class, "title", false, "title");
            url = new ColumnInfo(2, String.class, "url", false, "url");
            createdDate = new ColumnInfo(3, Long.TYPE, "createdDate", false, "created");
            updateDate = new ColumnInfo(4, Long.TYPE, "updateDate", false, "last_modify_time");
            logoUrl = new ColumnInfo(5, String.class, "logoUrl", false, "logoUrl");
            position = new ColumnInfo(6, Integer.TYPE, "position", false, "pos");
            parentId = new ColumnInfo(7, Long.TYPE, "parentId", false, "parent");
            isFolder = new ColumnInfo(8, Boolean.TYPE, "isFolder", false, "folder");
            logoByte = new ColumnInfo(9, byte[].class, "logoByte", false, "logoByte");
            // operation is described as an int column because the table stores the converter's
            // int, not the Kind object.
            operation = new ColumnInfo(10, Integer.TYPE, "operation", false, "operation");
            randomId = new ColumnInfo(11, Long.TYPE, "randomId", false, "randomId");
        }
    }

    public static final class TableHelper {
        private TableHelper() {
        }

        public TableHelper(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Runs a single CREATE TABLE. With ifNotExists true the statement becomes CREATE TABLE IF
         * NOT EXISTS, which leaves an existing table alone; with false, SQLite fails if bookmarks
         * already exists.
         */
        public final void createTable(Database db, boolean ifNotExists) {
            Intrinsics.checkNotNullParameter(db, "db");
            StringBuilder sql = new StringBuilder();
            db.execSQL(sql.append("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "").append("\"bookmarks\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"title\" TEXT NOT NULL ,\"url\" TEXT NOT NULL ,\"created\" INTEGER NOT NULL DEFAULT 0 ,\"last_modify_time\" INTEGER NOT NULL DEFAULT 0 ,\"logoUrl\" TEXT NOT NULL ,\"pos\" INTEGER NOT NULL DEFAULT 0 ,\"parent\" INTEGER NOT NULL DEFAULT 0 ,\"folder\" INTEGER NOT NULL DEFAULT 0 ,\"logoByte\" BLOB,\"operation\" INTEGER NOT NULL DEFAULT 0 ,\"randomId\" INTEGER NOT NULL DEFAULT 0 );").toString());
        }

        /**
         * Matches on property names such as createdDate, not column names such as created, and
         * agrees with the NOT NULL constraints in createTable. id, logoByte and any unknown name
         * give false.
         */
        public final boolean isNotNull(ColumnInfo property) {
            Intrinsics.checkNotNullParameter(property, "property");
            boolean notNull;
            switch(property.getName()) {
                case "createdDate":
                case "updateDate":
                case "url":
                case "title":
                case "randomId":
                case "logoUrl":
                case "position":
                case "parentId":
                case "isFolder":
                case "operation":
                    notNull = true;
                    break;
                default:
                    notNull = false;
            }

            return notNull;
        }

        /**
         * Returns the SQL default as text: "0" for the seven columns declared DEFAULT 0. title,
         * url and logoUrl are NOT NULL without a default, so they return null, as do id, logoByte
         * and unknown names.
         */
        public final String getDefaultValue(ColumnInfo property) {
            Intrinsics.checkNotNullParameter(property, "property");
            String defaultValue;
            switch(property.getName()) {
                case "createdDate":
                case "updateDate":
                case "randomId":
                case "position":
                case "parentId":
                case "isFolder":
                case "operation":
                    defaultValue = "0";
                    break;
                default:
                    defaultValue = null;
            }

            return defaultValue;
        }
    }

    /**
     * Typed observer base for bookmark rows. addObserver and removeObserver cast it to
     * StickyFlowObserver.
     */
    public abstract static class BookmarkObserver extends LiveQuery<Bookmark> {
    }
}
