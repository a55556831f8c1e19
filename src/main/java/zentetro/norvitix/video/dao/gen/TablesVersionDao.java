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
 * Maps SyncStatus entities to the "tables_version" table: an autoincrement "_id" plus six int
 * counters.
 */
public final class TablesVersionDao extends AbstractDao {
    public static final Creator FACTORY = new Creator(null);
    private final DaoSession2 daoSession;

    public static final class Creator {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final void createTable(Database database, boolean z) {
            // Every counter is NOT NULL DEFAULT 0, so a row inserted without them still reads back
            // as zeros.
            database.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "\"tables_version\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"history\" INTEGER NOT NULL DEFAULT 0 ," +
                    "\"bookmarks\" INTEGER NOT NULL DEFAULT 0 ,\"frequent_visit\" INTEGER NOT NULL DEFAULT 0 ,\"search_word\" INTEGER NOT NULL DEFAULT 0 ,\"open_host\" INTEGER NOT NULL DEFAULT 0 ," +
                    "\"sync_version\" INTEGER NOT NULL DEFAULT 0 );");
        }

        /**
         * Each of the six counter columns reports the default "0", the same as the DDL; any other
         * name, "_id" included, gives null. A column added to the table needs an entry here and in
         * hasDefaultValue.
         */
        public final String defaultValueOf(ColumnInfo column) {
            String name = column.getName();
            String syncVersion = "sync_version";
            String searchWord = "search_word";
            String history = "history";
            String openHost = "open_host";
            String frequentVisit = "frequent_visit";
            String bookmarks = "bookmarks";
            String str = "0";
            if (name.equals(syncVersion)) {
                return str;
            } else {
                if (name.equals(searchWord)) {
                    return str;
                } else {
                    if (name.equals(history)) {
                        return str;
                    } else {
                        if (name.equals(openHost)) {
                            return str;
                        } else {
                            if (name.equals(frequentVisit)) {
                                return str;
                            } else {
                                if (name.equals(bookmarks)) {
                                    return str;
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
         * True for exactly the six counter columns that defaultValueOf gives "0" for.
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
            // slots 1 through 7 and the cursor offsets i through i+6.
            INSTANCE = new Properties2();
            Class cls = Long.TYPE;
            Class cls2 = Integer.TYPE;
            ID = new ColumnInfo(0, cls, "id", true, "_id");
            HISTORY = new ColumnInfo(1, cls2, "history", false, "history");
            BOOKMARKS = new ColumnInfo(2, cls2, "bookmarks", false, "bookmarks");
            FREQUENT_VISIT = new ColumnInfo(3, cls2, "frequent_visit", false, "frequent_visit");
            SEARCH_WORD = new ColumnInfo(4, cls2, "search_word", false, "search_word");
            OPEN_HOST = new ColumnInfo(5, cls2, "open_host", false, "open_host");
            SYNC_VERSION = new ColumnInfo(6, cls2, "sync_version", false, "sync_version");
        }

        public final ColumnInfo[] getAllColumns() {
            return new ColumnInfo[]{ID, HISTORY, BOOKMARKS, FREQUENT_VISIT, SEARCH_WORD, OPEN_HOST, SYNC_VERSION};
        }
    }

    @Override
    public void attachEntity(Object obj) {
        attachEntity((SyncStatus) obj);
    }

    @Override
    public void bindValues(Statement statement, Object obj) {
        bindValues(statement, (SyncStatus) obj);
    }

    @Override
    public void bindValuesStatement(SQLiteStatement sQLiteStatement, Object obj) {
        bindValuesStatement(sQLiteStatement, (SyncStatus) obj);
    }

    @Override
    public Object getKey(Object obj) {
        return getKey((SyncStatus) obj);
    }

    @Override
    public boolean hasKey(Object obj) {
        return hasKey((SyncStatus) obj);
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Object readEntityObject(Cursor cursor, int i) {
        return readEntity(cursor, i);
    }

    @Override
    public void readEntityInto(Cursor cursor, Object obj, int i) {
        readEntityInto(cursor, (SyncStatus) obj, i);
    }

    @Override
    public Object readKeyObject(Cursor cursor, int i) {
        return readKey(cursor, i);
    }

    @Override
    public Object updateKey(Object obj, long j) {
        return updateKey((SyncStatus) obj, j);
    }

    public TablesVersionDao(DaoConfig daoConfig, DaoSession2 daoSession2) {
        super(daoConfig, daoSession2);
        this.daoSession = daoSession2;
    }

    /**
     * Only the id is optional. The six counters are primitive ints, so they are always bound, and
     * an unset one is written as 0.
     */
    protected void bindValues(Statement statement, SyncStatus syncStatus) {
        syncStatus.beforeBindValues();
        statement.clearBindings();
        Long id = syncStatus.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        statement.bindLong(2, (long) syncStatus.getHistory());
        statement.bindLong(3, (long) syncStatus.getBookmarks());
        statement.bindLong(4, (long) syncStatus.getFrequentVisit());
        statement.bindLong(5, (long) syncStatus.getSearchWord());
        statement.bindLong(6, (long) syncStatus.getOpenHost());
        statement.bindLong(7, (long) syncStatus.getSyncVersion());
    }

    protected void bindValuesStatement(SQLiteStatement sQLiteStatement, SyncStatus syncStatus) {
        syncStatus.beforeBindValues();
        sQLiteStatement.clearBindings();
        Long id = syncStatus.getId();
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        sQLiteStatement.bindLong(2, (long) syncStatus.getHistory());
        sQLiteStatement.bindLong(3, (long) syncStatus.getBookmarks());
        sQLiteStatement.bindLong(4, (long) syncStatus.getFrequentVisit());
        sQLiteStatement.bindLong(5, (long) syncStatus.getSearchWord());
        sQLiteStatement.bindLong(6, (long) syncStatus.getOpenHost());
        sQLiteStatement.bindLong(7, (long) syncStatus.getSyncVersion());
    }

    protected void attachEntity(SyncStatus syncStatus) {
        super.attachEntity(syncStatus);
        syncStatus.attachSession(this.daoSession);
    }

    public Long readKey(Cursor cursor, int i) {
        int i2 = i + 0;
        if (cursor.isNull(i2)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(i2));
    }

    /**
     * The counters are read with getInt and no null test, which the NOT NULL columns make
     * possible. Field order in the constructor follows the column order.
     */
    public SyncStatus readEntity(Cursor cursor, int i) {
        int i2 = i + 0;
        return new SyncStatus(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)), cursor.getInt(i + 1), cursor.getInt(i + 2), cursor.getInt(i + 3), cursor.getInt(i + 4), cursor.getInt(i + 5), cursor.getInt(i + 6));
    }

    protected void readEntityInto(Cursor cursor, SyncStatus syncStatus, int i) {
        int i2 = i + 0;
        syncStatus.setId(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)));
        syncStatus.setHistory(cursor.getInt(i + 1));
        syncStatus.setBookmarks(cursor.getInt(i + 2));
        syncStatus.setFrequentVisit(cursor.getInt(i + 3));
        syncStatus.setSearchWord(cursor.getInt(i + 4));
        syncStatus.setOpenHost(cursor.getInt(i + 5));
        syncStatus.setSyncVersion(cursor.getInt(i + 6));
    }

    /**
     * Stores the row id from the insert back on the entity.
     */
    protected Long updateKey(SyncStatus syncStatus, long j) {
        syncStatus.setId(Long.valueOf(j));
        return Long.valueOf(j);
    }

    public Long getKey(SyncStatus syncStatus) {
        return syncStatus.getId();
    }

    protected boolean hasKey(SyncStatus syncStatus) {
        return syncStatus.getId() != null;
    }
}
