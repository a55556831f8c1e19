/*
 * Maps SyncStatus entities to the tables_version table: one _id key plus six NOT NULL int columns,
 * each defaulting to 0 (history, bookmarks, frequent_visit, search_word, open_host and
 * sync_version). Creator issues the CREATE TABLE and answers default-value queries for those six
 * names, Properties2 lists the seven columns, and the typed instance methods bind and read them in
 * one fixed order. The Object-typed overrides cast to SyncStatus and forward to the typed
 * versions. attachEntity gives each entity the BrowserDaoSession held by this dao.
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

public final class TablesVersionDao extends AbstractDao {
    public static final Creator FACTORY = new Creator(null);
    private final BrowserDaoSession daoSession;

    public static final class Creator {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * With ifNotExists false, the plain CREATE TABLE fails in SQLite if tables_version already
         * exists. With true, an existing table is left as it is, columns included.
         */
        public final void createTable(Database database, boolean ifNotExists) {
            database.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"tables_version\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"history\" INTEGER NOT NULL DEFAULT 0 ," +
                    "\"bookmarks\" INTEGER NOT NULL DEFAULT 0 ,\"frequent_visit\" INTEGER NOT NULL DEFAULT 0 ,\"search_word\" INTEGER NOT NULL DEFAULT 0 ,\"open_host\" INTEGER NOT NULL DEFAULT 0 ," +
                    "\"sync_version\" INTEGER NOT NULL DEFAULT 0 );");
        }

        /**
         * Checks the six int column names in turn and returns "0" for any of them, the same
         * DEFAULT 0 written in createTable. Any other name, whether id or _id, falls through to
         * null. For example, bookmarks fails five comparisons and returns "0" at the sixth.
         */
        public final String defaultValueOf(ColumnInfo column) {
            String name = column.getName();
            String syncVersion = "sync_version";
            String searchWord = "search_word";
            String history = "history";
            String openHost = "open_host";
            String frequentVisit = "frequent_visit";
            String bookmarks = "bookmarks";
            String defaultValue = "0";
            if (name.equals(syncVersion)) {
                return defaultValue;
            } else {
                if (name.equals(searchWord)) {
                    return defaultValue;
                } else {
                    if (name.equals(history)) {
                        return defaultValue;
                    } else {
                        if (name.equals(openHost)) {
                            return defaultValue;
                        } else {
                            if (name.equals(frequentVisit)) {
                                return defaultValue;
                            } else {
                                if (name.equals(bookmarks)) {
                                    return defaultValue;
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Answers true for exactly the six names that defaultValueOf maps to "0", so the two
         * methods must be edited together. The last comparison's result is returned directly,
         * which gives false for any other name.
         */
        public final boolean hasDefaultValue(ColumnInfo column) {
            String name = column.getName();
            String syncVersion = "sync_version";
            String searchWord = "search_word";
            String history = "history";
            String openHost = "open_host";
            String frequentVisit = "frequent_visit";
            String bookmarks = "bookmarks";
            if (name.equals(syncVersion)) {
                return true;
            } else {
                if (name.equals(searchWord)) {
                    return true;
                } else {
                    if (name.equals(history)) {
                        return true;
                    } else {
                        if (name.equals(openHost)) {
                            return true;
                        } else {
                            if (name.equals(frequentVisit)) {
                                return true;
                            } else {
                                return name.equals(bookmarks);
                            }
                        }
                    }
                }
            }
        }
    }

    public static final class Properties2 {
        public static final Properties2 INSTANCE;
        private static final ColumnInfo BOOKMARKS;
        private static final ColumnInfo FREQUENT_VISIT;
        private static final ColumnInfo HISTORY;
        private static final ColumnInfo ID;
        private static final ColumnInfo OPEN_HOST;
        private static final ColumnInfo SEARCH_WORD;
        private static final ColumnInfo SYNC_VERSION;

        private Properties2() {
        }

        static {
            // Column indexes 0 through 6 must keep the order of the CREATE TABLE columns, the bind
            // slots 1 through 7 and the cursor offsets offset through offset+6.
            INSTANCE = new Properties2();
            // Long.TYPE and Integer.TYPE are the primitive long and int classes, so the key is
            // described as long and the six value columns as int.
            Class longType = Long.TYPE;
            Class intType = Integer.TYPE;
            ID = new ColumnInfo(0, longType, "id", true, "_id");
            HISTORY = new ColumnInfo(1, intType, "history", false, "history");
            BOOKMARKS = new ColumnInfo(2, intType, "bookmarks", false, "bookmarks");
            FREQUENT_VISIT = new ColumnInfo(3, intType, "frequent_visit", false, "frequent_visit");
            SEARCH_WORD = new ColumnInfo(4, intType, "search_word", false, "search_word");
            OPEN_HOST = new ColumnInfo(5, intType, "open_host", false, "open_host");
            SYNC_VERSION = new ColumnInfo(6, intType, "sync_version", false, "sync_version");
        }

        /**
         * Returns a fresh array on each call, in index order 0 to 6.
         */
        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{ID, HISTORY, BOOKMARKS, FREQUENT_VISIT, SEARCH_WORD, OPEN_HOST, SYNC_VERSION};
        }
    }

    /**
     * Each Object-typed entry point below casts to SyncStatus, so passing any other entity type
     * throws ClassCastException.
     */
    @Override
    public void attachEntity(Object entity) {
        attachEntity((SyncStatus) entity);
    }

    @Override
    public void bindValues(Statement statement, Object entity) {
        bindValues(statement, (SyncStatus) entity);
    }

    @Override
    public void bindValuesStatement(SQLiteStatement statement, Object entity) {
        bindValuesStatement(statement, (SyncStatus) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((SyncStatus) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasKey((SyncStatus) entity);
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Object readEntityObject(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    public void readEntityInto(Cursor cursor, Object entity, int offset) {
        readEntityInto(cursor, (SyncStatus) entity, offset);
    }

    @Override
    public Object readKeyObject(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object updateKey(Object entity, long rowId) {
        return updateKey((SyncStatus) entity, rowId);
    }

    /**
     * The session is stored here for attachEntity.
     */
    public TablesVersionDao(DaoConfig daoConfig, BrowserDaoSession daoSession) {
        super(daoConfig, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Bind slots run one above the column index: _id 1, history 2, bookmarks 3, frequent_visit 4,
     * search_word 5, open_host 6, sync_version 7. The six values are bound unconditionally,
     * matching their NOT NULL columns, and only a null id is skipped.
     */
    protected void bindValues(Statement statement, SyncStatus syncStatus) {
        syncStatus.beforeBindValues();
        statement.clearBindings();
        Long id = syncStatus.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        statement.bindLong(2, syncStatus.getHistory());
        statement.bindLong(3, syncStatus.getBookmarks());
        statement.bindLong(4, syncStatus.getFrequentVisit());
        statement.bindLong(5, syncStatus.getSearchWord());
        statement.bindLong(6, syncStatus.getOpenHost());
        statement.bindLong(7, syncStatus.getSyncVersion());
    }

    /**
     * Uses the same slot layout as bindValues, but on SQLiteStatement. There clearBindings first
     * resets every slot to NULL, so a null id does not inherit the previous entity's id, and the
     * INTEGER PRIMARY KEY column gets a new row id on insert.
     */
    protected void bindValuesStatement(SQLiteStatement statement, SyncStatus syncStatus) {
        syncStatus.beforeBindValues();
        statement.clearBindings();
        Long id = syncStatus.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        statement.bindLong(2, syncStatus.getHistory());
        statement.bindLong(3, syncStatus.getBookmarks());
        statement.bindLong(4, syncStatus.getFrequentVisit());
        statement.bindLong(5, syncStatus.getSearchWord());
        statement.bindLong(6, syncStatus.getOpenHost());
        statement.bindLong(7, syncStatus.getSyncVersion());
    }

    protected void attachEntity(SyncStatus syncStatus) {
        super.attachEntity(syncStatus);
        // Runs the base attach first, then passes the stored session to the entity.
        syncStatus.attachSession(this.daoSession);
    }

    /**
     * Reads only the key column. Offset 0 reads _id, and a NULL there gives null rather than 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(offset));
    }

    /**
     * The constructor arguments follow the column order: key at offset, then history through
     * sync_version at offset+1 to offset+6. With offset 7, the key is read from column 7 and
     * sync_version from column 13. Only the key is null-checked.
     */
    public SyncStatus readEntity(Cursor cursor, int offset) {
        return new SyncStatus(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)), cursor.getInt(offset + 1), cursor.getInt(offset + 2), cursor.getInt(offset + 3), cursor.getInt(offset + 4), cursor.getInt(offset + 5), cursor.getInt(offset + 6));
    }

    /**
     * Refreshes an existing instance in place with the same offsets as readEntity, setting the key
     * first and then the six ints in column order.
     */
    protected void readEntityInto(Cursor cursor, SyncStatus syncStatus, int offset) {
        syncStatus.setId(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)));
        syncStatus.setHistory(cursor.getInt(offset + 1));
        syncStatus.setBookmarks(cursor.getInt(offset + 2));
        syncStatus.setFrequentVisit(cursor.getInt(offset + 3));
        syncStatus.setSearchWord(cursor.getInt(offset + 4));
        syncStatus.setOpenHost(cursor.getInt(offset + 5));
        syncStatus.setSyncVersion(cursor.getInt(offset + 6));
    }

    /**
     * Stores rowId as the id and returns it, so rowId 3 makes getKey return 3 afterwards.
     */
    protected Long updateKey(SyncStatus syncStatus, long rowId) {
        syncStatus.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    public Long getKey(SyncStatus syncStatus) {
        return syncStatus.getId();
    }

    protected boolean hasKey(SyncStatus syncStatus) {
        // Only a null id counts as having no key; an id of 0 or a negative id still counts as a
        // key.
        return syncStatus.getId() != null;
    }
}
