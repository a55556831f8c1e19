/*
 * Plain entity holding a nullable Long key and an int value; DownloadDataDao builds it from cursor
 * rows and binds it to statements, then hands it the session through __setDaoSession.
 */
package zentetro.norvitix.video.dao.gen;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DownloadData {
    public static final Creator FACTORY = new Creator(null);

    private DaoSession daoSession;
    private int downloadData;
    private DownloadDataDao downloadDataDao;

    private Long id;

    public static final class Creator {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final int getDownloadData() {
        return this.downloadData;
    }

    public final void setDownloadData(int downloadData) {
        this.downloadData = downloadData;
    }

    public DownloadData() {
    }

    public DownloadData(Long id, int downloadData) {
        this.id = id;
        this.downloadData = downloadData;
    }

    /**
     * Caches the dao returned by getVersionDao on the session. A null session throws
     * NullPointerException here.
     */
    public final void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        this.downloadDataDao = daoSession.getVersionDao();
    }

    /**
     * Empty hook that both bind methods of DownloadDataDao call before binding.
     */
    public final void beforeBindValues() {
    }
}
