package zentetro.norvitix.video.dao.gen;

/**
 * Session over the "download_data" and "tables_version" tables, each with its own DAO registered
 * against its entity class.
 */
public final class DaoSession extends com.sysatro.new_.for__2 {
    /**
     * Field initializers run after super(db), so this table is created once the base class holds
     * db.
     */
    private final com.sysatro.new_.for_.do__2 downloadTable = new com.sysatro.new_.for_.do__2(NN(), "download_data",
            DownloadItemDao.Properties.INSTANCE.getAllProperties());

    private final com.sysatro.new_.for_.do__2 versionTable;

    private final DownloadItemDao downloadDao;

    private final DownloadDataDao versionDao;

    public DaoSession(com.sysatro.new_.do_.do__2 db, com.sysatro.new_.if_.int_ type) {
        super(db);
        // Both tables receive the same type argument before their DAOs are constructed.
        downloadTable.do__6(type);
        versionTable = new com.sysatro.new_.for_.do__2(NN(), "tables_version", DownloadDataDao.Properties2.INSTANCE.getAllProperties());
        versionTable.do__6(type);
        this.downloadDao = new DownloadItemDao(this.downloadTable, this);
        this.versionDao = new DownloadDataDao(this.versionTable, this);
        // Registration happens only after both DAOs exist.
        do__6(DownloadItemData.class, (com.sysatro.new_.do__2) this.downloadDao);
        do__6(DownloadData.class, (com.sysatro.new_.do__2) this.versionDao);
    }

    public final DownloadItemDao getDownloadDao() {
        return this.downloadDao;
    }

    public final DownloadDataDao getVersionDao() {
        return this.versionDao;
    }

}
