/*
 * Registers two tables on one database, "download_data" and "tables_version", and their DAOs. Each
 * table's DaoConfig is created and its table set up with the given scope type before the DAO that
 * uses it is built. Each DAO is then registered under its entity class, so the registry can look
 * up a DAO from an entity type.
 */
package zentetro.norvitix.video.dao.gen;

import com.sysatro.cache.sqlite.Database;
import com.sysatro.cache2.BaseDao;
import com.sysatro.cache2.DaoRegistry;
import com.sysatro.cache2.config.DaoConfig;
import com.sysatro.cache2.scope.ScopeType;

public final class DaoSession extends DaoRegistry {
    /**
     * This field initializer runs right after super(db), so getDatabase() already returns the
     * database passed to the constructor.
     */
    private final DaoConfig downloadTable = new DaoConfig(getDatabase(), "download_data",
            DownloadItemDao.Properties.INSTANCE.getAllProperties());

    private final DaoConfig versionTable;

    private final DownloadItemDao downloadDao;

    private final DownloadDataDao versionDao;

    public DaoSession(Database db, ScopeType type) {
        super(db);
        // The table is set up before the DAOs are constructed below.
        downloadTable.createTable(type);
        versionTable = new DaoConfig(getDatabase(), "tables_version", DownloadDataDao.Properties2.INSTANCE.getAllColumns());
        versionTable.createTable(type);
        this.downloadDao = new DownloadItemDao(this.downloadTable, this);
        this.versionDao = new DownloadDataDao(this.versionTable, this);
        // Maps DownloadItemData rows to downloadDao and DownloadData rows to versionDao; the
        // getters return these same instances.
        registerDao(DownloadItemData.class, (BaseDao) this.downloadDao);
        registerDao(DownloadData.class, (BaseDao) this.versionDao);
    }

    public final DownloadItemDao getDownloadDao() {
        return this.downloadDao;
    }

    public final DownloadDataDao getVersionDao() {
        return this.versionDao;
    }

}
