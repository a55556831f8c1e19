/*
 * Maps HistoryRecord entities to rows of the search_word table for the AbstractDao base:
 * bindValues writes statement positions 1 to 5, readEntity and readKey read cursor columns offset
 * to offset+4 in the same order, and updateKeyAfterInsert stores the new row id in the entity.
 * SearchTypeConverter turns the BookmarkType into the integer type column and back.
 * SearchWordProperties and SearchWordDaoHelper describe the same layout, so a column change must
 * be made in all of them.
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

public final class SearchWordDao extends AbstractDao<HistoryRecord, Long> {
    public static final SearchWordDaoHelper helper = new SearchWordDaoHelper();
    private final SearchTypeConverter converter = new SearchTypeConverter();
    /**
     * Handed to every entity in attachEntity, so loaded records share this session.
     */
    private final BrowserDaoSession daoSession;

    public SearchWordDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, (DaoRegistry) daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Statement positions are 1-based and follow table order: _id, title, url, updDate, type.
     */
    @Override
    protected void bindValues(Statement stmt, HistoryRecord entity) {
        entity.beforeBindValues();
        // Drops values from an earlier bind so a null id leaves position 1 unbound, which SQLite
        // treats as NULL, letting an insert's AUTOINCREMENT key pick the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getUpdateDate());
        // A null type throws here, since the converter calls getId on it; a type whose getId is 2
        // is stored as 2.
        stmt.bindLong(5, converter.toDatabaseValue(entity.getType()).intValue());
    }

    /**
     * Same binding on Android's SQLiteStatement, whose bindString rejects null, so title and url
     * must be set, as their NOT NULL columns also require.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryRecord entity) {
        entity.beforeBindValues();
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getUpdateDate());
        stmt.bindLong(5, converter.toDatabaseValue(entity.getType()).intValue());
    }

    @Override
    protected void attachEntity(HistoryRecord entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        // A NULL _id yields null rather than a number.
        return cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
    }

    /**
     * Each field is read at offset plus its index, so with offset 5 title comes from column 6 and
     * type from column 9.
     */
    @Override
    public HistoryRecord readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
        String title = cursor.getString(offset + 1);
        String url = cursor.getString(offset + 2);
        long updateDate = cursor.getLong(offset + 3);
        HistoryRecord.BookmarkType type = converter.fromDatabaseValue(cursor.getInt(offset + 4));
        return new HistoryRecord(id, title, url, updateDate, type);
    }

    /**
     * Refills an existing entity in place, setting id back to null when the column is NULL.
     */
    @Override
    protected void readEntity(Cursor cursor, HistoryRecord entity, int offset) {
        int idIndex = offset + 0;
        entity.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
        String title = cursor.getString(offset + 1);
        entity.setTitle(title);
        String url = cursor.getString(offset + 2);
        entity.setUrl(url);
        entity.setUpdateDate(cursor.getLong(offset + 3));
        entity.setType(converter.fromDatabaseValue(cursor.getInt(offset + 4)));
    }

    @Override
    protected Long updateKeyAfterInsert(HistoryRecord entity, long rowId) {
        // With rowId 42 the entity's id becomes 42 and 42 is returned, after which hasKey is true
        // and getKey returns 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryRecord entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(HistoryRecord entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    // Column descriptions of the "search_word" table
    public static final class SearchWordProperties {
        public static final SearchWordDao.SearchWordProperties instance = new SearchWordDao.SearchWordProperties();
        private static final ColumnInfo idProperty;
        private static final ColumnInfo titleProperty;
        private static final ColumnInfo urlProperty;
        private static final ColumnInfo updateDateProperty;
        private static final ColumnInfo typeProperty;

        private SearchWordProperties() {
        }

        static {
            // The first argument is the cursor offset readEntity uses, only id passes true, and
            // the last is the SQL column name, e.g. updateDate is stored as updDate.
            idProperty = new ColumnInfo(0, Long.TYPE, "id", true, "_id");
            titleProperty = new ColumnInfo(1, String.class, "title", false, "title");
            urlProperty = new ColumnInfo(2, String.class, "url", false, "url");
            updateDateProperty = new ColumnInfo(3, Long.TYPE, "updateDate", false, "updDate");
            typeProperty = new ColumnInfo(4, Integer.TYPE, "type", false, "type");
        }

        public final ColumnInfo getTitleProperty() {
            return titleProperty;
        }

        public final ColumnInfo getUrlProperty() {
            return urlProperty;
        }

        public final ColumnInfo getTypeProperty() {
            return typeProperty;
        }

        public final ColumnInfo[] getAllProperties() {
            // Builds a new array on each call, in index order 0 to 4.
            return new ColumnInfo[]{idProperty, titleProperty, urlProperty, updateDateProperty, typeProperty};
        }
    }

    public static final class SearchWordDaoHelper {
        private SearchWordDaoHelper() {
        }

        public final void createTable(Database db, boolean ifNotExists) {
            // Without ifNotExists the statement fails when search_word already exists; the DEFAULT
            // 0 clauses match what getDefaultValue returns.
            db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                    + "\"search_word\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"title\" TEXT NOT NULL ,\"url\" TEXT NOT NULL ,\"updDate\" INTEGER NOT NULL DEFAULT 0 ,\"type\" INTEGER NOT NULL DEFAULT 0 );");
        }

        public final String getDefaultValue(ColumnInfo p) {
            // Keyed by property name, so updateDate not updDate; hashCode only narrows the case
            // and equals confirms it, so id or any other name returns null.
            String name = p.getName();
            String result;
            switch(name.hashCode()) {
                case -296415209:
                    if (name.equals("updateDate")) {
                        result = "0";
                        return result;
                    }
                    break;
                case 3575610:
                    if (name.equals("type")) {
                        result = "0";
                        return result;
                    }
            }

            result = null;
            return result;
        }

        public final boolean isValueColumn(ColumnInfo p) {
            // True for the four non-key properties, false for id and any unlisted name.
            String name = p.getName();
            boolean result;
            switch(name.hashCode()) {
                case 116079:
                    if (name.equals("url")) {
                        result = true;
                        return result;
                    }
                    break;
                case 110371416:
                    if (name.equals("title")) {
                        result = true;
                        return result;
                    }
                    break;
                case 3575610:
                    if (name.equals("type")) {
                        result = true;
                        return result;
                    }
                    break;
                case -296415209:
                    if (name.equals("updateDate")) {
                        result = true;
                        return result;
                    }
            }

            result = false;
            return result;
        }
    }
}
