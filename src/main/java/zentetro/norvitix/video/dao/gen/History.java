/*
 * Holds one browsing-history row: title, URL, logo URL and optional logo bytes, two timestamps, a
 * first-open value, an open counter and a top-level domain, plus a key that stays null until the
 * row is stored. HistoryDao builds instances from cursor rows, reads the getters when binding
 * statements, and calls attachDaoSession. Only after that call can cnDelete run, because it goes
 * through the DAO cached by that call.
 */
package zentetro.norvitix.video.dao.gen;

import com.sysatro.cache2.DaoException;

/**
 * Entity mapped to table "history".
 */
public final class History {

    public static final History.Companion Companion = new History.Companion();

    /**
     * Set only by attachDaoSession; while it is null the entity counts as detached and cnDelete
     * throws.
     */
    private HistoryDao dao;

    /**
     * String fields start as empty strings because their columns are TEXT NOT NULL; logoByte alone
     * may stay null, matching the only nullable column, logo.
     */
    private String title = "";
    private String topLevelDomain = "";
    private String url = "";
    private String logoUrl = "";
    private byte[] logoByte;
    private long createdDate;
    private long updateDate;
    private long firstOpen;
    private long openCount;

    private BrowserDaoSession daoSession;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    /**
     * Null means the row has not been inserted; HistoryDao then binds no id and afterwards fills
     * it from the new row id.
     */
    private Long id;

    public History() {
    }

    /**
     * Argument order differs from field order: topLevelDomain comes last, matching its column
     * ordinal 9 as read in HistoryDao.readEntity.
     */
    public History(Long id, String title, String url, String logoUrl, byte[] logoByte, long createdDate, long updateDate, long firstOpen, long openCount, String topLevelDomain) {
        this.title = "";
        this.topLevelDomain = "";
        this.url = "";
        this.logoUrl = "";
        this.title = title;
        this.url = url;
        this.logoUrl = logoUrl;
        this.logoByte = logoByte;
        this.createdDate = createdDate;
        this.updateDate = updateDate;
        this.firstOpen = firstOpen;
        this.openCount = openCount;
        this.topLevelDomain = topLevelDomain;
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTopLevelDomain() {
        return topLevelDomain;
    }

    public final void setTopLevelDomain(String topLevelDomain) {
        this.topLevelDomain = topLevelDomain;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getLogoUrl() {
        return logoUrl;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public final byte[] getLogoByte() {
        return logoByte;
    }

    public final void setLogoByte(byte[] logoByte) {
        this.logoByte = logoByte;
    }

    public final long getCreatedDate() {
        return createdDate;
    }

    public final void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public final long getUpdateDate() {
        return updateDate;
    }

    public final void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public final long getFirstOpen() {
        return firstOpen;
    }

    public final void setFirstOpen(long firstOpen) {
        this.firstOpen = firstOpen;
    }

    public final long getOpenCount() {
        return openCount;
    }

    public final void setOpenCount(long openCount) {
        this.openCount = openCount;
    }

    /**
     * Not among HistoryDao's columns, so it is neither written nor read back; an entity built by
     * HistoryDao.readEntity has type 1.
     */
    private int type = 1;

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public final void attachDaoSession(BrowserDaoSession daoSession) {
        // Keeps the session and takes its HistoryDao, which cnDelete later uses.
        this.daoSession = daoSession;
        this.dao = daoSession.getHistoryDao();
    }

    /**
     * Deletes this entity through its DAO. The entity must be attached to a DAO session.
     */
    public final void cnDelete() {
        // Fails with DaoException before touching dao when the entity was never attached.
        __throwIfDetached();
        HistoryDao dao = this.dao;
        dao.deleteAction().param(this);
    }

    private final void __throwIfDetached() {
        if (this.dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public final void beforeBindValues() {
    }

    /**
     * Empty holder with a private constructor; its single instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
