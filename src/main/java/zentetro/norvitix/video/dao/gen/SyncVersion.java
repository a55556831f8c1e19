/*
 * Holds a keyed pair of version strings, gridSiteVersion and bookmarkVersion, each starting as "0"
 * like the sync_version table default. attachSession links it to a BrowserDaoSession and caches
 * that session's SyncVersionDao.
 */
package zentetro.norvitix.video.dao.gen;

public final class SyncVersion {
    public static final SyncVersion.SyncVersionDaoHelper helper = new SyncVersion.SyncVersionDaoHelper();
    private BrowserDaoSession daoSession;
    private SyncVersionDao syncDao;
    private String gridSiteVersion;
    private String bookmarkVersion;
    private Long id;

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public SyncVersion() {
        // Both strings start as "0", so a new instance carries the table's default value rather
        // than null.
        this.gridSiteVersion = "0";
        this.bookmarkVersion = "0";
    }

    public SyncVersion(Long id, String gridSiteVersion, String bookmarkVersion) {
        super();
        // The "0" defaults are assigned first and then replaced by the arguments, so passing null
        // leaves that field null.
        this.gridSiteVersion = "0";
        this.bookmarkVersion = "0";
        this.id = id;
        this.gridSiteVersion = gridSiteVersion;
        this.bookmarkVersion = bookmarkVersion;
    }

    public final String getGridSiteVersion() {
        return this.gridSiteVersion;
    }

    public final void setGridSiteVersion(String gridSiteVersion) {
        this.gridSiteVersion = gridSiteVersion;
    }

    public final String getBookmarkVersion() {
        return this.bookmarkVersion;
    }

    public final void setBookmarkVersion(String bookmarkVersion) {
        this.bookmarkVersion = bookmarkVersion;
    }

    public final void attachSession(BrowserDaoSession session) {
        this.daoSession = session;
        this.syncDao = session.getSyncVersionDao();
    }

    public final void beforeBindValues() {
    }

    public static final class SyncVersionDaoHelper {
        private SyncVersionDaoHelper() {
        }
    }
}
