/*
 * Builds one registry over a single database for seven tables. For each table it creates a
 * DaoConfig from the table name and that DAO's column list, and it calls createTable with the
 * given ScopeType straight away, so createTable has run for every config before any DAO is built.
 * It then builds each DAO from its config and this session, and registers each DAO under an entity
 * class so that lookups by class reach it. Every field is final and assigned only here, so each
 * getter returns the same DAO instance for the life of the session.
 */
package zentetro.norvitix.video.dao.gen;

import com.sysatro.cache2.BaseDao;
import com.sysatro.cache2.DaoRegistry;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache2.scope.ScopeType;
import com.sysatro.cache.sqlite.Database;
import kotlin.jvm.internal.Intrinsics;

public final class BrowserDaoSession extends DaoRegistry {
    private final DaoConfig historyTable;
    private final DaoConfig bookmarksTable;
    private final DaoConfig frequentVisitTable;
    private final DaoConfig searchWordTable;
    private final DaoConfig openHostTable;
    private final DaoConfig syncVersionTable;
    private final DaoConfig tablesVersionTable;
    private final HistoryDao historyDao;
    private final BookmarkDao bookmarkDao;
    private final FrequentVisitDao frequentVisitDao;
    private final SearchWordDao searchWordDao;
    private final OpenHostDao openHostDao;
    private final SyncVersionDao syncVersionDao;
    private final TablesVersionDao tablesVersionDao;

    public final HistoryDao getHistoryDao() {
        return this.historyDao;
    }

    public final BookmarkDao getBookmarkDao() {
        return this.bookmarkDao;
    }

    public final FrequentVisitDao getFrequentVisitDao() {
        return this.frequentVisitDao;
    }

    public final SearchWordDao getSearchWordDao() {
        return this.searchWordDao;
    }

    public final OpenHostDao getOpenHostDao() {
        return this.openHostDao;
    }

    public final SyncVersionDao getSyncVersionDao() {
        return this.syncVersionDao;
    }

    public final TablesVersionDao getTablesVersionDao() {
        return this.tablesVersionDao;
    }

    public BrowserDaoSession(Database db, ScopeType type) {
        // The database goes to DaoRegistry first, and every DaoConfig below reads it back through
        // getDatabase.
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(type, "type");
        this.historyTable = new DaoConfig(this.getDatabase(), "history", HistoryDao.Properties2.instance.getAllColumns());
        this.historyTable.createTable(type);
        // The bookmarks column array is passed here, so its order must match BookmarkDao's
        // statement and cursor indexes.
        this.bookmarksTable = new DaoConfig(this.getDatabase(), "bookmarks", BookmarkDao.QueryProperties.INSTANCE.getAllColumns());
        this.bookmarksTable.createTable(type);
        this.frequentVisitTable = new DaoConfig(this.getDatabase(), "frequent_visit", FrequentVisitDao.FrequentVisitProperties.INSTANCE.getAllProperties());
        this.frequentVisitTable.createTable(type);
        this.searchWordTable = new DaoConfig(this.getDatabase(), "search_word", SearchWordDao.SearchWordProperties.instance.getAllProperties());
        this.searchWordTable.createTable(type);
        this.openHostTable = new DaoConfig(this.getDatabase(), "open_host", OpenHostDao.Properties2.INSTANCE.getAllColumns());
        this.openHostTable.createTable(type);
        this.syncVersionTable = new DaoConfig(this.getDatabase(), "sync_version", SyncVersionDao.SyncVersionProperties.instance.getAllProperties());
        this.syncVersionTable.createTable(type);
        this.tablesVersionTable = new DaoConfig(this.getDatabase(), "tables_version", TablesVersionDao.Properties2.INSTANCE.getAllColumns());
        this.tablesVersionTable.createTable(type);
        // The DAOs are built only after all configs exist. Each receives this session, and
        // BookmarkDao passes it on to the entities it attaches.
        this.historyDao = new HistoryDao(this.historyTable, this);
        this.bookmarkDao = new BookmarkDao(this.bookmarksTable, this);
        this.frequentVisitDao = new FrequentVisitDao(this.frequentVisitTable, this);
        this.searchWordDao = new SearchWordDao(this.searchWordTable, this);
        this.openHostDao = new OpenHostDao(this.openHostTable, this);
        this.syncVersionDao = new SyncVersionDao(this.syncVersionTable, this);
        this.tablesVersionDao = new TablesVersionDao(this.tablesVersionTable, this);
        // Lookups are keyed by entity class, and the pairing does not follow the names:
        // HistoryRecord is served by searchWordDao and SyncStatus by tablesVersionDao.
        this.registerDao(History.class, (BaseDao)this.historyDao);
        this.registerDao(Bookmark.class, (BaseDao)this.bookmarkDao);
        this.registerDao(FrequentVisit.class, (BaseDao)this.frequentVisitDao);
        this.registerDao(HistoryRecord.class, (BaseDao)this.searchWordDao);
        this.registerDao(Host.class, (BaseDao)this.openHostDao);
        this.registerDao(SyncVersion.class, (BaseDao)this.syncVersionDao);
        this.registerDao(SyncStatus.class, (BaseDao)this.tablesVersionDao);
    }
}
